/*
 * Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI of the Sina Weibo SDK 3.x, which is not
 * served by any registry. Sharing goes to the Weibo app by an Intent; Weibo answers by starting the
 * sharing activity again with the result in extras, which handleWeiboResponse turns into
 * onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean sendRequest(Activity activity, BaseRequest request);
}
