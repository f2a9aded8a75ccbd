/*
 * Standalone reply for file uploads. Unlike the other replies it does not extend Response, so it
 * carries no BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 *	上传文件后服务器的返回：文件的 id、名称、地址与大小（字节）
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ResponseUpload implements Serializable {

	private static final long serialVersionUID = -2514305719650306432L;

	public String id;
	public String name;
	public String url;
	public long size;
}
