/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Message, 2.x API): one message as the
 * receiving or sending client sees it (targetId is the other party of a private chat, or the group).
 */
package io.rong.imlib.model;

public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private MessageDirection messageDirection;
    private long sentTime;
    private long receivedTime;

    /**
     * The SDK builds messages with Message.obtain and setters; this stub has only this constructor
     * and getters, so every field is fixed at creation.
     */
    public Message(int messageId, Conversation.ConversationType conversationType, String targetId,
                   String senderUserId, MessageContent content, MessageDirection direction,
                   long sentTime, long receivedTime) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.messageDirection = direction;
        this.sentTime = sentTime;
        this.receivedTime = receivedTime;
    }

    public int getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }
}
