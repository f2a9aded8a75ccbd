/*
 * Blank activity without a title bar that opens a RongIM chat and then closes. When targetId
 * equals senderUserId it starts a private chat, otherwise a group chat, both titled with title.
 */
package com.rallato.srig.rongim.im;

import android.os.Bundle;
import android.view.Window;

import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;

import io.rong.imkit.RongIM;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 消息跳转界面：目标与发送方相同时打开单聊会话，否则打开群聊会话
 */
@EActivity(R.layout.activity_blank)
public class ConversationEnterActivity extends BaseActivity {
    @Extra
    String targetId;

    @Extra
    String title;

    @Extra
    String senderUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // If RongIM has no instance, no chat starts and this activity stays open.
        if (RongIM.getInstance() != null) {
            if (targetId.equals(senderUserId)) {
                RongIM.getInstance().startPrivateChat(this, targetId, title);
            } else {
                RongIM.getInstance().startGroupChat(this, targetId, title);
            }
            finish();
        }
    }
}
