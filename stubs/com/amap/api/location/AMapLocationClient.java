/*
 * Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK. The SDK's
 * client works through AMap's positioning service and servers, which are not here; this one takes
 * the device position from Android's LocationManager: the providers follow the option's mode
 * (Battery_Saving: network, Device_Sensors: gps, Hight_Accuracy: both), every fix is reported as
 * an AMapLocation with error code 0 on the main thread. Without location permission the listener
 * gets error 12, with none of the providers enabled error 13, as the SDK reports them (again every
 * interval until stopped, unless the option asks for one location only).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started = false;
    /** The failure being reported every interval while started without a provider. */
    private Runnable errorReport;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                stopLocation();
            }
            AMapLocationListener l = listener;
            if (l != null) {
                l.onLocationChanged(new AMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        List<String> providers = new ArrayList<String>();
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        boolean requested = false;
        started = true;
        try {
            for (String provider : providers) {
                if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener,
                            Looper.getMainLooper());
                    requested = true;
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(platformListener);
            reportError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
            return;
        }
        if (!requested) {
            reportError(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败，没有可用的定位来源");
        }
    }

    public void stopLocation() {
        if (started) {
            started = false;
            locationManager.removeUpdates(platformListener);
            if (errorReport != null) {
                mainHandler.removeCallbacks(errorReport);
                errorReport = null;
            }
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void reportError(final int code, final String info) {
        errorReport = new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
                location.setErrorCode(code);
                location.setErrorInfo(info);
                if (option.isOnceLocation()) {
                    stopLocation();
                } else {
                    mainHandler.postDelayed(this, option.getInterval());
                }
                AMapLocationListener l = listener;
                if (l != null) {
                    l.onLocationChanged(location);
                }
            }
        };
        mainHandler.post(errorReport);
    }
}
