/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler of the old WeChat open SDK
 * (libammsdk), which is not served by any registry. Sharing goes to the WeChat app by an Intent;
 * WeChat answers by starting <package>.wxapi.WXEntryActivity with the result in extras, which
 * handleIntent turns into onResp.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
