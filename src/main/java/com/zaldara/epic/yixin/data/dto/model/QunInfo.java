/*
 * Holds a group's details as read by Jackson: the ids of the group, its organization and its
 * creator, plus name, description, avatar, member limit, and created and updated times kept as
 * strings. It is Serializable.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 群信息类
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class QunInfo implements Serializable {

	private static final long serialVersionUID = 2276196719712248214L;
	
	/** 群编号 */
	public String id;

	/** 组织编号 */
	public String tenantId;

	/** 群名称 */
	public String name;

	/** 描述 */
	public String description;

	/** 群头像 */
	public String avatar;

	/** 最大群人数 */
	public int maxMember;

	/** 创建时间 */
	public String created;

	/** 修改时间 */
	public String updated;

	/** 创建者编号 */
	public String creatorId;
	
	/** 创建者名称 */
	public String creatorUserName;
    
}
