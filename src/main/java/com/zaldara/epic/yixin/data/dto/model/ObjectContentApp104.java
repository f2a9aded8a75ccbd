/*
 * Holds an application message with only an app code and text content, read by Jackson, which
 * skips unknown JSON fields.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 消息实体类：标签（自定义信投公司类消息）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ObjectContentApp104 extends ObjectContent{

	private static final long serialVersionUID = 2773571983409745258L;
	
	/** 应用编码 */
	public String appId;
	/** 内容 */
	public String content;
    
}
