/*
 * Adds view-ready callbacks and thread handling on top of ConversationActivity. onCreate registers
 * this activity with its own notifier and sets the rongim_conversation layout after
 * super.onCreate. Every setContentView overload fires the notifier, so afterViews runs. Results
 * with request code 0x100 go to onActivityResultChatDetail after the superclass has handled them,
 * and changeTitle is moved onto the main thread.
 */
package com.rallato.srig.rongim.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Opened through the rong://<package>/conversation/<type>?targetId=..&title=.. link (manifest
 * intent filter), so it has no intent builder.
 */
public final class ConversationActivity_
    extends ConversationActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is current only during init_ and super.onCreate, so the registration in
        // init_ goes to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.rongim_conversation);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call runs afterViews again, so a second setContentView repeats that setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  0x100 :
                ConversationActivity_.this.onActivityResultChatDetail(resultCode, data);
                break;
        }
    }

    @Override
    public void changeTitle(final String mTitle) {
        // Posted to the main looper, so it may be called from any thread. Even on the main thread,
        // the title changes later rather than during this call.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationActivity_.super.changeTitle(mTitle);
            }

        });
    }

}
