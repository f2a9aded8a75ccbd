/*
 * Opens the tenant switch screen, runs getTenantsList and loginToCompany off the main thread and
 * brings their callbacks back onto it. init_ creates loginPrefs, copies the title, mTenantList and
 * isJoinActivity extras into fields and calls afterInject, all before super.onCreate. Setting
 * activity_change_my_tenant then binds the text view and the list and runs afterViews.
 * onPreExecute, onPostExecute and onPostLoginExcute are posted to the main looper, so background
 * code can call them directly.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.preference.LoginPrefs_;
import com.zaldara.epic.yixin.data.dto.model.Tenant;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeMyTenantActivity_
    extends ChangeMyTenantActivity
    implements HasViews, OnViewChangedListener
{

    public static final String TITLE_EXTRA = "title";
    public static final String M_TENANT_LIST_EXTRA = "mTenantList";
    public static final String IS_JOIN_ACTIVITY_EXTRA = "isJoinActivity";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The handler is bound to the main looper, so each posted callback runs on the UI thread
     * whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_my_tenant);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loginPrefs = new LoginPrefs_(this);
        injectExtras_();
        // afterInject runs after the prefs and extras are in place, but before super.onCreate and
        // before any view exists. It must not touch mTxtMyTenants or mListView.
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

    public static ChangeMyTenantActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeMyTenantActivity_.IntentBuilder_(context);
    }

    public static ChangeMyTenantActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ChangeMyTenantActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The text view uses the layout id tv and the list uses the platform id android.R.id.list.
        // Either field is null if the layout lacks that id.
        mTxtMyTenants = ((TextView) hasViews.findViewById(R.id.tv));
        mListView = ((ListView) hasViews.findViewById(android.R.id.list));
        {
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(android.R.id.list));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The activity qualifier is needed because the anonymous listener's own
                        // method is also named onItemClick. Only the position is forwarded, so
                        // tapping the first row calls onItemClick(0).
                        ChangeMyTenantActivity_.this.onItemClick(position);
                    }

                });
            }
        }
        afterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(M_TENANT_LIST_EXTRA)) {
                // This is an unchecked cast: whatever Serializable is stored under this key is
                // assigned as List<Tenant>, and a wrong element type shows up only when items are
                // read.
                mTenantList = ((List<Tenant>) extras_.getSerializable(M_TENANT_LIST_EXTRA));
            }
            if (extras_.containsKey(IS_JOIN_ACTIVITY_EXTRA)) {
                isJoinActivity = ((Boolean) extras_.get(IS_JOIN_ACTIVITY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes the three extra fields from a new intent. loginPrefs, afterInject and the
        // views are not redone.
        injectExtras_();
    }

    @Override
    public void onPreExecute() {
        // Posting returns at once, so a background caller does not wait for the UI update. The
        // superclass body runs later on the main thread, in posting order.
        handler_.post(new Runnable() {


            public void run() {
                ChangeMyTenantActivity_.super.onPreExecute();
            }

        });
    }

    @Override
    public void onPostExecute(final GetTenantListResponse getTenantListResponse) {
        // The response object is passed across threads as it is. The superclass onPostExecute sees
        // it only when the main thread reaches this message.
        handler_.post(new Runnable() {


            public void run() {
                ChangeMyTenantActivity_.super.onPostExecute(getTenantListResponse);
            }

        });
    }

    @Override
    public void onPostLoginExcute(final LoginResponse loginResponse) {
        handler_.post(new Runnable() {


            public void run() {
                ChangeMyTenantActivity_.super.onPostLoginExcute(loginResponse);
            }

        });
    }

    @Override
    public void getTenantsList() {
        // The superclass request runs on a BackgroundExecutor thread, and this call returns before
        // it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ChangeMyTenantActivity_.super.getTenantsList();
                } catch (Throwable e) {
                    // A Throwable from the task is handed to the default uncaught-exception
                    // handler instead of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loginToCompany(final String tenantId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ChangeMyTenantActivity_.super.loginToCompany(tenantId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ChangeMyTenantActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            // The fragment must be attached, because its activity is the context for the intent
            // and for start().
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ChangeMyTenantActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ChangeMyTenantActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A builder made from a fragment routes the result to that fragment. Otherwise an
            // Activity context receives it, and any other context opens the screen with no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }

        public ChangeMyTenantActivity_.IntentBuilder_ title(String title) {
            intent_.putExtra(TITLE_EXTRA, title);
            return this;
        }

        public ChangeMyTenantActivity_.IntentBuilder_ mTenantList(List<Tenant> mTenantList) {
            // The list itself must be Serializable, such as an ArrayList, or this cast throws
            // ClassCastException before the intent is sent.
            intent_.putExtra(M_TENANT_LIST_EXTRA, ((Serializable) mTenantList));
            return this;
        }

        public ChangeMyTenantActivity_.IntentBuilder_ isJoinActivity(Boolean isJoinActivity) {
            intent_.putExtra(IS_JOIN_ACTIVITY_EXTRA, ((Serializable) isJoinActivity));
            return this;
        }

    }

}
