/*
 * Follows the same pattern as YopRongIM but registers with RongIMClient. The singleton keeps only
 * the first caller's context, and each init call builds new receive and connection listeners
 * around it.
 */
package com.rallato.srig.rongim;

import android.content.Context;

import io.rong.imlib.RongIMClient;

/**
 * 融云信息监听
 * 
 */
public class YopRongIMClient {

	private static YopRongIMClient mInstance = null;

	private static Context mContext;
	
	public YopRongIMClient() {
	}

	public static YopRongIMClient getInstace(Context context) {
		if (mInstance == null) {
			mInstance = new YopRongIMClient();
			mContext = context;
		}
		return mInstance;
	}

	/**
	 * 设置初始化监听
	 */
	public void init() {
		
		RongIMClient.setOnReceiveMessageListener(new
				MyReceiveMessageListener(mContext));
		//连接状态监听
		RongIMClient.setConnectionStatusListener
			(new MyConnectionStatusListener(mContext));
	}

}
