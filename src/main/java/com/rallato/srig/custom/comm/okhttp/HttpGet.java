/*
 * Sends GET requests with the parameters in the query string and reports whether the JSON reply
 * could be turned into a map. getRequestResult fetches the body through the inherited
 * getResponseString, which reaches the getRequest override here, then merges the parsed entries
 * into the caller's returnMap.
 */
package com.rallato.srig.custom.comm.okhttp;

import android.net.Uri;

import com.squareup.okhttp.Request;
import com.rallato.srig.custom.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 自定义Get请求类
 */
public class HttpGet   extends HttpBase
{
	private	static	HttpGet	instance	=	null;
	public static final int RESULT_SUCCESS = 1;//成功
	public static final int RESULT_FAIL = 0;//失败

	public static HttpGet getInstance()
	{
		if (instance == null)
		{
			instance = new HttpGet();
		}
		return instance;
	}

	/**
	 * 发送get请求
	 * @param url 网络请求地址
	 * @param paramMap 请求参数Map
	 * @param returnMap 返回结果Map
	 * @return RESULT_SUCCESS：成功，RESULT_FAIL:失败
	 */
	public int getRequestResult(String url, HashMap<String, String> paramMap, HashMap<String, Object> returnMap)
	{
		// Stays RESULT_FAIL when an exception occurs, which is printed rather than rethrown, and
		// when the reply does not parse to a map.
		int	result	=	RESULT_FAIL;
		try
		{
			LogUtils.showI("okhttp-发送httpget请求:"+url);
			LogUtils.showMap(paramMap);
			String responseStr = getResponseString(url, paramMap);//获取服务器响应
			LogUtils.showI("okhttp-httpget返回值:"+responseStr);
			boolean b = getMapFromJson(responseStr, returnMap);//服务器响应数据转换成hashmap集合
			if(b)
			{
				LogUtils.showMap(returnMap);
				result	=	RESULT_SUCCESS;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return	result;
	}

	/**
	 * 重载getRequest
	 * @param url 请求网络链接
	 * @param paramMap 请求参数
	 * @return 生成的get请求
	 */
	@Override
	public Request getRequest(String url, HashMap<String, String> paramMap)
	{
		StringBuilder paramStr=new StringBuilder();
		// Builds "?k1=v1&k2=v2": the first pair gets '?' and later ones '&'. Only values pass
		// through Uri.encode, so {q="a b"} appends "?q=a%20b". A null or empty map leaves url
		// unchanged.
		if(paramMap!=null&&paramMap.size()>0)//设置请求参数
		{
			int	index	=	0;
			Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, String> next = iterator.next();
				if(index==0)
				{
					paramStr.append("?");
				}
				else
				{
					paramStr.append("&");
				}
				paramStr.append(next.getKey());
				paramStr.append("=");
				paramStr.append(Uri.encode(next.getValue()));
				index++;
			}

		}
		url	+=	paramStr.toString();
		LogUtils.showI("发送httpget请求:"+url);
		// A null body keeps the request a GET; any pending cookies are attached here.
		Request.Builder	requestBuilder	=	getRequestBuilder(url, null);//使用okhttp生成新的请求
		return requestBuilder.build();
	}
	

	
}
