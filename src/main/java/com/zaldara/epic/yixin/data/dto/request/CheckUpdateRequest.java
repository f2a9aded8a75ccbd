/*
 * Request body carrying the app's current version code and version name for the update check.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *	检查新版本
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CheckUpdateRequest extends Request {

	private static final long serialVersionUID = 8839401760154720936L;

	public int VersionCode;
	public String VersionName;
}
