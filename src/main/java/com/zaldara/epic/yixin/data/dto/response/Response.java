/*
 * Base for every reply body; the shared status sits under the BaseResponse key.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 *	响应基类
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Response implements Serializable {

	private static final long serialVersionUID = -4005412392404530283L;

	public BaseResponse BaseResponse;
}
