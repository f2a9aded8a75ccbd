/*
 * Inflates R.layout.list_item_tenant into a TenantItemView and assigns mIvIcon and mTxtCompanyName
 * from the inflated children, which bind relies on. Constructors register this instance on its own
 * notifier. onFinishInflate, called by the framework after XML inflation or directly by each build
 * factory, adds the layout once and then fires the notifier so that onViewChanged runs. Rows made
 * in code should come from build, because a bare constructor leaves both fields null.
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

public final class TenantItemView_
    extends TenantItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TenantItemView_(Context context) {
        super(context);
        init_();
    }

    public TenantItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TenantItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Returns a row whose fields are already bound and ready for bind; the declared return type is
     * the parent class.
     */
    public static TenantItemView build(Context context) {
        TenantItemView_ instance = new TenantItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_tenant, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TenantItemView build(Context context, AttributeSet attrs) {
        TenantItemView_ instance = new TenantItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TenantItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TenantItemView_ instance = new TenantItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mIvIcon = ((ImageView) hasViews.findViewById(R.id.iv));
        // The title is looked up by the platform id android.R.id.title rather than an app id, so
        // the layout's TextView must carry that id.
        mTxtCompanyName = ((TextView) hasViews.findViewById(android.R.id.title));
    }

}
