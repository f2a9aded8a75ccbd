/*
 * Extends FooterListView so that building it inflates the footer list layout, binds an image
 * button and a HorizontalListView, and then runs afterViews. Only the one- and two-argument
 * constructors exist, so there is no build method with a style argument.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FooterListView_
    extends FooterListView
    implements HasViews, OnViewChangedListener
{

    /**
     * Limits inflation, binding and the afterViews call to the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FooterListView_(Context context) {
        super(context);
        init_();
    }

    public FooterListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FooterListView build(Context context) {
        FooterListView_ instance = new FooterListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.footer_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers onViewChanged on this view's notifier and restores the previous one, so
        // constructing leaves that notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FooterListView build(Context context, AttributeSet attrs) {
        FooterListView_ instance = new FooterListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        ibListToText = ((ImageButton) hasViews.findViewById(R.id.btn_mmfooter_listtotext));
        listOperations = ((HorizontalListView) hasViews.findViewById(R.id.listOperations));
        // Called after both fields are assigned, so afterViews can use ibListToText and
        // listOperations; either is null if its id is missing from the layout.
        afterViews();
    }

}
