/*
 * Posts an optional notification and reports a badge count for the app icon, first clamping the
 * count to zero or more. The badge part, both the notification's number and the broadcast, runs
 * only when LaunchConf.BADGE_ENABLE equals 0; the notification is posted either way.
 */
package com.rallato.srig.custom.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.rallato.srig.conf.LaunchConf;

/**
 * 桌面图标角标：发出通知（如有）并把角标数量告知桌面
 */
public class BadgeUtilsNew {

    /**
     * 显示通知和角标
     *
     * @param notification   要发出的通知，为null时只设置角标
     * @param notificationId 通知id
     * @param count          角标数量
     */
    public static void showBubble(Context context, Notification notification, int notificationId, int count) {
        if (count < 0) {
            count = 0;
        }
        boolean badgeEnable = LaunchConf.BADGE_ENABLE == 0;
        if (notification != null) {
            if (badgeEnable) {
                // 8.0以上桌面根据通知的number显示角标
                notification.number = count;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the earlier notification rather than adding
            // another.
            notificationManager.notify(notificationId, notification);
        }
        if (badgeEnable) {
            sendBadgeBroadcast(context, count);
        }
    }

    /**
     * 通用角标广播（三星、LG、HTC等桌面）
     */
    private static void sendBadgeBroadcast(Context context, int count) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launch activity there is no component to name in the broadcast, so nothing
            // is sent.
            if (launchIntent == null || launchIntent.getComponent() == null) {
                return;
            }
            ComponentName launcher = launchIntent.getComponent();
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", launcher.getPackageName());
            intent.putExtra("badge_count_class_name", launcher.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
