/*
 * Holds an image message: local file details, pixel width and height, and the upload response from
 * the server. Jackson skips unknown JSON fields when reading it.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldara.epic.yixin.data.dto.response.ResponseUpload;

/**
 * 消息实体类：标签（图片）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ObjectContentImage extends ObjectContent {
	
	private static final long serialVersionUID = -4377658450482863186L;

	/** 图片文件路径 */
	public String filePath;
	/** 图片文件后缀 */
	public String fileExtention;
	/** 图片文件类型 */
	public String fileMimeType;
	/** 图片宽度 */
	public int width;
	/** 图片高度 */
	public int height;
	/** 服务器返回 */
	public ResponseUpload responseUpload;
    
}
