/*
 * Connects ContactListByDepartmentFragmentV2 to its layout and its arguments, and splits its work
 * between threads. onCreate registers this fragment with a temporary notifier and injects
 * departmentMap and isSelectMode before super.onCreate. Once the view exists, onViewChanged binds
 * lltRoot and calls afterViews. getDepartmentTree runs the superclass method on a
 * BackgroundExecutor thread. beforeGetDepartmentTree and afterGetDepartmentTree post the
 * superclass methods to the main looper, whatever thread calls them. The builder packs both
 * arguments into a Bundle.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallato.srig.R;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactListByDepartmentFragmentV2_ extends ContactListByDepartmentFragmentV2 implements HasViews, OnViewChangedListener {

    public static final String DEPARTMENT_MAP_ARG = "departmentMap";
    public static final String IS_SELECT_MODE_ARG = "isSelectMode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * This handler is bound to the main looper, so every posted runnable runs on the UI thread in
     * the order it was posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so this fragment registers
        // with its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null is returned until onCreateView has stored the root view.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The department-list layout is used only when the superclass returns no view. It must
            // contain lltRoot.
            contentView_ = inflater.inflate(R.layout.fragment_contact_list_by_department_v2, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // No preferences are created here; only the listener registration and argument injection
        // happen before super.onCreate.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no lltRoot, the field stays null when afterViews runs.
        lltRoot = ((LinearLayout) hasViews.findViewById(R.id.lltRoot));
        afterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(DEPARTMENT_MAP_ARG)) {
                // The unchecked cast assumes a HashMap<String, Object> was stored. Any other
                // serializable type fails with ClassCastException here.
                departmentMap = ((HashMap<String, Object>) args_.getSerializable(DEPARTMENT_MAP_ARG));
            }
            if (args_.containsKey(IS_SELECT_MODE_ARG)) {
                // Reading only when the key is present keeps the field's prior value instead of
                // forcing false.
                isSelectMode = args_.getBoolean(IS_SELECT_MODE_ARG);
            }
        }
    }

    @Override
    public void beforeGetDepartmentTree() {
        // Posting lets the call return at once; the superclass method runs later on the main
        // thread, even when the call comes from it.
        handler_.post(new Runnable() {


            public void run() {
                ContactListByDepartmentFragmentV2_.super.beforeGetDepartmentTree();
            }

        });
    }

    @Override
    public void afterGetDepartmentTree(final String text) {
        // text is final so the runnable can capture it and pass it on unchanged.
        handler_.post(new Runnable() {


            public void run() {
                ContactListByDepartmentFragmentV2_.super.afterGetDepartmentTree(text);
            }

        });
    }

    @Override
    public void getDepartmentTree() {
        // The call returns immediately, and the superclass work runs on an executor thread with an
        // empty id and serial and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ContactListByDepartmentFragmentV2_.super.getDepartmentTree();
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler, so it is
                    // not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ContactListByDepartmentFragmentV2 build() {
            ContactListByDepartmentFragmentV2_ fragment_ = new ContactListByDepartmentFragmentV2_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public ContactListByDepartmentFragmentV2_.FragmentBuilder_ departmentMap(HashMap<String, Object> departmentMap) {
            // The map is read back under DEPARTMENT_MAP_ARG by injectFragmentArguments_ during
            // onCreate.
            args_.putSerializable(DEPARTMENT_MAP_ARG, departmentMap);
            return this;
        }

        public ContactListByDepartmentFragmentV2_.FragmentBuilder_ isSelectMode(boolean isSelectMode) {
            // If this setter is never called, the key is absent and isSelectMode keeps its field
            // default.
            args_.putBoolean(IS_SELECT_MODE_ARG, isSelectMode);
            return this;
        }

    }

}
