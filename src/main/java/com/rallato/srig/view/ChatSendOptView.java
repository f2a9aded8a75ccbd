/*
 * Send options panel of the chat screen, inflated from view_chat_send_opt. The three constructors
 * only pass through, and no behaviour is added.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rallato.srig.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * 聊天发送选项面板
 */
@EViewGroup(R.layout.view_chat_send_opt)
public class ChatSendOptView extends LinearLayout {

    public ChatSendOptView(Context context) {
        super(context);
    }

    public ChatSendOptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatSendOptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
