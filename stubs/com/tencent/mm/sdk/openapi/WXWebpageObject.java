/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject of the old WeChat open SDK (libammsdk),
 * which is not served by any registry. Sharing goes to the WeChat app by an Intent; WeChat answers
 * by starting <package>.wxapi.WXEntryActivity with the result in extras, which handleIntent turns
 * into onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXWebpageObject implements IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxwebpageobject_webpageUrl", webpageUrl);
    }
}
