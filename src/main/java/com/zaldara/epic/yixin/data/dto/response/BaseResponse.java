/*
 * Status block inside every Response: a return code plus an error message.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 *	响应公共部分
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 7340398722541183305L;

	/** 成功 */
	public static final int RET_OK = 0;
	/** 用户无法通过验证 */
	public static final int RET_AUTH_FAILED = 65539;

	/** 返回码：0 成功，65539 用户无法通过验证，其他为服务端错误 */
	public Integer Ret;
	/**
	 * Ret is boxed, so it stays null if the server omits it; comparing it to an int then unboxes
	 * and throws.
	 */
	public String ErrMsg;
}
