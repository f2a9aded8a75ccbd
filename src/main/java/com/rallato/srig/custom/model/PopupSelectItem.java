package com.rallato.srig.custom.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a selection popup: an optional icon (none means the text is centred) and its text.
 */
public class PopupSelectItem {

	private Drawable icon;
	private String name;

	public PopupSelectItem(String name) {
		this(null, name);
	}

	public PopupSelectItem(Drawable icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
