/*
 * Runs one phone attendance action, chosen by the signType extra: sign in, sign out or field
 * report. Enabling the map's location layer makes the map call activate, which starts the location
 * client. The first good fix stops the client, asks the server for the day's shift status in the
 * background, and reverse-geocodes the address. The status reply fills the shift fields, the
 * distance check and a per-second clock. Tapping the button then runs the location and photo
 * checks, uploads an optional photo and posts to the sign or field-report endpoint. Because
 * activate disables the button and only afterGetSignStatus enables it again, the request fields
 * are filled before any submission.
 */
package com.rallato.srig.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.rallato.srig.R;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.okhttp.HttpPost;
import com.rallato.srig.custom.domain.MyFile;
import com.rallato.srig.custom.domain.MyPreview;
import com.rallato.srig.custom.model.PictureViewActivity_;
import com.rallato.srig.custom.utils.GPSUtils;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.WIFIUtils;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * @Description:手机签到 签退 外勤上报
 */
@EActivity(R.layout.activity_sign_in)
public class SignInActivity extends BaseCameraActivity implements LocationSource,
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Milliseconds per timer tick; each tick also adds this amount to now, so the displayed server
     * time advances by one second.
     */
    private static final int _1S = 1000;
    /**
     * Sent as interfaceVersion with both the sign request and the field-report request.
     */
    private static final String INTERFACE_VERSION = "20161215";
    //签到
    private static final int SIGN_IN = 1;
    //签退
    private static final int SIGN_OUT = 2;
    //外勤上报
    private static final int SIGN_OUTSIDE = 3;
    /**
     * Request code for the camera capture; onActivityResult loads the photo only for this code
     * with RESULT_OK.
     */
    private static final int REQUEST_SIGN = 257;
    public static final int REQUEST_SIGN_IN = 513;
    public static final int REQUEST_SIGN_OUT = 514;
    public static final int REQUEST_SIGN_OUTSIDE = 515;
    private Bundle mSavedInstanceState;
    @ViewById
    RelativeLayout rltMap;
    @ViewById
    MapView mMapView;
    @ViewById
    LinearLayout lltAMap;

    /**
     * 1 signs in, 2 signs out, 3 files a field report; 0, the value when the extra is absent,
     * makes afterViews finish at once.
     */
    @Extra
    int signType;

    @ViewById
    LinearLayout lltSignClass;
    @ViewById
    TextView txtSignClass;
    @ViewById
    LinearLayout lltNow;
    @ViewById
    TextView txtSignNow;
    @ViewById
    EditText edtSignDesc;
    @ViewById
    LinearLayout lltSignDesc;
    @ViewById
    TextView txtCount;
    @ViewById
    ImageView imgPhoto;
    @ViewById
    ImageView imgDeleteFile;
    @ViewById
    TextView txtAddress;
    @ViewById
    LinearLayout lltSignInBtn;
    @ViewById
    ImageView imgBtnSignIn;
    @ViewById
    TextView txtBtnSignIn;
    @ViewById
    TextView txtBtnSignInTips;
    @ViewById
    ImageView imgReLocation;
    /**
     * Created once in init; the null check there keeps later calls from configuring the map again.
     */
    private AMap aMap;
    private UiSettings mUiSettings;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Timer timer;
    private GeocodeSearch geocoderSearch;
    /**
     * Last successful fix. The distance check and the field report's longitude and latitude read
     * it.
     */
    private LatLonPoint myLocPoint;
    /**
     * Formatted address from reverse geocoding; it stays null until a geocode result with code
     * 1000 arrives.
     */
    private String site;
    /**
     * Longitude first, then latitude, joined by a comma, as sent in the sign request.
     */
    private String coordinate;
    /**
     * Shared by the clock label and its per-second refresh.
     */
    private final static SimpleDateFormat YYYY_MM_DD_HH_MI = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Format of belongDate as it is sent back in the sign request.
     */
    private final static SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Server time in milliseconds, taken from the status reply and then advanced by the timer, so
     * lateness is judged against server time.
     */
    private long now;
    /**
     * Whole metres between the shift's preset location and the fix, sent with the sign request.
     */
    private int distance;
    /**
     * Tip text currently shown; the timer compares it against each freshly built tip.
     */
    private String currentTips;
    private String timeTips;
    private String locationStatusMsg;
    private String localTips;
    /**
     * 1 means within the shift's allowed range, 2 means outside it; only 2 makes the sign button
     * run the location-exception checks.
     */
    private int locationStatusCode = 1;
    /**
     * beginDate and endDate are in milliseconds; allowTime is in minutes and is multiplied by 60 *
     * 1000 before comparison.
     */
    private long beginDate;
    private long endDate;
    private long allowTime;
    /**
     * Set by getTimeTips; on sign-out it adds an early-leave confirmation to the out-of-range
     * path.
     */
    private boolean leaveEarly = false;
    private boolean workLate = false;
    /**
     * True when the shift type is "rest"; the sign button then skips the location checks, and tips
     * are not shown.
     */
    private boolean rest = false;
    /**
     * Whether the shift allows signing while outside its range; if false, an out-of-range sign is
     * refused.
     */
    private boolean localUnusualSign;
    /**
     * Whether sign-in and sign-out need a photo; field reports are never held back by it.
     */
    private boolean mustPhoto;
    /**
     * classId, status and belongDate come from the status reply and are sent back unchanged with
     * the sign request.
     */
    private String classId;
    private String status;
    private String belongDate;
    private String remarks;
    /**
     * Server record of the uploaded photo; its id, name, url and size are attached to either
     * request when it is set.
     */
    private MyFile photoFile;
    // True from starting the location until its first good fix.
    private boolean locating = false;

    /**
     * Maps signType to the title and hint text, sizes the button to two fifths of the screen
     * width, then creates the map view and sets it up. With a width of 1081 px, integer division
     * gives 1081 / 5 = 216, and 216 * 2 = 432 px.
     */
    @SuppressWarnings("deprecation")
    @AfterViews
    void afterViews() {
        if (signType == 0) {
            finish();
        } else {
            String title = "外勤上报";
            if (signType == SIGN_IN) {
                title = "签到";
            } else if (signType == SIGN_OUT) {
                title = "签退";
            }
            initTitle(title);
            edtSignDesc.setHint(new StringBuilder("请输入").append(signType == SIGN_IN ? "签到" : (signType == SIGN_OUT ? "签退" : "外勤")).append("说明").toString());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgBtnSignIn.getLayoutParams();
            // Integer division runs first, so the width is rounded down to a multiple of two.
            lp.width = (getScreenWidth() / 5) * 2;
            imgBtnSignIn.setLayoutParams(lp);
            mMapView.onCreate(mSavedInstanceState);// 此方法必须重写
            init();
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Hides the map's own location and zoom buttons, draws a custom marker with a translucent
        // accuracy circle, and registers this activity as the location source. Enabling the
        // location layer last is what leads the map to call activate on this source.
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        //设置自定义定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(getResources().getColor(R.color.common_blue_normal));
        // An alpha of 100 out of 255 keeps the accuracy circle see-through.
        myLocationStyle.radiusFillColor(Color.argb(100, 65, 185, 245));
        myLocationStyle.strokeWidth(1);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the per-second clock task once the screen is gone.
        super.onDestroy();
        mMapView.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Restarts updates only while a fix is still awaited, so a finished location is not
        // repeated on every return to the screen.
        if (locating && mlocationClient != null) {
            mlocationClient.startLocation();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Stops updates while paused; onResume starts them again while a fix is still awaited.
        mlocationClient.stopLocation();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Deletes the temporary camera file, if a photo was taken, when the screen closes, and applies
     * the slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        if (origUri != null && protraitFile.exists()) {
            protraitFile.delete();
            LogUtils.showI("已删除临时打卡照片:" + protraitFile.getAbsolutePath());
            protraitFile = null;
            origUri = null;
        }
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @TextChange(R.id.edtSignDesc)
    void onEdtSignDescTextChange() {
        // Shows the trimmed-free length against 70; typing "abc" shows 3/70. The counter only
        // displays the length and does not limit it.
        txtCount.setText(new StringBuilder().append(edtSignDesc.getText().toString().length()).append("/70").toString());
    }

    @Click(R.id.imgPhoto)
    void onImgPhotoClicked(View view) {
        // A visible delete icon means a photo has been taken, so a tap previews it from the
        // inherited origUri path; otherwise the camera opens with REQUEST_SIGN.
        if (imgDeleteFile.isShown()) {
            MyPreview myPreview = new MyPreview();
            myPreview.setType("native");
            myPreview.setDocName("打卡照片预览");
            myPreview.setUrl("file:///" + origUri.getPath());
            PictureViewActivity_.intent(this).myPreview(myPreview).start();
        } else {
            startActionCamera(REQUEST_SIGN);
        }
    }

    @Click(R.id.imgDeleteFile)
    void onImgDeleteFileClicked(View view) {
        // Clearing both protraitFile and origUri makes checkPhoto treat the photo as missing and
        // uploadPhoto skip the upload; the placeholder image and hidden delete icon restore the
        // empty state.
        if (protraitFile.exists()) {
            protraitFile.delete();
            LogUtils.showI("已删除临时打卡照片:" + protraitFile.getAbsolutePath());
            protraitFile = null;
            origUri = null;
        }
        imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_sign_photo));
        imgDeleteFile.setVisibility(View.GONE);
    }

    @Click(R.id.lltSignInBtn)
    void onLltSignInBtnClicked(View view) {
        // Rest shifts go straight to the photo check. Out of range, a shift that allows it asks
        // for confirmation first; on sign-out with leaveEarly set, a second early-leave
        // confirmation follows. A shift that forbids it only shows an alert. Within range, the
        // photo check runs directly.
        remarks = edtSignDesc.getText().toString().trim();
        if (rest) {
            checkPhoto();
        } else {
            if (locationStatusCode == 2) {
                if (localUnusualSign) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("位置异常");
                    builder.setMessage(locationStatusMsg);
                    builder.setCancelable(true);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (signType == SIGN_OUT && leaveEarly) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                                builder.setTitle("早退");
                                builder.setMessage("本次打卡将记为早退，是否打卡？");
                                builder.setCancelable(true);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        checkPhoto();
                                    }

                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }

                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                checkPhoto();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    showAlert("位置异常", "该班次，位置异常时不允许打卡！");
                }
            } else {
                checkPhoto();
            }
        }
    }

    @Click(R.id.imgReLocation)
    void onImgReLocationClicked(View view) {
        // Starts a new location round and disables both buttons until afterGetSignStatus enables
        // them again; the old tip is hidden meanwhile.
        mlocationClient.startLocation();
        locating = true;
        txtBtnSignIn.setText("正在定位");
        lltSignInBtn.setClickable(false);
        imgReLocation.setClickable(false);
        txtBtnSignInTips.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result is handled; a cancelled capture leaves the photo state
        // as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SIGN:// 打卡拍照
                    setPhoto();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resolves origUri to a file path, decodes the full image as ARGB_8888 into the preview and
     * shows the delete icon. Any failure only prints the stack trace and leaves the views
     * unchanged.
     */
    private void setPhoto() {
        try {
            protraitPath = FileUtils.getPath(this, origUri);
            protraitFile = new File(protraitPath);
            InputStream is = new FileInputStream(protraitPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[100 * 1024];
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            imgPhoto.setImageBitmap(bitmap);
            imgDeleteFile.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Acts only while the map has an active listener.
        if (mListener != null && aLocation != null) {
            if (aLocation != null && aLocation.getErrorCode() == 0) {
                LogUtils.showI("定位成功:" + aLocation.getLatitude() + "," + aLocation.getLongitude());
                // On success, the fix is handed to the map's blue dot, the camera zooms to 16.1,
                // the client is stopped, and the status request and reverse geocode both start
                // from the same point.
                mListener.onLocationChanged(aLocation);// 显示系统小蓝点
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()), 16.1f));
                myLocPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
                // Longitude comes first: a fix at latitude 31.2, longitude 121.5 gives
                // "121.5,31.2".
                coordinate = new StringBuilder().append(myLocPoint.getLongitude()).append(",").append(myLocPoint.getLatitude()).toString();
                mlocationClient.stopLocation();
                locating = false;
                getSignStatus(myLocPoint);
                getAddress(myLocPoint);
            } else {
                // The client is not stopped here, so later updates can still arrive and replace
                // this failure text.
                txtBtnSignIn.setText("定位失败");
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                String errText = "定位失败," + aLocation.getErrorCode() + ": " + aLocation.getErrorInfo();
                LogUtils.showI("AmapErr:" + errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The client is built and started only on the first activation; later activations only
        // replace the listener.
        mListener = listener;
        if (mlocationClient == null) {
            txtBtnSignIn.setText("正在定位");
            lltSignInBtn.setClickable(false);
            imgReLocation.setClickable(false);
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
            locating = true;
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and destroys the client and nulls it, so the next activate builds a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 响应逆地理编码
     */
    protected void getAddress(final LatLonPoint latLonPoint) {
        // Asks for the address within 200 metres of the point, with the point given in AMap's own
        // coordinate type; the answer arrives in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocoderSearch.setOnGeocodeSearchListener(this);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 with a non-null formatted address updates site and the label; any
        // other result leaves both as they were.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress addr = result.getRegeocodeAddress();
                site = addr.getFormatAddress();
                txtAddress.setText(site);
            }
        }
    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        //目前暂时都在逆地理编码中处理了,这里就不作处理
    }

    /**
     * Runs off the main thread. uid and token come from the cached request. A failed call leaves
     * json null, and afterGetSignStatus then shows the failure text.
     */
    @Background
    void getSignStatus(LatLonPoint latLonPoint) {
        beforeGetSignStatus();
        String json = null;
        String url = new StringBuilder().append(HostPath.getHost())
                .append(":").append(HostPath.getYopPort())
                .append("/attendance/phone/record/status")
                .toString();
        HashMap<String, String> paramMap = new HashMap<>();
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        paramMap.put("uid", baseRequest.Uid);
        paramMap.put("token", baseRequest.Token);
        try {
            json = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetSignStatus(json);
    }

    @UiThread
    void beforeGetSignStatus() {
        txtBtnSignIn.setText("获取班次");
    }

    @UiThread
    void afterGetSignStatus(String json) {
        LogUtils.showI(new StringBuilder().append("获取打卡状态返回:").append(json).toString());
        if (isNotNil(json)) {
            try {
                JsonNode rootNode = Utils.readTree(json);
                if (rootNode != null) {
                    JsonNode statusNode = rootNode.get("status");
                    if (statusNode != null && statusNode.get("succeed").asBoolean()) {
                        JsonNode dataNode = statusNode.get("data");
                        if (dataNode != null) {
                            status = dataNode.get("status").asText();
                            // belongDate arrives as epoch milliseconds and is stored as text in
                            // the yyyy/MM/dd form.
                            long belong = dataNode.get("belongDate").asLong();
                            belongDate = YYYY_MM_DD.format(new Date(belong));
                            now = dataNode.get("now").asLong();
                            txtSignNow.setText(YYYY_MM_DD_HH_MI.format(new Date(now)));
                            lltNow.setVisibility(View.VISIBLE);
                            // startTimer creates the timer only once, so a relocation resets now
                            // to server time without adding a second clock.
                            startTimer();
                            JsonNode classNode = dataNode.get("classDTO");
                            if (classNode != null) {
                                classId = classNode.get("id").asText();
                                rest = "rest".equals(classNode.get("type").asText());
                                localUnusualSign = classNode.get("localUnusualSign").asBoolean();
                                mustPhoto = classNode.get("mustPhoto").asBoolean();
                                boolean mobileSign = classNode.get("mobileSign").asBoolean();
                                JsonNode classPropertysNode = classNode.get("classPropertyDTOList");
                                // The first property of type "location" supplies partA as
                                // longitude and partB as latitude; if none is found, both stay -1.
                                double lng = -1;
                                double lat = -1;
                                if (classPropertysNode != null && classPropertysNode.size() > 0) {
                                    for (JsonNode classPropertyNode : classPropertysNode) {
                                        if ("location".equals(classPropertyNode.get("type").asText())) {
                                            lng = classPropertyNode.get("partA").asDouble();
                                            lat = classPropertyNode.get("partB").asDouble();
                                            LogUtils.showI(new StringBuilder().append("打卡经纬度:").append(lng).append(",").append(lat).toString());
                                            break;
                                        }
                                    }
                                }
                                String className = classNode.get("name").asText();
                                // Names longer than four characters are cut to four characters
                                // plus "...", so a six-character name keeps its first four
                                // characters.
                                if (className.length() > 4) {
                                    className = new StringBuilder().append(className.substring(0, 4)).append("...").toString();
                                }
                                String signIn = classNode.get("signIn").asText();
                                String signOut = classNode.get("signOut").asText();
                                // The shift line appears for sign-in and sign-out only when the
                                // name and both times are non-empty; on rest shifts only the name
                                // is shown.
                                if (signType != SIGN_OUTSIDE && isNotNil(new String[]{className, signIn, signOut})) {
                                    lltSignClass.setVisibility(View.VISIBLE);
                                    txtSignClass.setText(new StringBuilder().append(className).append(rest ? "" : new StringBuilder().append("(").append(signIn).append(" - ").append(signOut).append(")").toString()).toString());
                                }
                                if (signType != SIGN_OUTSIDE) {
                                    // Returning here leaves the buttons disabled and skips the GPS
                                    // and Wi-Fi check at the end.
                                    if (!mobileSign) {
                                        txtBtnSignIn.setText("禁止打卡");
                                        return;
                                    } else {
                                        beginDate = classNode.get("beginDate").asLong();
                                        endDate = classNode.get("endDate").asLong();
                                        allowTime = classNode.get("allowTime").asLong();
                                        timeTips = getTimeTips();
                                        // Truncated to whole metres. With ranges 100 and a
                                        // distance of 150, the status code becomes 2 and the
                                        // message reports 50 metres off.
                                        distance = (int) AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(myLocPoint.getLatitude(), myLocPoint.getLongitude()));
                                        int ranges = classNode.get("ranges").asInt();
                                        if (distance > ranges) {
                                            locationStatusCode = 2;
                                            locationStatusMsg = new StringBuilder().append("偏离预设打卡位置").append(distance - ranges).append("米，是否打卡？").toString();
                                            LogUtils.showI(new StringBuilder().append("打卡距离:").append(distance).append("米").toString());
                                            localTips = "位置异常";
                                        } else {
                                            // A later fix within range resets the code and clears
                                            // the location tip, which drops an earlier warning.
                                            locationStatusCode = 1;
                                            localTips = null;
                                        }
                                    }
                                }
                                txtBtnSignIn.setText(signType == SIGN_OUTSIDE ? "外勤上报" : new StringBuilder().append("立即").append(signType == SIGN_IN ? "签到" : "签退").toString());
                                lltSignInBtn.setClickable(true);
                                imgReLocation.setClickable(true);
                                // The tip joins the time and location tips, and it is shown only
                                // when non-empty on a working shift.
                                currentTips = getSignTips();
                                if (isNotNil(currentTips) && !rest) {
                                    txtBtnSignInTips.setVisibility(View.VISIBLE);
                                    txtBtnSignInTips.setText(currentTips);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Jackson's get returns null for an absent field, so the chained call throws and
                // lands here; only relocation is re-enabled.
                txtBtnSignIn.setText("获取失败");
                imgReLocation.setClickable(true);
                e.printStackTrace();
            }
        } else {
            // No answer (network error): the user can relocate to ask again.
            txtBtnSignIn.setText("获取失败");
            imgReLocation.setClickable(true);
        }
        // Reached on both success and failure, but not after the mobileSign return.
        checkGPSAndWIFI();
    }

    /**
     * GPS is checked first; Wi-Fi is checked only when GPS is already on. The GPS dialog cannot be
     * dismissed by tapping outside, and the settings screen opens with request code 0, which
     * onActivityResult does not handle.
     */
    private void checkGPSAndWIFI() {
        if (!GPSUtils.getInstance(this).isGPSOpened()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("当前定位精度较低，您可以通过开启WI-FI和GPS提高精度");
            builder.setCancelable(false);
            builder.setPositiveButton("去设置GPS", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        } else if (!WIFIUtils.getInstance(this).isWifiOpen()) {
            showAlert("温馨提示", "当前定位精度较低，您可以通过开启WI-FI提高精度（仅开启设置即可WI-FI无需连接上）", "我知道了");
        }
    }

    /**
     * A required photo blocks only sign-in and sign-out; field reports proceed with or without
     * one.
     */
    void checkPhoto() {
        if (signType != SIGN_OUTSIDE && mustPhoto && null == origUri) {
            showAlert("提示", "请拍摄打卡照片！");
        } else {
            uploadPhoto();
        }
    }

    /**
     * With a photo, a handler is installed before the upload starts. On UPLOAD_PHOTO_OK it keeps
     * the first returned file and signs; on failure it shows a toast and does not sign. Without a
     * photo, it signs directly.
     */
    @UiThread
    void uploadPhoto() {
        if (origUri != null) {
            Handler handler = new Handler() {
                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case UPLOAD_PHOTO_OK: {
                            List<MyFile> files = (List<MyFile>) msg.obj;
                            photoFile = files.get(0);
                            doSign();
                            break;
                        }
                        case UPLOAD_PHOTO_FAIL:
                            showToast("照片上传失败，请重新打卡");
                            break;
                        default:
                            break;
                    }
                }
            };
            setHandler(handler);
            uploadNewPhoto();
        } else {
            doSign();
        }
    }

    /**
     * Dispatches to the matching endpoint; any other signType does nothing.
     */
    private void doSign() {
        if (signType == SIGN_IN || signType == SIGN_OUT) {
            signIn();
        } else if (signType == SIGN_OUTSIDE) {
            signOutside();
        }
    }

    /**
     * Posts the fields gathered from the status reply, the fix and the form, plus the photo's file
     * fields when one was uploaded. The distance is sent as decimal text.
     */
    @Background
    void signIn() {
        beforeSignIn();
        String json = null;
        String url = new StringBuilder().append(HostPath.getHost())
                .append(":").append(HostPath.getYopPort())
                .append("/attendance/phone/record/sign")
                .toString();
        HashMap<String, String> paramMap = new HashMap<>();
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        paramMap.put("uid", baseRequest.Uid);
        paramMap.put("token", baseRequest.Token);
        paramMap.put("interfaceVersion", INTERFACE_VERSION);
        paramMap.put("status", status);
        paramMap.put("classId", classId);
        paramMap.put("belongDate", belongDate);
        paramMap.put("remarks", remarks);
        paramMap.put("coordinate", coordinate);
        paramMap.put("site", site);
        paramMap.put("distance", new StringBuilder().append(distance).toString());
        if (photoFile != null) {
            paramMap.put("fid", photoFile.getId());
            paramMap.put("fileName", photoFile.getName());
            paramMap.put("fileUrl", photoFile.getUrl());
            paramMap.put("size", new StringBuilder().append(photoFile.getSize()).toString());
        }
        try {
            json = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterSign(json);
    }

    @UiThread
    void beforeSignIn() {
        showProgressDialog("请稍侯", "打卡中...");
    }


    @Background
    void signOutside() {
        beforeSignOutside();
        String json = null;
        // Field reports go to the orbit endpoint with the raw longitude and latitude, the remarks
        // as content and the geocoded address as placeName.
        String url = new StringBuilder().append(HostPath.getHost())
                .append(":").append(HostPath.getYopPort())
                .append("/attendance/phone/orbit/createOrbit")
                .toString();
        HashMap<String, String> paramMap = new HashMap<>();
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        paramMap.put("uid", baseRequest.Uid);
        paramMap.put("token", baseRequest.Token);
        paramMap.put("interfaceVersion", INTERFACE_VERSION);
        paramMap.put("longitude", new StringBuilder().append(myLocPoint.getLongitude()).toString());
        paramMap.put("latitude", new StringBuilder().append(myLocPoint.getLatitude()).toString());
        paramMap.put("content", remarks);
        paramMap.put("placeName", site);
        if (photoFile != null) {
            paramMap.put("fid", photoFile.getId());
            paramMap.put("fileName", photoFile.getName());
            paramMap.put("fileUrl", photoFile.getUrl());
            paramMap.put("size", new StringBuilder().append(photoFile.getSize()).toString());
        }

        try {
            json = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterSign(json);
    }

    @UiThread
    void beforeSignOutside() {
        showProgressDialog("请稍侯", "外勤上报中...");
    }

    @UiThread
    void afterSign(String json) {
        dismissProgressDialog();
        if (isNotNil(json)) {
            JsonNode rootNode = Utils.readTree(json);
            if (rootNode != null) {
                if (rootNode.get("succeed").asBoolean()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    JsonNode msgNode = rootNode.get("msg");
                    String msg = null;
                    if (msgNode != null) {
                        // An absent or empty msg falls back to a fixed success text that depends
                        // on signType.
                        msg = rootNode.get("msg").asText();
                    }
                    if (!isNotNil(msg)) {
                        msg = signType == SIGN_OUTSIDE ? "外勤上报" : "打卡成功";
                    }
                    builder.setMessage(msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = getIntent();
                            intent.putExtra("succeed", "true");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    // A missing msg reads as empty and falls back to the fixed text.
                    String msg = rootNode.path("msg").asText();
                    if (!isNotNil(msg)) {
                        msg = signType == SIGN_OUTSIDE ? "外勤上报" : "打卡失败";
                    }
                    showAlert("提示", msg);
                }
            }
        }
    }

    /**
     * A single timer whose first tick runs at once and then runs every second.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new MyTimerTask(), 0, _1S);
        }
    }

    /**
     * run executes on the timer thread and only advances now. The handler is created in
     * startTimer, which afterGetSignStatus calls on the UI thread, so the handler's label updates
     * run there too.
     */
    class MyTimerTask extends TimerTask {
        final Handler timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                txtSignNow.setText(YYYY_MM_DD_HH_MI.format(new Date(now)));
                if (signType != SIGN_OUTSIDE) {
                    timeTips = getTimeTips();
                    String signTips = getSignTips();
                    // The shown tip is replaced only when both the old and new tips are non-empty
                    // and differ. For example, "位置异常" becomes "迟到 | 位置异常" once the late threshold
                    // passes.
                    if (isNotNil(signTips) && isNotNil(currentTips) && currentTips.equals(signTips) == false) {
                        txtBtnSignInTips.setText(signTips);
                        txtBtnSignInTips.setVisibility(isNotNil(signTips) ? View.VISIBLE : View.GONE);
                        currentTips = signTips;
                        LogUtils.showI("异常提示发生变化，已设为：" + signTips);
                    }
                }
            }
        };

        @Override
        public void run() {
            now += _1S;
            timerHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Recomputes the late or early flag from now and also stores the result in timeTips. With a
     * shift starting at 09:00 and allowTime 10, now counts as late from 600000 ms after 09:00. For
     * sign-out ending at 18:00, it counts as early before 17:50. Field reports leave timeTips
     * unchanged.
     */
    private String getTimeTips() {
        switch (signType) {
            case SIGN_IN:
                if (now > beginDate + allowTime * 60 * 1000) {
                    workLate = true;
                    timeTips = "迟到";
                } else {
                    workLate = false;
                    timeTips = "";
                }
                break;

            case SIGN_OUT:
                if (now < endDate - allowTime * 60 * 1000) {
                    leaveEarly = true;
                    timeTips = "早退";
                } else {
                    leaveEarly = false;
                    timeTips = "";
                }
                break;
            default:
                break;
        }
        return timeTips;
    }

    /**
     * Joins the time and location tips with " | ", for example "迟到 | 位置异常", and returns an empty
     * string when both are empty.
     */
    private String getSignTips() {
        StringBuilder sbTips = new StringBuilder();
        if (isNotNil(timeTips)) {
            sbTips.append(timeTips);
        }
        if (isNotNil(localTips)) {
            if (isNotNil(sbTips.toString())) {
                sbTips.append(" | ");
            }
            sbTips.append(localTips);
        }
        return sbTips.toString();
    }

}
