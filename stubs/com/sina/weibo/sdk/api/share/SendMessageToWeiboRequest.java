/*
 * Stand-in for com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest of the Sina Weibo SDK 3.x,
 * which is not served by any registry. Sharing goes to the Weibo app by an Intent; Weibo answers by
 * starting the sharing activity again with the result in extras, which handleWeiboResponse turns
 * into onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    public SendMessageToWeiboRequest() {
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        if (message != null) {
            message.toBundle(bundle);
        }
    }
}
