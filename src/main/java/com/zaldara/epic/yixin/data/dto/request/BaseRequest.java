/*
 * Session parameters carried inside every Request: the caller's Uid and Token, plus two admin
 * flags sent as strings.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 *	请求公共参数
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BaseRequest implements Serializable {

	private static final long serialVersionUID = -2478112640871390301L;

	public String Uid;
	public String Token;
	/** "true" / "false" */
	public String isAdmin;
	/** "true" / "false" */
	public String isExternalContactManager;
}
