/*
 * Chat message from the server. ObjectContent carries extra JSON, and ObjectContentType names its
 * shape. getObjectContentAsObjectContent maps the type to one ObjectContent subclass and parses on
 * demand, so callers get a typed object.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

/**
 *	消息类
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Msg implements Serializable {

	private static final long serialVersionUID = -3177912387315082741L;

	/** 标签类型，ObjectContent 的类名后缀：Update、Image、Voice、App101、App102、App104 */
	public static final String TYPE_UPDATE = "Update";
	public static final String TYPE_IMAGE = "Image";
	public static final String TYPE_VOICE = "Voice";
	public static final String TYPE_APP101 = "App101";
	public static final String TYPE_APP102 = "App102";
	public static final String TYPE_APP104 = "App104";

	public String MsgId;
	public String FromUserName;
	public String ToUserName;
	public long CreateTime;
	/** 文本内容 */
	public String Content;
	/** 标签类型 */
	public String ObjectContentType;
	/** 标签内容（JSON） */
	public String ObjectContent;

	/**
	 * 按标签类型把 ObjectContent 解析为对应的实体；类型未知或内容无法解析时返回 null
	 */
	@JsonIgnore
	public ObjectContent getObjectContentAsObjectContent() {
		if (ObjectContent == null || ObjectContentType == null) {
			return null;
		}
		// Example: type Voice selects ObjectContentVoice; a type outside the six constants leaves
		// clazz null, and the method returns null.
		Class<? extends ObjectContent> clazz = null;
		if (TYPE_UPDATE.equals(ObjectContentType)) {
			clazz = ObjectContentUpdate.class;
		} else if (TYPE_IMAGE.equals(ObjectContentType)) {
			clazz = ObjectContentImage.class;
		} else if (TYPE_VOICE.equals(ObjectContentType)) {
			clazz = ObjectContentVoice.class;
		} else if (TYPE_APP101.equals(ObjectContentType)) {
			clazz = ObjectContentApp101.class;
		} else if (TYPE_APP102.equals(ObjectContentType)) {
			clazz = ObjectContentApp102.class;
		} else if (TYPE_APP104.equals(ObjectContentType)) {
			clazz = ObjectContentApp104.class;
		}
		if (clazz == null) {
			return null;
		}
		try {
			// A new ObjectMapper is built on each call. Parse errors are printed and turned into
			// null, so null means a missing field, an unknown type or bad JSON.
			return new ObjectMapper().readValue(ObjectContent, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
