/*
 * Extends App102Operation so that building it loads resources, inflates its list item layout and
 * binds child views. The constructors run init_, which loads two color state lists and hooks
 * onViewChanged to this view's own notifier. The first onFinishInflate inflates the layout and
 * fires that notifier, and the build methods do both steps for views made in code.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class App102Operation_
    extends App102Operation
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a second call (for example from build and then the
     * framework) does not inflate the layout twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public App102Operation_(Context context) {
        super(context);
        init_();
    }

    public App102Operation_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public App102Operation_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created with new is not inflated from XML, so
     * nothing else would start the inflate-and-bind step.
     */
    public static App102Operation build(Context context) {
        App102Operation_ instance = new App102Operation_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_app_102_operation, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier as the current one so the registration below lands on it.
        // The previous notifier is put back at the end, so the caller's notifier is unchanged
        // after construction.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        list_item_app_102_operation_more_text = resources_.getColorStateList(R.color.list_item_app_102_operation_more_text);
        list_item_app_102_operation_text = resources_.getColorStateList(R.color.list_item_app_102_operation_text);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static App102Operation build(Context context, AttributeSet attrs) {
        App102Operation_ instance = new App102Operation_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static App102Operation build(Context context, AttributeSet attrs, int defStyle) {
        App102Operation_ instance = new App102Operation_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Runs once, from the notifier during the first onFinishInflate; a missing id leaves the
        // field null.
        tvContent = ((TextView) hasViews.findViewById(R.id.tvContent));
        layoutRoot = hasViews.findViewById(R.id.layoutRoot);
    }

}
