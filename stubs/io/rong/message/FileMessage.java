/*
 * Stand-in for the RongCloud IM SDK (io.rong.message.FileMessage, 2.x API): a file message, which the app
 * only recognises by its type.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {

    @Override
    public String getDigest() {
        return "[文件]";
    }
}
