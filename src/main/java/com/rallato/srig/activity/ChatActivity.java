/*
 * Turns the remoteUserName extra into a RongIM user id and opens a private chat with that user,
 * then finishes at once, so the blank layout only shows briefly.
 */
package com.rallato.srig.activity;

import java.util.Locale;

import com.rallato.srig.R;

import io.rong.imkit.RongIM;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 原生单聊入口：按对方账号（name@user）打开融云单聊会话
 */
@EActivity(R.layout.activity_blank)
public class ChatActivity extends BaseActivity {

    @Extra
    String localUserName;

    @Extra
    String remoteUserName;

    @Extra
    String remoteDisplayName;

    @AfterViews
    void afterViews() {
        // 账号 name@user 对应融云用户 id name（小写）
        String targetId = remoteUserName.endsWith("@user")
                ? remoteUserName.substring(0, remoteUserName.indexOf("@user")) : remoteUserName;
        // Only the first "@user" is cut and the rest is lowercased: "Alice@user" becomes "alice",
        // and a name without the suffix is only lowercased. If RongIM has no instance, no chat
        // opens but the activity still finishes.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(this, targetId.toLowerCase(Locale.getDefault()), remoteDisplayName);
        }
        finish();
    }
}
