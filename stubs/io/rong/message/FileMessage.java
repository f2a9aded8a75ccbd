// Stand-in for the RongCloud IM SDK (io.rong.message.FileMessage, 2.x API): a file message, which the app
// only recognises by its type.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {

    private Uri uri;

    public FileMessage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String getDigest() {
        return "[文件]";
    }
}
