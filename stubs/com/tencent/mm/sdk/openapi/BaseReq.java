/*
 * Stand-in for com.tencent.mm.sdk.openapi.BaseReq of the old WeChat open SDK (libammsdk), which is
 * not served by any registry. Sharing goes to the WeChat app by an Intent; WeChat answers by
 * starting <package>.wxapi.WXEntryActivity with the result in extras, which handleIntent turns into
 * onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
