/*
 * Shares a web page to Sina Weibo through the Weibo SDK and reports the outcome as a toast.
 * onCreate builds the API with APP_KEY. It then either sends a new request built from the intent
 * extras or, when recreated with saved state, only handles the pending response. If the Weibo
 * client is missing or lacks API support, it shows a toast and finishes. The client's reply
 * arrives in onNewIntent, or in onCreate after recreation, and handleWeiboResponse passes it to
 * onResponse, which shows the result and finishes the activity.
 */
package com.rallato.srig.wbsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.model.CommonMethod;

import net.bither.util.NativeUtil;

public class WBShareRespActivity extends BaseActivity implements IWeiboHandler.Response {
    /**
     * 微博分享接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // 创建微博 SDK 接口实例
        regWeiboAPI();

        if (mWeiboShareAPI.isWeiboAppInstalled()
                && mWeiboShareAPI.isWeiboAppSupportAPI()) {
            // A saved state means the activity was recreated, possibly while returning from Weibo,
            // so the request was sent already: only the pending response is handled.
            if (savedInstanceState != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
                return;
            }

            // Reads the share data from the extras under the keys url, title, desc and imgUrl; a
            // missing key yields null for that value.
            Bundle b = getIntent().getExtras();
            String url = b.getString("url");
            String title = b.getString("title");
            String desc = b.getString("desc");
            String imgUrl = b.getString("imgUrl");
            sendToWeibo(url, title, desc, imgUrl);

        } else {
            showToast("您还未安装新浪微博");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 接收微博客户端返回的数据。
        // 当微博客户端唤起当前应用并进行分享时，该方法被调用。
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    // 创建微博 SDK 接口实例
    private void regWeiboAPI() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
        // Registers the app with the SDK before any send or response handling uses mWeiboShareAPI;
        // both onCreate and onNewIntent rely on this field being set.
        mWeiboShareAPI.registerApp();
    }

    //Sina Weibo
    public void sendToWeibo(String url, String title,
                            String desc, String imgUrl) {

        // 仅在微博客户端支持分享接口时发送
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            // 初始化微博的分享消息
            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = getWebpageObj(url, title, desc, imgUrl);

            // 用transaction唯一标识一个请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // The current time in milliseconds, written as a decimal string, serves as this
            // request's transaction id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            // 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(this, request);
        }
    }

    /**
     * 创建网页消息对象。
     */
    private WebpageObject getWebpageObj(String url, String title,
                                        String desc, String imgUrl) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gives the object a new GUID as its identify value.
        mediaObject.identify = Utility.generateGUID();

        mediaObject.title = title;

        mediaObject.description = desc;

        Bitmap shareImg;
        // An empty or null imgUrl, or an image that cannot be had, falls back to the bundled app
        // icon as the thumbnail.
        if (TextUtils.isEmpty(imgUrl)) {
            shareImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rallato);
        } else {
            shareImg = CommonMethod.getBitmapFromUrl(WBShareRespActivity.this, imgUrl);
        }
        if (shareImg == null) {
            shareImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rallato);
        }

        // 压缩大小和质量
        Bitmap compressedBitmap = NativeUtil.compressBitmap(shareImg, 200, 200, 30 * 1024);
        // The thumbnail is the shrunk copy returned by NativeUtil.compressBitmap, not the source
        // bitmap.
        mediaObject.setThumbImage(compressedBitmap);
        //微博分享跳转链接
        mediaObject.actionUrl = url;
        //默认文本
        mediaObject.defaultText = "欢迎使用示例OA";

        // Both bitmaps are recycled before returning, so neither may be used after this method;
        // the fallback icon is decoded again on each call.
        shareImg.recycle();
        compressedBitmap.recycle();
        return mediaObject;
    }

    /**
     * 处理微博客户端返回的分享结果。
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // A null response is ignored and the activity stays open.
        if (baseResp != null) {
            String result;

            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    result = "分享成功";
                    break;

                case WBConstants.ErrorCode.ERR_CANCEL:
                    result = "分享取消";
                    break;

                case WBConstants.ErrorCode.ERR_FAIL:
                    result = "分享失败";
                    break;

                // Any error code other than OK, cancel or fail ends here with a generic error
                // message.
                default:result = "分享出错";
                    break;
            }

            showToast(result);
            // The activity closes after every handled response, whatever its result.
            finish();
        }
    }
}
