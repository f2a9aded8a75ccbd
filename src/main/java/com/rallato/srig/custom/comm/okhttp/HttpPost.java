/*
 * Builds OkHttp requests for three kinds of post: a form, a multipart form with files, or a JSON
 * body. getResponseResult logs the call, gets the reply text through the inherited
 * getResponseString, and converts the JSON into returnMap with getMapFromJson. The three
 * getRequest overloads override hooks of HttpBase, and each wraps its body with the inherited
 * getRequestBuilder.
 */
package com.rallato.srig.custom.comm.okhttp;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.rallato.srig.custom.utils.LogUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义Post请求类：表单提交、带文件的multipart表单提交、json提交
 */
public class HttpPost extends HttpBase
{
	private static HttpPost instance = null;
	public static final int RESULT_SUCCESS = 1;//成功
	public static final int RESULT_FAIL = 0;//失败

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	public static HttpPost getInstance()
	{
		if (instance == null)
		{
			instance = new HttpPost();
		}
		return instance;
	}

	/**
	 * 发送post请求
	 * @param url 网络请求地址
	 * @param paramMap 请求参数Map
	 * @param fileMap 上传文件Map（字段名-文件路径），可为空
	 * @param returnMap 返回结果Map
	 * @return RESULT_SUCCESS：成功，RESULT_FAIL:失败
	 */
	public int getResponseResult(String url, HashMap<String, String> paramMap, HashMap<String, String> fileMap, HashMap<String, Object> returnMap)
	{
		// The result starts as failure. Only a true return from getMapFromJson changes it, and any
		// exception leaves RESULT_FAIL.
		int result = RESULT_FAIL;
		try
		{
			LogUtils.showI("okhttp-发送httppost请求:" + url);
			LogUtils.showMap(paramMap);
			String responseStr = getResponseString(url, paramMap, fileMap);//获取服务器响应
			LogUtils.showI("okhttp-httppost返回值:" + responseStr);
			if (getMapFromJson(responseStr, returnMap))//服务器响应数据转换成hashmap集合
			{
				result = RESULT_SUCCESS;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 表单提交；参数为空时提交空表单
	 */
	@Override
	public Request getRequest(String url, HashMap<String, String> paramMap)
	{
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// count tracks only the entries with non-null values; for example, {"a":"1","b":null}
		// gives a count of 1 and the body a=1.
		int count = 0;
		if (paramMap != null)
		{
			for (Map.Entry<String, ?> entry : paramMap.entrySet())
			{
				if (entry.getValue() != null)
				{
					builder.add(entry.getKey(), String.valueOf(entry.getValue()));
					count++;
				}
			}
		}
		// When nothing was added (a null map, an empty map, or all values null), a zero-byte body
		// with no media type is sent in place of the builder's output.
		RequestBody body = count > 0 ? builder.build() : RequestBody.create(null, new byte[0]);
		return getRequestBuilder(url, body).build();
	}

	/**
	 * 带文件的multipart表单提交
	 */
	@Override
	public Request getRequest(String url, HashMap<String, String> paramMap, HashMap<String, String> fileMap)
	{
		// Only a null fileMap falls back to a plain form; an empty fileMap still produces a
		// multipart body.
		if (fileMap == null)
		{
			return getRequest(url, paramMap);
		}
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		if (paramMap != null)
		{
			for (Map.Entry<String, ?> entry : paramMap.entrySet())
			{
				if (entry.getValue() != null)
				{
					builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		for (Map.Entry<String, String> entry : fileMap.entrySet())
		{
			// Each map value is a file path. The part's filename is the last element of that path.
			File file = new File(entry.getValue());
			// The content type is guessed from the file extension, so photo.png gives image/png;
			// names that cannot be guessed are sent as application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			builder.addFormDataPart(entry.getKey(), file.getName(),
					RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
		}
		return getRequestBuilder(url, builder.build()).build();
	}

	/**
	 * json提交
	 */
	@Override
	public Request getRequest(String url, String json)
	{
		// A null json is sent as an empty string, still labelled as UTF-8 JSON.
		return getRequestBuilder(url, RequestBody.create(JSON, json != null ? json : "")).build();
	}
}
