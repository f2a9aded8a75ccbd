/*
 * Inflates R.layout.list_header_contact_search into this view group on the first onFinishInflate,
 * whether the framework makes that call after XML inflation or a build factory does. This class
 * binds no fields and registers no listener. The notifyViewChanged call after inflation therefore
 * has no listener of this class to reach, and init_ only swaps the current notifier and puts it
 * back.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListHeaderContactSearch_
    extends ListHeaderContactSearch
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ListHeaderContactSearch_(Context context) {
        super(context);
        init_();
    }

    public ListHeaderContactSearch_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ListHeaderContactSearch_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ListHeaderContactSearch build(Context context) {
        ListHeaderContactSearch_ instance = new ListHeaderContactSearch_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // alreadyInflated_ stops a second call from adding the layout children twice, for example
        // the framework's call after a build factory has already run it.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_header_contact_search, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the layout is in place.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ListHeaderContactSearch build(Context context, AttributeSet attrs) {
        ListHeaderContactSearch_ instance = new ListHeaderContactSearch_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ListHeaderContactSearch build(Context context, AttributeSet attrs, int defStyle) {
        ListHeaderContactSearch_ instance = new ListHeaderContactSearch_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
