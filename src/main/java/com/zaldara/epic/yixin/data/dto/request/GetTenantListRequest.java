/*
 * Request body with a user name and password, posted to getTenantList to list the user's
 * organizations.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *	获取用户所属组织列表
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetTenantListRequest extends Request {

	private static final long serialVersionUID = 4735124306630271451L;

	public String UserName;
	public String Password;
}
