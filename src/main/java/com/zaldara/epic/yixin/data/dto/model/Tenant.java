package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 *	组织类
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Tenant implements Serializable {
	
	/**
	 * Serialized form version; changing it breaks reading stored instances. Unknown JSON fields
	 * are ignored.
	 */
	private static final long serialVersionUID = -6367394014557272044L;
	
	public String id;
	// R user id about this tenant account.
	public String ruserId;
	public String uuid;
	public String name;
	public int type;
	public String icon;
	public String namespace;
	/** "status": 0:正常 1:禁用（审核中） 2:删除 */
	public int status;
    
}
