/*
 * Extends FindItemView so that building it inflates the find list item layout and binds its views.
 * Constructors run init_, which only registers onViewChanged on this view's own notifier and reads
 * no resource value. The first onFinishInflate inflates the layout and fires the notifier, which
 * fills seven fields, including the upper and lower group line views, and forwards checkbox
 * changes to onCheckedChanged. Build methods run both steps for views created in code.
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

public final class FindItemView_
    extends FindItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set true before inflating, so repeat onFinishInflate calls skip straight to super.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FindItemView_(Context context) {
        super(context);
        init_();
    }

    public FindItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FindItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Example: build(context) constructs the view and runs init_, then onFinishInflate inflates
     * list_item_find and binds the fields before returning.
     */
    public static FindItemView build(Context context) {
        FindItemView_ instance = new FindItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_find, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier, registers, then restores the old one, leaving the
        // caller's notifier current after construction.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FindItemView build(Context context, AttributeSet attrs) {
        FindItemView_ instance = new FindItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FindItemView build(Context context, AttributeSet attrs, int defStyle) {
        FindItemView_ instance = new FindItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mCheckBox = ((CheckBox) hasViews.findViewById(R.id.cb));
        viewDivider = hasViews.findViewById(R.id.viewDivider);
        viewGroupLineUp = hasViews.findViewById(R.id.viewGroupLineUp);
        mIconIV = ((ImageView) hasViews.findViewById(R.id.iv_icon));
        viewGroupLineDown = hasViews.findViewById(R.id.viewGroupLineDown);
        ivRight = hasViews.findViewById(R.id.ivRight);
        mNameTV = ((TextView) hasViews.findViewById(R.id.tv_name));
        {
            // The null check covers a layout without this id, in which case no checkbox listener
            // is set.
            View view = hasViews.findViewById(R.id.cb);
            if (view!= null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Forwards to the view's own onCheckedChanged; the outer-class qualifier
                        // avoids calling this listener method again.
                        FindItemView_.this.onCheckedChanged(buttonView, isChecked);
                    }

                });
            }
        }
    }

}
