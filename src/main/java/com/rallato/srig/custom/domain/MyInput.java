package com.rallato.srig.custom.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Native input form asked for by a page: type "ipt" (one line) or "txa" (several lines), title,
 * maximum length, check pattern with its error text, and keypad "num" for numbers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyInput extends MyControl {

	private static final long serialVersionUID = 1L;

	private String title;
	private int size;
	private String regex;
	private String errmsg;
	private String keypad;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public String getKeypad() {
		return keypad;
	}

	public void setKeypad(String keypad) {
		this.keypad = keypad;
	}
}
