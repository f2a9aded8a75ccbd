/*
 * Tests the main screen after a login as zhangwei, against the server replacement and its chat
 * service, which startServerAndChat starts before each test. Tabs are switched through the tab
 * widget and its indicators. Pushes are sent as chat messages from a "sys" session, which the app
 * turns into badges and notifications. Notification taps are followed through the entry activity
 * to a web page or to the splash screen. Update offers are found as the latest alert dialog. The
 * test tab host shadows also count web page loads, so reloads of the find page can be counted.
 * Every test waits for the chat login and first poll before it acts, so late work from one screen
 * does not reach the next test.
 */
package com.rallato.srig.activity;

import static com.rallato.srig.TestSupport.follow;
import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.keepExternalStorageOfDownloads;
import static com.rallato.srig.TestSupport.serverData;
import static com.rallato.srig.TestSupport.startServerAndChat;
import static com.rallato.srig.TestSupport.stopServer;
import static com.rallato.srig.TestSupport.text;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rallato.srig.R;
import com.rallato.srig.TestSupport;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle_;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.model.PopupSelectItem;
import com.rallato.srig.fragment.FindFragmentV2;
import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.preference.TabIndicatorPrefs_;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * The main screen: its five tabs and title bars, the back key, the tab badges from the
 * poll and from pushes, notifications and where a tap on them leads and the update check of the
 * find tab, each driven through the app's own classes against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainTestTabHost.class, MainTestTabHost.Spec.class, MainTestTabHost.Web.class})
public class MainScreenTest {

