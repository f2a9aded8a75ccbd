/*
 * Stand-in for the RongCloud IM SDK (io.rong.message.VoiceMessage, 2.x API): a voice message, which the app
 * only recognises by its type.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    @Override
    public String getDigest() {
        return "[语音]";
    }
}
