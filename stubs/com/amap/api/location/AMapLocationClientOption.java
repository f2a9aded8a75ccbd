/*
 * Stand-in for com.amap.api.location.AMapLocationClientOption of the AMap location SDK (see
 * AMapLocationClient). Same defaults as the SDK: high accuracy, continuous, every 2 s.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** 低功耗：网络定位 */
        Battery_Saving,
        /** 仅设备：GPS */
        Device_Sensors,
        /** 高精度：GPS 与网络 */
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation = false;
    private long interval = 2000;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    /** Accepted and ignored: no address is looked up with the position. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** Accepted and ignored: the providers follow the location mode alone. */
    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
