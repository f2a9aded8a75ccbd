/*
 * Stand-in for com.sina.weibo.sdk.constant.WBConstants of the Sina Weibo SDK 3.x, which is not
 * served by any registry. Sharing goes to the Weibo app by an Intent; Weibo answers by starting the
 * sharing activity again with the result in extras, which handleWeiboResponse turns into
 * onResponse.
 */
package com.sina.weibo.sdk.constant;

public final class WBConstants {

    private WBConstants() {
    }

    public interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }
}
