/*
 * Static helpers used across the app: JSON parsing and writing through one shared Jackson mapper,
 * app version lookup, short toasts, clearing notifications, finding a member by uid, and building
 * image URLs against the file server from HostPath. Failures are logged or printed and turned into
 * null, 0 or an empty string instead of being thrown, so callers must check those values.
 */
package com.rallato.srig.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.utils.LogUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.List;

/**
 * 通用工具：JSON 读写、版本信息、提示等
 */
public class Utils {

    /**
     * One shared mapper, configured once. Unknown JSON properties are ignored instead of failing,
     * so a server field with no matching Java field does not break parsing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * 解析 JSON 字符串为树；为空或无法解析时返回 null
     */
    public static JsonNode readTree(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return MAPPER.readTree(json);
        } catch (Exception e) {
            LogUtils.showI("readTree failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 解析 JSON 字符串为指定类型；为空或无法解析时返回 null
     */
    public static <T> T readValue(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            LogUtils.showI("readValue failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 对象转 JSON 字符串；失败时返回 null
     */
    public static String writeValueAsString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            LogUtils.showI("writeValueAsString failed: " + e.getMessage());
            return null;
        }
    }

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前应用版本号；取不到时返回 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when getPackageInfo failed and returned null.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 当前应用版本名；取不到时返回空串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 取消本应用发出的全部通知
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * 成员列表中是否有该 uid 的成员
     */
    public static boolean listContains(List<Member> members, String uid) {
        if (members == null || uid == null) {
            return false;
        }
        for (Member member : members) {
            // Null entries are skipped. The match is an exact equals on Uid, and the method
            // returns true at the first hit.
            if (member != null && uid.equals(member.Uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 图片地址：完整地址原样使用，否则视为文件服务器上的文件编号；给出宽高时附加缩放参数
     */
    public static String getImgUrl(String img, Integer width, Integer height) {
        if (img == null || img.length() == 0) {
            return null;
        }
        String url;
        // Only full http or https addresses are used unchanged. Any other value is treated as a
        // path on the file server.
        if (img.startsWith("http://") || img.startsWith("https://")) {
            url = img;
        } else {
            url = HostPath.getFileProtocol() + "://" + HostPath.getFileHost() + ":" + HostPath.getFilePort()
                    + (img.startsWith("/") ? "" : "/") + img;
        }
        StringBuilder params = new StringBuilder();
        if (width != null && width > 0) {
            params.append("width=").append(width);
        }
        if (height != null && height > 0) {
            // The "&" is added only when a width was already written, so a height alone gives
            // "height=50" with no leading separator.
            params.append(params.length() > 0 ? "&" : "").append("height=").append(height);
        }
        if (params.length() > 0) {
            // Uses "&" if the URL already has a query string, otherwise "?". For example, width
            // 100 and height 0 give "...?width=100", and width 100 with height 50 gives
            // "...?width=100&height=50". Null or non-positive sizes add nothing.
            url += (url.contains("?") ? "&" : "?") + params;
        }
        return url;
    }
}
