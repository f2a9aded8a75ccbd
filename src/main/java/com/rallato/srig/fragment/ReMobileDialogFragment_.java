/*
 * Adds fragment-argument handling to ReMobileDialogFragment. onCreate copies the "mobile" argument
 * into the mobile field before the base onCreate runs, and builder().mobile(...).build() is how
 * callers put that argument in place. Unlike the layout-based fragments, onCreateView has no
 * fallback layout and keeps whatever the base class returns, and onViewChanged binds nothing.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReMobileDialogFragment_ extends ReMobileDialogFragment implements HasViews, OnViewChangedListener {

    /**
     * Key written by the builder's mobile setter and read back by injectFragmentArguments_.
     */
    public static final String MOBILE_ARG = "mobile";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated here. If the base class returns null, contentView_ stays null and
        // findViewById returns null for every id.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so mobile is set by the time the base class's onCreate and
        // later callbacks run.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReMobileDialogFragment_.FragmentBuilder_ builder() {
        return new ReMobileDialogFragment_.FragmentBuilder_();
    }

    /**
     * Binds nothing and calls no afterViews; it exists only to satisfy OnViewChangedListener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // When the key is missing, mobile keeps its default; when the key is present with a
            // null value, mobile becomes null.
            if (args_.containsKey(MOBILE_ARG)) {
                mobile = args_.getString(MOBILE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Declared to return the base type, but the object is this subclass, which is what
         * performs the argument injection in onCreate.
         */
        public ReMobileDialogFragment build() {
            ReMobileDialogFragment_ fragment_ = new ReMobileDialogFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Example: builder().mobile("123").build() stores {"mobile":"123"}, so mobile reads "123"
         * once onCreate has run.
         */
        public ReMobileDialogFragment_.FragmentBuilder_ mobile(String mobile) {
            args_.putString(MOBILE_ARG, mobile);
            return this;
        }

    }

}
