/*
 * Gives ChatListFragmentV3 its views and click handlers. After the view is created it binds four
 * tabs with their indicators and badges, two red-dot images and the work-group row. It sends each
 * tab's clicks and the row's clicks to the matching parent method, and then calls afterViews.
 * showBadge is routed through a main-looper handler, so the parent's version runs on the main
 * thread whoever calls it. The layout comes from the parent's onCreateView or, when that returns
 * null, from fragment_chat_list_v3.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.readystatesoftware.viewbadger.BadgeView;
import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatListFragmentV3_ extends ChatListFragmentV3 implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper when the fragment is constructed, so anything posted from any
     * thread runs on the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers the listener and the
        // parent's onCreate runs.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated only when the parent's onCreateView supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat_list_v3, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChatListFragmentV3_.FragmentBuilder_ builder() {
        return new ChatListFragmentV3_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabDynamic = ((LinearLayout) hasViews.findViewById(R.id.lltDynamic));
        // The indicators are kept as plain views, so any view type in the layout works for them.
        indicatorDynamic = hasViews.findViewById(R.id.indicatorDynamic);
        tabRemind = ((LinearLayout) hasViews.findViewById(R.id.lltRemind));
        indicatorRemind = hasViews.findViewById(R.id.indicatorRemind);
        tabSystem = ((LinearLayout) hasViews.findViewById(R.id.lltSystem));
        indicatorSystem = hasViews.findViewById(R.id.indicatorSystem);
        tabChat = ((LinearLayout) hasViews.findViewById(R.id.lltChat));
        indicatorChat = hasViews.findViewById(R.id.indicatorChat);
        // A view with this id that is not a BadgeView would make this cast throw.
        badgeDynamic = ((BadgeView) hasViews.findViewById(R.id.badgeDynamic));
        badgeRemind = ((BadgeView) hasViews.findViewById(R.id.badgeRemind));
        badgeSystem = ((BadgeView) hasViews.findViewById(R.id.badgeSystem));
        badgeChat = ((BadgeView) hasViews.findViewById(R.id.badgeChat));
        imgRedPointDynamic = ((ImageView) hasViews.findViewById(R.id.imgRedPointDynamic));
        imgRedPointRemind = ((ImageView) hasViews.findViewById(R.id.imgRedPointRemind));
        rltWorkGroup = ((RelativeLayout) hasViews.findViewById(R.id.rltWorkGroup));
        {
            View view = hasViews.findViewById(R.id.lltDynamic);
            // Each wiring block skips its view when the layout lacks the id, so a missing tab
            // simply gets no handler.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ChatListFragmentV3_.this.onTabDynamicClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.lltRemind);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ChatListFragmentV3_.this.onTabRemindClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.lltSystem);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ChatListFragmentV3_.this.onTabSystemClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.lltChat);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ChatListFragmentV3_.this.onTabChatClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rltWorkGroup);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // The parent method is called by its name exactly as it stands.
                        ChatListFragmentV3_.this.ontRltWorkGroupClicked(view);
                    }

                });
            }
        }
        // Runs after all fields and listeners are in place.
        afterViews();
    }

    @Override
    public void showBadge() {
        // Asynchronous: the call returns before the parent's showBadge runs, and repeated calls
        // queue one run each, in order.
        handler_.post(new Runnable() {


            public void run() {
                // The qualified super call reaches the parent's showBadge, not this override, so
                // it does not post again.
                ChatListFragmentV3_.super.showBadge();
            }

        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Builds the subclass with an empty argument bundle, since this builder offers no
         * arguments.
         */
        public ChatListFragmentV3 build() {
            ChatListFragmentV3_ fragment_ = new ChatListFragmentV3_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
