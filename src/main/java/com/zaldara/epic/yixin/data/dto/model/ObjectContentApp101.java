/*
 * Holds a custom application message read by Jackson: the app code, the sending user's app number,
 * and a nested title and content. Unknown JSON fields are ignored at both levels.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 消息实体类：标签（自定义OA消息）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ObjectContentApp101 extends ObjectContent {

	private static final long serialVersionUID = 885201866274669264L;
	
	/** 应用编码 */
	public String appId;
	/** 发送用户APP编号 */
	public String sendAppId;
	/** 数据 */
	public Data data;
	
	/**
	 * 应用消息类数据
	 * 
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Data {
		/**消息提醒标题 */
		public String title;
		/**消息提醒内容 */
		public String content;
	}

}
