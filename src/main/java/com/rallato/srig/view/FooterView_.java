/*
 * Inflates R.layout.footer_view into this view group and binds viewFooterList to the child with
 * that id. Constructors only register this object on its own notifier. Inflation and binding run
 * in onFinishInflate, which the framework calls after XML inflation and each build factory calls
 * directly. The alreadyInflated_ flag makes that step run only once per instance.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FooterView_
    extends FooterView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FooterView_(Context context) {
        super(context);
        init_();
    }

    public FooterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FooterView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A plain constructor never inflates the layout, so this factory calls onFinishInflate itself
     * and returns a view whose viewFooterList is already bound.
     */
    public static FooterView build(Context context) {
        FooterView_ instance = new FooterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.footer_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current only for the registration and then restores the
        // previous one, so a notifier used by a view being built around this one does not pick up
        // this listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FooterView build(Context context, AttributeSet attrs) {
        FooterView_ instance = new FooterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FooterView build(Context context, AttributeSet attrs, int defStyle) {
        FooterView_ instance = new FooterView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewFooterList = ((FooterListView) hasViews.findViewById(R.id.viewFooterList));
    }

}
