/*
 * Obtains one location fix from the AMap client and turns it into an address, reporting progress
 * to a handler. start sends MSG_LOCATION_START and begins continuous locating. onLocationChanged
 * skips the first fix, takes the second and stops the client; on success it asks getAddress for an
 * asynchronous reverse query. MSG_LOCATION_FINISH follows at once on a failed fix, or from
 * onRegeocodeSearched. Results land in one static MyLocation that getLocation returns to any
 * caller.
 */
package com.rallato.srig.custom.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.rallato.srig.custom.domain.MyLocation;

public class LocationUtils implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;
    /**
     * Static and replaced by every constructor call, so getLocation returns the object of the most
     * recently built instance.
     */
    private static MyLocation myLocation;
    //定位参数
    private AMapLocationClientOption locationOption = null;
    //定位客户端
    private AMapLocationClient locationClient = null;
    //主线程handler,更新ui界面
    private Handler mHandler = null;
    /**
     * Counts fixes for the life of the instance and is never reset, so after a second start the
     * first new fix is not skipped.
     */
    private int locationCount = 0;
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context
     * @param handler 主线程需要更新的handler
     */
    public LocationUtils(Context context, Handler handler) {

        mHandler = handler;
        mContext = context;
        myLocation = new MyLocation();
        //初始化定位
        locationClient = new AMapLocationClient(context);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        // Set once here; initOption, run on each start, adds address lookup, continuous locating
        // and GPS-first on top.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
    }

    /**
     * 对外接口：启动定位
     */
    public void start() {

        //设置定位参数
        initOption();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
        // Sent right after startLocation is called, before any fix arrives.
        mHandler.sendEmptyMessage(MSG_LOCATION_START);
    }

    /**
     * 设置定位参数
     */
    private void initOption() {
        //返回地址信息
        locationOption.setNeedAddress(true);
        //连续定位
        locationOption.setOnceLocation(false);
        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(true);
        String strInterval = "";
        //如果设置了定位interval才进行设置
        if (!TextUtils.isEmpty(strInterval)) {
            locationOption.setInterval(Long.valueOf(strInterval));
        }
    }

    /**
     * 定位监听
     **/
    @Override
    public void onLocationChanged(AMapLocation aLocation) {

        if (null != aLocation) {
            // Example: fix 1 raises the count to 1 and returns; fix 2 raises it to 2 and is used.
            locationCount++;
            //忽略第一次定位结果
            if (locationCount < 2) {
                return;
            }
            if (aLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                LogUtils.showI("定位成功-" + aLocation.getLatitude() + "," + aLocation.getLongitude());
                myLocation.setLat(aLocation.getLatitude());
                myLocation.setLon(aLocation.getLongitude());
                getAddress(new LatLonPoint(myLocation.getLat(), myLocation.getLon()));
            } else {
                // -1, -1 marks a failed fix for readers of getLocation; any earlier address is
                // left in place.
                myLocation.setLat(-1);
                myLocation.setLon(-1);
                // The finish message is sent here on failure. On success it is sent after reverse
                // geocoding, with or without an address.
                mHandler.sendEmptyMessage(MSG_LOCATION_FINISH);
            }
            // Stopped after the used fix whether or not it succeeded, so each start yields at most
            // one used fix.
            locationClient.stopLocation();
        }
    }

    /**
     * 获取地址
     */
    protected void getAddress(LatLonPoint latLonPoint) {

        LogUtils.showI("逆地理编码");
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        // 200 is the search radius around the point, and GeocodeSearch.AMAP gives the point's
        // coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.setOnGeocodeSearchListener(this);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }

    /**
     * Forward geocoding is never requested, so this callback has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the success code. Any other code, or a result with no address, leaves the
        // address unset, but the finish message is still sent.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                LogUtils.showI("逆地理编码查询成功-" + result.getRegeocodeAddress().getFormatAddress());
                myLocation.setAddr(result.getRegeocodeAddress().getFormatAddress());
            }
        }
        mHandler.sendEmptyMessage(MSG_LOCATION_FINISH);

    }

    /**
     * Returns the shared object itself, whose fields keep changing as callbacks arrive.
     */
    public synchronized static MyLocation getLocation() {

        return myLocation;
    }


}
