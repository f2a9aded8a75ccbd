/*
 * Stand-in for com.sina.weibo.sdk.api.WebpageObject of the Sina Weibo SDK 3.x, which is not served
 * by any registry. Sharing goes to the Weibo app by an Intent; Weibo answers by starting the
 * sharing activity again with the result in extras, which handleWeiboResponse turns into
 * onResponse.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WebpageObject extends BaseMediaObject {

    public String defaultText;

    public WebpageObject() {
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_weibo_object_defaulttext", defaultText);
    }
}
