/*
 * Runs the main screen over MainActivityV2 with the AndroidAnnotations runtime: onCreate builds
 * the tab-indicator and badge preference helpers, then reads six extras from the launching intent.
 * It binds no views itself; each layout change routes through onViewChanged straight to
 * afterViews. Refresh and badge callbacks are posted to the main thread, while token, red-point
 * and general background work run on the background executor. IntentBuilder_ writes the same extra
 * keys that injectExtras_ reads.
 */
package com.rallato.srig.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rallato.srig.preference.BadgePrefs_;
import com.rallato.srig.preference.TabIndicatorPrefs_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.Serializable;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivityV2_ extends MainActivityV2 implements HasViews, OnViewChangedListener {

    /**
     * Key names shared between injectExtras_ and IntentBuilder_; changing one side without the
     * other breaks the hand-off of that value.
     */
    public static final String LOCAL_MEMBER_EXTRA = "localMember";
    public static final String NEXT_INTENT_EXTRA = "nextIntent";
    public static final String IS_ENTER_FROM_NOTIFICATION_EXTRA = "isEnterFromNotification";
    public static final String CURRENT_TAB_INDEX_EXTRA = "currentTabIndex";
    public static final String CURRENT_MSG_INDEX_EXTRA = "currentMsgIndex";
    public static final String IS_ENTER_AFTER_LOGIN_EXTRA = "isEnterAfterLogin";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by the UI-bound overrides below.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier while init_ registers the listener and the parent's onCreate
        // runs, then restores the previous one; unlike the login screen, this onCreate sets no
        // layout itself.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tabIndicatorPrefs = new TabIndicatorPrefs_(this);
        // Preference helpers are created before extras are read, so both are ready before the
        // parent's onCreate runs.
        badgePrefs = new BadgePrefs_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is set, which calls onViewChanged and so afterViews once per
        // setContentView call.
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
        // Only delegates to the Activity lookup, giving HasViews its findViewById.
        return super.findViewById(id);
    }

    public static MainActivityV2_.IntentBuilder_ intent(Context context) {
        return new MainActivityV2_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached once per setContentView, so setting a layout twice runs afterViews twice.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(LOCAL_MEMBER_EXTRA)) {
                // The cast requires the stored value to be a Member; any other Serializable under
                // this key throws ClassCastException.
                localMember = ((Member) extras_.getSerializable(LOCAL_MEMBER_EXTRA));
            }
            if (extras_.containsKey(NEXT_INTENT_EXTRA)) {
                nextIntent = extras_.getParcelable(NEXT_INTENT_EXTRA);
            }
            if (extras_.containsKey(IS_ENTER_FROM_NOTIFICATION_EXTRA)) {
                isEnterFromNotification = extras_.getBoolean(IS_ENTER_FROM_NOTIFICATION_EXTRA);
            }
            if (extras_.containsKey(CURRENT_TAB_INDEX_EXTRA)) {
                // getInt is reached only when the key exists, so a missing index leaves the
                // field's existing value rather than turning it into 0.
                currentTabIndex = extras_.getInt(CURRENT_TAB_INDEX_EXTRA);
            }
            if (extras_.containsKey(CURRENT_MSG_INDEX_EXTRA)) {
                currentMsgIndex = extras_.getInt(CURRENT_MSG_INDEX_EXTRA);
            }
            if (extras_.containsKey(IS_ENTER_AFTER_LOGIN_EXTRA)) {
                isEnterAfterLogin = extras_.getBoolean(IS_ENTER_AFTER_LOGIN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes fields from a replacement intent; keys missing from it keep their old values.
        injectExtras_();
    }

    @Override
    public void doRefresh() {
        // doRefresh and the badge methods are posted, so they return to the caller at once and run
        // later on the main thread, whichever thread called them.
        handler_.post(new Runnable() {


            public void run() {
                MainActivityV2_.super.doRefresh();
            }

        });
    }

    @Override
    public void showTabBadge(final int tabIndex, final long number) {
        handler_.post(new Runnable() {


            public void run() {
                // tabIndex and number are captured as final values at call time, so the posted run
                // sees exactly what was passed in.
                MainActivityV2_.super.showTabBadge(tabIndex, number);
            }

        });
    }

    @Override
    public void beforeGetTabBadgeInfo() {
        handler_.post(new Runnable() {


            public void run() {
                MainActivityV2_.super.beforeGetTabBadgeInfo();
            }

        });
    }

    @Override
    public void afterGetTabBadgeInfo(final String json) {
        handler_.post(new Runnable() {


            public void run() {
                MainActivityV2_.super.afterGetTabBadgeInfo(json);
            }

        });
    }

    @Override
    public void getRongIMToken() {
        // Runs the parent's token request on the executor; any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivityV2_.super.getRongIMToken();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void afterGetRongIMToken(final String json) {
        // Unlike the other after callbacks here, this one runs the parent's code on the background
        // executor, off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivityV2_.super.afterGetRongIMToken(json);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void doInBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivityV2_.super.doInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getRedPointInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivityV2_.super.getRedPointInfo();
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
            intent_ = new Intent(context, MainActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public MainActivityV2_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public MainActivityV2_.IntentBuilder_ localMember(Member localMember) {
            // The cast to Serializable selects the Serializable putExtra overload; it throws at
            // run time if the Member object is not Serializable.
            intent_.putExtra(LOCAL_MEMBER_EXTRA, ((Serializable) localMember));
            return this;
        }

        public MainActivityV2_.IntentBuilder_ nextIntent(Intent nextIntent) {
            intent_.putExtra(NEXT_INTENT_EXTRA, nextIntent);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ isEnterFromNotification(boolean isEnterFromNotification) {
            intent_.putExtra(IS_ENTER_FROM_NOTIFICATION_EXTRA, isEnterFromNotification);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ currentTabIndex(int currentTabIndex) {
            // Indexes are written as int extras and read back with getInt.
            intent_.putExtra(CURRENT_TAB_INDEX_EXTRA, currentTabIndex);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ currentMsgIndex(int currentMsgIndex) {
            intent_.putExtra(CURRENT_MSG_INDEX_EXTRA, currentMsgIndex);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ isEnterAfterLogin(boolean isEnterAfterLogin) {
            // Every setter returns this, so calls chain before start or startForResult.
            intent_.putExtra(IS_ENTER_AFTER_LOGIN_EXTRA, isEnterAfterLogin);
            return this;
        }

    }

}
