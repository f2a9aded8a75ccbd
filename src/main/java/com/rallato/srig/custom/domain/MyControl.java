package com.rallato.srig.custom.domain;

import java.io.Serializable;

/**
 * Common part of the native controls a page opens (input form, picker): the value handed back
 * goes to the callback.
 */
public class MyControl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String hint;
	private String value;
	private String text;
	private CallBack callback;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
}
