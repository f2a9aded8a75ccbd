/*
 * Receives RongIM push notification callbacks for arrival and click and only logs them. Both
 * callbacks return false and do no other work.
 */
package com.rallato.srig.rongim.im;

import android.content.Context;

import com.rallato.srig.custom.utils.LogUtils;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 融云推送消息接收器
 */

public class YopRongIMReceiver extends PushMessageReceiver {

	@Override
	public boolean onNotificationMessageArrived(Context context,
			PushNotificationMessage message) {
        LogUtils.showI("onNotificationMessageArrived()-收到推送消息");
		return false;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context,
			PushNotificationMessage message) {
        LogUtils.showI("onNotificationMessageClicked()-点击推送消息");
		return false;
	}
}
