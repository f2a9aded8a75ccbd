// Stand-in for the RongCloud IM SDK (io.rong.message.VoiceMessage, 2.x API): a voice message, which the app
// only recognises by its type.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private Uri uri;

    public VoiceMessage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String getDigest() {
        return "[语音]";
    }
}
