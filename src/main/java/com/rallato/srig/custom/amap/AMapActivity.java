/*
 * Shows a map in one of two modes, fixed in onCreate by whether a callback extra was passed. In
 * location mode, the first successful fix is reverse-geocoded, the current position and nearby
 * POIs fill a checkable list, taps move the pin and update myLocation, and the confirm button
 * returns myLocation with the callback through setResult. In view mode, a pin is placed at the
 * lat/lng extras and the camera is fitted to include both it and the user's fix. The map drives
 * the location client through activate and deactivate, and the activity forwards its lifecycle
 * calls to MapView.
 */
package com.rallato.srig.custom.amap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.domain.CallBack;
import com.rallato.srig.custom.domain.MyLocation;
import com.rallato.srig.custom.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_amap)
public class AMapActivity extends BaseActivity implements LocationSource, AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener {

	@ViewById
	MapView mMapView;

	@ViewById
	LinearLayout lltAddress, lltPio;
	@ViewById
	TextView txtAddress;

	@ViewById
	ListView lsvPio;

	/* 初始化高德地图 */
	private UiSettings mUiSettings;

	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private Marker pinMarker = null;
	private List<PoiItem> poiItems;

	@Extra
	double lat, lng;
	@Extra
	String addr;
	@Extra
	CallBack callback;

	private boolean isLocationMode;

	private Bundle mSavedInstanceState;

	private GeocodeSearch geocoderSearch;
	private LatLonPoint myLocPoint;
	private AmapPoiAdapter adapter;
	private int selectIndex = 0;

