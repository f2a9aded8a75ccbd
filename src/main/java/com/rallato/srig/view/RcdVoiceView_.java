/*
 * Inflates R.layout.view_rcd_voice into this view group and binds tvRcd and ivAmp to the TextView
 * and ImageView with those ids. There are only two constructors and two build factories, and none
 * of them takes a default style.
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

public final class RcdVoiceView_
    extends RcdVoiceView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RcdVoiceView_(Context context) {
        super(context);
        init_();
    }

    public RcdVoiceView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RcdVoiceView build(Context context) {
        RcdVoiceView_ instance = new RcdVoiceView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice when both a build factory and the
        // framework call onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_rcd_voice, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // afterInject runs inside the constructor, before onFinishInflate has inflated the layout,
        // so tvRcd and ivAmp are still unbound when it executes. It runs while this view's
        // notifier is the current one.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RcdVoiceView build(Context context, AttributeSet attrs) {
        RcdVoiceView_ instance = new RcdVoiceView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvRcd = ((TextView) hasViews.findViewById(R.id.tvRcd));
        ivAmp = ((ImageView) hasViews.findViewById(R.id.ivAmp));
    }

}
