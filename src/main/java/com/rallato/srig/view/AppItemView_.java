/*
 * Extends AppItemView so that building it reads an icon size, inflates the app list item layout
 * and binds its views. Each constructor runs init_, which stores the small icon size in pixels and
 * registers onViewChanged on this view's own notifier. The first onFinishInflate inflates the
 * layout and fires the notifier, which fills six view fields and routes the checkbox's changes to
 * onCheckedChanged. The build methods run both steps for views made in code.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppItemView_
    extends AppItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation so that repeated onFinishInflate calls only reach super after the first.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppItemView_(Context context) {
        super(context);
        init_();
    }

    public AppItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AppItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AppItemView build(Context context) {
        AppItemView_ instance = new AppItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_app, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimensionPixelOffset truncates the dimension to whole pixels; the value is set in the
        // constructor, before any child view exists.
        size = ((getContext().getResources().getDimensionPixelOffset(R.dimen.icon_size_small)));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AppItemView build(Context context, AttributeSet attrs) {
        AppItemView_ instance = new AppItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AppItemView build(Context context, AttributeSet attrs, int defStyle) {
        AppItemView_ instance = new AppItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        viewDivider = hasViews.findViewById(R.id.viewDivider);
        ivRight = hasViews.findViewById(R.id.ivRight);
        mNameTV = ((TextView) hasViews.findViewById(R.id.tv_name));
        tvOrgName = ((TextView) hasViews.findViewById(R.id.tvOrgName));
        mCheckBox = ((CheckBox) hasViews.findViewById(R.id.cb));
        mIconIV = ((ImageView) hasViews.findViewById(R.id.iv_icon));
        {
            // Looks up the checkbox again to attach the listener. The null check skips this when
            // the layout has no view with that id, and mCheckBox above is then just null.
            View view = hasViews.findViewById(R.id.cb);
            if (view!= null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Qualified with the outer class so the inner listener forwards to the
                        // view's own onCheckedChanged rather than calling itself again.
                        AppItemView_.this.onCheckedChanged(buttonView, isChecked);
                    }

                });
            }
        }
    }

}
