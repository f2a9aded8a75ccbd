// Stand-in for the RongCloud IM SDK (io.rong.message.ImageMessage, 2.x API): a image message, which the app
// only recognises by its type.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private Uri uri;

    public ImageMessage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String getDigest() {
        return "[图片]";
    }
}
