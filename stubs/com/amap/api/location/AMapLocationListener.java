/*
 * Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK (see
 * AMapLocationClient: the SDK's client needs AMap's positioning service and servers).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
