/*
 * Extends the document viewer screen with a MyPreview extra, nine bound views, three click
 * handlers and thread hops. init_ registers this object with its own notifier and copies the extra
 * into myPreview before the parent onCreate runs, so the parent can already use it. Setting the
 * layout then fires onViewChanged, which assigns the fields, attaches the listeners and calls
 * afterViews. checkFile runs the parent check on a BackgroundExecutor thread, while afterCheckFile
 * and restoreDownload are posted to the main looper so their parent versions run on the UI thread.
 * IntentBuilder_ writes the extra under the same key injectExtras_ reads.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.rallato.srig.R;
import com.rallato.srig.custom.domain.MyPreview;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DocumentViewActivityV2_ extends DocumentViewActivityV2 implements HasViews, OnViewChangedListener {

    /**
     * Shared by IntentBuilder_.myPreview and injectExtras_; changing it on only one side breaks
     * the handoff.
     */
    public static final String MY_PREVIEW_EXTRA = "myPreview";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by afterCheckFile and restoreDownload.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in while init_ and the parent onCreate run, so the listener registration goes to
        // this instance's notifier; the earlier notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view fields are assigned only once this layout is set, after the parent onCreate has
        // returned.
        setContentView(R.layout.activity_document_view_v2);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before the parent onCreate, so myPreview is already set when it executes.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload fires the notifier, so the views are rebound after any
        // content change.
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

    public static DocumentViewActivityV2_.IntentBuilder_ intent(Context context) {
        return new DocumentViewActivityV2_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rltLoading = ((RelativeLayout) hasViews.findViewById(R.id.rltLoading));
        imgDocIcon = ((ImageView) hasViews.findViewById(R.id.imgDocIcon));
        txtDocName = ((TextView) hasViews.findViewById(R.id.txtDocName));
        lltDownload = ((LinearLayout) hasViews.findViewById(R.id.lltDownload));
        txtDownloadProgress = ((TextView) hasViews.findViewById(R.id.txtDownloadProgress));
        pgbDownload = ((ProgressBar) hasViews.findViewById(R.id.pgbDownload));
        lltDocumentView = ((LinearLayout) hasViews.findViewById(R.id.lltDocumentView));
        btnOpenOrDownload = ((Button) hasViews.findViewById(R.id.btnOpenOrDownload));
        btnShare = ((Button) hasViews.findViewById(R.id.btnShare));
        {
            View view = hasViews.findViewById(R.id.btnOpenOrDownload);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        DocumentViewActivityV2_.this.onBtnOpenOrDownloadClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnShare);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        DocumentViewActivityV2_.this.onBtnShareClicked(view);
                    }

                });
            }
        }
        {
            // imgStop gets a click handler but no field; if the layout lacks it, the listener is
            // simply skipped.
            View view = hasViews.findViewById(R.id.imgStop);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        DocumentViewActivityV2_.this.onImgStopClicked(view);
                    }

                });
            }
        }
        // Runs after all nine fields and all three listeners are in place.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Without the key, myPreview keeps its earlier value instead of being cleared.
            if (extras_.containsKey(MY_PREVIEW_EXTRA)) {
                myPreview = ((MyPreview) extras_.getSerializable(MY_PREVIEW_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps myPreview in step with a replacement intent, under the same keep-if-absent rule.
        injectExtras_();
    }

    @Override
    public void afterCheckFile() {
        // Posted to the main thread because it follows the background checkFile; this method
        // returns before the parent version runs.
        handler_.post(new Runnable() {


            public void run() {
                DocumentViewActivityV2_.super.afterCheckFile();
            }

        });
    }

    @Override
    public void restoreDownload() {
        // Also posted, so the parent's restore code runs on the UI thread even when called from
        // the background check.
        handler_.post(new Runnable() {


            public void run() {
                DocumentViewActivityV2_.super.restoreDownload();
            }

        });
    }

    @Override
    public void checkFile() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    // Throwables from the background check go to the default uncaught-exception
                    // handler.
                    DocumentViewActivityV2_.super.checkFile();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DocumentViewActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public DocumentViewActivityV2_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Falls back to a plain start for a non-Activity Context, so no result comes back.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public DocumentViewActivityV2_.IntentBuilder_ myPreview(MyPreview myPreview) {
            // Stored as an extra and read back in injectExtras_ with getSerializable and a cast to
            // MyPreview.
            intent_.putExtra(MY_PREVIEW_EXTRA, myPreview);
            return this;
        }

    }

}
