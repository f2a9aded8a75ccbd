/*
 * Thin wrapper over android.util.Log: the one-argument forms drop null or empty text and use a
 * fixed tag, and showMap logs a map entry by entry.
 */
package com.rallato.srig.custom.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogUtils {
    private static final String DEFAULT_TAG = "信投OA";

    public static void showI(String logMsg) {
        if (!TextUtils.isEmpty(logMsg)) {
            showI(DEFAULT_TAG, logMsg);
        }
    }

    public static void showD(String logMsg) {
        if (!TextUtils.isEmpty(logMsg)) {
            showD(DEFAULT_TAG, logMsg);
        }
    }

    public static void showI(String tag, String logMsg) {
        // The switch compares the constant ON with itself, so the Log call always runs and the
        // default branch is never taken.
        switch (LogSwitch.ON) {
            case LogSwitch.ON:
                Log.i(tag, logMsg);
                break;
            default:
                break;
        }
    }

    public static void showD(String tag, String logMsg) {
        switch (LogSwitch.ON) {
            case LogSwitch.ON:
                Log.d(tag, logMsg);
                break;
            default:
                break;
        }
    }


    public static void showMap(HashMap map) {
        if (map != null) {

            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                // Each entry becomes one key:value line at info level, in the map's iteration
                // order.
                showI(key + ":" + val);
            }

        } else {
            showI("map为null");
        }
    }


    /**
     * An inner class used here only for its two constants.
     */
    public class LogSwitch {
        public static final int ON = 1;
        public static final int OFF = 0;
    }
}
