/*
 * Update check reply: isUpdate says whether a newer version exists, and Msg carries its details
 * for getObjectContentAsObjectContent to parse.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldara.epic.yixin.data.dto.model.Msg;

/**
 *	检查新版本结果
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CheckUpdateResponse extends Response {

	private static final long serialVersionUID = 3093374931722508915L;

	public boolean isUpdate;
	/** 新版本消息，ObjectContent 为 ObjectContentUpdate */
	public Msg Msg;
}
