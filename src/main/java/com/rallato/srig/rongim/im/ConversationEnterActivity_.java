/*
 * Copies the targetId, title and senderUserId extras into superclass fields, and again from any
 * intent passed to setIntent. The activity_blank layout is applied once super.onCreate has
 * returned. IntentBuilder_ writes those three string extras under the same keys and starts the
 * activity with a plain startActivity.
 */
package com.rallato.srig.rongim.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationEnterActivity_
    extends ConversationEnterActivity
    implements HasViews
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_.
     */
    public static final String TARGET_ID_EXTRA = "targetId";
    public static final String TITLE_EXTRA = "title";
    public static final String SENDER_USER_ID_EXTRA = "senderUserId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The extras are injected before super.onCreate, which already opens the conversation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The blank layout is applied only once super.onCreate has returned.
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

    public static ConversationEnterActivity_.IntentBuilder_ intent(Context context) {
        return new ConversationEnterActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        // Here getIntent is the launching intent. Without extras, the three fields keep their
        // defaults.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked on its own, so a partial intent updates only the fields it
            // carries.
            if (extras_.containsKey(TARGET_ID_EXTRA)) {
                targetId = extras_.getString(TARGET_ID_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(SENDER_USER_ID_EXTRA)) {
                senderUserId = extras_.getString(SENDER_USER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent overwrites only the fields whose keys it contains. The others keep values
        // from the earlier intent.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Explicit intent targeting this subclass, so the launched activity gets its extras
            // injected.
            intent_ = new Intent(context, ConversationEnterActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ConversationEnterActivity_.IntentBuilder_ flags(int flags) {
            // Replaces earlier flags rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        /**
         * From a context that is not an Activity, FLAG_ACTIVITY_NEW_TASK must be set through flags
         * before this call.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        public ConversationEnterActivity_.IntentBuilder_ targetId(String targetId) {
            // A null targetId still stores the key, so injectExtras_ sets the field to null rather
            // than keeping its default.
            intent_.putExtra(TARGET_ID_EXTRA, targetId);
            return this;
        }

        public ConversationEnterActivity_.IntentBuilder_ title(String title) {
            intent_.putExtra(TITLE_EXTRA, title);
            return this;
        }

        public ConversationEnterActivity_.IntentBuilder_ senderUserId(String senderUserId) {
            // Same key pairing as above: the value is read back into the senderUserId field.
            intent_.putExtra(SENDER_USER_ID_EXTRA, senderUserId);
            return this;
        }

    }

}
