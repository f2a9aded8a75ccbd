/*
 * Binds ContactListByUnitFragmentV2 to its layout and its unitMap and isSelectMode arguments, and
 * routes its work between threads. In onCreate, a private notifier receives this fragment's
 * registration while arguments are injected, before super.onCreate runs. onViewCreated fires
 * onViewChanged, which binds lltRoot and calls afterViews. getUnitTree runs the superclass method
 * in the background. beforeGetUnitTree and afterGetUnitTree are posted to the main thread, so the
 * superclass can call them from any thread.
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

public final class ContactListByUnitFragmentV2_ extends ContactListByUnitFragmentV2 implements HasViews, OnViewChangedListener {

    public static final String UNIT_MAP_ARG = "unitMap";
    public static final String IS_SELECT_MODE_ARG = "isSelectMode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Runnables posted here always run on the main thread, one after another in posting order.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The earlier notifier is restored after super.onCreate, which limits the swap to this
        // fragment's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView, contentView_ is null, and so is every lookup.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fallback uses the department-list layout, so that layout must provide the
            // lltRoot id bound below.
            contentView_ = inflater.inflate(R.layout.fragment_contact_list_by_department_v2, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so unitMap and isSelectMode are set when
        // the superclass's onCreate runs.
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
        // A missing lltRoot leaves the field null when afterViews runs.
        lltRoot = ((LinearLayout) hasViews.findViewById(R.id.lltRoot));
        afterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(UNIT_MAP_ARG)) {
                // The cast is unchecked; a stored value that is not a HashMap throws
                // ClassCastException during onCreate.
                unitMap = ((HashMap<String, Object>) args_.getSerializable(UNIT_MAP_ARG));
            }
            if (args_.containsKey(IS_SELECT_MODE_ARG)) {
                // An absent key leaves isSelectMode unchanged rather than set to false.
                isSelectMode = args_.getBoolean(IS_SELECT_MODE_ARG);
            }
        }
    }

    @Override
    public void beforeGetUnitTree() {
        handler_.post(new Runnable() {


            public void run() {
                // The superclass method runs on the main thread at some later point, so callers
                // must not expect its effects when the post returns.
                ContactListByUnitFragmentV2_.super.beforeGetUnitTree();
            }

        });
    }

    @Override
    public void afterGetUnitTree(final String text) {
        handler_.post(new Runnable() {


            public void run() {
                // The captured text is passed to the superclass unchanged once the runnable runs.
                ContactListByUnitFragmentV2_.super.afterGetUnitTree(text);
            }

        });
    }

    @Override
    public void getUnitTree() {
        // The task has no id, no serial and no delay, so it starts on an executor thread right
        // away.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ContactListByUnitFragmentV2_.super.getUnitTree();
                } catch (Throwable e) {
                    // Throwables from the background call go to the default uncaught-exception
                    // handler instead of vanishing in the executor.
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

        public ContactListByUnitFragmentV2 build() {
            ContactListByUnitFragmentV2_ fragment_ = new ContactListByUnitFragmentV2_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public ContactListByUnitFragmentV2_.FragmentBuilder_ unitMap(HashMap<String, Object> unitMap) {
            // The map is stored under UNIT_MAP_ARG and read back with an unchecked cast during
            // onCreate.
            args_.putSerializable(UNIT_MAP_ARG, unitMap);
            return this;
        }

        public ContactListByUnitFragmentV2_.FragmentBuilder_ isSelectMode(boolean isSelectMode) {
            // This setter chains like the others, for example
            // builder().unitMap(m).isSelectMode(true).build().
            args_.putBoolean(IS_SELECT_MODE_ARG, isSelectMode);
            return this;
        }

    }

}
