/*
 * Opens a blank screen reached from a notification: onCreate copies the message text and a
 * follow-up Intent from the launching intent into the parent's fields, runs the parent's onCreate,
 * then sets the blank layout. IntentBuilder_ builds the matching intent but, unlike the other
 * screens here, offers only start, not startForResult.
 */
package com.rallato.srig.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationEntryActivity_ extends NotificationEntryActivity implements HasViews {

    public static final String MESSAGE_CONTENT_EXTRA = "messageContent";
    public static final String NEXT_INTENT_EXTRA = "nextIntent";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this notifier around init_ and the parent's onCreate, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ only injects extras; this class registers no view-changed listener, so setting the
        // layout leads to no view binding here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the parent's onCreate runs before any layout exists.
        setContentView(R.layout.activity_blank);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static NotificationEntryActivity_.IntentBuilder_ intent(Context context) {
        return new NotificationEntryActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MESSAGE_CONTENT_EXTRA)) {
                // getString is reached only when the key exists, so an absent key leaves
                // messageContent unchanged.
                messageContent = extras_.getString(MESSAGE_CONTENT_EXTRA);
            }
            if (extras_.containsKey(NEXT_INTENT_EXTRA)) {
                nextIntent = extras_.getParcelable(NEXT_INTENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent delivered to the running screen overwrites only the keys it carries.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Targets this class, so the started screen is the one that injects these extras.
            intent_ = new Intent(context, NotificationEntryActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public NotificationEntryActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public NotificationEntryActivity_.IntentBuilder_ messageContent(String messageContent) {
            intent_.putExtra(MESSAGE_CONTENT_EXTRA, messageContent);
            return this;
        }

        public NotificationEntryActivity_.IntentBuilder_ nextIntent(Intent nextIntent) {
            intent_.putExtra(NEXT_INTENT_EXTRA, nextIntent);
            return this;
        }

    }

}
