/*
 * Connects ResetPwdFragment to the fragment_reset_pwd layout. onCreate registers the fragment with
 * its private notifier. onCreateView supplies the layout when the base class returns none, and
 * onViewCreated fires the notifier. onViewChanged then binds the new-password and
 * repeated-password fields, forwards the OK button to onResetPwdOkClick, and calls afterViews.
 * builder() is the only constructor path and adds no arguments.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPwdFragment_ extends ResetPwdFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    /**
     * Instance-local notifier that fires this fragment's onViewChanged once its view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around init_ and super.onCreate, then restored, so registration here
        // affects no other notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside this fragment's root; null before onCreateView.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps a non-null base view; otherwise inflates without attaching, leaving that step to
        // the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reset_pwd, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the base class's onViewCreated returns.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResetPwdFragment_.FragmentBuilder_ builder() {
        return new ResetPwdFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        edtNewPwd = ((EditText) hasViews.findViewById(R.id.edtNewPwd));
        // Both fields are read straight from the layout; a missing id yields null rather than an
        // error.
        edtNewPwdTwice = ((EditText) hasViews.findViewById(R.id.edtNewPwdTwice));
        {
            View view = hasViews.findViewById(R.id.btnResetPwdOK);
            // Without the OK button in the layout, no click handler is registered.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ResetPwdFragment_.this.onResetPwdOkClick();
                    }

                });
            }
        }
        // Runs after both fields and the OK handler are in place.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns the subclass instance typed as ResetPwdFragment, with an empty argument Bundle.
         */
        public ResetPwdFragment build() {
            ResetPwdFragment_ fragment_ = new ResetPwdFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
