/*
 * Runs each HTTP call on a new thread and reports back through an Android Handler. Both send
 * methods start with a failure-text Result. They replace it with SUCCESS and the parsed map when
 * the HttpGet or HttpPost helper reports success, and switch to FAIL if an exception escapes. They
 * then post one Message whose obj is that Result.
 */
package com.rallato.srig.custom.comm.okhttp;

import android.os.Handler;
import android.os.Message;

import com.rallato.srig.custom.comm.model.Result;

import java.util.HashMap;

/**
 * 网络通信相关方法
 */
public class Comm   
{
	public final static String	RESULT_SUCCESS	= "SUCCESS";
	public final static String	RESULT_FAIL		= "FAIL";
	private	static	Comm	instance	= null;
	

	/**
	 * Creates one shared instance lazily on the first call; Comm keeps no per-call state, so all
	 * callers share it.
	 */
	public static Comm getInstance() 
	{
		if (instance == null) 
		{
			instance = new Comm();
		}
		return instance;
	}

	/**
	 * 发送httpget请求
	 * @param url 网络请求地址
	 * @param paramMap 请求参数
	 * @param handler 消息接收handler
	 */
	public void sendHttpGet(final String url, final HashMap<String, String> paramMap, final Handler handler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HashMap<String, Object>	map	=	new HashMap<String, Object>();
				Result	result=new Result();
				// This text stays when the request completes but the helper reports failure, so
				// receivers treat any value other than SUCCESS or FAIL as a failure message.
				result.result	=	"获取服务器响应失败";
				try
				{
					int	requestResult	=	HttpGet.getInstance().getRequestResult(url, paramMap, map);
					if(requestResult==HttpGet.RESULT_SUCCESS)
					{
						result.result	=	RESULT_SUCCESS;
						result.map	=	map;
					}
				}
				catch (Exception e)
				{
					// FAIL marks an exception thrown out of the request call, as distinct from an
					// unsuccessful result.
					result.result	= RESULT_FAIL;
				}
				Message msg	=	new Message();
				msg.obj	=	result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 发送httppost请求
	 * @param url 网络请求地址
	 * @param paramMap 请求参数
	 * @param fileMap 上传文件集合
	 * @param handler 消息接收handler
	 */
	public void sendHttpPost(final String url, final HashMap<String, String> paramMap, final HashMap<String, String> fileMap,final Handler handler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HashMap<String, Object>	map	=	new HashMap<String, Object>();
				Result	result=new Result();
				result.result	=	"获取服务器响应失败";
				try
				{
					int	requestResult	=	HttpPost.getInstance().getResponseResult(url, paramMap, fileMap, map);
					if(requestResult==HttpPost.RESULT_SUCCESS)
					{
						result	=	new Result();
						result.result	=	RESULT_SUCCESS;
						result.map	=	map;
					}
				}
				catch (Exception e)
				{
					result.result	= RESULT_FAIL;
				}
				Message msg	=	new Message();
				msg.obj	=	result;
				handler.sendMessage(msg);
			}
		}).start();
	}


}
