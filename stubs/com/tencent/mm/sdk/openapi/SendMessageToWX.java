/*
 * Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the old WeChat open SDK (libammsdk),
 * which is not served by any registry. Sharing goes to the WeChat app by an Intent; WeChat answers
 * by starting <package>.wxapi.WXEntryActivity with the result in extras, which handleIntent turns
 * into onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendMessageToWX {

    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            if (message != null) {
                message.serialize(bundle);
            }
        }
    }

    public static class Resp extends BaseResp {
    }
}
