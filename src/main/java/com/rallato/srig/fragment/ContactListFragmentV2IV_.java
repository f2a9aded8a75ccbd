package com.rallato.srig.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.adapter.ContactListAdapter_;
import com.rallato.srig.custom.comm.okhttp.response.GetContactResponse;
import com.rallato.srig.custom.model.CustomSwipeRefreshLayout;
import com.rallato.srig.custom.model.MySideBar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactListFragmentV2IV_ extends ContactListFragmentV2IV implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys for the three arguments. injectFragmentArguments_ and FragmentBuilder_ repeat
     * these same strings as literals, so renaming a key means changing all three places.
     */
    public static final String CATEGORY_ID_ARG = "categoryId";
    public static final String IS_SELECT_MODE_ARG = "isSelectMode";
    public static final String ORGID_ARG = "orgid";
    /**
     * Root view returned by onCreateView. It stays null until then, so findViewById below returns
     * null for every id before the view exists.
     */
    private View contentView_;
    /**
     * Collects the listener registered in init_ and fires it from onViewCreated, once the view
     * hierarchy exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration inside init_ lands
        // on onViewChangedNotifier_. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so arguments, adapter and afterInject are already done
        // when the superclass's onCreate body executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only the fragment's own root, not the activity. This is the lookup
        // onViewChanged uses through HasViews.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to build the view. The fixed layout is inflated
        // only if it returns null. attachToRoot is false because the framework attaches the
        // returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_sub_list_v2_iv, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is the current notifier, which is why init_ is
        // called only from inside the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Needs getActivity(), which is available by onCreate.
        mContactSubListAdapter = ContactListAdapter_.getInstance_(getActivity());
        // Runs after the arguments and the adapter are set, but before any view field is bound.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the HasViews source, so every lookup goes
        // through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        // Typical use: builder().orgid(id).categoryId(cat).isSelectMode(true).build().
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned before afterViews runs at the end. An id missing from the layout
        // leaves its field null.
        txtByWhat = ((TextView) hasViews.findViewById(R.id.txtByWhat));
        lltTop = ((LinearLayout) hasViews.findViewById(R.id.lltTop));
        txtAlphabet = ((TextView) hasViews.findViewById(R.id.txtAlphabet));
        lltByWhat = ((LinearLayout) hasViews.findViewById(R.id.lltByWhat));
        txtByUnit = ((TextView) hasViews.findViewById(R.id.txtByUnit));
        rltByWhat = ((RelativeLayout) hasViews.findViewById(R.id.rltByWhat));
        imgInputDel = ((ImageView) hasViews.findViewById(R.id.imgInputDel));
        swipeLayout = ((CustomSwipeRefreshLayout) hasViews.findViewById(R.id.swipeLayout));
        sideBar = ((MySideBar) hasViews.findViewById(R.id.sideBar));
        btnSearch = ((LinearLayout) hasViews.findViewById(R.id.btnSearch));
        // The list field is bound from the id listContactSub, not from a name matching the field.
        mPinnedHeaderListView = ((ListView) hasViews.findViewById(R.id.listContactSub));
        txtByPerson = ((TextView) hasViews.findViewById(R.id.txtByPerson));
        lltByUnit = ((LinearLayout) hasViews.findViewById(R.id.lltByUnit));
        lltByPerson = ((LinearLayout) hasViews.findViewById(R.id.lltByPerson));
        rltNoData = ((RelativeLayout) hasViews.findViewById(R.id.rltNoData));
        lltSearch = ((LinearLayout) hasViews.findViewById(R.id.lltSearch));
        edtSearch = ((EditText) hasViews.findViewById(R.id.edtSearch));
        lltByCompany = ((LinearLayout) hasViews.findViewById(R.id.lltByCompany));
        txtByCompany = ((TextView) hasViews.findViewById(R.id.txtByCompany));
        {
            // The listener is attached only when the layout contains the view. The click forwards
            // the clicked view to the superclass handler.
            View view = hasViews.findViewById(R.id.lltByPerson);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ContactListFragmentV2IV_.this.onLllByPersonClicked(view);
                    }

                });
            }
        }
        {
            // Same pattern as the person tab, forwarding to onLllByUnitClicked.
            View view = hasViews.findViewById(R.id.lltByUnit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ContactListFragmentV2IV_.this.onLllByUnitClicked(view);
                    }

                });
            }
        }
        {
            // Same pattern, forwarding to onLllByCompayClicked.
            View view = hasViews.findViewById(R.id.lltByCompany);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ContactListFragmentV2IV_.this.onLllByCompayClicked(view);
                    }

                });
            }
        }
        // Called last, so afterViews sees every bound field and every listener already attached.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments, all three fields keep their superclass defaults. Each key is copied
        // only if present, so a missing key never overwrites a default with null or false.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("orgid")) {
                orgid = args_.getString("orgid");
            }
            if (args_.containsKey("categoryId")) {
                categoryId = args_.getString("categoryId");
            }
            if (args_.containsKey("isSelectMode")) {
                isSelectMode = args_.getBoolean("isSelectMode");
            }
        }
    }

    /**
     * Returns immediately. The superclass body runs later on the main thread with the captured
     * response, even if the caller is already on the main thread.
     */
    public void afterGetUnitContacts(final GetContactResponse response) {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.afterGetUnitContacts(response);
            }

        });
    }

    public void afterGetUnitContactsById(final GetContactResponse response) {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.afterGetUnitContactsById(response);
            }

        });
    }

    public void beforeGetPersonContacts() {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.beforeGetPersonContacts();
            }

        });
    }

    public void beforeGetUnitContactsById() {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.beforeGetUnitContactsById();
            }

        });
    }

    public void afterGetPersonContacts(final GetContactResponse response) {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.afterGetPersonContacts(response);
            }

        });
    }

    public void beforeGetCompanyContacts() {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.beforeGetCompanyContacts();
            }

        });
    }

    public void beforeGetUnitContacts() {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.beforeGetUnitContacts();
            }

        });
    }

    public void beforeGetDepartmentContacts() {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.beforeGetDepartmentContacts();
            }

        });
    }

    public void afterGetCompanyContacts(final GetContactResponse response) {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.afterGetCompanyContacts(response);
            }

        });
    }

    public void afterGetDepartmentContacts(final GetContactResponse response) {
        handler_.post(new Runnable() {


            public void run() {
                ContactListFragmentV2IV_.super.afterGetDepartmentContacts(response);
            }

        });
    }

    /**
     * Returns immediately. The superclass loader runs on a BackgroundExecutor worker with a task
     * id, zero delay and an empty serial. Any Throwable is passed to the thread's default
     * uncaught-exception handler instead of escaping the task.
     */
    public void getCompanyContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getCompanyContacts", 0, "") {


            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getCompanyContacts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background dispatch as getCompanyContacts, under the id getDepartmentContacts.
     */
    public void getDepartmentContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getDepartmentContacts", 0, "") {


            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getDepartmentContacts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background dispatch, under the id getPersonContacts.
     */
    public void getPersonContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getPersonContacts", 0, "") {


            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getPersonContacts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background dispatch, under the id getUnitContacts.
     */
    public void getUnitContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getUnitContacts", 0, "") {


            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getUnitContacts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background dispatch, under the id getUnitContactsById.
     */
    public void getUnitContactsById() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getUnitContactsById", 0, "") {


            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getUnitContactsById();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Collects arguments in a Bundle before the fragment exists. It is reachable only through
     * builder(), because its constructor is private.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The declared return type is the superclass, but the instance is
         * ContactListFragmentV2IV_, so the wiring above still applies.
         */
        public ContactListFragmentV2IV build() {
            ContactListFragmentV2IV_ fragment_ = new ContactListFragmentV2IV_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Each setter returns the builder for chaining. Calling one twice keeps the last value,
         * and a setter never called leaves its key absent.
         */
        public ContactListFragmentV2IV_.FragmentBuilder_ orgid(String orgid) {
            args_.putString("orgid", orgid);
            return this;
        }

        public ContactListFragmentV2IV_.FragmentBuilder_ categoryId(String categoryId) {
            args_.putString("categoryId", categoryId);
            return this;
        }

        public ContactListFragmentV2IV_.FragmentBuilder_ isSelectMode(boolean isSelectMode) {
            args_.putBoolean("isSelectMode", isSelectMode);
            return this;
        }

    }

}
