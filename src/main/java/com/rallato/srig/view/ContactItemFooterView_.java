/*
 * Extends ContactItemFooterView so that the first onFinishInflate inflates the contact footer list
 * item layout into it. The build methods construct the view and call onFinishInflate for views
 * created in code. No child views are looked up, and init_ registers no listener, so firing the
 * notifier after inflation calls nothing set up here.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactItemFooterView_
    extends ContactItemFooterView
    implements HasViews
{

    /**
     * Flipped before inflating, so only the first onFinishInflate call adds the layout; later
     * calls just reach super.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactItemFooterView_(Context context) {
        super(context);
        init_();
    }

    public ContactItemFooterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactItemFooterView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Example: build(context) runs the constructor, then onFinishInflate inflates the layout once
     * and returns the filled view.
     */
    public static ContactItemFooterView build(Context context) {
        ContactItemFooterView_ instance = new ContactItemFooterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_contact_footer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped and restored with nothing registered in between, which leaves
        // the previous notifier current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ContactItemFooterView build(Context context, AttributeSet attrs) {
        ContactItemFooterView_ instance = new ContactItemFooterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactItemFooterView build(Context context, AttributeSet attrs, int defStyle) {
        ContactItemFooterView_ instance = new ContactItemFooterView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
