/*
 * Runs the app's main screen: five tab pages (home, chat, contacts, find, me) in a pager that
 * cannot be swiped, plus the badges and red dots on their tab indicators. onCreate builds the tabs
 * and pages, afterViews fetches an IM token on a background thread and connects the RongIM client,
 * and onResume starts a five-minute countdown whose finish requests badge counts from the server
 * and restarts the countdown until onPause cancels it. Badge data from polling, RongIM unread
 * counts and push messages all pass through setTabBadge into showTabBadge or hideTabBadge and then
 * to the TabIndicator views. The methods share currentTabIndex, isFront, the chat unread total,
 * the in-flight flag isGetTabBadgeProc and the server/client time pairs in tabIndicatorPrefs,
 * which decide when a red-dot page is reloaded.
 */
package com.rallato.srig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle_;
import com.rallato.srig.adapter.TabsAdapter;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.okhttp.HttpPost;
import com.rallato.srig.custom.domain.MyControl;
import com.rallato.srig.custom.model.BasePopupWindow;
import com.rallato.srig.custom.model.ExpTipsDialogFragment;
import com.rallato.srig.custom.model.MyViewPager;
import com.rallato.srig.custom.model.PopupSelectItem;
import com.rallato.srig.custom.model.PopupWindowSelectTop;
import com.rallato.srig.custom.utils.BadgeUtilsNew;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.NotificationUtils;
import com.rallato.srig.custom.utils.OOUtils;
import com.rallato.srig.custom.utils.TimeCount;
import com.rallato.srig.fragment.BaseWebviewFragment;
import com.rallato.srig.fragment.ChatListFragmentV3;
import com.rallato.srig.fragment.ChatListFragmentV3_;
import com.rallato.srig.fragment.ContactListFragmentV2IV;
import com.rallato.srig.fragment.ContactListFragmentV2IV_;
import com.rallato.srig.fragment.FindFragmentV2;
import com.rallato.srig.fragment.FindFragmentV2_;
import com.rallato.srig.fragment.IndexFragmentV2;
import com.rallato.srig.fragment.IndexFragmentV2_;
import com.rallato.srig.fragment.MeFragmentV2;
import com.rallato.srig.fragment.MeFragmentV2_;
import com.rallato.srig.frame.OffResUpdater;
import com.rallato.srig.preference.BadgePrefs_;
import com.rallato.srig.preference.TabIndicatorPrefs_;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.rallato.srig.view.TabIndicator;
import com.rallato.srig.view.TabIndicator_;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class MainActivityV2 extends BaseActivity implements BasePopupWindow.IPopupWindowController {

    public static final String TAG = "MainActivity";

    private static final String EXTRA_LOCAL_MEMBER = "localMember";
    /**
     * 5 * 60 * 1000 = 300000 ms. startPolling uses it as the countdown length, so at one-second
     * ticks the handler counts down from 300 seconds.
     */
    private static final long POLL_TIME_OUT = 5 * 60 * 1000;

    /**
     * Serves as the tick interval of the polling countdown and as both the length and the interval
     * of the one-shot delay in doRefresh.
     */
    private static final long _1_SECOND = 1000;
    /**
     * Milliseconds since the epoch, taken when the class loads. Both dealPushRedPoint overloads
     * drop red-dot pushes whose publish time is earlier than this.
     */
    public static final long LAUNCH_TIME = new Date().getTime();//应用启动时间

    /**
     * Null until onCreate first runs; after that it holds the most recent instance.
     * afterGetTabBadgeInfo also passes it to BadgeUtilsNew as the context.
     */
    private static MainActivityV2 mInstance = null;

    /**
     * When the extra is absent, onCreate falls back to the member held by MyApplication.
     * getRongIMToken reads Uid, NickName and Avatar from it.
     */
    @Extra
    Member localMember;

    @Extra
    Intent nextIntent;

    @Extra
    boolean isEnterFromNotification;

    /**
     * Serves both as an injected extra and as the index of the selected tab. onCreate,
     * onNewIntent, changeTabAndMsgTab and changeMenu write it, and runJavascript and showTabBadge
     * branch on it. When the extra is absent it defaults to 0, the home tab.
     */
    @Extra
    int currentTabIndex; // 消息跳转

    /**
     * Sub-tab inside the chat page, passed to ChatListFragmentV3.changeTab only when
     * currentTabIndex is 1.
     */
    @Extra
    int currentMsgIndex; // submsg

    @Extra
    boolean isEnterAfterLogin;

    /**
     * Holds, for the home, find and me tabs, a server time and a client time. The server time is
     * written when a poll or push shows new content. The client time is copied from it when
     * refreshFragmentByRedPoint reloads that page.
     */
    @Pref
    TabIndicatorPrefs_ tabIndicatorPrefs;

    /**
     * Stores the last total sent to the launcher icon badge by afterGetTabBadgeInfo.
     */
    @Pref
    BadgePrefs_ badgePrefs;

    /**
     * onCreate sets all three in order: the TabHost, then the pager with scrolling disabled, then
     * the adapter joining them. Every method that calls getFragment needs onCreate to have run
     * first.
     */
    private TabHost mTabHost;
    private MyViewPager mViewPager;
    private TabsAdapter mTabsAdapter;

    /**
     * Kept from onCreate so badge and red-dot calls can reach each tab's indicator:
     * mIndexTabIndicator is tab 0, mMsgTabIndicator tab 1, mContactTabIndicator tab 2,
     * mFindTabIndicator tab 3, mMeTabIndicator tab 4.
     */
    TabIndicator mIndexTabIndicator;
    TabIndicator mMsgTabIndicator;
    TabIndicator mContactTabIndicator;
    TabIndicator mFindTabIndicator;
    TabIndicator mMeTabIndicator;

    /**
     * The message tab shows the sum of these two (see refreshBadgeNumber). For tab 1, showTabBadge
     * and hideTabBadge write msgCount through setMsgCount, and setChatCount writes chatCount.
     */
    private long chatCount = 0;
    private long msgCount = 0;

    /**
     * Per-tab title JSON keyed by tab index. Nothing in this class writes it; changeMenu reads it
     * for tabs 0, 3 and 4 and passes non-empty values to the page's initTitleBar.
     */
    public HashMap<Integer, String> titleJsonMap = new HashMap<Integer, String>();

    // 保存五个Fragmengt的对象
    IndexFragmentV2 indexFragment = null;
    /**
     * onCreate builds these only to give each addTab call its fragment class. The other methods
     * reach the pages through mTabsAdapter.getFragment, not through these fields.
     */
    ChatListFragmentV3 chatFragment = null;
    ContactListFragmentV2IV contactsFragment = null;
    FindFragmentV2 findFragment = null;
    MeFragmentV2 meFragment = null;

    // 判断是否第一次启动
    private boolean isFirstRun = true;

    // 聊天模块在后台时新消息
    private boolean refreshChatWhenBack = false;

    // 退出应用页面判断变量
    boolean isExitAppPro = false;

    // 获取页签角标请求标识符
    private boolean isGetTabBadgeProc = false;

    // 消息小计
    private int chat = 0;


    // 是否在前台
    public boolean isFront = false;

    /**
     * The current five-minute polling countdown. startPolling replaces it and onPause cancels it,
     * so onPause expects onResume to have reached startPolling first.
     */
    private TimeCount timer;//Handler发送消息实现

    /**
     * 每5分钟获取一次消息
     */
    private Handler pollTimerHandler = new Handler() {
        // This handler is created as a field, so it is bound to the looper of the thread that
        // builds the activity. TimeCount messages therefore arrive on the main thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // TimeCount sends MSG_TICK on every tick, with the remaining seconds in obj, and MSG_FINISH
                // when the countdown ends. Above 5 seconds only whole minutes are logged, so 300
                // logs "5分钟" and 299 logs nothing.
                case TimeCount.MSG_TICK:
                    // 计数倒计时
                    long second = (Long) msg.obj;
                    if (second > 5) {
                        if (second % 60 == 0) {
                            LogUtils.showI("轮询获取红点倒计时:" + second / 60 + "分钟");
                        }
                    } else {
                        LogUtils.showI("轮询获取红点倒计时:" + second + "秒");
                    }
                    break;

                // getRedPointInfo(true) skips the request if one is already in flight. Starting a
                // new countdown right away repeats the poll every five minutes while the activity
                // stays in front.
                case TimeCount.MSG_FINISH:
                    getRedPointInfo(true);
                    // 重新开始5分钟轮询
                    startPolling();
                    break;

            }
        }
    };

    /**
     * In the foreground the chat list is refreshed after a one-second delay. In the background
     * refreshChatWhenBack is set, and onResume refreshes the list and clears the flag.
     */
    public void refreshChatList() {
        if (isFront) {
            doRefresh();
        } else {
            refreshChatWhenBack = true;
        }
    }

    /**
     * Posted to the UI thread, so the handler below binds to the main looper. Its callback casts
     * page 1 to ChatListFragmentV3 and refreshes it.
     */
    @UiThread
    void doRefresh() {
        Handler refreshChatListHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == TimeCount.MSG_FINISH) {
                    ((ChatListFragmentV3) mTabsAdapter.getFragment(1)).refreshChatList();
                }
            }
        };
        // A countdown whose total equals its interval, so the handler acts once, on MSG_FINISH,
        // about one second after start. Tick messages are ignored.
        TimeCount timerRefreshChatList = new TimeCount(_1_SECOND, _1_SECOND, refreshChatListHandler);
        timerRefreshChatList.start();
    }

    /**
     * Returns null if no instance has been created yet; callers have to check.
     */
    public static MainActivityV2 getInstance() {
        return mInstance;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public static void actionMain(Context context, Member localMember) {
        Intent i = new Intent(context, MainActivityV2_.class);
        i.putExtra(EXTRA_LOCAL_MEMBER, localMember);
        context.startActivity(i);
    }


    /**
     * Runs once the views are bound, after onCreate. The RongIM token fetch starts before the
     * notification handling below. An early return in that handling also skips the tips dialog at
     * the end.
     */
    @AfterViews
    void afterViews() {
        initTitle();
        // 隐藏标题栏左侧返回按钮
        btnBack.setVisibility(View.GONE);

        // Returns at once; the token request and the connection both run on background threads.
        initRongIM();

        // The listener is attached only if OOUtils.im() is true now, and the click checks it again
        // before calling OOUtils.zlt().
        if (OOUtils.im()) {
            txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OOUtils.im()) {
                        OOUtils.zlt();
                    }
                }
            });
        }

        // Logs only whether the device has a hardware menu key; nothing else reads the value.
        LogUtils.showI("固定按键存在-" + ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey());

        // Set when the screen is opened from a notification. The tab switch for that case comes
        // later, in changeTabWhenEnter, on the first onResume.
        if (isEnterFromNotification) {
            LogUtils.showI("点击通知栏，从通知进入");

            if (nextIntent != null) {
                // getComponent() must not be null here, so nextIntent has to be an explicit intent
                // naming an activity class.
                String className = nextIntent.getComponent().getClassName();
                Class<?> nextActivityClass = null;
                try {
                    nextActivityClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // When the class cannot be loaded, nothing is started and afterViews returns
                // without showing the tips dialog.
                if (nextActivityClass == null) {
                    return;
                }

                // A substring match, so both H5NewActivityV3NoTitle and its subclass
                // H5NewActivityV3NoTitle_ match.
                if (nextActivityClass.getName().contains("H5NewActivityV3NoTitle")) {
                    String url = nextIntent.getExtras().getString("url");

                    if (isNotNil(url)) {
                        // A url that does not start with "http" is treated as relative. It is
                        // turned into a full address by NotificationUtils.getH5Url and wrapped in
                        // a new intent. An absolute url keeps the original intent and its extras.
                        if (!url.startsWith("http")) {
                            nextIntent = H5NewActivityV3NoTitle_.intent(this).url(NotificationUtils.getInstance(this).getH5Url(url)).get();
                        }
                    }
                }
                startActivity(nextIntent);
            }
        }
        // isExperience() is inherited. When it is true, a tips dialog appears on each entry into
        // this screen.
        if (isExperience()) {
            ExpTipsDialogFragment fragmentRecord = new ExpTipsDialogFragment();
            fragmentRecord.show(getFragmentManager(), "ExpTipsDialogFragment");
        }
    }

    /**
     * Called only on the first onResume. It reads the indices again from the launching intent;
     * getInt gives 0 for a missing key. A missing extras bundle throws, the empty catch swallows
     * it, and the injected values stay in place.
     */
    private void changeTabWhenEnter() {
        if (isEnterFromNotification) {
            try {
                currentTabIndex = getIntent().getExtras().getInt("currentTabIndex");
                currentMsgIndex = getIntent().getExtras().getInt("currentMsgIndex");
            } catch (Exception e) {
            }
            // Only the chat tab needs this path, because its sub-tab can only be set once page 1
            // exists.
            if (currentTabIndex == 1) {
                // This handler is created on the main thread in onResume, so tab and sub-tab
                // changes run there even though the thread below sends the message.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mTabHost.setCurrentTab(currentTabIndex);
                        ((ChatListFragmentV3) mTabsAdapter.getFragment(1)).changeTab(currentMsgIndex);
                    }
                };
                // The worker loops without sleeping until the adapter exists and page 1 is
                // non-null, then signals the handler. If page 1 never appears, the loop does not
                // end.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (mTabsAdapter == null) ;
                        while ((ChatListFragmentV3) mTabsAdapter.getFragment(1) == null) ;
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        }
    }

    /**
     * Public entry for switching tabs. On the chat tab it also selects the sub-tab and reloads the
     * message list. This needs onCreate to have run, because mTabHost and mTabsAdapter are
     * dereferenced directly.
     */
    public void changeTabAndMsgTab(int mainTab, int msgTab) {
        currentTabIndex = mainTab;
        currentMsgIndex = msgTab;
        mTabHost.setCurrentTab(currentTabIndex);
        if (currentTabIndex == 1) {
            ((ChatListFragmentV3) mTabsAdapter.getFragment(1)).changeTab(currentMsgIndex);
            ((ChatListFragmentV3) mTabsAdapter.getFragment(1)).refreshMsgList();
        }
    }

    /**
     * Called from afterViews, and again from onResume after a tenant change, so the client
     * reconnects with the new member's token.
     */
    public void initRongIM() {
        getRongIMToken();
    }

    /**
     * Runs on a background thread, and does the logout wait and the blocking HTTP post there. The
     * URL is host, ":" and port from HostPath plus a fixed path. If the post throws, json stays
     * null and afterGetRongIMToken ignores it.
     */
    @Background
    void getRongIMToken() {
        beforeGetRongIMToken();

        String json = null;
        StringBuilder builder = new StringBuilder();
        builder.append(HostPath.getHost());
        builder.append(":");
        builder.append(HostPath.getYopPort());
        builder.append("/yop/phone/mobileNews/getRongyunToken");

        String url = builder.toString();

        // localMember must not be null here, or building the parameters throws on this background
        // thread.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", localMember.Uid);
        paramMap.put("userName", localMember.NickName);
        paramMap.put("userIcon", localMember.Avatar);

        // The exception is printed and ignored. Only the null json tells the next step that the
        // request failed.
        try {
            json = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Queues a second background task instead of parsing on this thread.
        afterGetRongIMToken(json);
    }

    /**
     * Has no annotation and is called directly, so it blocks the background thread of
     * getRongIMToken. It logs out, waits for the client to leave CONNECTED, then pauses 500 ms
     * before the token request.
     */
    void beforeGetRongIMToken() {
        try {
            LogUtils.showI("断开融云服务器");
            RongIMClient.getInstance().logout();

            // Loops without sleeping until the connection status is no longer CONNECTED. Any
            // exception, for example before the client is initialised, is printed and skipped.
            while (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED))
                ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sleep runs whether or not the logout threw.
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
    }

    /**
     * Parses the token response and connects. "code" and "userId" are read and discarded, but if
     * either is missing, get returns null and asText throws; the catch below swallows it, so no
     * connection is made. The response must therefore hold code, token and userId.
     */
    @Background
    void afterGetRongIMToken(String json) {
        if (isNotNil(json)) {
            try {
                JsonNode rootNode = Utils.readTree(json);
                if (rootNode != null) {
                    rootNode.get("code").asText();

                    final String token = rootNode.get("token").asText();

                    rootNode.get("userId").asText();

                    LogUtils.showI("开始连接融云服务器");
                    // Connects only when not already connected. Otherwise the existing connection
                    // is kept and no badge refresh follows from this call.
                    if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                        // onTokenIncorrect starts the whole logout-and-fetch cycle again, so a
                        // token the server keeps rejecting repeats that cycle.
                        RongIM.connect(token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                // token错误时重新获取token
                                getRongIMToken();
                            }

                            // After connecting, the unread counts are reloaded through
                            // refreshTabBadge. The chat list is refreshed now if the screen is in
                            // front, or on the next onResume otherwise.
                            @Override
                            public void onSuccess(String userId) {
                                LogUtils.showI("连接融云服务器成功，userId：" + userId);
                                refreshTabBadge();
                                if (isFront) {
                                    LogUtils.showI("当前界面在前台，刷新会话列表");
                                    ((ChatListFragmentV3) mTabsAdapter.getFragment(1)).refreshChatList();
                                } else {
                                    LogUtils.showI("当前界面在后台，设置返回时刷新");
                                    refreshChatWhenBack = true;
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                LogUtils.showI("连接融云服务器失败，errorCode：" + errorCode);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the five tabs in a fixed order, and every getFragment cast in this class depends on
     * it: 0 home, 1 chat, 2 contacts, 3 find, 4 me. mInstance is set before the views so
     * getInstance works during construction.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mInstance = this;
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // Removes the divider drawn between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        // Each indicator gets its icon and label here. The same objects are stored below so badges
        // can be updated later.
        TabIndicator ti1 = TabIndicator_.build(this);
        ti1.setupTabIndicator(R.drawable.ic_tab_index, R.string.txt_tab_index);
        TabIndicator ti2 = TabIndicator_.build(this);
        ti2.setupTabIndicator(R.drawable.ic_tab_chat, R.string.txt_tab_chat);
        TabIndicator ti3 = TabIndicator_.build(this);
        ti3.setupTabIndicator(R.drawable.ic_tab_contacts, R.string.txt_tab_contacts);
        TabIndicator ti4 = TabIndicator_.build(this);
        ti4.setupTabIndicator(R.drawable.ic_tab_find, R.string.txt_tab_find);
        TabIndicator ti5 = TabIndicator_.build(this);
        ti5.setupTabIndicator(R.drawable.ic_tab_me, R.string.txt_tab_me);
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);
        // Swiping between pages is disabled, so pages change only through the tabs and the calls
        // in this class.
        mViewPager.setNoScroll(true);

        // The adapter links TabHost and pager and holds the page instances returned by
        // getFragment.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        Bundle args = new Bundle();
        // An intent without the extra, or with a null member, uses the application's stored
        // member. If that is also null, args carries a null "member" and no "localUserName".
        if (localMember == null) {
            localMember = MyApplication.getInstance().getLocalMember();
        }
        args.putSerializable("member", localMember);
        if (localMember != null) {
            args.putString("localUserName", localMember.UserName);
        }

        // Built to obtain each page's class for addTab. All five tabs get the same args bundle.
        indexFragment = IndexFragmentV2_.builder().build();
        chatFragment = ChatListFragmentV3_.builder().build();
        contactsFragment = ContactListFragmentV2IV_.builder().build();
        findFragment = FindFragmentV2_.builder().build();
        meFragment = MeFragmentV2_.builder().build();

        // Each tab spec's tag is the tab's label string.
        mTabsAdapter.addTab(mTabHost.newTabSpec(getResources().getString(R.string.txt_tab_index)).setIndicator(ti1), indexFragment.getClass(), args);
        mTabsAdapter.addTab(mTabHost.newTabSpec(getResources().getString(R.string.txt_tab_chat)).setIndicator(ti2), chatFragment.getClass(), args);
        mTabsAdapter.addTab(mTabHost.newTabSpec(getResources().getString(R.string.txt_tab_contacts)).setIndicator(ti3), contactsFragment.getClass(), args);
        mTabsAdapter.addTab(mTabHost.newTabSpec(getResources().getString(R.string.txt_tab_find)).setIndicator(ti4), findFragment.getClass(), args);
        mTabsAdapter.addTab(mTabHost.newTabSpec(getResources().getString(R.string.txt_tab_me)).setIndicator(ti5), meFragment.getClass(), args);
        // Selects the tab from the extra, or home when the extra is absent.
        mTabHost.setCurrentTab(currentTabIndex);

        // 保存页签指示器对象
        mIndexTabIndicator = ti1;
        mMsgTabIndicator = ti2;
        mContactTabIndicator = ti3;
        mFindTabIndicator = ti4;
        mMeTabIndicator = ti5;

        // Only home, find and me get custom click listeners. These switch the pager and reload the
        // page when its red point shows newer server data. Chat and contacts keep the default tab
        // behaviour.
        mIndexTabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
                refreshFragmentByRedPoint(0);
            }
        });
        mFindTabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(3);
                refreshFragmentByRedPoint(3);
            }
        });
        mMeTabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(4);
                refreshFragmentByRedPoint(4);
            }
        });
    }

    /**
     * Resets the title bar, then sets it up for the selected tab. Case 0 has no break: it requests
     * red-point data and then runs the shared code for tabs 3 and 4 (red-point reload, title JSON,
     * the call button). Case 2 falls into default, which only breaks.
     */
    public void changeMenu(int currentItem) {
        currentTabIndex = currentItem;
        initMainDefaultTitleBar();
        switch (currentItem) {
            // getRedPointInfo(true) is skipped when a request is already in flight.
            case 0:
                getRedPointInfo(true);
            case 3:
            case 4:
                // 刷新状态
                refreshFragmentByRedPoint(currentItem);

                // 读取标题json数据
                String titleJson = titleJsonMap.get(currentItem);
                LogUtils.showI("read:" + currentItem + "-" + titleJson);
                // Only tabs 0, 3 and 4 reach this cast to BaseWebviewFragment, so those pages must
                // extend it.
                if (isNotNil(titleJson)) {
                    // 初始化标题
                    LogUtils.showI(titleJson);
                    ((BaseWebviewFragment) mTabsAdapter.getFragment(currentItem))
                            .initTitleBar(titleJson);
                }
                // 体验版本 首页和我添加客服电话
                if (currentItem == 0 || currentItem == 4) {
                    // For tabs 0 and 4 when isExperience() is true: a call button on the left of
                    // the title bar that calls ifCallAlert with a fixed number.
                    if (isExperience()) {
                        imgLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_customer_service));
                        imgLeft.setVisibility(View.VISIBLE);
                        setLayoutWidth(imgLeft, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imgLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        btnLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ifCallAlert("400-000-0000");
                            }
                        });
                    }
                }

                break;
            // The chat tab shows a button on the right that opens ContactSelectActivityV2 for the
            // local user.
            case 1:
                getRedPointInfo(true);
                imgMore.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.ic_main_msg)));
                imgMore.setVisibility(View.VISIBLE);
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactSelectActivityV2_.intent(MainActivityV2.this).localUserName(MyApplication.getInstance().getLocalUserName()).start();
                    }
                });
                break;
            // The contacts tab gets a search toggle and an add menu. The instanceof check keeps
            // the search click from failing if page 2 is some other type.
            case 2:
                imgRight.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.ic_main_serch_p)));
                imgRight.setVisibility(View.VISIBLE);
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = mTabsAdapter.getFragment(2);
                        if (fragment instanceof ContactListFragmentV2IV) {
                            ((ContactListFragmentV2IV) fragment).swichSearch();
                        }
                    }
                });
                imgMore.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.ic_main_add_p)));
                imgMore.setVisibility(View.VISIBLE);
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final List<PopupSelectItem> list = new ArrayList<>();

                        // The list is rebuilt on every click from the cached request. The
                        // unit-contact entry appears only when isAdmin or isExternalContactManager
                        // is exactly the string "true", so the menu has one or two entries.
                        BaseRequest baseRequest = CacheUtils.getBaseRequest(MainActivityV2.this);
                        if ("true".equals(baseRequest.isAdmin) || "true".equals(baseRequest.isExternalContactManager)) {
                            //新建往来单位
                            list.add(new PopupSelectItem(getDrawable("ic_new_contact_unit"), "新建往来单位联系人"));
                        }
                        //新建个人联系人
                        list.add(new PopupSelectItem(getDrawable("ic_new_contact_person"), "新建个人联系人"));

                        final PopupWindowSelectTop mPopupWindow = new PopupWindowSelectTop(MainActivityV2.this, list, 11, getDrawable("bg_popup_menu_right"), R.color.bg_popup_menu_righ);
                        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                                mPopupWindow.dismiss();

                                BaseRequest baseRequest = CacheUtils.getBaseRequest(MainActivityV2.this);

                                // Dispatches on the label text, so the cases must match the labels
                                // added above. Each opens an H5 page at the yop host plus a fixed
                                // path, with the cached uid and token as query parameters.
                                switch (list.get(position).getName()) {
                                    case "新建往来单位联系人":
                                        H5NewActivityV3NoTitle_.intent(MainActivityV2.this).url(HostPath.getYopHost() + "/contactList/dialog_contact_new?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token).start();
                                        break;
                                    case "新建个人联系人":
                                        H5NewActivityV3NoTitle_.intent(MainActivityV2.this).url(HostPath.getYopHost() + "/contactList/dialog_personal_new?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token).start();
                                        break;
                                }


                            }

                        });

                        mPopupWindow.show(inflateView(R.layout.activity_main));
                    }
                });
            // Also reached from case 2, which has no break.
            default:
                break;
        }
    }

    /**
     * Reloads the page for a tab (tab 1 has nothing to reload), then rebuilds the title bar
     * through changeMenu.
     */
    private void refreshFragment(int tabIndex) {
        switch (tabIndex) {
            case 0:
                ((IndexFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                break;
            case 1:

                break;
            case 2:
                ((ContactListFragmentV2IV) mTabsAdapter.getFragment(tabIndex)).refreshContacts();
                break;
            case 3:
                ((FindFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                break;
            case 4:
                ((MeFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                break;
            default:
                break;
        }
        changeMenu(tabIndex);
    }

    /**
     * Reloads a home, find or me page only if its red point is visible and the stored server time
     * is later than the client time. It then copies the server time to the client time. Example:
     * server 1700, client 1600 reloads and sets client to 1700; a second call compares 1700 > 1700
     * and does nothing.
     */
    private void refreshFragmentByRedPoint(int tabIndex) {
        switch (tabIndex) {
            case 0:
                // The null check covers calls made before onCreate has stored the indicators.
                if ((mIndexTabIndicator != null) && mIndexTabIndicator.getRedPointVisibility()) {
                    // 小红点刷新
                    if (tabIndicatorPrefs.timeServerHome().get() > tabIndicatorPrefs.timeClientHome().get()) {
                        LogUtils.showI("【首页】小红点服务端时间>客户端时间，刷新");
                        tabIndicatorPrefs.timeClientHome().put(tabIndicatorPrefs.timeServerHome().get());
                        ((IndexFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                    }
                }
                break;
            case 3:
                if ((mFindTabIndicator != null) && mFindTabIndicator.getRedPointVisibility()) {
                    // 小红点刷新
                    if (tabIndicatorPrefs.timeServerFind().get() > tabIndicatorPrefs.timeClientFind().get()) {
                        LogUtils.showI("【发现】小红点服务端时间>客户端时间，刷新");
                        tabIndicatorPrefs.timeClientFind().put(tabIndicatorPrefs.timeServerFind().get());
                        ((FindFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                    }
                }
                break;
            case 4:
                if ((mMeTabIndicator != null) && mMeTabIndicator.getRedPointVisibility()) {
                    // 小红点刷新
                    if (tabIndicatorPrefs.timeServerMe().get() > tabIndicatorPrefs.timeClientMe().get()) {
                        LogUtils.showI("【我】小红点服务端时间>客户端时间，刷新");
                        tabIndicatorPrefs.timeClientMe().put(tabIndicatorPrefs.timeServerMe().get());
                        ((MeFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides every optional title-bar view and removes its listener, so changeMenu shows only what
     * the selected tab adds. Any tab-specific title setup has to come after this call.
     */
    private void initMainDefaultTitleBar() {
        btnBack.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);// 取消 搜索详情关闭
        txtLeft.setVisibility(View.GONE);
        imgLeft.setVisibility(View.GONE);
        txtRight.setVisibility(View.GONE);
        imgRight.setVisibility(View.GONE);
        txtMore.setVisibility(View.GONE);
        imgMore.setVisibility(View.GONE);
        btnLeft.setOnClickListener(null);
        lltTitle.setOnClickListener(null);
        btnRight.setOnClickListener(null);
        btnMore.setOnClickListener(null);
    }

    /**
     * Handles a new intent delivered to this running instance. The indices are read from the new
     * intent; a missing extras bundle throws, the empty catch swallows it, and the previous values
     * are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // getInt gives 0 for a missing key, so an intent with extras but no "currentTabIndex"
        // selects the home tab.
        try {
            currentTabIndex = intent.getExtras().getInt("currentTabIndex");
            currentMsgIndex = intent.getExtras().getInt("currentMsgIndex");
        } catch (Exception e) {
        }
        LogUtils.showI("MainActivityV2onNewIntent():currentTabIndex===" + currentTabIndex);
        mTabHost.setCurrentTab(currentTabIndex);
        // isEnterFromNotification here is the field's current value, not a value read from the new
        // intent.
        if (isEnterFromNotification && currentTabIndex == 1) {
            ((ChatListFragmentV3) mTabsAdapter.getFragment(1)).changeTab(currentMsgIndex);
        }
        // FindFragmentV2.needRefresh is a static flag; it is cleared after the reload so the find
        // page reloads once per request.
        if (currentTabIndex == 3 && FindFragmentV2.needRefresh) {
            ((FindFragmentV2) mTabsAdapter.getFragment(3)).reloadWebview(false);
            FindFragmentV2.needRefresh = false;
        }
        // doInBackground has an empty body, so this call only queues an empty background task.
        Utils.cancelNotification(this);
        doInBackground();
        super.onNewIntent(intent);
    }

    /**
     * The offline web resource path must be set for this screen to work. Without it the app goes
     * back to SplashActivity and exits, and super.onResume is not reached. All other resume work
     * sits in the else branch.
     */
    @SuppressWarnings("static-access")
    @Override
    protected void onResume() {

        LogUtils.showI("MainActivityV2===onResume()");

        if (!isNotNil(OffResUpdater.RES_WEB_PATH)) {
            // 离线资源路径为空时回到启动页
            callActivity(MainActivityV2.this, SplashActivity.class, null);
            MyApplication.getInstance().exitApp(true);
        } else {
            // Order matters: isFront is set before anything that checks it, and the polling
            // countdown starts here, to be cancelled in onPause.
            Utils.cancelNotification(this);
            isFront = true;
            startPolling();
            doInBackground();
            // On the first resume this is skipped, because the RongIM connection success in
            // afterGetRongIMToken runs refreshTabBadge itself.
            if (!isFirstRun) {
                refreshTabBadge();
            }

            // 判断是否是从通知页面进入，改变页签页面
            if (isFirstRun) {
                // Clears the flag so the notification tab switch happens only on the first resume.
                isFirstRun = !isFirstRun;
                changeTabWhenEnter();
            }

            // 获取消息页面消息
            if (refreshChatWhenBack) {
                // Completes the chat refresh deferred while the screen was in the background, then
                // clears the flag.
                LogUtils.showI("返回时需要刷新会话列表");
                ((ChatListFragmentV3) mTabsAdapter.getFragment(1)).refreshChatList();
                refreshChatWhenBack = false;
            }

            // A static flag consumed here. The member is reloaded, and the RongIM reconnect below
            // runs on every tenant change. All five pages reload only when the "me" tab is
            // selected.
            if (ChangeMyTenantActivity.isChanged) {
                localMember = MyApplication.getInstance().getLocalMember();
                ChangeMyTenantActivity.isChanged = false;
                if (currentTabIndex == 4) {
                    LogUtils.showI("切换企业,刷新“我”");
                    ((IndexFragmentV2) mTabsAdapter.getFragment(0)).reloadWebview(false);
                    ((ChatListFragmentV3) mTabsAdapter.getFragment(1)).refreshMsgList();
                    ((ContactListFragmentV2IV) mTabsAdapter.getFragment(2)).refreshContacts();
                    ((FindFragmentV2) mTabsAdapter.getFragment(3)).reloadWebview(false);
                    ((MeFragmentV2) mTabsAdapter.getFragment(4)).reloadWebview(false);
                }
                // Logs out and fetches a token for the reloaded member.
                initRongIM();
            }

            // 返回webview页面时调用navBack脚本
            runJavascript();
            super.onResume();
        }
    }

    /**
     * Runs a pending navBack script in the current tab's web page and then clears it, so it runs
     * once. The contacts tab refreshes its list instead of running the script. On the chat tab, or
     * any other index, the script stays set until a later resume on another tab.
     */
    private void runJavascript() {

        // The same steps are then repeated for the script held by H5NewActivityV3NoTitle. Each
        // static holder is cleared on its own.
        if (isNotNil(H5NewActivityV3.navBackScript)) {

            switch (currentTabIndex) {
                case 0:// 首页
                    ((IndexFragmentV2) mTabsAdapter.getFragment(currentTabIndex)).runJavascript(H5NewActivityV3.navBackScript);
                    LogUtils.showI("【首页】执行navBack脚本:" + H5NewActivityV3.navBackScript);
                    H5NewActivityV3.navBackScript = null;
                    break;
                // The script text is not used here; only its presence starts the contacts refresh.
                case 2:// 通讯录
                    ((ContactListFragmentV2IV) mTabsAdapter.getFragment(currentTabIndex)).refreshContacts();
                    H5NewActivityV3.navBackScript = null;
                    break;
                case 3:// 发现
                    ((FindFragmentV2) mTabsAdapter.getFragment(currentTabIndex)).runJavascript(H5NewActivityV3.navBackScript);
                    LogUtils.showI("【发现】执行navBack脚本:" + H5NewActivityV3.navBackScript);
                    H5NewActivityV3.navBackScript = null;
                    break;
                case 4:// 我
                    ((MeFragmentV2) mTabsAdapter.getFragment(currentTabIndex)).runJavascript(H5NewActivityV3.navBackScript);
                    LogUtils.showI("【我】执行navBack脚本:" + H5NewActivityV3.navBackScript);
                    H5NewActivityV3.navBackScript = null;
                    break;
                // On the chat tab the script is neither run nor cleared.
                default:
                    break;
            }

        }

        // 无标题
        if (isNotNil(H5NewActivityV3NoTitle.navBackScript)) {

            // Each case clears only this holder; the H5NewActivityV3 holder was handled above.
            switch (currentTabIndex) {
                case 0:// 首页
                    ((IndexFragmentV2) mTabsAdapter.getFragment(currentTabIndex)).runJavascript(H5NewActivityV3NoTitle.navBackScript);
                    LogUtils.showI("【首页】执行navBack脚本:" + H5NewActivityV3NoTitle.navBackScript);
                    H5NewActivityV3NoTitle.navBackScript = null;
                    break;
                case 2:// 通讯录
                    ((ContactListFragmentV2IV) mTabsAdapter.getFragment(currentTabIndex)).refreshContacts();
                    H5NewActivityV3NoTitle.navBackScript = null;
                    break;
                case 3:// 发现
                    ((FindFragmentV2) mTabsAdapter.getFragment(currentTabIndex)).runJavascript(H5NewActivityV3NoTitle.navBackScript);
                    LogUtils.showI("【发现】执行navBack脚本:" + H5NewActivityV3NoTitle.navBackScript);
                    H5NewActivityV3NoTitle.navBackScript = null;
                    break;
                case 4:// 我
                    ((MeFragmentV2) mTabsAdapter.getFragment(currentTabIndex)).runJavascript(H5NewActivityV3NoTitle.navBackScript);
                    LogUtils.showI("【我】执行navBack脚本:" + H5NewActivityV3NoTitle.navBackScript);
                    H5NewActivityV3NoTitle.navBackScript = null;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Stops polling. Clearing isFront makes refreshChatList defer its refresh and makes both
     * dealPushRedPoint overloads ignore pushes until the next onResume.
     */
    @Override
    protected void onPause() {
        timer.cancel();
        isFront = false;
        super.onPause();
    }

    /**
     * Has an empty body.
     */
    @Background
    void doInBackground() {
    }

    /**
     * Reloads the home page after a successful sign-in, sign-out or outside sign-in. Other request
     * codes, and results other than RESULT_OK, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The extra "succeed" must be the String "true"; equals fails for a Boolean true.
                // A non-null data with no extras bundle would throw on getExtras().get.
                case SignInActivity.REQUEST_SIGN_IN:
                case SignInActivity.REQUEST_SIGN_OUT:
                case SignInActivity.REQUEST_SIGN_OUTSIDE:
                    // 返回时刷新H5页面
                    // 打卡后返回首页后需要重新获取数据
                    if (data != null && "true".equals(data.getExtras().get("succeed"))) {
                        LogUtils.showI("打卡成功，刷新首页");
                        ((IndexFragmentV2) mTabsAdapter.getFragment(0)).reloadWebview(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both setters update the message-tab badge at once with the new sum.
     */
    public void setChatCount(long chatCount) {
        this.chatCount = chatCount;
        refreshBadgeNumber();
    }

    public void setMsgCount(long msgCount) {
        this.msgCount = msgCount;
        refreshBadgeNumber();
    }

    /**
     * Example: msgCount 3 and chatCount 2 show 5 on the message tab.
     */
    public void refreshBadgeNumber() {
        mMsgTabIndicator.setBadge(msgCount + chatCount);
    }

    /**
     * Consumes every back press; other keys go to the superclass. The exit flag is checked before
     * the tab index, so a second back press inside the window exits from any tab.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Second press within the window: the offline resource path is cleared before exiting.
            if (isExitAppPro) {// 退出应用
                OffResUpdater.RES_WEB_PATH = null;
                MyApplication.getInstance().exitApp(false);
            } else {
                // On the home tab, exit mode 1 exits at once; any other mode shows the hint and
                // opens the double-press window.
                if (currentTabIndex == 0) {
                    // 退出模式为1时返回直接退出
                    if (LaunchConf.ENTER_EXIT_MODE == 1) {
                        MyApplication.getInstance().exitApp(false);
                    } else {
                        exitAppPro();
                    }
                    // 提示“再按一次返回键退出”
                } else { // 首页以外页面
                    // On any other tab, back returns to home instead of leaving the screen.
                    mTabHost.setCurrentTab(0);
                }
            }
        } else {
            // Any other key uses the superclass handling and its return value.
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Opens the double-press exit window. The toast appears at once, each tick sets isExitAppPro,
     * and the finish clears it. The window thus runs from the first tick until the end of the 2000
     * ms countdown.
     */
    private void exitAppPro() {
        showToast("再按一次返回键退出示例应用");
        Handler exitTimerHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TimeCount.MSG_FINISH:
                        isExitAppPro = false;
                        break;
                    case TimeCount.MSG_TICK:
                        isExitAppPro = true;
                        break;
                }
            }
        };
        // 2000 ms in total at 1000 ms ticks.
        TimeCount exitTimer = new TimeCount(2000, 1000, exitTimerHandler);
        exitTimer.start();
    }

    /**
     * Has an empty body, so popup callbacks routed here do nothing.
     */
    @Override
    public void returnFront(MyControl control, HashMap<String, Object> param) {

    }

    /**
     * Wraps the drawable with getStateBg, like the other title-bar icons, before setting it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setTitleImg(int imgResId) {
        imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(imgResId)));
    }

    /**
     * 更改消息的标记数量
     *
     * @param index  页签
     * @param number 可选参数
     */
    @SuppressWarnings("deprecation")
    public void setTabBadge(int index, long number) {
        // Decides between showing and hiding by the number. Example: home 3 shows 3 on tab 0, and
        // home 0 goes to hideTabBadge. Exceptions are printed, not thrown.
        try {
            LogUtils.showI("setTabBadge(" + index + "," + number + ")");
            // The pair -256, -256 is ignored.
            if (index == -256 && number == -256) {
                // 测试按钮使用

            } else if (number > 0) {
                showTabBadge(index, number);
            } else {
                hideTabBadge(index, number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only tab 1 is handled. The number is a change added to the current badge, and the result is
     * clamped at zero: badge 2 plus -5 gives 0.
     */
    public void setTabBadgePlus(int index, long number) {
        long num = 0;
        switch (index) {
            case 1:
                // Sets the indicator directly, without going through msgCount and chatCount.
                num = mMsgTabIndicator.getBadgeNum() + number;
                if (num < 0) {
                    num = 0;
                }
                mMsgTabIndicator.setBadge(num);
                break;

            default:
                break;
        }
    }

    /**
     * Posted to the UI thread. A tab that is not selected first gets refreshFragmentByRedPoint, so
     * its page reloads when its red point was already visible and the server time is newer.
     */
    @UiThread
    void showTabBadge(int tabIndex, long number) {

        if (tabIndex != currentTabIndex) {
            refreshFragmentByRedPoint(tabIndex);
        }
        // Home shows a number. The chat tab goes through setMsgCount, so it shows the number plus
        // chatCount. Find and me show only a red point. Tab 2 has no badge.
        switch (tabIndex) {
            case 0:
                mIndexTabIndicator.setBadge(number);
                break;
            case 1:
                setMsgCount(number);
                break;
            case 3:
                // 只有小红点提示，无角标
                mFindTabIndicator.setRedPointVisibility(true);
                break;
            case 4:
                mMeTabIndicator.setRedPointVisibility(true);
                break;

            default:
                break;
        }

    }

    /**
     * Not annotated, so it runs on the thread that called setTabBadge. Zero or negative numbers go
     * to the home badge and to msgCount as they are; find and me lose their red points.
     */
    private void hideTabBadge(int tabIndex, long number) {
        switch (tabIndex) {
            case 0:
                mIndexTabIndicator.setBadge(number);
                break;
            // Also hides the message tab's red point, which nothing in showTabBadge sets.
            case 1:
                setMsgCount(number);
                mMsgTabIndicator.setRedPointVisibility(false);
                break;
            case 3:
                mFindTabIndicator.setRedPointVisibility(false);
                break;
            case 4:
                mMeTabIndicator.setRedPointVisibility(false);
                break;

            default:
                break;
        }

    }

    /**
     * needWait true: skipped while a badge request is in flight.
     */
    private void refreshTabBadge() {
        refreshTabBadge(true);
    }

    /**
     * Builds the chat unread figure before polling the server. The private "sys" conversation is
     * removed, its result ignored. Total unread minus the unread count of "sys" gives chat: total
     * 7 with 2 in "sys" gives chat 5. Each step's error still calls getRedPointInfo, and chat then
     * keeps its last value.
     */
    public void refreshTabBadge(final boolean needWait) {

        // 去掉系统消息会话(新任务会话 系统消息会话)
        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "sys", new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
            }

            @Override
            public void onSuccess(Boolean arg0) {

            }
        });

        // 不排除系统消息会话(新任务会话 系统消息会话)
        RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {

            // The server request still runs, using the previous chat value.
            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
                getRedPointInfo(needWait);
            }

            // Stores the total first; the nested callback then subtracts the "sys" count from it.
            @Override
            public void onSuccess(Integer count) {

                // 个人的未读消息数量
                MainActivityV2.this.chat = count;

                // 系统消息会话 融云SDK
                // 未读消息量不包含系统消息会话（新任务系统消息会话）
                RongIM.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "sys", new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode arg0) {
                        getRedPointInfo(needWait);
                    }

                    // getRedPointInfo runs only after both counts arrive, so afterGetTabBadgeInfo
                    // adds the updated chat.
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onSuccess(Integer count) {
                        // 个人消息消息量
                        chat = chat - count;

                        getRedPointInfo(needWait);
                    }
                });
            }

        });

    }

    /**
     * needWait true skips the request while isGetTabBadgeProc is set, so polling and RongIM
     * callbacks do not overlap. false always starts a request.
     */
    private void getRedPointInfo(boolean needWait) {
        // The flag is set on the background thread and cleared on the UI thread in
        // afterGetTabBadgeInfo.
        if (needWait) {
            // 没有正在获取小红点数据
            if (!isGetTabBadgeProc) {
                getRedPointInfo();
            }
        } else {
            getRedPointInfo();
        }
    }

    /**
     * Runs on a background thread. It posts the cached uid to the yop host plus "/mobileNews/load"
     * and passes the response, or null on failure, to afterGetTabBadgeInfo.
     */
    @Background
    void getRedPointInfo() {

        // Set before the request so concurrent getRedPointInfo(true) calls see it.
        isGetTabBadgeProc = true;

        beforeGetTabBadgeInfo();

        String json = null;
        StringBuilder builder = new StringBuilder();
        builder.append(HostPath.getYopHost());
        builder.append("/mobileNews/load");

        String url = builder.toString();

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The uid comes from the cached request, not from localMember.
        paramMap.put("uid", CacheUtils.getBaseRequest(this).Uid);

        try {
            json = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted to the UI thread, which applies the counts and clears the flag.
        afterGetTabBadgeInfo(json);
    }

    /**
     * Has an empty body.
     */
    @UiThread
    void beforeGetTabBadgeInfo() {
    }

    /**
     * Applies the server counts on the UI thread. An empty or null response changes no badge, and
     * only clears the flag at the end.
     */
    @UiThread
    void afterGetTabBadgeInfo(String json) {

        // json is null when the request threw.
        if (isNotNil(json)) {

            JsonNode rootNode = Utils.readTree(json);
            if (rootNode != null) {
                // The response must contain "succeed"; with it false the other branch below shows
                // only the chat count.
                if (rootNode.get("succeed").asBoolean()) {
                    JsonNode dataNode = rootNode.get("data");
                    if (dataNode != null) {
                        // 页签刷新时间
                        JsonNode timeNode = dataNode.get("time");
                        // Defaults to the device time when the response has no "time".
                        long time = new Date().getTime();
                        if (timeNode != null) {
                            time = timeNode.asLong();
                        }

                        // 首页 数字角标
                        int home = 0;
                        // Each of home, find and me is optional. When present it sets its badge or
                        // red point, and when positive it also stores the page time as that tab's
                        // server time, which later makes refreshFragmentByRedPoint reload the
                        // page.
                        JsonNode homeNote = dataNode.get("home");
                        if (homeNote != null) {
                            home = homeNote.asInt();
                            setTabBadge(0, home);

                            // 有待办事项
                            if (home > 0) {
                                // 记录小红点服务器时间
                                tabIndicatorPrefs.timeServerHome().put(time);
                                LogUtils.showI("【轮询-首页】tabIndicatorPrefs.timeServerHome().put(" + time + ");");
                            }
                        }
                        // 发现 小红点
                        JsonNode findNote = dataNode.get("find");
                        // find and me are shown as red points, so any positive value means
                        // visible.
                        if (findNote != null) {
                            long find = findNote.asLong();
                            setTabBadge(3, find);

                            // 有新消息
                            if (find > 0) {
                                // 记录小红点服务器时间
                                tabIndicatorPrefs.timeServerFind().put(time);
                                LogUtils.showI("【轮询-发现】tabIndicatorPrefs.timeServerFind().put(" + time + ");");
                            }

                        }
                        // 我 消息
                        JsonNode meNote = dataNode.get("me");
                        if (meNote != null) {
                            long me = meNote.asLong();
                            setTabBadge(4, me);

                            // 有新消息
                            if (me > 0) {
                                // 记录小红点服务器时间
                                tabIndicatorPrefs.timeServerMe().put(time);
                                LogUtils.showI("【轮询-我】tabIndicatorPrefs.timeServerMe().put(" + time + ");");
                            }

                        }
                        // 消息
                        int dynamic = dataNode.get("dynamic").asInt();
                        // dynamic, remind and sys have no null check, so a succeeded response must
                        // contain all three.
                        int remind = dataNode.get("remind").asInt();
                        int sys = dataNode.get("sys").asInt();
                        // The message tab shows dynamic + remind + chat. Example: dynamic 1,
                        // remind 3, chat 4 gives 8.
                        setTabBadge(1, dynamic + remind + chat);
                        Fragment chatFragment = mTabsAdapter.getFragment(1);
                        if (chatFragment instanceof ChatListFragmentV3) {
                            ((ChatListFragmentV3) chatFragment).setMsgNum(dynamic, remind, sys, chat);
                        }
                        // 设置Android角标
                        BadgeUtilsNew.showBubble(mInstance, null, 0, home + dynamic + remind + chat);
                        // 设置Android角标数量
                        badgePrefs.badgeNumber().put(home + dynamic + remind + chat);
                    }
                } else {
                    // The failure branch shows only chat on the message tab, and the chat page
                    // gets zero dynamic, remind and sys counts.
                    setTabBadge(1, chat);
                    Fragment chatFragment = mTabsAdapter.getFragment(1);
                    ((ChatListFragmentV3) chatFragment).setMsgNum(0, 0, 0, chat);
                }
            }
        }

        // Cleared on every path that gets here, so the next getRedPointInfo(true) can run.
        isGetTabBadgeProc = false;
    }

    /**
     * 处理推送消息 小红点
     *
     * @param json
     */
    public void dealPushRedPoint(String json) {
        // Handles red-dot pushes given as JSON text. They take effect only when MyApplication
        // reports the main activity and this screen is in front; otherwise they are dropped, not
        // queued.
        if (MyApplication.getInstance().isMainActivity()) {
            // isFront is false between onPause and the next onResume.
            if (isFront) {
                JsonNode rootNode = Utils.readTree(json);
                String type = "";
                String newsType = "";
                long time = -1;
                if (rootNode != null) {
                    // The three reads share one try. If any field is missing, the reads after it
                    // are skipped. A missing newsType leaves time at -1, which is before
                    // LAUNCH_TIME, so the push is ignored.
                    try {
                        type = rootNode.get("type").asText();
                        newsType = rootNode.get("newsType").asText();
                        time = Long.parseLong(rootNode.get("pubTime").asText());
                    } catch (Exception e) {
                    }

                    // Only pushes of type "redDot" are handled; others are ignored.
                    if ("redDot".equals(type)) {// 小红点推送
                        // Pushes published before this process loaded the class are ignored, so
                        // they cannot raise badges a second time.
                        if (time >= LAUNCH_TIME) {
                            if (time == -1) {
                                time = new Date().getTime();
                            }

                            // tabName must be a JSON array of strings; each entry updates one tab.
                            String[] tabs = Utils.readValue(rootNode.get("tabName").toString(), String[].class);
                            for (String tab : tabs) {
                                switch (tab) {
                                    // Home adds one to its current badge. The stored server time
                                    // is the device's current time, not pubTime, while the log
                                    // prints pubTime.
                                    case "home":// 首页 角标+1
                                        setTabBadge(0, mIndexTabIndicator.getBadgeNum() + 1);
                                        // 记录小红点服务器时间
                                        tabIndicatorPrefs.timeServerHome().put(new Date().getTime());
                                        LogUtils.showI("【推送-首页】tabIndicatorPrefs.timeServerHome().put(" + time + ");");
                                        break;
                                    case "find":// 发现 小红点
                                        setTabBadge(3, 1);
                                        // 记录小红点服务器时间
                                        tabIndicatorPrefs.timeServerFind().put(new Date().getTime());
                                        LogUtils.showI("【推送-发现】tabIndicatorPrefs.timeServerFind().put(" + time + ");");
                                        break;
                                    // Only newsType "chat" raises the message tab badge; dynamic,
                                    // remind and sys only raise the matching counter on the chat
                                    // page.
                                    case "message":// 消息
                                        Fragment msgFragment = mTabsAdapter.getFragment(1);
                                        // newsType is never null here, because it starts as "" and
                                        // asText returns a string.
                                        if (msgFragment instanceof ChatListFragmentV3 && newsType != null) {
                                            switch (newsType) {
                                                case "chat":// 消息会话 加小红点
                                                    setTabBadge(1, mMsgTabIndicator.getBadgeNum() + 1);
                                                    ((ChatListFragmentV3) msgFragment).setMsgNumPlus(0, 0, 0, 1);
                                                    break;
                                                case "dynamic":// msg列表 动态+1

                                                    ((ChatListFragmentV3) msgFragment).setMsgNumPlus(1, 0, 0, 0);
                                                    break;
                                                case "remind":// msg列表 提醒+1
                                                    ((ChatListFragmentV3) msgFragment).setMsgNumPlus(0, 1, 0, 0);
                                                    break;
                                                case "sys":// msg列表 系统+1
                                                    ((ChatListFragmentV3) msgFragment).setMsgNumPlus(0, 0, 1, 0);
                                                    break;
                                            }
                                        }

                                        break;
                                    case "me":// 我 小红点
                                        setTabBadge(4, 1);
                                        // 记录小红点服务器时间
                                        tabIndicatorPrefs.timeServerMe().put(new Date().getTime());
                                        LogUtils.showI("【推送-我】tabIndicatorPrefs.timeServerMe().put(" + time + ");");
                                        break;
                                }
                            }

                            // 去掉系统消息会话(新任务会话 系统消息会话)
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "sys", new RongIMClient.ResultCallback<Boolean>() {
                                // After the tab updates, the private "sys" conversation is removed
                                // again, as in refreshTabBadge; the result is ignored.
                                @Override
                                public void onError(RongIMClient.ErrorCode arg0) {
                                }

                                @Override
                                public void onSuccess(Boolean arg0) {

                                }
                            });
                        } else {
                            LogUtils.showI("小红点推送时间小于应用启动时间，不作处理");
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles red-dot pushes stored as message records: JSON with a "body" array of tab names, an
     * optional "newsType", and "head.pubTime". Same foreground check as the String overload.
     */
    public void dealPushRedPoint(com.rallato.srig.db.Message message) {
        CacheUtils.getBaseRequest(this);

        // Pushes arriving while the screen is not in front are dropped.
        if (MyApplication.getInstance().isMainActivity()) {
            if (isFront) {
                LogUtils.showI("处理推送的小红点消息");
                // 处理推送消息
                String json = message.getObjectContent();
                // A record with empty content changes nothing.
                if (isNotNil(json)) {
                    JsonNode rootNode = Utils.readTree(json);
                    JsonNode bodyNode = rootNode.get("body");
                    JsonNode newsTypeNode = rootNode.get("newsType");
                    // When "body" is present, "head" must be present too, because headNode is
                    // dereferenced without a check.
                    if (bodyNode != null) {
                        String[] bodys = Utils.readValue(bodyNode.toString(), String[].class);

                        // A missing pubTime leaves time at -1, which is before LAUNCH_TIME, so the
                        // push is ignored.
                        JsonNode headNode = rootNode.get("head");
                        JsonNode timeNode = headNode.get("pubTime");
                        long time = -1;
                        if (timeNode != null) {
                            time = timeNode.asLong();
                        }
                        // Same launch-time cutoff as the String overload.
                        if (time < LAUNCH_TIME) {
                            LogUtils.showI("小红点推送时间小于应用启动时间，不作处理");
                        } else {
                            if (time == -1) {
                                time = new Date().getTime();
                            }

                            for (String body : bodys) {
                                switch (body) {
                                    // Unlike the String overload, home is set to 1 here instead of
                                    // incremented.
                                    case "home":// 首页
                                        setTabBadge(0, 1);
                                        // 记录小红点服务器时间
                                        tabIndicatorPrefs.timeServerHome().put(new Date().getTime());
                                        LogUtils.showI("【推送-首页】tabIndicatorPrefs.timeServerHome().put(" + time + ");");
                                        break;
                                    case "find":// 发现 小红点
                                        setTabBadge(3, 1);
                                        // 记录小红点服务器时间
                                        tabIndicatorPrefs.timeServerFind().put(new Date().getTime());
                                        LogUtils.showI("【推送-发现】tabIndicatorPrefs.timeServerFind().put(" + time + ");");
                                        break;
                                    // The message tab badge always goes up by one. On the chat
                                    // page, newsType "remind" adds a remind, a missing newsType
                                    // adds a dynamic, and any other newsType adds nothing.
                                    case "message":// 消息
                                        setTabBadge(1, mMsgTabIndicator.getBadgeNum() + 1);
                                        Fragment msgFragment = mTabsAdapter.getFragment(1);
                                        if (msgFragment instanceof ChatListFragmentV3) {
                                            // The newsType switch has only a "remind" case.
                                            if (newsTypeNode != null) {
                                                switch (newsTypeNode.asText()) {
                                                    case "remind":// msg列表 提醒+1
                                                        ((ChatListFragmentV3) msgFragment).setMsgNumPlus(0, 1, 0, 0);
                                                        break;
                                                }
                                            } else {
                                                // 动态
                                                ((ChatListFragmentV3) msgFragment).setMsgNumPlus(1, 0, 0, 0);
                                            }
                                        }
                                        break;
                                    case "me":// 我 小红点
                                        setTabBadge(4, 1);
                                        // 记录小红点服务器时间
                                        tabIndicatorPrefs.timeServerMe().put(new Date().getTime());
                                        LogUtils.showI("【推送-我】tabIndicatorPrefs.timeServerMe().put(" + time + ");");
                                        break;
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 每5分钟获取一次消息数量、跟更新状态
     */
    private void startPolling() {
        // Replaces timer with a new countdown of 300000 ms at 1000 ms ticks; onPause cancels the
        // one stored last. Called from onResume and again by pollTimerHandler when a countdown
        // finishes.
        LogUtils.showI("启动获取红点轮询计时器，轮询时间:5分钟");
        timer = new TimeCount(POLL_TIME_OUT, _1_SECOND, pollTimerHandler);// 间隔：1秒
        timer.start();
    }

    /**
     * Delegates to the find page (index 3), so onCreate must have built the tabs.
     */
    public void checkUpdate() {
        ((FindFragmentV2) mTabsAdapter.getFragment(3)).checkUpdate();
    }
}
