/*
 * Stand-in for com.sina.weibo.sdk.api.BaseMediaObject of the Sina Weibo SDK 3.x, which is not
 * served by any registry. Sharing goes to the Weibo app by an Intent; Weibo answers by starting the
 * sharing activity again with the result in extras, which handleWeiboResponse turns into
 * onResponse.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    /** JPEG of the thumbnail (the bitmap itself may be recycled after setThumbImage). */
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("_weibo_object_identify", identify);
        bundle.putString("_weibo_object_title", title);
        bundle.putString("_weibo_object_description", description);
        bundle.putString("_weibo_object_actionurl", actionUrl);
        bundle.putByteArray("_weibo_object_thumbdata", thumbData);
    }
}
