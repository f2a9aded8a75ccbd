/*
 * AndroidAnnotations subclass that inflates tab_indicator into a TabIndicator and binds its child
 * fields. Each constructor registers the instance on its own notifier. onFinishInflate then
 * inflates the layout once and notifies, which runs onViewChanged to look up the views by id. The
 * static build methods construct an instance and call onFinishInflate themselves, so tabs made in
 * code are ready to use.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TabIndicator_
    extends TabIndicator
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when the framework also calls onFinishInflate after XML
     * inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TabIndicator_(Context context) {
        super(context);
        init_();
    }

    public TabIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TabIndicator_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static TabIndicator build(Context context) {
        TabIndicator_ instance = new TabIndicator_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.tab_indicator, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this instance's notifier is
        // swapped in for the call and the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TabIndicator build(Context context, AttributeSet attrs) {
        TabIndicator_ instance = new TabIndicator_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TabIndicator build(Context context, AttributeSet attrs, int defStyleAttr) {
        TabIndicator_ instance = new TabIndicator_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout ids have these widget types; an id not found leaves its
        // field null.
        imgTabIcon = ((ImageView) hasViews.findViewById(R.id.imgTabIcon));
        txtTabName = ((TextView) hasViews.findViewById(R.id.txtTabName));
        badgeTab = ((BadgeView) hasViews.findViewById(R.id.badgeTab));
        imgTabRedPoint = ((ImageView) hasViews.findViewById(R.id.imgTabRedPoint));
    }

}
