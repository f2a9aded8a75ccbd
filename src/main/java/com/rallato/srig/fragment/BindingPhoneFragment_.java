/*
 * Adds view binding, argument injection and a builder to BindingPhoneFragment. The builder can put
 * an optional title into the argument bundle, and onCreate copies it into the title field before
 * the parent's onCreate runs. Once the view exists, the phone field, code field and button are
 * bound, the button's clicks go to onGetVerifyCodeClick, and afterViews is called last.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BindingPhoneFragment_ extends BindingPhoneFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder's title method and injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the parent's onCreate already sees the injected title.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins, and fragment_binding_phone is inflated only when the
        // parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_binding_phone, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent finishes its onViewCreated before the fields are bound through this
        // notification.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BindingPhoneFragment_.FragmentBuilder_ builder() {
        return new BindingPhoneFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        edtPhone = ((EditText) hasViews.findViewById(R.id.edtPhone));
        edtVerifyCode = ((EditText) hasViews.findViewById(R.id.edtVerifyCode));
        btnGetVerifyCode = ((Button) hasViews.findViewById(R.id.btnGetVerifyCode));
        {
            View view = hasViews.findViewById(R.id.btnGetVerifyCode);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        BindingPhoneFragment_.this.onGetVerifyCodeClick();
                    }

                });
            }
        }
        // Called after every field and listener is set, so afterViews may use them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no title key, title keeps whatever value the parent gave it.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public BindingPhoneFragment build() {
            BindingPhoneFragment_ fragment_ = new BindingPhoneFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Returns the same builder so calls chain, e.g. builder().title("Phone").build().
         */
        public BindingPhoneFragment_.FragmentBuilder_ title(String title) {
            args_.putString(TITLE_ARG, title);
            return this;
        }

    }

}
