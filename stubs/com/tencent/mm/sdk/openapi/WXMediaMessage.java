/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of the old WeChat open SDK (libammsdk),
 * which is not served by any registry. Sharing goes to the WeChat app by an Intent; WeChat answers
 * by starting <package>.wxapi.WXEntryActivity with the result in extras, which handleIntent turns
 * into onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public String title;
    public String description;
    /** JPEG of the thumbnail (the bitmap itself may be recycled after setThumbImage). */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    void serialize(Bundle bundle) {
        bundle.putString("_wxobject_title", title);
        bundle.putString("_wxobject_description", description);
        bundle.putByteArray("_wxobject_thumbdata", thumbData);
        if (mediaObject != null) {
            mediaObject.serialize(bundle);
        }
    }
}
