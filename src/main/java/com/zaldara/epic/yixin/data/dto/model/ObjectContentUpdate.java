/*
 * Describes an available app version: its name, numeric code, file name, download link and whether
 * the update is forced. Jackson ignores unknown JSON fields.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 消息实体类：标签（版本升级）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ObjectContentUpdate extends ObjectContent {

	private static final long serialVersionUID = 9005458797382013670L;
	
	/** 版本名称 */
	public String versionName;
	/** 版本号 */
	public int versionCode;
	/** 文件名称 */
	public String fileName;
	/** 下载链接 */
	public String url;
	/** 是否强制更新 */
	public boolean forced;
    
}
