/*
 * Inflates R.layout.view_rcd into this view group and binds its four children to the
 * viewRcdWarning, viewRcdProgress, viewRcdVoice and viewRcdCancel fields. Constructors register
 * this object on a notifier owned by the instance. onFinishInflate is run by the framework after
 * XML inflation or by each build factory. It inflates the layout once and fires that notifier,
 * which calls onViewChanged. Binding happens before super.onFinishInflate, so the fields are
 * already set when the parent's method runs.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RcdView_
    extends RcdView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RcdView_(Context context) {
        super(context);
        init_();
    }

    public RcdView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RcdView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RcdView build(Context context) {
        RcdView_ instance = new RcdView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_rcd, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration is made against this instance's notifier by making it current briefly.
        // Restoring the previous notifier keeps one in use by an enclosing view from picking up
        // this listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RcdView build(Context context, AttributeSet attrs) {
        RcdView_ instance = new RcdView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RcdView build(Context context, AttributeSet attrs, int defStyle) {
        RcdView_ instance = new RcdView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type. An id missing from the layout leaves the field
        // null, and a child of another class throws ClassCastException.
        viewRcdWarning = ((RcdWarningView) hasViews.findViewById(R.id.viewRcdWarning));
        viewRcdProgress = ((RcdProgressView) hasViews.findViewById(R.id.viewRcdProgress));
        viewRcdVoice = ((RcdVoiceView) hasViews.findViewById(R.id.viewRcdVoice));
        viewRcdCancel = ((RcdCancelView) hasViews.findViewById(R.id.viewRcdCancel));
    }

}