    // The application context, used for starting-activity checks, preferences, resources and the
    // notification service.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        startServerAndChat();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void fiveTabsEachWithItsTitleBarAndBackGoesHomeThenLeaves() throws Exception {
        MainActivityV2 main = openMain();
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        List<String> titles = new ArrayList<>();
        // Tab names are read from each tab's own indicator view, in order.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(text(tabs.getChildTabViewAt(i).findViewById(R.id.txtTabName)));
        }
        assertEquals(Arrays.asList("首页", "消息", "通讯录", "发现", "我"), titles);

        // Tab 2 is contacts: its title bar shows a search icon and a more icon, and the more icon
        // opens a menu of new entries.
        tabs.getChildTabViewAt(2).performClick();
        idle(100);
        assertEquals(2, main.getCurrentTabIndex());
        assertEquals(View.VISIBLE, main.imgRight.getVisibility());   // search
        assertEquals(View.VISIBLE, main.imgMore.getVisibility());    // new contact
        main.btnMore.performClick();
        PopupWindow menu = TestSupport.latestPopup();
        ListView rows = (ListView) menu.getContentView().findViewById(R.id.lstPopupSelect);
        assertEquals("新建往来单位联系人", ((PopupSelectItem) rows.getAdapter().getItem(0)).getName());
        // Drawables loaded from the same resource share one ConstantState, so comparing by
        // identity shows whether a row fell back to the missing-picture icon.
        Drawable.ConstantState missing = app.getResources().getDrawable(R.drawable.pictures_no).getConstantState();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) { // each row has its own icon, not the one for a missing picture
            assertNotSame(missing, ((PopupSelectItem) rows.getAdapter().getItem(i)).getIcon().getConstantState());
        }
        menu.dismiss();

        // Tab 1 hides the search icon, and its more icon starts the contact picker directly
        // instead of opening a menu.
        tabs.getChildTabViewAt(1).performClick();
        idle(100);
        assertEquals(1, main.getCurrentTabIndex());
        assertEquals(View.GONE, main.imgRight.getVisibility());
        assertEquals(View.VISIBLE, main.imgMore.getVisibility());    // new chat
        main.btnMore.performClick();
        assertEquals(ContactSelectActivityV2_.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Back on any tab other than home first returns to home, where the more icon is hidden.
        pressBack(main);
        assertEquals(0, main.getCurrentTabIndex());
        assertEquals(View.GONE, main.imgMore.getVisibility());

        // On home, the first back press shows only a hint, and a second press must come within a
        // time window to leave.
        pressBack(main);
        assertFalse(main.isFinishing());
        // About 2600 ms pass before the next press (2500 here plus 100 in pressBack), which is
        // longer than the window, so that press starts a new hint. The next press follows about
        // 600 ms later and is inside the window. The test thus requires the window to be longer
        // than 600 ms and shorter than 2600 ms.
        idle(2500);
        pressBack(main);      // the first press has run out: again only a hint
        assertFalse(main.isFinishing());
        idle(500);
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pollAndPushesSetTheBadgesAndANewerTabReloadsWhenOpened() throws Exception {
        final MainActivityV2 main = openMain();
        // The first poll gives the home badge the server's count of 2 for zhangwei.
        assertEquals(2, main.mIndexTabIndicator.getBadgeNum());
        // server counters of zhangwei: home 2, find 1, me 0, dynamic 1, remind 2, sys 1
        assertEquals(3, main.mMsgTabIndicator.getBadgeNum());            // dynamic + remind + chats
        assertTrue(main.mFindTabIndicator.getRedPointVisibility());
        assertFalse(main.mMeTabIndicator.getRedPointVisibility());
        assertEquals("1", text(main.findViewById(R.id.badgeDynamic)));
        assertEquals("2", text(main.findViewById(R.id.badgeRemind)));
        assertEquals("1", text(main.findViewById(R.id.badgeSystem)));

        // A remind red dot that names home and message adds one to the home badge and to the
        // remind badge. pubTime is the current time, so the push is newer than what was already
        // counted.
        push("你有一条新的提醒消息", "{\"type\":\"redDot\",\"newsType\":\"remind\",\"pubTime\":\""
                + System.currentTimeMillis() + "\",\"tabName\":[\"home\",\"message\"]}");
        waitFor("the pushed red dot", () -> main.mIndexTabIndicator.getBadgeNum() == 3);
        assertEquals("3", text(main.findViewById(R.id.badgeRemind)));

        // the find page has loaded; its server time is newer than the one it was shown with
        WebView findPage = fragment(main, FindFragmentV2.class).getView().findViewById(R.id.webView);
        // Finishing the page load is simulated by hand, and the page counts as loaded only from
        // here on.
        shadowOf(findPage).getWebViewClient().onPageFinished(findPage, findPage.getUrl());
        int loads = MainTestTabHost.Web.loads(findPage);
        // Opening the find tab reloads the page once, because the server's time for the page is
        // newer than the time it was shown with; the client time then catches up.
        main.mFindTabIndicator.performClick();
        idle(100);
        assertEquals(3, main.getCurrentTabIndex());
        assertEquals(loads + 1, MainTestTabHost.Web.loads(findPage));
        TabIndicatorPrefs_ prefs = new TabIndicatorPrefs_(app);
        assertEquals(prefs.timeServerFind().get(), prefs.timeClientFind().get());
        main.mIndexTabIndicator.performClick();
        // Both times are now equal, so opening the tab again does not reload the page.
        main.mFindTabIndicator.performClick();     // nothing newer: no second reload
        idle(100);
        assertEquals(loads + 1, MainTestTabHost.Web.loads(findPage));
    }

    @Test
    public void aNotificationTapOpensThePageItNamesWhileTheAppRuns() throws Exception {
        openMain();
        push("你有一条新的通告消息", "{\"type\":\"redDot\",\"pubTime\":\"" + System.currentTimeMillis()
                + "\",\"tabName\":[\"home\"]}");
        Notification notification = notification("你有一条新的通告消息");
        // The notification text is the push text, and the title is the app name.
        assertEquals("信投OA", notification.extras.getString(Notification.EXTRA_TITLE));

        notification.contentIntent.send();
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationEntryActivity_.class.getName(), entry.getComponent().getClassName());
        // The entry activity acts only as a trampoline: it finishes at once after starting the
        // page.
        NotificationEntryActivity_ trampoline = Robolectric.buildActivity(NotificationEntryActivity_.class, entry).setup().get();
        assertTrue(trampoline.isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(H5NewActivityV3NoTitle_.class.getName(), page.getComponent().getClassName());
        BaseRequest login = CacheUtils.getBaseRequest(app);
        // The home announcement list is built from the YOP host with the user id and the cached
        // token, and ends with home=true.
        assertEquals(HostPath.getYopHost() + "/announce/list?uid=zhangwei&token=" + login.Token + "&home=true",
                page.getStringExtra("url"));
    }

    @Test
    public void aNotificationTapWhileTheAppIsClosedHandsOnThePageItNames() throws Exception {
        // signIn leaves only a cached login, with no screen open, as after an earlier start.
        TestSupport.signIn("zhangwei", "123456");     // the login of an earlier start
        // what the notification of a message without a target screen holds
        Intent entry = NotificationEntryActivity_.intent(app).messageContent("你有一条新的通告消息").get();
        // With no app screen running, the entry activity hands the page to the splash screen in
        // "nextIntent" instead of opening the page itself.
        Robolectric.buildActivity(NotificationEntryActivity_.class, entry).setup();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(HostPath.getYopHost() + "/announce/list?uid=zhangwei&token=" + CacheUtils.getBaseRequest(app).Token + "&home=true",
                ((Intent) splash.getParcelableExtra("nextIntent")).getStringExtra("url"));
    }

    @Test
    public void aNotificationTapStartsTheAppAndOpensItsTabWhenTheAppIsClosed() throws Exception {
        ActivityController<MainActivityV2_> controller = openMainScreen();
        // as after an earlier start: the guide was seen and the login remembered
        new LaunchPrefs_(app).edit().updateFlag().put(false).versionCode().put(Utils.getVersionCode(app))
                .showGuide().put(false).apply();
        new LoginPrefs_(app).edit().userName().put("zhangwei").password().put("123456").apply();
        // Two back presses in quick succession leave from the home tab, and destroying the
        // controller leaves no main screen running.
        pressBack(controller.get());
        pressBack(controller.get());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        push("你有一条新的系统消息", "{\"type\":\"redDot\",\"newsType\":\"sys\",\"pubTime\":\""
                + System.currentTimeMillis() + "\",\"tabName\":[\"message\"]}");
        // Sending the content intent has the same effect as tapping the notification.
        notification("你有一条新的系统消息").contentIntent.send();
        Intent entry = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(NotificationEntryActivity_.class, entry).setup();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is told it was entered from a notification, which routes the start through to
        // the main screen.
        assertTrue(splash.getBooleanExtra("isEnterFromNotification", false));

        // the splash screen of a release build hands both on to the welcome screen (a debug build
        // shows its debug screen instead); from there on the app runs against the test server
        LaunchConf.LAUNCH_MODE = 1;
        Intent welcome = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).setup().get()).getNextStartedActivity();
        LaunchConf.LAUNCH_MODE = 0;
        final MainActivityV2 reopened = (MainActivityV2) follow(welcome);
        signedInToChat(reopened);
        // The system message push named the message tab, so the reopened screen opens on tab 1 and
        // shows the system indicator once the chat data has arrived.
        waitFor("the system messages", () -> reopened.findViewById(R.id.indicatorSystem).getVisibility() == View.VISIBLE);
        assertEquals(1, reopened.getCurrentTabIndex());
    }

    @Test
    public void theFindTabOffersANewerVersionAndCanBeLeftForLater() throws Exception {
        MainActivityV2 main = openMain();
        AlertDialog dialog = updateDialog();
        // The dialog text and buttons come from the appVersion entry in the server data.
        assertEquals("新版本2.0：通讯录可按往来单位查看，修复若干问题", text(dialog.findViewById(android.R.id.message)));
        assertEquals("下载安装", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button puts the update off: the dialog closes and the main screen stays
        // open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aForcedUpdateLeavesNoWayRound() throws Exception {
        ((ObjectNode) serverData().get("appVersion")).put("forced", true);
        MainActivityV2 main = openMain();
        AlertDialog dialog = updateDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // cancel acts like the back key; with a forced update it closes the main screen instead of
        // letting the user keep going.
        dialog.cancel();     // the back key
        idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Downloads need external storage, which this helper keeps available for the test.
        keepExternalStorageOfDownloads();
        MainActivityV2 main = openMain();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        // The download runs in the background, so the test polls until an installer intent has
        // been started and keeps it in an array that the lambda can write to.
        waitFor("the installer", () -> {
            install[0] = shadowOf(app).getNextStartedActivity();
            return install[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Once the package is handed to the installer, the main screen closes.
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    /** Signed in as zhangwei, the main screen as the login screen opens it. */
    private MainActivityV2 openMain() throws Exception {
        return openMainScreen().get();
    }

    private ActivityController<MainActivityV2_> openMainScreen() throws Exception {
        // openMain of TestSupport logs in through the app and returns the controller, so tests can
        // also pause, stop and destroy the screen.
        ActivityController<MainActivityV2_> main = TestSupport.openMain("zhangwei", "123456");
        signedInToChat(main.get());
        return main;
    }

    /**
     * The chat login ends with the first poll. Waiting for it keeps a screen's late login from
     * taking the chat connection of the next test's screen.
     */
    private static void signedInToChat(final MainActivityV2 main) throws Exception {
        // A home badge above zero shows the first poll has arrived; for zhangwei it is 2.
        waitFor("the chat login and the first poll", () -> main.mIndexTabIndicator.getBadgeNum() > 0);
    }

    /** What the server sends through the chat service: a red-dot message from "sys" to zhangwei. */
    private static void push(String text, String extra) {
        // The session logs in as "sys" with a token from the chat service; its receiver does
        // nothing, because this session only sends.
        IMCloud.Session sys = IMCloud.openSession(IMCloud.getToken("sys", "系统", ""), new IMCloud.Receiver() {
            public void onMessage(IMCloud.Delivery delivery) {
            }

            public void onKicked() {
            }
        });
        TextMessage message = TextMessage.obtain(text);
        message.setExtra(extra);
        // A PRIVATE message to zhangwei is delivered to the app's chat login, which reads the
        // extra JSON as a red dot.
        sys.send(Conversation.ConversationType.PRIVATE, "zhangwei", message);
    }

    private Notification notification(final String text) throws Exception {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] found = new Notification[1];
        // Polls all posted notifications until one has exactly this text. If several match, the
        // last one found is kept.
        waitFor("the notification " + text, () -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static AlertDialog updateDialog() throws Exception {
        final AlertDialog[] dialog = new AlertDialog[1];
        // Only a showing alert dialog titled as the update offer counts, so other dialogs do not
        // satisfy the wait.
        waitFor("the update offer", () -> {
            dialog[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog[0] != null && dialog[0].isShowing()
                    && "更新".equals(shadowOf(dialog[0]).getTitle().toString());
        });
        return dialog[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivityV2 main, Class<T> type) {
        // Returns the first attached fragment of the given type, and fails the test with an
        // AssertionError if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void pressBack(MainActivityV2 main) {
        // Only the key-down event is sent, and that is enough for the activity's back handling;
        // the 100 ms idle then lets posted work and tab changes run before the next check.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }
}
