/*
 * Reply to getTenantList with the organizations the user belongs to; TenantList is null if the
 * JSON omits it.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldara.epic.yixin.data.dto.model.Tenant;

import java.util.List;

/**
 *	用户所属组织列表
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetTenantListResponse extends Response {

	private static final long serialVersionUID = 2987718094420155623L;

	public List<Tenant> TenantList;
}
