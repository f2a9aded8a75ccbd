/*
 * Request body that stars or unstars the contact given by Uid, with StarFriend choosing which. The
 * shared BaseRequest comes from Request.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *	添加或移除常用联系人
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AddOrRemoveContactRequest extends Request {

	private static final long serialVersionUID = 2213048876154423035L;

	public String Uid;
	/** 1:加为常用联系人 0:移除 */
	public int StarFriend;
}
