/*
 * Adds AndroidAnnotations wiring to GuideActivity. onCreate reads a notification flag and a
 * follow-up Intent from the extras, creates experience and login preferences and calls
 * afterInject. The layout is then set, and onViewChanged binds the pager and the imgPass click
 * before calling afterViews. getTenantsList and loginToCompany run the parent's code on
 * BackgroundExecutor, while the REST error hook and the before and after callbacks post the
 * parent's code through handler_ to the main thread, so calls made from a worker land on the UI
 * thread.
 */
package com.rallato.srig.activity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.rallato.srig.R;
import com.rallato.srig.preference.ExperiencePrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.springframework.web.client.RestClientException;
public final class GuideActivity_
    extends GuideActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Keys read by injectExtras_ and written by the builder; both sides must match.
     */
    public static final String IS_ENTER_FROM_NOTIFICATION_EXTRA = "isEnterFromNotification";
    public static final String NEXT_INTENT_EXTRA = "nextIntent";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler; each post here runs on the UI thread in posting order.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the static registration in init_ attach to this activity's notifier; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_guide);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras come first so afterInject sees them; views do not exist yet at that point.
        injectExtras_();
        expPrefs = new ExperiencePrefs_(this);
        loginPrefs = new LoginPrefs_(this);
        afterInject();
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

    public static GuideActivity_.IntentBuilder_ intent(Context context) {
        return new GuideActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned before afterViews runs, so the pager is available to it; a missing id leaves it
        // null.
        guideViewPager = ((ViewPager) hasViews.findViewById(R.id.guideViewPager));
        {
            View view = hasViews.findViewById(R.id.imgPass);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The clicked view itself is handed to the parent's handler.
                        GuideActivity_.this.onImgPassClicked(view);
                    }

                });
            }
        }
        // Runs only after the pager field and the click binding are set.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_ENTER_FROM_NOTIFICATION_EXTRA)) {
                isEnterFromNotification = extras_.getBoolean(IS_ENTER_FROM_NOTIFICATION_EXTRA);
            }
            // Absent keys leave fields untouched, so an Intent with only nextIntent keeps the
            // previous isEnterFromNotification.
            if (extras_.containsKey(NEXT_INTENT_EXTRA)) {
                nextIntent = extras_.getParcelable(NEXT_INTENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the activity receives a new Intent through setIntent.
        injectExtras_();
    }

    @Override
    public void onRestClientExceptionThrown(final RestClientException e) {
        // The parent's error handling runs later on the UI thread, after this method returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GuideActivity_.super.onRestClientExceptionThrown(e);
            }

        });
    }

    @Override
    public void beforeGetTenantsList() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GuideActivity_.super.beforeGetTenantsList();
            }

        });
    }

    @Override
    public void afterGetTenantsList(final GetTenantListResponse response, final String username, final String password) {
        // The response and credentials are captured and replayed unchanged on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GuideActivity_.super.afterGetTenantsList(response, username, password);
            }

        });
    }

    @Override
    public void afterLoginToCompany(final LoginResponse response) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GuideActivity_.super.afterLoginToCompany(response);
            }

        });
    }

    @Override
    public void getTenantsList(final String username, final String password) {
        // Zero-delay task: this returns at once while the parent's tenant request runs off the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    GuideActivity_.super.getTenantsList(username, password);
                } catch (Throwable e) {
                    // Failures on the worker go to the default uncaught-exception handler rather
                    // than being lost with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loginToCompany(final String companyId, final String username, final String password) {
        // Same pattern for logging into a chosen company; the three arguments are captured as
        // final.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    GuideActivity_.super.loginToCompany(companyId, username, password);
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
            // The explicit target is this subclass, so extras injection and threading apply.
            intent_ = new Intent(context, GuideActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public GuideActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Without an Activity context no result can come back, so a plain start is used.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public GuideActivity_.IntentBuilder_ isEnterFromNotification(boolean isEnterFromNotification) {
            // Stored under the key that injectExtras_ reads with getBoolean.
            intent_.putExtra(IS_ENTER_FROM_NOTIFICATION_EXTRA, isEnterFromNotification);
            return this;
        }

        public GuideActivity_.IntentBuilder_ nextIntent(Intent nextIntent) {
            // Intent is Parcelable, matching the getParcelable read in injectExtras_.
            intent_.putExtra(NEXT_INTENT_EXTRA, nextIntent);
            return this;
        }

    }

}
