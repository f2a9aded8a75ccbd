/*
 * Extends ContactItemView so that building it reads the small icon size, inflates the contact list
 * item layout and binds its views. Constructors run init_, which stores that size and registers
 * onViewChanged on this view's own notifier. The first onFinishInflate inflates the layout and
 * fires the notifier, which fills seven view fields and forwards checkbox changes to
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

public final class ContactItemView_
    extends ContactItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guard that makes inflation, binding and attaching the checkbox listener happen once per
     * instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactItemView_(Context context) {
        super(context);
        init_();
    }

    public ContactItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ContactItemView build(Context context) {
        ContactItemView_ instance = new ContactItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_contact, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped for this view's and restored afterwards, so the
        // registration below attaches to this view only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Converted to whole pixels by getDimensionPixelOffset at construction time.
        size = ((getContext().getResources().getDimensionPixelOffset(R.dimen.icon_size_small)));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ContactItemView build(Context context, AttributeSet attrs) {
        ContactItemView_ instance = new ContactItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactItemView build(Context context, AttributeSet attrs, int defStyle) {
        ContactItemView_ instance = new ContactItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mCheckBox = ((CheckBox) hasViews.findViewById(R.id.cb));
        viewDivider = hasViews.findViewById(R.id.viewDivider);
        mNameTV = ((TextView) hasViews.findViewById(R.id.tv_name));
        tvMobile = ((TextView) hasViews.findViewById(R.id.tvMobile));
        mIconIV = ((ImageView) hasViews.findViewById(R.id.iv_icon));
        ivRight = hasViews.findViewById(R.id.ivRight);
        tvOrgName = ((TextView) hasViews.findViewById(R.id.tvOrgName));
        {
            // Attaching the listener is skipped when the layout has no checkbox with this id;
            // mCheckBox is then null as well.
            View view = hasViews.findViewById(R.id.cb);
            if (view!= null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Qualified with the outer class so the call reaches the view's method,
                        // not this listener's own onCheckedChanged.
                        ContactItemView_.this.onCheckedChanged(buttonView, isChecked);
                    }

                });
            }
        }
    }

}
