/*
 * Concrete ContactSelectActivityV2 that wires its views, extras and adapter and moves certain
 * calls onto the right thread. Before super.onCreate, init_ registers the listener, gets a
 * LayoutInflater, reads isPickMode, lockMembers and localUserName, fetches the
 * ContactSelectAdapter_ instance and calls afterInject. Setting activity_contact_select_v2 then
 * binds the views and click handlers in onViewChanged, which ends with afterViews. inputGroupName,
 * startGroupChat and showCreateGroupFailed are posted to the main looper, and createGroup runs on
 * BackgroundExecutor.
 */
package com.rallato.srig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.srig.R;
import com.rallato.srig.adapter.ContactSelectAdapter_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSelectActivityV2_
    extends ContactSelectActivityV2
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys for isPickMode, lockMembers and localUserName, shared with IntentBuilder_.
     */
    public static final String IS_PICK_MODE_EXTRA = "isPickMode";
    public static final String LOCK_MEMBERS_EXTRA = "lockMembers";
    public static final String LOCAL_USER_NAME_EXTRA = "localUserName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_contact_select_v2);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Obtained from the system service before super.onCreate, so it is ready for afterInject
        // and afterViews.
        mLayoutInflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        injectExtras_();
        mContactSelectAdapter = ContactSelectAdapter_.getInstance_(this);
        // Runs after the extras and the adapter are injected but before any view exists. It can
        // use isPickMode, lockMembers and mContactSelectAdapter, but not the view fields.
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

    public static ContactSelectActivityV2_.IntentBuilder_ intent(Context context) {
        return new ContactSelectActivityV2_.IntentBuilder_(context);
    }

    public static ContactSelectActivityV2_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ContactSelectActivityV2_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view field is looked up by id in the layout just set. An id missing from that
        // layout leaves its field null.
        edtSearch = ((EditText) hasViews.findViewById(R.id.edtSearch));
        mHorizontalListView = ((HorizontalListView) hasViews.findViewById(R.id.listContactSelect));
        lltSearch = ((LinearLayout) hasViews.findViewById(R.id.lltSearch));
        rltSearch = ((RelativeLayout) hasViews.findViewById(R.id.layout_top));
        txtByName = ((TextView) hasViews.findViewById(R.id.txtByName));
        txtByDepartment = ((TextView) hasViews.findViewById(R.id.txtByDepartment));
        {
            // A click handler is attached only when its view exists, so a layout without txtByName
            // or txtByDepartment simply lacks that action.
            View view = hasViews.findViewById(R.id.txtByName);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ContactSelectActivityV2_.this.onTxtByNameClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.txtByDepartment);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ContactSelectActivityV2_.this.onTxtByDepartment(view);
                    }

                });
            }
        }
        {
            // The list is found by android.R.id.list, not by an app-defined id.
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(android.R.id.list));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped row's adapter item is cast to Member, so the adapter backing
                        // this list must hold Member items.
                        ContactSelectActivityV2_.this.onItemClickListener(((Member) parent.getAdapter().getItem(position)));
                    }

                });
            }
        }
        // Called last, so afterViews sees every bound field and listener.
        afterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_PICK_MODE_EXTRA)) {
                isPickMode = extras_.getBoolean(IS_PICK_MODE_EXTRA);
            }
            if (extras_.containsKey(LOCK_MEMBERS_EXTRA)) {
                // Unchecked cast. The sender must store a Serializable List of Member, as
                // lockMembers() does.
                lockMembers = ((List<Member>) extras_.getSerializable(LOCK_MEMBERS_EXTRA));
            }
            if (extras_.containsKey(LOCAL_USER_NAME_EXTRA)) {
                localUserName = extras_.getString(LOCAL_USER_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void inputGroupName(final List<String> userIds) {
        // Posting always defers the call. Even on the UI thread, the parent's inputGroupName runs
        // after the current message finishes, not before this method returns.
        handler_.post(new Runnable() {


            public void run() {
                ContactSelectActivityV2_.super.inputGroupName(userIds);
            }

        });
    }

    @Override
    public void startGroupChat(final String groupId, final String name) {
        // Opening the group chat with groupId and name is deferred the same way, which keeps the
        // UI work on the main thread.
        handler_.post(new Runnable() {


            public void run() {
                ContactSelectActivityV2_.super.startGroupChat(groupId, name);
            }

        });
    }

    @Override
    public void showCreateGroupFailed() {
        // The failure display is posted too, so a background caller can trigger it.
        handler_.post(new Runnable() {


            public void run() {
                ContactSelectActivityV2_.super.showCreateGroupFailed();
            }

        });
    }

    @Override
    public void createGroup(final List<String> userIds, final String name) {
        // The parent's createGroup runs off the UI thread, and this call returns at once without
        // waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ContactSelectActivityV2_.super.createGroup(userIds, name);
                } catch (Throwable e) {
                    // Any Throwable from the background work is handed to the process-wide default
                    // uncaught-exception handler.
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
            intent_ = new Intent(context, ContactSelectActivityV2_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            // The host activity serves as the Context. The Fragment is kept so that startForResult
            // reports back to it.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ContactSelectActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ContactSelectActivityV2_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * The result goes to the Fragment if one was given, otherwise to an Activity Context.
         * Failing both, the activity starts with no result.
         */
        public void startForResult(int requestCode) {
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

        public ContactSelectActivityV2_.IntentBuilder_ isPickMode(boolean isPickMode) {
            intent_.putExtra(IS_PICK_MODE_EXTRA, isPickMode);
            return this;
        }

        public ContactSelectActivityV2_.IntentBuilder_ lockMembers(List<Member> lockMembers) {
            // The list is cast to Serializable, so a List implementation that is not Serializable
            // throws ClassCastException here.
            intent_.putExtra(LOCK_MEMBERS_EXTRA, ((Serializable) lockMembers));
            return this;
        }

        public ContactSelectActivityV2_.IntentBuilder_ localUserName(String localUserName) {
            intent_.putExtra(LOCAL_USER_NAME_EXTRA, localUserName);
            return this;
        }

    }

}
