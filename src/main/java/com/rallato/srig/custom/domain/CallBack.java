package com.rallato.srig.custom.domain;

import java.io.Serializable;

/**
 * A page callback: {"method":"jsFunctionName","param":<any JSON>}. The host answers by loading
 * javascript:method('<JSON of param plus extra keys>'). Unknown JSON keys make reading fail on
 * purpose: openMap tells a callback from a {"location":..} view request that way.
 */
public class CallBack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String method;
	private Object param;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}
}
