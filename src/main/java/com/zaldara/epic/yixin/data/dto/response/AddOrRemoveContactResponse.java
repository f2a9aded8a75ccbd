/*
 * Reply to addOrRemoveContact. It adds no fields, so callers read only the inherited BaseResponse
 * status.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *	添加或移除常用联系人结果
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AddOrRemoveContactResponse extends Response {

	private static final long serialVersionUID = -2542958391004066116L;


}
