// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which is not served by any registry. Sharing goes
// to the Weibo app by an Intent; Weibo answers by starting the sharing activity again with the result in extras,
// which handleWeiboResponse turns into onResponse.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_weibo_resp_errcode");
        errMsg = bundle.getString("_weibo_resp_errstr");
        transaction = bundle.getString("_weibo_transaction");
    }
}
