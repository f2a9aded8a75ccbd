/*
 * Serializable holder for one place with a getter and setter per field and no checks on values;
 * coordinates are 0.0 and strings null until set.
 */
package com.rallato.srig.custom.domain;

import java.io.Serializable;

/**
 * A place handed to pages: latitude, longitude (-1 when locating failed), name and address.
 */
public class MyLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * lat and lon are stored exactly as given; nothing here enforces a range or a failure marker.
	 */
	private double lat;
	private double lon;
	private String name;
	private String addr;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
