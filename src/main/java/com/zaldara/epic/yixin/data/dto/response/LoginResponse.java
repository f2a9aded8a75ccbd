/*
 * Login reply with the signed-in Member and the session values Uid, Token and two admin flags,
 * which have the same names as the fields of BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 *	登录结果
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginResponse extends Response {

	private static final long serialVersionUID = 5195937066243905563L;

	public Member Member;
	public String Uid;
	public String Token;
	/** "true" / "false" */
	public String isAdmin;
	/** "true" / "false" */
	public String isExternalContactManager;
}
