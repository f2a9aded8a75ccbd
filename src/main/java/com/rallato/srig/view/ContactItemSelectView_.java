/*
 * Extends ContactItemSelectView so that building it reads the small icon size, inflates the
 * contact select list item layout and binds its views. Constructors run init_, which stores the
 * size and registers onViewChanged on this view's notifier. The first onFinishInflate inflates the
 * layout and fires the notifier, filling the icon, name and delete views and wiring a click on the
 * delete view to onClickDel. Build methods run both steps for views made in code.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactItemSelectView_
    extends ContactItemSelectView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the click listener attached only once, even if
     * onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactItemSelectView_(Context context) {
        super(context);
        init_();
    }

    public ContactItemSelectView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactItemSelectView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ContactItemSelectView build(Context context) {
        ContactItemSelectView_ instance = new ContactItemSelectView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_contact_select, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Stored in the constructor, so the size is ready before any child view is bound.
        size = ((getContext().getResources().getDimensionPixelOffset(R.dimen.icon_size_small)));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ContactItemSelectView build(Context context, AttributeSet attrs) {
        ContactItemSelectView_ instance = new ContactItemSelectView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactItemSelectView build(Context context, AttributeSet attrs, int defStyle) {
        ContactItemSelectView_ instance = new ContactItemSelectView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mIconView = ((ImageView) hasViews.findViewById(R.id.iv_icon));
        mNameView = ((TextView) hasViews.findViewById(R.id.tv_name));
        ivDel = ((ImageView) hasViews.findViewById(R.id.ivDel));
        // Looks the delete view up again as a plain View for the listener. When the id is absent,
        // both ivDel and this are null and no click handler is set.
        View view_ivDel = hasViews.findViewById(R.id.ivDel);
        if (view_ivDel != null) {
            view_ivDel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Ignores the clicked view; every click on the delete icon goes to onClickDel.
                    onClickDel();
                }

            });
        }
    }

}
