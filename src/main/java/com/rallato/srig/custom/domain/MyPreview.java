package com.rallato.srig.custom.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A picture or document to show: type "pic" for a picture, the preview url, the document name,
 * its download address and size text, and whether an online preview exists. The public fields
 * carry the state of a running download.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPreview implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String type;
	private String docName;
	private String downloadUrl;
	private String size;
	private boolean isPreview;

	@JsonIgnore
	public int fileSize;
	@JsonIgnore
	public int downloadSize;
	@JsonIgnore
	public int next;
	@JsonIgnore
	public String filePath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isIsPreview() {
		return isPreview;
	}

	public void setIsPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}
}
