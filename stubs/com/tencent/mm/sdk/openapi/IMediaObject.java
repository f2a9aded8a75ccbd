/*
 * Stand-in for com.tencent.mm.sdk.openapi.IMediaObject of the old WeChat open SDK (libammsdk),
 * which is not served by any registry. Sharing goes to the WeChat app by an Intent; WeChat answers
 * by starting <package>.wxapi.WXEntryActivity with the result in extras, which handleIntent turns
 * into onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public interface IMediaObject {
    void serialize(Bundle bundle);
}
