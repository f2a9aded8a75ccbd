/*
 * Reacts to RongIM connection changes and ignores any other status. A disconnect is only logged. A
 * kick caused by a login elsewhere is flagged on the application when it runs in the background,
 * or signalled to its handler with message 1065 when it is in the foreground.
 */
package com.rallato.srig.rongim;

import android.content.Context;

import com.rallato.srig.MyApplication;
import com.rallato.srig.custom.utils.LogUtils;

import io.rong.imlib.RongIMClient;

/**
 * 融云连接状态监听
 * 
 */
public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
	
	private Context mContext;

	public MyConnectionStatusListener(Context context) {
		mContext = context;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		switch (connectionStatus) {

		case DISCONNECTED:// 断开连接
			LogUtils.showI("融云连接断开成功");
			break;

		case KICKED_OFFLINE_BY_OTHER_CLIENT:// 在其他设备登录
			LogUtils.showI("用户账户在其他设备登录");
			if (MyApplication.getInstance().isApplicationBroughtToBackground(
					mContext)) {
				MyApplication.getInstance().setOfflineInBackground(true);
			} else {
				MyApplication.getInstance().offlineInBackgroundHandler
						.sendEmptyMessage(1065);
			}
			break;
		}
	}
}
