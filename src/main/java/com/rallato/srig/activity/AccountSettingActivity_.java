/*
 * Opens the account binding screen and carries two optional extras, accountFragmentFlag and title,
 * into fields of the same names. IntentBuilder_ writes them under the key constants. injectExtras_
 * reads them back during init_, before super.onCreate, and again whenever setIntent replaces the
 * intent. After activity_account_binding is set, the notifier calls onViewChanged, which runs
 * afterViews.
 */
package com.rallato.srig.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountSettingActivity_ extends AccountSettingActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder's setters and injectExtras_. Changing only one side
     * makes the extra be silently ignored.
     */
    public static final String ACCOUNT_FRAGMENT_FLAG_EXTRA = "accountFragmentFlag";
    public static final String TITLE_EXTRA = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so accountFragmentFlag and title already hold the
        // caller's values when the superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_account_binding);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    /**
     * Only keys that are present overwrite the fields; an absent key leaves the field's current
     * value. For example, intent(ctx).accountFragmentFlag(2).start() sets accountFragmentFlag to 2
     * and leaves title as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ACCOUNT_FRAGMENT_FLAG_EXTRA)) {
                accountFragmentFlag = extras_.getInt(ACCOUNT_FRAGMENT_FLAG_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that an intent set later updates both fields. Views already
        // prepared in afterViews are not redone.
        injectExtras_();
    }

    public static AccountSettingActivity_.IntentBuilder_ intent(Context context) {
        return new AccountSettingActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static AccountSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AccountSettingActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, AccountSettingActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            // The fragment must be attached, because its activity becomes the context for the
            // intent and for start().
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, AccountSettingActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AccountSettingActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A builder made from a fragment starts for a result through that fragment, so the
            // result is delivered to it. Otherwise an Activity context is used, and any other
            // context opens the screen without a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public AccountSettingActivity_.IntentBuilder_ accountFragmentFlag(int accountFragmentFlag) {
            intent_.putExtra(ACCOUNT_FRAGMENT_FLAG_EXTRA, accountFragmentFlag);
            return this;
        }

        public AccountSettingActivity_.IntentBuilder_ title(String title) {
            intent_.putExtra(TITLE_EXTRA, title);
            return this;
        }

    }

}
