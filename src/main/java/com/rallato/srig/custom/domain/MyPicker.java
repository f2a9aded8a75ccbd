package com.rallato.srig.custom.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Native picker asked for by a page: type ("date", "time", "datetime" or "num"), the current
 * value and the bounds min/max in the same format.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPicker extends MyControl {

	private static final long serialVersionUID = 1L;

	private String min;
	private String max;

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}
}
