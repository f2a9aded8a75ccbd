/*
 * Describes one file part of a multipart upload: the form field name, the file and its content
 * type. Passing null for the type keeps application/octet-stream, and getFileName returns only the
 * last element of the file's path.
 */
package com.rallato.srig.custom.comm.model;

import java.io.File;

/**
 * 表单上传的文件
 */
public class FormFile
{
	private String parameterName;// 表单字段名称
	private File file;// 上传的文件
	private String contentType = "application/octet-stream";// 内容类型

	public FormFile(String parameterName, File file, String contentType)
	{
		this.parameterName = parameterName;
		this.file = file;
		if (contentType != null)
		{
			this.contentType = contentType;
		}
	}

	public String getParameterName()
	{
		return parameterName;
	}

	public File getFile()
	{
		return file;
	}

	public String getFileName()
	{
		return file.getName();
	}

	public String getContentType()
	{
		return contentType;
	}
}
