/*
 * Content subtype for group-chat messages that only passes its string to the Content constructor.
 */
package com.rallato.srig.model;

/**
 * 群聊会话的消息内容
 */
public class ContentQun extends Content {

    public ContentQun(String s) {
        super(s);
    }

}
