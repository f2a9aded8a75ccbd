/*
 * Concrete DebugActivity that creates its DebugPrefs_ and LaunchPrefs_ before super.onCreate and
 * then shows activity_debug. It has no view notifier: each setContentView override calls
 * onViewChanged_ directly. onViewChanged_ binds four TextViews, sends clicks on all of them to
 * onDebugClicked and ends with afterViews. IntentBuilder_ starts the activity with no extras.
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
import android.widget.TextView;
import com.rallato.srig.R;
import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.preference.DebugPrefs_;
public final class DebugActivity_
    extends DebugActivity
{
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting the layout runs onViewChanged_ synchronously, so afterViews runs inside
        // onCreate, after the preferences are created.
        setContentView(R.layout.activity_debug);
    }

    private void init_(Bundle savedInstanceState) {
        // Both preference objects exist before super.onCreate and before the layout, so they are
        // ready when either runs.
        debugPrefs = new DebugPrefs_(this);
        launchPrefs = new LaunchPrefs_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each variant rebinds, so setting a new layout finds the views again and calls afterViews
        // again.
        onViewChanged_();
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChanged_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChanged_();
    }

    public static DebugActivity_.IntentBuilder_ intent(Context context) {
        return new DebugActivity_.IntentBuilder_(context);
    }

    private void onViewChanged_() {
        // findViewById runs on the activity, and ids absent from the layout give null fields.
        txtDebugTitle = ((TextView) findViewById(R.id.txtDebugTitle));
        txtDebugTips = ((TextView) findViewById(R.id.txtDebugTips));
        txtDebugDetail = ((TextView) findViewById(R.id.txtDebugDetail));
        txtDebugTips2 = ((TextView) findViewById(R.id.txtDebugTips2));
        {
            // All four TextViews share the onDebugClicked handler, which receives the tapped view
            // as its argument.
            View view = findViewById(R.id.txtDebugTitle);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DebugActivity_.this.onDebugClicked(view);
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.txtDebugTips);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DebugActivity_.this.onDebugClicked(view);
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.txtDebugDetail);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DebugActivity_.this.onDebugClicked(view);
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.txtDebugTips2);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DebugActivity_.this.onDebugClicked(view);
                    }

                });
            }
        }
        // Runs after every field and listener is set.
        afterViews();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DebugActivity_.class);
        }

        /**
         * Returns the builder's own Intent, so it can still be changed before use.
         */
        public Intent get() {
            return intent_;
        }

        public DebugActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Starting from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK, which flags() can
         * set.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * There is no Fragment form here. An Activity Context gets the result back, while any
         * other Context starts the screen without one and requestCode is dropped.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
