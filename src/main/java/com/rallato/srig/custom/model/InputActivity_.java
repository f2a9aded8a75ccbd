/*
 * Adds extra injection and a layout hook to the input screen. init_ registers for view changes and
 * copies the MyInput extra into input before the parent onCreate. Setting the layout afterwards
 * fires onViewChanged, which binds no views and only calls afterViews. IntentBuilder_ stores the
 * extra under the key that injectExtras_ reads.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rallato.srig.R;
import com.rallato.srig.custom.domain.MyInput;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InputActivity_ extends InputActivity implements HasViews, OnViewChangedListener {

    /**
     * Key shared by IntentBuilder_.input and injectExtras_; both must use the same value.
     */
    public static final String INPUT_EXTRA = "input";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in for setup, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the parent onCreate; this is the step that leads to afterViews.
        setContentView(R.layout.activity_input);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before the parent onCreate, so input is already filled during it.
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

    public static InputActivity_.IntentBuilder_ intent(Context context) {
        return new InputActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No fields are looked up here, so afterViews runs as soon as any content is set.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // input is left unchanged when the key is absent.
            if (extras_.containsKey(INPUT_EXTRA)) {
                input = ((MyInput) extras_.getSerializable(INPUT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras of a replacement intent under the same keep-if-absent rule.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, InputActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public InputActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // With a non-Activity Context the intent starts plainly and no result is delivered.
            if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public InputActivity_.IntentBuilder_ input(MyInput input) {
            // Paired with injectExtras_, which casts the extra back to MyInput.
            intent_.putExtra(INPUT_EXTRA, input);
            return this;
        }

    }

}
