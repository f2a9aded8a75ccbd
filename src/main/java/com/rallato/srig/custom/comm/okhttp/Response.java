/*
 * Unpacks a Result from a Handler Message into the response map and shows failure text as a toast
 * on the given fragment or activity. The two-argument getResponse returns null on any failure. The
 * three-argument form can keep the map when the server reports failure.
 */
package com.rallato.srig.custom.comm.okhttp;

import android.os.Message;

import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.comm.model.Result;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.fragment.BaseFragment;

import java.util.HashMap;

/**
 * 自定义消息返回帮助类，用于整体返回的提示，及返回数据是否有效的判断
 */
public class Response
{
	private static Response	instance	=	null;
	
	public static Response getInstance()
	{
		if(instance==null)
		{
			instance	=	new Response();
		}
		return instance;
	}


	/**
	 * 处理服务器返回值
	 * @param msg 返回消息
	 * @param uiObj 当前ui
	 * @param returnMapWhenFalse 当服务器返回false时，是否继续返回当前map
	 * @return 生成的map对象
	 */
	public HashMap getResponse(Message msg,Object uiObj,boolean returnMapWhenFalse)
	{
		HashMap map = null;
		Result result	= (Result) msg.obj;
		if (Comm.RESULT_SUCCESS.equals(result.result))
		{
			map	=	new HashMap();
			map.putAll(result.map);
			// A non-empty map must hold a Boolean "succeed". With {succeed=false, msg="x"}, "x" is
			// toasted and null is returned unless returnMapWhenFalse is true. An empty map is
			// returned as is.
			if(map.size()>0&&!(Boolean)map.get("succeed"))
			{
				if(map.get("msg")!=null)
				{
					showToast(map.get("msg").toString(), uiObj);
				}

				if (!returnMapWhenFalse)
				{
					map	=	null;
				}
			}
		}
		else
		{
			// Any exception from showing the toast is only logged, and null is returned.
			try
			{
				showToast("请求服务器失败", uiObj);
			}
			catch (Exception e)
			{
				LogUtils.showI("界面被切，请求服务器失败报错");
			}
		}
		return map;
	}

	/**
	 * 处理服务器返回值
	 * @param msg 返回消息
	 * @param uiObj 当前ui
	 * @return 当服务器成功响应时，返回map，否则返回null
	 */
	public HashMap getResponse(Message msg,Object uiObj)
	{
		HashMap map =	getResponse(msg, uiObj, false);
		return	map;
	}

	private void showToast(String msg,Object uiObj)
	{
		if (uiObj instanceof BaseFragment)
		{
			((BaseFragment) uiObj).showToast(msg);
		}
		else if(uiObj instanceof BaseActivity)
		{
			((BaseActivity) uiObj).showToast(msg);
		}
	}
}
