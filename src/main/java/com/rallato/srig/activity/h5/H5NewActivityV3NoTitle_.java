/*
 * Concrete H5 screen activity that sets up the screen declared in its parent. onCreate reads the
 * intent extras into the parent's fields, then inflates the layout. Each setContentView call
 * notifies the registered listener, whose onViewChanged looks up the web view, timeout panel and
 * swipe layout, attaches the two button handlers and then calls afterViews. The static intent
 * method returns an IntentBuilder_ that writes the same extra keys injectExtras_ reads back, so a
 * launch intent built there arrives as matching fields. The two star methods send the parent's
 * star work to a background executor and post its result handling to the main thread.
 */
package com.rallato.srig.activity.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.rallato.srig.R;
import com.rallato.srig.custom.comm.model.Param;
import com.rallato.srig.custom.domain.CallBack;
import com.rallato.srig.custom.model.CustomSwipeRefreshLayout;
import com.rallato.srig.preference.LoginPrefs_;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class H5NewActivityV3NoTitle_ extends H5NewActivityV3NoTitle implements HasViews, OnViewChangedListener {

    /**
     * These extra keys are shared by IntentBuilder_, which writes them, and injectExtras_, which
     * reads them; changing one side alone leaves the field at its previous value.
     */
    public static final String URL_EXTRA = "url";
    public static final String BAR_TITLE_EXTRA = "barTitle";
    public static final String SHARE_ITEM_EXTRA = "shareItem";
    public static final String COOKIE_EXTRA = "cookie";
    public static final String NO_TOOLBAR_EXTRA = "noToolbar";
    public static final String ZOOM_EXTRA = "zoom";
    /**
     * Collects the listeners registered while onCreate runs and is notified each time content is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registration inside init_ lands on
        // it; the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so url and the other fields already hold
        // their values when the parent's creation code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which runs onViewChanged and so afterViews;
        // views are therefore bound only after the steps above.
        setContentView(R.layout.activity_html5_new_v3_no_title);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate made current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The preference accessor exists before any view callback or afterViews can use it.
        loginPrefs = new LoginPrefs_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-notifies, so view lookup and afterViews run again whenever the
        // content is replaced.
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

    /**
     * Example: intent(ctx).url(u).noToolbar(true).start() launches this screen with extras that
     * injectExtras_ turns back into url and noToolbar.
     */
    public static H5NewActivityV3NoTitle_.IntentBuilder_ intent(Context context) {
        return new H5NewActivityV3NoTitle_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The parent's view fields are filled from the layout here, before afterViews runs.
        webView = ((WebView) hasViews.findViewById(R.id.webview));
        rltTimeout = ((RelativeLayout) hasViews.findViewById(R.id.rltTimeout));
        swipeLayout = ((CustomSwipeRefreshLayout) hasViews.findViewById(R.id.swipeLayout));
        {
            // If the layout has no such button, no listener is attached and nothing fails.
            View view = hasViews.findViewById(R.id.btn_refresh);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        H5NewActivityV3NoTitle_.this.onBtnRefreshClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_back_main);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        H5NewActivityV3NoTitle_.this.onBtnBackMainClicked(view);
                    }

                });
            }
        }
        // Runs last, after all views and click handlers exist, so it can load the page into
        // webView.
        afterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        // With no extras at all, every field keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each field is written only when its key is present, so absent keys leave earlier
            // values in place, also after setIntent.
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(BAR_TITLE_EXTRA)) {
                barTitle = extras_.getString(BAR_TITLE_EXTRA);
            }
            if (extras_.containsKey(SHARE_ITEM_EXTRA)) {
                shareItem = extras_.getString(SHARE_ITEM_EXTRA);
            }
            if (extras_.containsKey(COOKIE_EXTRA)) {
                // The cookie list arrives as a Serializable and is cast back unchecked to
                // List<Param>.
                cookie = ((List<Param>) extras_.getSerializable(COOKIE_EXTRA));
            }
            if (extras_.containsKey(NO_TOOLBAR_EXTRA)) {
                // Read only when the key exists, so a missing flag does not force the field to
                // false.
                noToolbar = extras_.getBoolean(NO_TOOLBAR_EXTRA);
            }
            if (extras_.containsKey(ZOOM_EXTRA)) {
                zoom = extras_.getBoolean(ZOOM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads its extras into the fields; a key missing from it keeps
        // the old value.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void setStarOnPostExecute(final AddOrRemoveContactResponse response, final CallBack[] callBacks) {
        // The parent's result handling is posted to the main looper, so it runs on the UI thread
        // even when called from the background task.
        handler_.post(new Runnable() {


            public void run() {
                H5NewActivityV3NoTitle_.super.setStarOnPostExecute(response, callBacks);
            }

        });
    }

    @Override
    void setStarInBackground(final String uid, final boolean star, final CallBack[] callBacks) {
        // The parent's star work runs on the executor's threads instead of the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    H5NewActivityV3NoTitle_.super.setStarInBackground(uid, star, callBacks);
                } catch (Throwable e) {
                    // A failure in the task is passed to the default uncaught-exception handler
                    // instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent builder over one Intent aimed at this class; each setter returns the builder so calls
     * chain.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, H5NewActivityV3NoTitle_.class);
        }

        public Intent get() {
            return intent_;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; from any other context the intent is started
            // plainly and requestCode is dropped.
            if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ url(String url) {
            intent_.putExtra(URL_EXTRA, url);
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ barTitle(String barTitle) {
            intent_.putExtra(BAR_TITLE_EXTRA, barTitle);
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ shareItem(String shareItem) {
            intent_.putExtra(SHARE_ITEM_EXTRA, shareItem);
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ cookie(List<Param> cookie) {
            // The cast picks the Serializable putExtra overload, so the list passed must be
            // Serializable at runtime or the cast throws ClassCastException.
            intent_.putExtra(COOKIE_EXTRA, ((Serializable) cookie));
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ noToolbar(boolean noToolbar) {
            intent_.putExtra(NO_TOOLBAR_EXTRA, noToolbar);
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ zoom(boolean zoom) {
            intent_.putExtra(ZOOM_EXTRA, zoom);
            return this;
        }

    }

}
