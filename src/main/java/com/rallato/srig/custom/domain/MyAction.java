package com.rallato.srig.custom.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The right side of the title bar as a page describes it: type "btn" (the first action becomes a
 * button) or "mnu" (the actions become a menu under the given icon).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String icon;
	private List<Action> actions;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
}
