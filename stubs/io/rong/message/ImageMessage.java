/*
 * Stand-in for the RongCloud IM SDK (io.rong.message.ImageMessage, 2.x API): an image message, which the app
 * only recognises by its type.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    @Override
    public String getDigest() {
        return "[图片]";
    }
}
