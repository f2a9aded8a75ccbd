/*
 * Posts system notifications for incoming messages and maps message text to web page addresses.
 * Each public showNotification picks an id from the clock and hands off to the private one. That
 * method wraps either the caller's follow-up intent or the message text into an intent for
 * NotificationEntryActivity_, builds the notification, adds one to the stored badge count and
 * passes them to BadgeUtilsNew.showBubble. getInstance captures the context and badge preferences
 * on its first call only.
 */
package com.rallato.srig.custom.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallato.srig.R;
import com.rallato.srig.activity.NotificationEntryActivity_;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.db.Message;
import com.rallato.srig.preference.BadgePrefs_;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

public class NotificationUtils {

    /**
     * Category words that getH5Url cuts out of the middle of a message text.
     */
    private static final String ANNOUNCE = "通告";
    private static final String TODO = "待办";
    private static final String SCHEDULE = "日程";
    private static final String ANNOUNCE_TODO = "通告待办";
    private static final String REMIND = "提醒";
    private static final String ACTIVITY = "活动";
    private static final String REPORT = "工作报告";
    private static final String DYNAMIC = "动态";
    private static final String SYS = "系统";
    private static final String VOTE = "投票";
    private static final String SHARE = "分享";
    private static BadgePrefs_ badgePrefs;
    private static NotificationUtils mInstance = null;
    private static Context mContext;

    public static NotificationUtils getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new NotificationUtils();
            mContext = context;
            badgePrefs = new BadgePrefs_(mContext);
        }
        return mInstance;
    }

    public void showNotification(Message message) {
        // The cast keeps the clock's low 32 bits, so the id changes each millisecond and may be
        // negative; it is also the PendingIntent request code.
        int nId = (int) System.currentTimeMillis();
        // This form passes the text as messageContent with no follow-up intent, so the entry
        // activity receives the message text.
        showNotification(mContext, "信投OA", message.getContent(), null, message.getContent(), nId);
    }

    public void showNotification(Message message, Intent nextIntent) {
        int nId = (int) System.currentTimeMillis();
        showNotification(message, nextIntent, nId);
    }

    public void showNotification(Message message, Intent nextIntent, int nId) {
        showNotification(mContext, "信投OA", message.getContent(), nextIntent, null, nId);
    }

    public String getH5Url(String content) {
        String url = null;
        // Returns null unless the text has this prefix and suffix, and null for any category not
        // listed below; content must not be null.
        if (content.startsWith("你有一条新的") && content.endsWith("消息")) {
            BaseRequest baseRequest = CacheUtils.getBaseRequest(mContext);
            // The prefix is 6 characters and prefix plus suffix 8, so the slice is whatever lies
            // between them. Example: 你有一条新的通告消息 has 10 characters, giving substring(6, 8), which
            // is 通告.
            String type = content.substring("你有一条新的".length(), "你有一条新的".length() + (content.length() - "你有一条新的消息".length()));
            switch (type) {
                case ANNOUNCE:
                    url = HostPath.getYopHost() + "/announce/list?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token + "&home=true";
                    break;
                case ANNOUNCE_TODO:
                case TODO:
                    url = HostPath.getYopHost() + "/workbench/todo?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token;
                    break;
                case SCHEDULE:
                    url = HostPath.getYopHost() + "/schedule/scheduleAll?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token;
                    break;
                case REMIND:
                    url = HostPath.getYopHost() + "/remindCenter/index?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token;
                    break;
                // The activity, vote and share pages carry no uid or token.
                case ACTIVITY:
                    url = HostPath.getYopHost() + "/discovery/gzlist/gzlist?type=activity";
                    break;
                case REPORT:
                    url = HostPath.getYopHost() + "/report/report_page?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token + "&home=true";
                    break;
                case DYNAMIC:
                    url = HostPath.getYopHost() + "/activityCenter/msgTrends?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token;
                    break;
                case SYS:
                // Reached when the middle reads 系统消息, meaning that word is followed by the suffix
                // again.
                case "系统消息":
                    url = HostPath.getYopHost() + "/systemMsg/msgSystem?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token;
                    break;
                case VOTE:
                    url = HostPath.getYopHost() + "/discovery/gzlist/gzlist?type=vote";
                    break;
                case SHARE:
                    url = HostPath.getYopHost() + "/discovery/gzlist/gzlist?type=share";
                    break;
            }
        }
        return url;
    }

    private void showNotification(Context context, CharSequence title, CharSequence text, Intent nextIntent, String messageContent, int nId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建点击通知时触发的pendingIntent
        // 1. 创建Intent
        Intent intent = null;
        if (nextIntent != null) {
            intent = NotificationEntryActivity_.intent(context).nextIntent(nextIntent).get();
        } else if (messageContent != null) {
            intent = NotificationEntryActivity_.intent(context).messageContent(messageContent).get();
        }
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code so the
        // new extras take effect; distinct ids keep separate notifications' intents apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 创建通知
        Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.ic_rallato_notice).setContentIntent(pendingIntent).setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).build();

        // For every notification the count is read, raised by one and stored, then read back for
        // showBubble; nothing here lowers it.
        int number = badgePrefs.badgeNumber().get();
        badgePrefs.badgeNumber().put(number + 1);

        BadgeUtilsNew.showBubble(mContext, notification, nId, badgePrefs.badgeNumber().get());
    }
}
