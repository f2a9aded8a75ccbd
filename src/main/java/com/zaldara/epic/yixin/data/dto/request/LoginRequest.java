/*
 * Request body for login: the same credentials as GetTenantListRequest, plus the id of the chosen
 * organization.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *	登录到组织
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginRequest extends Request {

	private static final long serialVersionUID = 6612780315462811402L;

	public String UserName;
	public String Password;
	/** 登录的组织编号 */
	public String TenantId;
}
