/*
 * Stand-in for the RongCloud IM SDK (io.rong.message.DiscussionNotificationMessage, 2.x API): a notice
 * about a discussion (type 1 add member, 2 quit, 3 rename, 4 remove member, 5 invite setting).
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class DiscussionNotificationMessage extends MessageContent {

    private int type;
    private String extension;

    /** Nothing in the app creates one; this is what gives getType() and getExtension() their values. */
    public DiscussionNotificationMessage(int type, String extension) {
        this.type = type;
        this.extension = extension;
    }

    public int getType() {
        return type;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String getDigest() {
        return extension;
    }
}
