/*
 * Holds a voice message: file path, extension and MIME type, its length, whether it was listened
 * to, and the server's upload response. Jackson skips unknown JSON fields.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zaldara.epic.yixin.data.dto.response.ResponseUpload;

/**
 * 消息实体类：标签（语音）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ObjectContentVoice extends ObjectContent {

	private static final long serialVersionUID = -1347663935996419372L;

	/** 语音文件路径 */
	public String filePath;
	/** 语音文件后缀 */
	public String fileExtention;
	/** 语音文件类型 */
	public String fileMimeType;
	/** 语音长度 */
	public long voiceLength;
	/** 语音是否已读取 */
	public boolean isListened;
	/** 服务器返回 */
	public ResponseUpload responseUpload;
    
}
