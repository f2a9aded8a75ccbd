/*
 * Request body that asks for one member by user name; getMember answers it with GetMemberResponse.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *	按用户名获取成员
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetMemberRequest extends Request {

	private static final long serialVersionUID = -1860470301372238803L;

	public String UserName;
}
