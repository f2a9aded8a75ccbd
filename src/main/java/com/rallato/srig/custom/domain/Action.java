package com.rallato.srig.custom.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One title-bar button or menu entry sent by a page: its text, its icon (drawable name, www/img
 * file or URL), its menu id/order and the callback run when it is chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private String icon;
	private int sort;
	private CallBack callback;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
}
