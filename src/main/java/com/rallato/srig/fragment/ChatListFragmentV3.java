/*
 * Message centre screen with four tabs: three web-view fragments and a RongIM
 * ConversationListFragment, swapped into the activity's R.id.conversationlist container.
 * currentTab, the fragments list and the indicators share the index 0 to 3. changeTab,
 * onPageSelected and refreshMsgList all dispatch on it. Per-tab unread counters drive the badges,
 * and cleared counts are subtracted from tab 1 of MainActivityV2. A static mInstance, set in
 * afterViews, gives other code the live fragment. Tapping the active tab reloads it through a
 * worker thread that waits on isReplaceComplete before posting to a UI handler.
 */
package com.rallato.srig.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.readystatesoftware.viewbadger.BadgeView;
import com.rallato.srig.R;
import com.rallato.srig.activity.MainActivityV2;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.rongim.YopRongIMGroup;
import com.rallato.srig.rongim.im.GroupListActivity_;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_chat_list_v3)
public class ChatListFragmentV3 extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * 单例实例
     */
    private static ChatListFragmentV3 mInstance = null;

    /**
     * 获取单例实例
     */
    public static ChatListFragmentV3 getInstance() {
        // Returns null until some instance has run afterViews; afterwards it is the most recent
        // such instance.
        return mInstance;
    }

    @ViewById(R.id.lltDynamic)
    LinearLayout tabDynamic;
    @ViewById
    View indicatorDynamic;
    @ViewById(R.id.lltRemind)
    LinearLayout tabRemind;
    @ViewById
    View indicatorRemind;
    @ViewById(R.id.lltSystem)
    LinearLayout tabSystem;
    @ViewById
    View indicatorSystem;
    @ViewById(R.id.lltChat)
    LinearLayout tabChat;
    @ViewById
    View indicatorChat;
    @ViewById
    BadgeView badgeDynamic;
    @ViewById
    BadgeView badgeRemind;
    @ViewById
    BadgeView badgeSystem;
    @ViewById
    BadgeView badgeChat;

    /**
     * 通知红点
     */
    @ViewById
    ImageView imgRedPointDynamic;

    /**
     * 提醒红点
     */
    @ViewById
    ImageView imgRedPointRemind;

    @ViewById
    RelativeLayout rltWorkGroup;

    /**
     * Indexed by tab position: 0 to 2 are the web-view fragments and 3 is the conversation list.
     */
    private List<Fragment> fragments = null;
    private List<View> indicators = null;
    /**
     * Starts at 0 to match the fragment that afterViews shows first.
     */
    private int currentTab = 0;
    private ChatMsgDynamicFragment dynamicFragment = null;
    private ChatMsgRemindFragment remindFragment = null;
    private ChatMsgSystemFragment systemFragment = null;
    private Fragment conversationListFragment = null;

    /**
     * Unread counts per tab; showBadge hides a badge whenever its count is zero or below.
     */
    private int numDynamic = 0;
    private int numRemind = 0;
    private int numSys = 0;
    private int numChat = 0;
    /**
     * Set false at the start of replaceFragment and true once it returns; refreshMsgList's worker
     * thread waits on it.
     */
    private boolean isReplaceComplete = false;

    @AfterViews
    void afterViews() {
        badgeDynamic.setVisibility(View.GONE);
        badgeRemind.setVisibility(View.GONE);
        badgeSystem.setVisibility(View.GONE);
        badgeChat.setVisibility(View.GONE);
        imgRedPointDynamic.setVisibility(View.GONE);
        imgRedPointRemind.setVisibility(View.GONE);

        // Assigned here rather than in the constructor, so getInstance only returns a fragment
        // whose views are bound.
        mInstance = this;
        dynamicFragment = ChatMsgDynamicFragment_.builder().build();
        remindFragment = ChatMsgRemindFragment_.builder().build();
        systemFragment = ChatMsgSystemFragment_.builder().build();

        conversationListFragment = initConversationList();
        fragments = new ArrayList<>();
        fragments.add(dynamicFragment);
        fragments.add(remindFragment);
        fragments.add(systemFragment);
        fragments.add(conversationListFragment);

        indicators = new ArrayList<>();
        indicators.add(indicatorDynamic);
        indicators.add(indicatorRemind);
        indicators.add(indicatorSystem);
        indicators.add(indicatorChat);

        // Only the first indicator is switched on; the others and rltWorkGroup keep their layout
        // state until changeTab runs.
        indicatorDynamic.setVisibility(View.VISIBLE);

        // currentTab is still 0, so replaceFragment skips the system-conversation removal here.
        replaceFragment(fragments.get(0));
        //获取群列表信息
        YopRongIMGroup.getInstance().getRongIMGroupList(null);
    }

    @Click(R.id.lltDynamic)
    void onTabDynamicClicked(View view) {
        changeTab(0);
    }

    @Click(R.id.lltRemind)
    void onTabRemindClicked(View view) {
        changeTab(1);
    }

    @Click(R.id.lltSystem)
    void onTabSystemClicked(View view) {
        changeTab(2);
    }

    @Click(R.id.lltChat)
    void onTabChatClicked(View view) {
        changeTab(3);
    }

    @Click(R.id.rltWorkGroup)
    void ontRltWorkGroupClicked(View view) {
        GroupListActivity_.intent(getActivity()).start();
    }

    /**
     * For a new position it records the tab, swaps the fragment, hides all indicators and the
     * work-group row, then shows the selected ones. For example, from tab 0, changeTab(3) shows
     * indicatorChat and rltWorkGroup. Calling with the current position refreshes instead, and a
     * position outside 0 to 3 throws from fragments.get.
     */
    public void changeTab(int position) {
        if (currentTab != position) {
            // currentTab must change before replaceFragment, which reads it to decide on removing
            // the sys conversation.
            currentTab = position;
            replaceFragment(fragments.get(position));
            indicatorDynamic.setVisibility(View.GONE);
            indicatorRemind.setVisibility(View.GONE);
            indicatorSystem.setVisibility(View.GONE);
            indicatorChat.setVisibility(View.GONE);
            rltWorkGroup.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    indicatorDynamic.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    indicatorRemind.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    indicatorSystem.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    indicatorChat.setVisibility(View.VISIBLE);
                    rltWorkGroup.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // 强制刷新
            refreshMsgList();
        }
    }

    /**
     * Subtracts the tab's count from badge 1 of MainActivityV2 and zeroes it. With numRemind 4,
     * position 1 calls setTabBadgePlus(1, -4). Position 3 is not handled, so only the badges
     * redraw. The host must be a MainActivityV2.
     */
    public void clearTabBadge(int position) {
        LogUtils.showI("clearTabBadge():" + position);
        switch (position) {
            case 0:
                ((MainActivityV2) getActivity()).setTabBadgePlus(1, -numDynamic);
                numDynamic = 0;
                break;
            case 1:
                ((MainActivityV2) getActivity()).setTabBadgePlus(1, -numRemind);
                numRemind = 0;
                break;
            case 2:
                ((MainActivityV2) getActivity()).setTabBadgePlus(1, -numSys);
                numSys = 0;
                break;
        }
        showBadge();
    }

    /**
     * Replaces all four counts, while setMsgNumPlus adds signed deltas; a delta of -2 on a count
     * of 5 leaves 3.
     */
    public void setMsgNum(int dynamic, int remind, int sys, int chat) {
        numDynamic = dynamic;
        numRemind = remind;
        numSys = sys;
        numChat = chat;

        showBadge();
    }

    public void setMsgNumPlus(int dynamic, int remind, int sys, int chat) {
        numDynamic += dynamic;
        numRemind += remind;
        numSys += sys;
        numChat += chat;

        showBadge();
    }

    /**
     * AndroidAnnotations runs this on the UI thread, so the counters may be set from other
     * threads.
     */
    @UiThread
    void showBadge() {
        badgeDynamic.setText(numDynamic + "");
        badgeRemind.setText(numRemind + "");
        badgeSystem.setText(numSys + "");
        badgeChat.setText(numChat + "");
        badgeDynamic.setVisibility(numDynamic > 0 ? View.VISIBLE : View.GONE);
        badgeRemind.setVisibility(numRemind > 0 ? View.VISIBLE : View.GONE);
        badgeSystem.setVisibility(numSys > 0 ? View.VISIBLE : View.GONE);
        badgeChat.setVisibility(numChat > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A pager selection goes through changeTab, so reselecting the current page triggers a
     * refresh.
     */
    @Override
    public void onPageSelected(int position) {
        changeTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 刷新聊天列表信息
    public void refreshChatList() {
        // Only rebuilds while the chat tab is showing, using a new ConversationListFragment
        // instance rather than reloading the old one.
        if (currentTab == 3) {
            conversationListFragment = initConversationList();
            replaceFragment(conversationListFragment);
        }
    }

    /**
     * commitAllowingStateLoss avoids the exception raised when committing after state is saved.
     * The transaction runs later, so isReplaceComplete turns true before the swap is actually
     * executed.
     */
    private void replaceFragment(Fragment fragment) {
        isReplaceComplete = false;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.conversationlist, fragment);
        ft.commitAllowingStateLoss();
        if (currentTab == 3) {
            // 从会话列表中移除系统通知会话
            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "sys", new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
        isReplaceComplete = true;
    }

    private Fragment initConversationList(){
        ConversationListFragment listFragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .build();
        listFragment.setUri(uri);

        return listFragment;
    }

    /**
     * The handler binds to the caller's looper, so this must be called from a looper thread such
     * as the UI thread. The worker sleeps 500 ms, spins until isReplaceComplete, then posts. The
     * tab to reload is read from currentTab when the message is handled, not when this is called.
     */
    public void refreshMsgList() {
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (currentTab) {
                    case 0:
                        dynamicFragment.reload();
                        break;
                    case 1:
                        remindFragment.reload();
                        break;
                    case 2:
                        systemFragment.reload();
                        break;
                    case 3:
                        refreshChatList();
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt is ignored and the spin-wait still follows.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                while (!isReplaceComplete){};
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * These lifecycle overrides only delegate to Fragment.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
