/*
 * Stand-in for the RongCloud push SDK (io.rong.push.notification.PushNotificationMessage, 2.x API): one
 * push notice as carried by the push broadcast's extras.
 */
package io.rong.push.notification;

import android.content.Intent;

import io.rong.imlib.model.Conversation;

/**
 * Holds the conversation type, target id and target user name read from a push broadcast's string
 * extras; fromIntent falls back to PRIVATE when fromName gives null.
 */
public class PushNotificationMessage {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String targetUserName;

    public PushNotificationMessage(Conversation.ConversationType conversationType, String targetId,
                                   String targetUserName) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.targetUserName = targetUserName;
    }

    static PushNotificationMessage fromIntent(Intent intent) {
        Conversation.ConversationType type = Conversation.ConversationType.fromName(intent.getStringExtra("conversationType"));
        return new PushNotificationMessage(type == null ? Conversation.ConversationType.PRIVATE : type,
                intent.getStringExtra("targetId"), intent.getStringExtra("targetUserName"));
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }
}
