/*
 * Lazily created singleton that reports whether Wi-Fi is on, reading WifiManager through the
 * context kept from the first getInstance call and logging the outcome.
 */
package com.rallato.srig.custom.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WIFI工具类
 *
 */
public class WIFIUtils {

    private static WIFIUtils mInstance;
    private static Context mContext;

    public static WIFIUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WIFIUtils();
            // Only the first call's context is kept; contexts passed later are ignored.
            mContext = context;
        }
        return mInstance;
    }

    /**
     * 判断Wifi是否开启
     *
     */
    public boolean isWifiOpen() {

        WifiManager wManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        boolean result = false;

        // A WIFI_STATE_ENABLING state is reported as not open.
        if (wManager.isWifiEnabled() && wManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
            LogUtils.showI("WiFi已开启");
            result = true;
        } else {
            LogUtils.showI("WiFi未开启");
        }

        return result;
    }

}
