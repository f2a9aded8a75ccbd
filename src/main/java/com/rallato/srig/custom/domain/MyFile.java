package com.rallato.srig.custom.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A file stored on the server after an upload: its id, name, address and size in bytes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private long size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
