/*
 * Concrete ContactListByDepartmentActivityV2 that reads the select-mode flag and a Member from the
 * launching Intent, then shows the sub-list layout and calls afterViews. onCreate makes its own
 * notifier current while init_ registers this instance and injects the extras. It then restores
 * the previous notifier and sets the layout, and each setContentView override fires onViewChanged.
 * IntentBuilder_ can be built from a Context or a support Fragment, and that choice decides where
 * startForResult delivers its result.
 */
package com.rallato.srig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rallato.srig.R;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactListByDepartmentActivityV2_
    extends ContactListByDepartmentActivityV2
    implements HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ reads these key strings and IntentBuilder_ writes them, so the two must stay
     * in step.
     */
    public static final String IS_SELECT_MODE_EXTRA = "isSelectMode";
    public static final String MEMBER_EXTRA = "Member";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lets init_ register this instance before super.onCreate runs. Restoring the
        // notifier afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after injection, so afterViews, reached through onViewChanged, sees
        // isSelectMode and member.
        setContentView(R.layout.activity_contact_sub_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static ContactListByDepartmentActivityV2_.IntentBuilder_ intent(Context context) {
        return new ContactListByDepartmentActivityV2_.IntentBuilder_(context);
    }

    public static ContactListByDepartmentActivityV2_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ContactListByDepartmentActivityV2_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // isSelectMode is overwritten only when the key is present. Otherwise it keeps its
            // field default.
            if (extras_.containsKey(IS_SELECT_MODE_EXTRA)) {
                isSelectMode = extras_.getBoolean(IS_SELECT_MODE_EXTRA);
            }
            if (extras_.containsKey(MEMBER_EXTRA)) {
                // Casts the Serializable extra back to Member. The sender must put a Member under
                // "Member", as member() does.
                member = ((Member) extras_.getSerializable(MEMBER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A later Intent refreshes the fields without calling afterViews again.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ContactListByDepartmentActivityV2_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            // The Intent's Context is the Fragment's host activity, and start() also uses that
            // activity.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ContactListByDepartmentActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ContactListByDepartmentActivityV2_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A Fragment source gets the result in its own onActivityResult and an Activity
            // Context gets it in that Activity. Any other Context starts the screen with no
            // result.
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

        public ContactListByDepartmentActivityV2_.IntentBuilder_ isSelectMode(boolean isSelectMode) {
            intent_.putExtra(IS_SELECT_MODE_EXTRA, isSelectMode);
            return this;
        }

        public ContactListByDepartmentActivityV2_.IntentBuilder_ member(Member member) {
            intent_.putExtra(MEMBER_EXTRA, member);
            return this;
        }

    }

}
