/*
 * Shares a web page to WeChat and reports the outcome. onCreate registers the app with the WeChat
 * API. It then either hands an incoming WeChat intent to handleIntent, or reads the type, url,
 * title, desc and imgUrl extras and passes them to sendToWx. sendToWx builds a web page message
 * with a compressed thumbnail and sends it to a chat or to the timeline. WeChat's answer arrives
 * through handleIntent, in onCreate or onNewIntent, and ends in onResp, which shows a toast and
 * closes the screen; onResume also closes it on any resume after the first.
 */
package com.rallato.srig.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.utils.LogUtils;

import net.bither.util.NativeUtil;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Scene values that callers pass as the "type" extra; TIMELINE also triggers the version check
     * in sendToWx.
     */
    public static final int SESSION = SendMessageToWX.Req.WXSceneSession;
    public static final int TIMELINE = SendMessageToWX.Req.WXSceneTimeline;
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Counts onResume calls, so onResume can tell the first resume from a later return to this
     * screen.
     */
    private int runTimes = 0;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        LogUtils.showI("从微信回调信投OA");
        regToWx();
        // When WeChat is missing or its API is unsupported, nothing is sent and the screen closes
        // after a toast.
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            // WeChat's result intent (when this screen was recreated) is answered by onResp, not shared again.
            if (api.handleIntent(getIntent(), this)) {
                return;
            }
            Bundle b = getIntent().getExtras();
            // getInt gives 0 when "type" is absent; the value is used directly as the WeChat
            // scene.
            int type = b.getInt("type");
            String url = b.getString("url");
            String title = b.getString("title");
            String desc = b.getString("desc");
            String imgUrl = b.getString("imgUrl");

            sendToWx(type, url, title, desc, imgUrl);
        } else {
            showToast("您还未安装微信");
            finish();
        }
    }

    private void regToWx() {
        try {
            // Creates the client with signature checking off and registers the same APP_ID with
            // it.
            api = WXAPIFactory.createWXAPI(this, APP_ID, false);
            api.registerApp(APP_ID);
            LogUtils.showI("注册应用到微信");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendToWx(int type, String url, String title, String desc, String imgUrl) {
        //创建一个WXWebpageObject对象，用于封装要发送的Url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        Bitmap thumb = null;
        // TextUtils.isEmpty covers both null and an empty imgUrl, and either skips the download.
        if (!TextUtils.isEmpty(imgUrl)) {
            thumb = CommonMethod.getBitmapFromUrl(this, imgUrl);

        }
        // No image, or one that could not be downloaded or decoded, gives the app icon.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rallato);
        }

        Bitmap thumbCompressBitmap = NativeUtil.compressBitmap(thumb, 200, 200, 30 * 1024);
        msg.setThumbImage(thumbCompressBitmap);

        // Sharing to the timeline needs a WeChat API level of at least TIMELINE_SUPPORTED_VERSION;
        // below it, only a toast is shown and no request is sent.
        if (type == TIMELINE && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) { // 分享到朋友圈需要微信版本支持
            showToast("您当前的微信版本不支持分享到朋友圈");
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the prefix plus the current millisecond time, which tags this
            // request.
            req.transaction = buildTransaction("rallato_");
            req.message = msg;
            req.scene = type;
            api.sendReq(req);

            LogUtils.showI("发送分享到微信");
        }
        // Both bitmaps are recycled whether or not the request was sent.
        thumb.recycle();
        thumbCompressBitmap.recycle();
    }

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    protected void onResume() {
        // The first resume follows onCreate; any later one, such as coming back from WeChat,
        // finishes the screen.
        if (runTimes >= 1) {
            finish();
        }
        runTimes++;
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current before the SDK dispatches the new intent to onReq or
        // onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // No request type is handled; every one falls through to default.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        String result = "" ;

        // Any code other than success, user cancel or auth denied gets the generic error text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功" ;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "分享取消" ;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享被拒绝" ;
                break;
            default:
                result = "分享出错";
                break;
        }

        showToast(result);

        // Finishing here closes the screen once the result toast is shown.
        finish();
    }


    /**
     * A null prefix yields only the millisecond time.
     */
    private String buildTransaction(final String type) {
        // For example, "rallato_" plus a time of 1700000000000 gives "rallato_1700000000000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
