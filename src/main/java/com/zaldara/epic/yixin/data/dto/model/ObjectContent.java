/*
 * Common abstract base for the typed payloads that Msg parses from ObjectContent; it adds no
 * fields.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 消息实体类：标签（基类）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public abstract class ObjectContent implements Serializable {

	private static final long serialVersionUID = 2406356245318040112L;

}