	private List<AmapPoi> amapPois;
	private MyLocation myLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for afterViews, which passes it to MapView.onCreate once the views are bound.
		mSavedInstanceState = savedInstanceState;
		// The flag set here decides the title, the confirm button, list visibility, gestures, and
		// what happens on the first fix.
		isLocationMode = callback != null;
	}

	@AfterViews
	void afterViews() {
		if (isLocationMode) {
			initTitle("地图定位");
			txtMore.setVisibility(View.VISIBLE);
			txtMore.setText("确定");
			btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The launching intent is reused as result data, so the result carries its
					// original extras plus the callback and the selected location; myLocation is
					// null if reverse geocoding never succeeded.
					Intent data = getIntent();
					data.putExtra("callback", callback);
					data.putExtra("location", myLocation);
					setResult(RESULT_OK, data);
					finish();
				}
			});

		} else {
			initTitle("查看地图");

		}
		lltPio.setVisibility(isLocationMode ? View.VISIBLE : View.GONE);

		// MapView.onCreate has to come before init, which calls getMap.
		mMapView.onCreate(mSavedInstanceState);// 此方法必须重写

		init();

	}

	private void init() {
		// Guard so map setup runs only once.
		if (aMap == null) {
			aMap = mMapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {

		mUiSettings = aMap.getUiSettings();
		mUiSettings.setMyLocationButtonEnabled(true);

		// Scroll and zoom gestures are enabled only in view mode.
		mUiSettings.setScrollGesturesEnabled(!isLocationMode);
		mUiSettings.setZoomGesturesEnabled(!isLocationMode);
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(getResources().getColor(R.color.common_blue_normal));
		myLocationStyle.radiusFillColor(Color.argb(100, 65, 185, 245));
		myLocationStyle.strokeWidth(1);

		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		// Enabling the location layer makes the map call activate with its listener, which starts
		// the location client.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client and clears mListener before the MapView itself is
		// destroyed.
		deactivate();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Location is stopped on pause, and onResume does not restart it.
		mlocationClient.stopLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored once deactivate has cleared mListener; error code 0 is treated as
		// success.
		if (mListener != null && aLocation != null) {
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				LogUtils.showI("定位成功-" + aLocation.getLatitude() + "," + aLocation.getLongitude());
				mListener.onLocationChanged(aLocation);
				myLocPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
				// Stopping after the first success means the zoom and reverse geocode, or the
				// bounds fit, run once per client.
				mlocationClient.stopLocation();

				if (isLocationMode) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16.1f));
					getAddress(myLocPoint);

				} else {
					// Both the pinned place and the fix go into the bounds; the 1 is the padding
					// passed to newLatLngBounds.
					addPinMarkerToMap(new LatLng(lat, lng));// 添加定点
					// 设置所有maker显示在当前可视区域地图中
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
							LatLngBounds.builder().include(new LatLng(lat, lng)).include(new LatLng(myLocPoint.getLatitude(),
									myLocPoint.getLongitude())).build(), 1));
				}
			} else {
				// Failures are only logged; no list, pin or camera change follows.
				String errText = "定位失败," + aLocation.getErrorCode() + ": " + aLocation.getErrorInfo();
				LogUtils.showI("AmapErr:" + errText);
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A new high-accuracy client is built only when none exists, so repeated activate calls
		// just replace the listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}

	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Cleared so the next activate creates a fresh client.
		mlocationClient = null;
	}

	/**
	 * POI列表绑定适配器
	 */
	private void showList() {
		// The adapter wraps amapPois itself, so the checked flags changed below are the ones the
		// adapter draws; with a null or empty list nothing is bound.
		if (amapPois != null && amapPois.size() > 0) {
			adapter = new AmapPoiAdapter(this, amapPois);
			lsvPio.setAdapter(adapter);
			lsvPio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 清除上次选中,指向新的选中
					adapter.getItem(selectIndex).setChecked(false);
					AmapPoi selectPoi = adapter.getItem(position);
					selectPoi.setChecked(true);

					myLocation.setLon(selectPoi.getLatlon().getLongitude());
					myLocation.setLat(selectPoi.getLatlon().getLatitude());
					myLocation.setName(selectPoi.getName());
					myLocation.setAddr(selectPoi.getAddr());

					// 记录选中的,刷新数据
					selectIndex = position;
					adapter.notifyDataSetChanged();
					addPinMarkerToMap(new LatLng(myLocation.getLat(), myLocation.getLon()));
				}
			});

		}
	}

	// 选中定位后添加定位点
	private void addPinMarkerToMap(LatLng latLng) {
		// Only one pin is kept: the previous marker is removed before the new one is added.
		if (pinMarker != null) {
			pinMarker.remove();
		}
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_local_pin));
		// Title and snippet are set only in view mode, the snippet only when isNotNil(addr) holds.
		if (!isLocationMode) {
			markerOption.title("活动地点");
			if (isNotNil(addr))
				markerOption.snippet(addr);
		}

		pinMarker = aMap.addMarker(markerOption);
	}

	/**
	 * 响应逆地理编码
	 */
	protected void getAddress(LatLonPoint latLonPoint) {

		// Each call makes a new GeocodeSearch; the result arrives asynchronously in
		// onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);// 可以多次查询，避免引入多个不同类的对象

		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 200表示以定位点为中心200米范围查找地理位置信息
		geocoderSearch.setOnGeocodeSearchListener(this);// 设置解析的事件监听
		geocoderSearch.getFromLocationAsyn(query);// 设置查找geo回馈信息

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 1000 with a non-null formatted address builds the list; any other outcome
		// leaves amapPois and myLocation unset.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress addr = result.getRegeocodeAddress();
				amapPois = new ArrayList<AmapPoi>();
				// Entry 0 is always the current position at myLocPoint, which the row-0 styling in
				// AmapPoiAdapter and the initial selectIndex rely on.
				AmapPoi localPoi = new AmapPoi(myLocPoint, "当前位置", addr.getFormatAddress());
				amapPois.add(localPoi);

				myLocation = new MyLocation();
				myLocation.setLon(localPoi.getLatlon().getLongitude());
				myLocation.setLat(localPoi.getLatlon().getLatitude());
				myLocation.setName(localPoi.getName());
				myLocation.setAddr(localPoi.getAddr());

				poiItems = addr.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					for (PoiItem poiItem : poiItems) {
						AmapPoi amapPoi = new AmapPoi(poiItem.getLatLonPoint(), poiItem.getTitle(),
								poiItem.getSnippet());
						amapPois.add(amapPoi);
					}

				}
				// 设置当前位置为选中
				amapPois.get(0).setChecked(true);

				showList();
				// The pin starts at the current position, matching the checked entry 0.
				addPinMarkerToMap(new LatLng(myLocation.getLat(), myLocation.getLon()));// 添加定点

			}
		}
	}

	/**
	 * Left empty; only reverse geocoding is requested.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

}
