/*
 * Reply to getMember, holding the requested Member beside the inherited status; Member is null if
 * the JSON lacks it.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 *	成员信息
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetMemberResponse extends Response {

	private static final long serialVersionUID = -7718412830128831940L;

	public Member Member;
}
