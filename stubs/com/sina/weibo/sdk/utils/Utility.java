/*
 * Stand-in for com.sina.weibo.sdk.utils.Utility of the Sina Weibo SDK 3.x, which is not served by
 * any registry. Sharing goes to the Weibo app by an Intent; Weibo answers by starting the sharing
 * activity again with the result in extras, which handleWeiboResponse turns into onResponse.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
