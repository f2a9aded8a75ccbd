/*
 * Base for every request body; subclasses add their own fields beside the shared BaseRequest,
 * serialized under that key.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 *	请求基类：每个请求都带上公共参数 BaseRequest
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Request implements Serializable {

	private static final long serialVersionUID = 1209871316003715501L;

	public BaseRequest BaseRequest;
}
