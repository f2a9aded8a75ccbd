/*
 * Lazily creates one shared instance that keeps only the first caller's context. Each call to init
 * then registers fresh receive and connection listeners with RongIM, which also replaces the
 * receive listener's static instance.
 */
package com.rallato.srig.rongim;

import android.content.Context;

import io.rong.imkit.RongIM;

/**
 * 融云信息监听
 * 
 */
public class YopRongIM {

	private static YopRongIM mInstance = null;

	private static Context mContext;
	
	public YopRongIM() {
	}

	public static YopRongIM getInstace(Context context) {
		if (mInstance == null) {
			mInstance = new YopRongIM();
			mContext = context;
		}
		return mInstance;
	}

	/**
	 * 设置初始化监听
	 */
	public void init() {
		
		RongIM.setOnReceiveMessageListener(new
				MyReceiveMessageListener(mContext));
		//连接状态监听
		RongIM.setConnectionStatusListener(new MyConnectionStatusListener(mContext));
	}

}
