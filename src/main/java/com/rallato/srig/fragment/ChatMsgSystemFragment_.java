/*
 * Prepares ChatMsgSystemFragment so its inherited web-view fields, url and loginPrefs are ready
 * when afterViews runs. During onCreate, a temporary notifier receives this fragment's
 * registration while arguments and preferences are injected, and the earlier notifier is restored
 * afterwards. onViewCreated triggers onViewChanged, which binds webView and swipeLayout from the
 * saved root view before calling afterViews. FragmentBuilder_ carries the url into the arguments
 * Bundle.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rallato.srig.R;
import com.rallato.srig.custom.model.CustomSwipeRefreshLayout;
import com.rallato.srig.preference.LoginPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatMsgSystemFragment_ extends ChatMsgSystemFragment implements HasViews, OnViewChangedListener {

    public static final String URL_ARG = "url";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved here and put back after super.onCreate, so the swap does
        // not leak to other fragments.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // The search is limited to this fragment's root view, and null is returned before that
        // root exists.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, the web-view layout is inflated without attaching it
        // to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // url must be injected before super.onCreate because the superclass's onCreate runs right
        // after.
        injectFragmentArguments_();
        loginPrefs = new LoginPrefs_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChatMsgSystemFragment_.FragmentBuilder_ builder() {
        return new ChatMsgSystemFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookup order matters only in that both fields are assigned before afterViews uses
        // them.
        webView = ((WebView) hasViews.findViewById(R.id.webView));
        swipeLayout = ((CustomSwipeRefreshLayout) hasViews.findViewById(R.id.swipeLayout));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The url is set only when the key is present; otherwise the field keeps its existing
            // value.
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ChatMsgSystemFragment build() {
            ChatMsgSystemFragment_ fragment_ = new ChatMsgSystemFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * The url is written under URL_ARG, which injectFragmentArguments_ reads during onCreate.
         */
        public ChatMsgSystemFragment_.FragmentBuilder_ url(String url) {
            args_.putString(URL_ARG, url);
            return this;
        }

    }

}
