/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseResponse of the Sina Weibo SDK 3.x, which is not
 * served by any registry. Sharing goes to the Weibo app by an Intent; Weibo answers by starting the
 * sharing activity again with the result in extras, which handleWeiboResponse turns into
 * onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public class BaseResponse {

    public int errCode;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_weibo_resp_errcode");
    }
}
