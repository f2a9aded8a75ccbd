/*
 * Opens the security verification screen over SecurityVerifyActivity using the AndroidAnnotations
 * runtime. onCreate reads the phoneCode extra into the parent's field before the parent's
 * onCreate, then sets the layout, which calls onViewChanged and so afterViews. IntentBuilder_
 * writes phoneCode under the same key injectExtras_ reads, and can start the screen plainly or for
 * a result.
 */
package com.rallato.srig.activity;
import android.app.Activity;
import android.content.Context;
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
public final class SecurityVerifyActivity_
    extends SecurityVerifyActivity
    implements HasViews, OnViewChangedListener
{
    public static final String PHONE_CODE_EXTRA = "phoneCode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this notifier current only while init_ registers the listener and the parent's
        // onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_forget_pwd);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate, so phoneCode is already set when the parent's
        // setup runs.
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

    public static SecurityVerifyActivity_.IntentBuilder_ intent(Context context) {
        return new SecurityVerifyActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PHONE_CODE_EXTRA)) {
                // Only overwritten when the key exists; a null string stored under the key still
                // replaces the field with null.
                phoneCode = extras_.getString(PHONE_CODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent updates phoneCode only if it carries the key.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SecurityVerifyActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public SecurityVerifyActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Results need an Activity caller; from any other context the screen starts without a
            // request code.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * Stored as a String extra, matching getString in injectExtras_.
         */
        public SecurityVerifyActivity_.IntentBuilder_ phoneCode(String phoneCode) {
            intent_.putExtra(PHONE_CODE_EXTRA, phoneCode);
            return this;
        }

    }

}
