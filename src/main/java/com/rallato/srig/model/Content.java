/*
 * The factory createContent picks a subclass by id: ContentQun if Member.isTypeQun(id) is true,
 * otherwise ContentNormal.
 */
package com.rallato.srig.model;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * 消息内容，群聊与普通会话分别对应不同的子类
 */
public abstract class Content {

    public String content;

    /**
     * Package-private, so only code in the same package can call it.
     */
    Content(String s) {
        content = s;
    }

    public static Content createContent(String id, String s) {
        if (Member.isTypeQun(id)) {
            return new ContentQun(s);
        }
        return new ContentNormal(s);
    }
}
