/*
 * Payload for an OA message with a title, text and a list of actions, each pairing a name with a
 * URL. If the JSON has no operations, Jackson leaves the list null.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 消息实体类：标签（带操作项的OA消息）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ObjectContentApp102 extends ObjectContent {

	private static final long serialVersionUID = -1794771003581503121L;

	/** 应用编码 */
	public String appId;
	/** 发送用户APP编号 */
	public String sendAppId;
	/** 消息提醒标题 */
	public String title;
	/** 消息提醒内容 */
	public String content;
	/** 操作项 */
	public List<Operation> operations;

	/**
	 * 消息操作项
	 * 
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Operation implements Serializable {

		private static final long serialVersionUID = 5630409553113374121L;

		/** 操作名称 */
		public String name;
		/** 操作地址 */
		public String url;
	}

}
