/*
 * Stand-in for com.tencent.mm.sdk.openapi.BaseResp of the old WeChat open SDK (libammsdk), which is
 * not served by any registry. Sharing goes to the WeChat app by an Intent; WeChat answers by
 * starting <package>.wxapi.WXEntryActivity with the result in extras, which handleIntent turns into
 * onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
    }
}
