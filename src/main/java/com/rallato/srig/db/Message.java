/*
 * Plain holder for a push message's displayed text and its attached JSON. Both fields stay null
 * until set.
 */
package com.rallato.srig.db;

/**
 * 推送消息：通知栏显示的文字和附带的json内容
 */
public class Message {

    private String content;
    private String objectContent;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjectContent() {
        return objectContent;
    }

    public void setObjectContent(String objectContent) {
        this.objectContent = objectContent;
    }
}
