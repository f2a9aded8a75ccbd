/*
 * Extends ChatSendOptView so that the first onFinishInflate inflates the chat send options layout
 * into it. Static build methods construct and inflate in one call for views created in code. It
 * binds no child views, and init_ registers no listener on its notifier.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatSendOptView_
    extends ChatSendOptView
    implements HasViews
{

    /**
     * Keeps a second onFinishInflate, such as one after build, from adding the layout's children
     * again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatSendOptView_(Context context) {
        super(context);
        init_();
    }

    public ChatSendOptView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatSendOptView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Without the explicit onFinishInflate call, a view made with new would stay empty.
     */
    public static ChatSendOptView build(Context context) {
        ChatSendOptView_ instance = new ChatSendOptView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_chat_send_opt, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Only swaps the notifier in and straight back out, so constructing leaves the current
        // notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ChatSendOptView build(Context context, AttributeSet attrs) {
        ChatSendOptView_ instance = new ChatSendOptView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatSendOptView build(Context context, AttributeSet attrs, int defStyle) {
        ChatSendOptView_ instance = new ChatSendOptView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
