/*
 * Opens a local file in an installed app that handles its type, working out the MIME type from the
 * file-name suffix with a fixed lookup table. openFile builds a view intent from getMIMEType's
 * answer. When no app accepts the intent, it writes a log line and shows a short toast.
 */
package com.rallato.srig.custom.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能处理该类型的应用打开本地文件，类型按文件后缀确定
 */
public class OpenFileUtils {

    /**
     * Suffix-to-type pairs. Each key is lower-case and starts with the dot, because getMIMEType
     * compares the lower-cased text from the last dot onward against these keys.
     */
    private static final String[][] MIME_MAP_TABLE = {
            {".3gp", "video/3gpp"},
            {".apk", "application/vnd.android.package-archive"},
            {".avi", "video/x-msvideo"},
            {".bmp", "image/bmp"},
            {".csv", "text/csv"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".gif", "image/gif"},
            {".htm", "text/html"},
            {".html", "text/html"},
            {".jpeg", "image/jpeg"},
            {".jpg", "image/jpeg"},
            {".m4a", "audio/mp4a-latm"},
            {".mp3", "audio/x-mpeg"},
            {".mp4", "video/mp4"},
            {".pdf", "application/pdf"},
            {".png", "image/png"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".rar", "application/x-rar-compressed"},
            {".txt", "text/plain"},
            {".wav", "audio/x-wav"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".xml", "text/xml"},
            {".zip", "application/zip"},
            {".7z", "application/x-7z-compressed"},
    };

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is needed to start an activity from a context that is not itself an activity,
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.showI("没有可以打开该文件的应用：" + file.getAbsolutePath());
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按后缀取得 MIME 类型，未知后缀为 *&#47;*
     */
    public static String getMIMEType(File file) {
        String type = "*/*";
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        // Lower-casing with a fixed locale lets "Report.PDF" match ".pdf" and give
        // "application/pdf" whatever the device language.
        String end = name.substring(dotIndex).toLowerCase(Locale.US);
        // The loop does not stop at a match, so if a suffix were listed twice the later entry
        // would win.
        for (String[] mime : MIME_MAP_TABLE) {
            if (end.equals(mime[0])) {
                type = mime[1];
            }
        }
        return type;
    }
}
