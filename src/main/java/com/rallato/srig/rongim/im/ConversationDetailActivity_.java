/*
 * Adds injection, view binding and thread switching to ConversationDetailActivity. init_ runs
 * before super.onCreate: it registers with this activity's own notifier, copies the localUserName,
 * groupId and isDiscussion extras into fields, gets a ChatDetailAdapter_ and calls afterInject.
 * After super.onCreate, the activity_chat_detail layout is set, which fires onViewChanged to bind
 * views and click handlers and call afterViews. Each action override, such as getGroupInfo,
 * addMember or quitGroup, runs its superclass body on BackgroundExecutor and returns at once. Each
 * after* override and changeData runs its superclass body on the main thread. IntentBuilder_ fills
 * the same extra keys that injection reads.
 */
package com.rallato.srig.rongim.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.adapter.ChatDetailAdapter_;
import com.rallato.srig.view.WrapContentHeightGridView;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationDetailActivity_
    extends ConversationDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_, so both sides use the same names.
     */
    public static final String LOCAL_USER_NAME_EXTRA = "localUserName";
    public static final String GROUP_ID_EXTRA = "groupId";
    public static final String IS_DISCUSSION_EXTRA = "isDiscussion";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier only while init_ and super.onCreate run, so the
        // registration in init_ goes to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the superclass's onCreate runs before any view is bound.
        setContentView(R.layout.activity_chat_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read first and the adapter is obtained next, so both are ready when
        // afterInject runs.
        injectExtras_();
        mAdapter = ChatDetailAdapter_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call rebinds the views and runs afterViews again.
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

    public static ConversationDetailActivity_.IntentBuilder_ intent(Context context) {
        return new ConversationDetailActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id the layout lacks, which leaves the field null. trQun
        // is kept as a plain View.
        trQun = hasViews.findViewById(R.id.trQun);
        tvQun = ((TextView) hasViews.findViewById(R.id.tvQun));
        btnQuitQun = ((Button) hasViews.findViewById(R.id.btnQuitQun));
        mGridView = ((WrapContentHeightGridView) hasViews.findViewById(R.id.grid));
        {
            View view = hasViews.findViewById(R.id.trQun);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConversationDetailActivity_.this.onClickTrQun(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnQuitQun);
            // The listener is set only if the button exists in the layout.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConversationDetailActivity_.this.onClickBtnQuitQun();
                    }

                });
            }
        }
        // Runs last, after every field and listener above is in place.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, all three fields stay unchanged. A key that is absent leaves its field
        // with the earlier value.
        if (extras_!= null) {
            if (extras_.containsKey(LOCAL_USER_NAME_EXTRA)) {
                localUserName = extras_.getString(LOCAL_USER_NAME_EXTRA);
            }
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = extras_.getString(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(IS_DISCUSSION_EXTRA)) {
                isDiscussion = extras_.getBoolean(IS_DISCUSSION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras from the new intent. Fields whose keys are missing from it keep
        // their old values.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is routed, after the superclass has handled the result. This call
        // picks the two-argument overload.
        switch (requestCode) {
            case  1 :
                ConversationDetailActivity_.this.onActivityResult(resultCode, data);
                break;
        }
    }

    @Override
    public void afterGetGroupInfo(final String result) {
        // Posted to the main looper so a background task can report back. The result is handled
        // later even when the caller is already on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.afterGetGroupInfo(result);
            }

        });
    }

    @Override
    public void afterGetMemberList(final String result) {
        // Same main-thread hand-off as afterGetGroupInfo, for the member list result.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.afterGetMemberList(result);
            }

        });
    }

    @Override
    public void changeData(final List<Member> members) {
        // The list is handed over by reference, so changes the caller makes before the post runs
        // are seen by the superclass.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.changeData(members);
            }

        });
    }

    @Override
    public void afterAddMember(final String result, final List<Member> members) {
        // Runs on the main thread with the same result and list references given here.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.afterAddMember(result, members);
            }

        });
    }

    @Override
    public void afterUpdateGroup(final String result, final String newTopic) {
        // Main-thread hand-off of the update result together with the new topic.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.afterUpdateGroup(result, newTopic);
            }

        });
    }

    @Override
    public void afterQuitGroup(final String result) {
        // Main-thread hand-off of the quit result.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.afterQuitGroup(result);
            }

        });
    }

    @Override
    public void afterDismissGroup(final String result) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.afterDismissGroup(result);
            }

        });
    }

    @Override
    public void afterDelMember(final String result, final Member member) {
        // The removed member is passed through unchanged to the main-thread call.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.afterDelMember(result, member);
            }

        });
    }

    @Override
    public void getGroupInfo() {
        // Queued on BackgroundExecutor with empty id and serial strings and zero delay, so this
        // returns before the superclass body has run.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConversationDetailActivity_.super.getGroupInfo();
                } catch (Throwable e) {
                    // A throwable from the superclass body is handed to the default uncaught
                    // exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getMemberList() {
        // Same background hand-off as getGroupInfo, for the member list.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConversationDetailActivity_.super.getMemberList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void addMember(final List<Member> members) {
        // The members list is captured by reference, so changes made to it before the task runs
        // are seen by the superclass.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConversationDetailActivity_.super.addMember(members);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void updateGroup(final String newTopic) {
        // Runs the topic update off the calling thread. newTopic is captured as given.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConversationDetailActivity_.super.updateGroup(newTopic);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void quitGroup() {
        // Quitting also runs in the background, and the call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConversationDetailActivity_.super.quitGroup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void dismissGroup() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConversationDetailActivity_.super.dismissGroup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void delMember(final Member member) {
        // The member to delete is captured as given and used when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConversationDetailActivity_.super.delMember(member);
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
            // Explicit intent aimed at this subclass, so the injection and thread handling above
            // apply to the started activity.
            intent_ = new Intent(context, ConversationDetailActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ConversationDetailActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set before rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        /**
         * From a context that is not an Activity, FLAG_ACTIVITY_NEW_TASK must be set through flags
         * for Android to start it.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. Any other context starts the activity
            // plainly, so requestCode is dropped and no result comes back.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public ConversationDetailActivity_.IntentBuilder_ localUserName(String localUserName) {
            // Pairs with LOCAL_USER_NAME_EXTRA in injectExtras_. A null name still stores the key,
            // so the field is set to null.
            intent_.putExtra(LOCAL_USER_NAME_EXTRA, localUserName);
            return this;
        }

        public ConversationDetailActivity_.IntentBuilder_ groupId(String groupId) {
            intent_.putExtra(GROUP_ID_EXTRA, groupId);
            return this;
        }

        public ConversationDetailActivity_.IntentBuilder_ isDiscussion(boolean isDiscussion) {
            intent_.putExtra(IS_DISCUSSION_EXTRA, isDiscussion);
            return this;
        }

    }

}

