/*
 * Request body for a department's member list, keyed by department id and category id; its JSON
 * keys are lowercase.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *	获取部门成员列表
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetOrgUserListRequest extends Request {

	private static final long serialVersionUID = -5301947120376518873L;

	/** 部门编号 */
	public String orgid;
	/** 分类编号 */
	public String categoryId;
}
