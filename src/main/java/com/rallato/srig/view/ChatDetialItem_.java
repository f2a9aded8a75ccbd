/*
 * Extends ChatDetialItem so that building it reads the normal icon size, inflates the chat detail
 * grid item layout and binds its three views. Constructors run init_ to store that size and
 * register onViewChanged on this view's own notifier. The first onFinishInflate inflates and fires
 * the notifier, and the build methods run both steps for views made in code.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatDetialItem_
    extends ChatDetialItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Starts false and flips on the first onFinishInflate, so inflation and binding happen exactly
     * once per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatDetialItem_(Context context) {
        super(context);
        init_();
    }

    public ChatDetialItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatDetialItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ChatDetialItem build(Context context) {
        ChatDetialItem_ instance = new ChatDetialItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.grid_item_chat_detail, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap and restore around registration keep the listener on this view's notifier and
        // leave whichever notifier was current before untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Uses icon_size_normal, converted to whole pixels, where the list item views use
        // icon_size_small.
        size = ((getContext().getResources().getDimensionPixelOffset(R.dimen.icon_size_normal)));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ChatDetialItem build(Context context, AttributeSet attrs) {
        ChatDetialItem_ instance = new ChatDetialItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatDetialItem build(Context context, AttributeSet attrs, int defStyle) {
        ChatDetialItem_ instance = new ChatDetialItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Each lookup returns null if the inflated layout lacks that id; no listeners are attached
     * here.
     */
    public void onViewChanged(HasViews hasViews) {
        ivDel = ((ImageView) hasViews.findViewById(R.id.ivDel));
        mIconView = ((ImageView) hasViews.findViewById(R.id.iv_icon));
        mTextView = ((TextView) hasViews.findViewById(R.id.tv_name));
    }

}
