/*
 * Singleton that reports whether the GPS location provider is enabled and logs the answer.
 */
package com.rallato.srig.custom.utils;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtils {

    private static GPSUtils mInstance;
    private static Context mContext;

    /**
     * The context is stored only when the instance is first created; contexts passed to later
     * calls are ignored.
     */
    public static GPSUtils getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new GPSUtils();
            mContext = context;
        }
        return mInstance;
    }

    /**
     * 判断GPS定位是否开启
     *
     * @return true 表示开启
     */
    public boolean isGPSOpened() {

        boolean flag = false;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being on does not count.
        boolean isGPSOpened = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSOpened) {
            flag = true;
            LogUtils.showI("GPS已开启");
        } else {
            LogUtils.showI("GPS未开启");
        }
        return flag;
    }
}
