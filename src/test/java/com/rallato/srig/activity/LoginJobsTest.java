/*
 * Runs the login flows end to end through real screens against the local server replacement that
 * each test starts and stops. The tests cover the first-run guide, manual login with its refusals,
 * the security check that forces a new password, and auto-login at later starts, including its
 * fallbacks when the password is stale, empty or the server is down. They also cover experience
 * mode, the debug screen that changes the server address, and logging out. Preferences and static
 * LaunchConf fields carry state between screens, so several tests write them first to simulate an
 * earlier start. The drive helper follows the chain of started activities until the wanted screen
 * is reached.
 */
package com.rallato.srig.activity;

import static com.rallato.srig.TestSupport.build;
import static com.rallato.srig.TestSupport.follow;
import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.lastToast;
import static com.rallato.srig.TestSupport.launch;
import static com.rallato.srig.TestSupport.launchIntent;
import static com.rallato.srig.TestSupport.logIn;
import static com.rallato.srig.TestSupport.next;
import static com.rallato.srig.TestSupport.serverData;
import static com.rallato.srig.TestSupport.startServer;
import static com.rallato.srig.TestSupport.stopServer;
import static com.rallato.srig.TestSupport.text;
import static com.rallato.srig.TestSupport.type;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.preference.CachePrefs_;
import com.rallato.srig.preference.DebugPrefs_;
import com.rallato.srig.preference.ExperiencePrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.server.AppServer;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.afinal.simplecache.ACache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login jobs, driven through the screens against the server replacement: the app starts in
 * debug launch mode with the server address set to this machine. The login screen and experience mode switch
 * the app to its release and trial hosts; those host names are routed to the same server (like a hosts file).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Port of the server replacement; the debug screen test expects it in the displayed address.
     */
    private int port;

    @Before
    public void setUp() {
        // Each test gets its own server run. Tests that edit serverData therefore change only the
        // data for that run.
        port = startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void launcherStartSettlesOnLoginScreen() {
        // Mode 1 is the release launch path; the main screen tests describe it as handing on to
        // the welcome screen instead of the debug screen.
        LaunchConf.LAUNCH_MODE = 1;
        // first run: Splash -> Welcome -> guide pages; skipping them leads to the login screen
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity_);
        guide.findViewById(R.id.imgPass).performClick();
        // next reads the intent the guide started, and follow builds activities from it until the
        // app settles, here on the login screen.
        Activity login = follow(next(guide));
        assertTrue(login instanceof LoginActivityV2_);
        assertTrue(login.findViewById(R.id.edtUserName).isShown());
        // The login button starts disabled while the form is still empty.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void manualLogin() throws Exception {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        // A name of only spaces counts as no name, so the refusal comes straight from the screen
        // without a server call and no waiting is needed.
        type(login, R.id.edtUserName, "   ");
        type(login, R.id.edtPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edtUserName, "zhangwei");
        type(login, R.id.edtPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password is refused by the server, and the reply arrives asynchronously, so the
        // test waits for the toast.
        waitFor("the refusal", () -> "用户名或密码错误".equals(lastToast()));
        // After a refusal nothing is started and the login screen stays open.
        assertNull(next(login));
        assertFalse(login.isFinishing());

        type(login, R.id.edtPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        // The right password starts the main screen with the member in "localMember" and the flag
        // saying it was entered right after a login.
        Intent main = next(login);
        assertEquals(MainActivityV2_.class.getName(), main.getComponent().getClassName());
        Member member = (Member) main.getSerializableExtra("localMember");
        assertEquals("zhangwei", member.Uid);
        assertTrue(main.getBooleanExtra("isEnterAfterLogin", false));
        assertTrue(login.isFinishing());
        // the session is cached and the credentials and the first company are remembered
        assertEquals("zhangwei", MyApplication.getInstance().getLocalMember().Uid);
        assertFalse(new CachePrefs_(ctx).token().get().isEmpty());
        LoginPrefs_ loginPrefs = new LoginPrefs_(ctx);
        assertEquals("zhangwei", loginPrefs.userName().get());
        // The server data gives zhangwei two companies, and with no earlier choice the first, t1,
        // becomes current.
        assertEquals("t1", loginPrefs.currentCompanyId().get());
        assertEquals(2, loginPrefs.currentCompanyCount().get());
    }

    @Test
    public void aUserOfNoCompanyIsRefused() throws Exception {
        ((ArrayNode) serverData().path("users")).addObject().put("Uid", "newbie").put("UserName", "newbie@user")
                .put("password", "333333").put("NickName", "新人");
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        type(login, R.id.edtUserName, "newbie");
        type(login, R.id.edtPassword, "333333");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the refusal", () -> "当前用户无法通过验证，请试试看重新登录!".equals(lastToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void theMemberIsKeptWhenTheCachedLoginWasCleared() {
        logIn("zhangwei", "123456");
        String token = new CachePrefs_(ctx).token().get();
        Member member = MyApplication.getInstance().getLocalMember();
        // Removing the cached login response from ACache simulates the system clearing the cache
        // folder while the app still holds the member.
        ACache.get(ctx).remove("LoginResponse");     // the system cleared the app's cache folder
        member.Email = "new@example.com";
        // Storing the member again must still work, must keep the new email, and must leave the
        // saved token unchanged.
        MyApplication.getInstance().putLocalMember(member);
        assertEquals("new@example.com", MyApplication.getInstance().getLocalMember().Email);
        assertEquals(token, new CachePrefs_(ctx).token().get());
    }

    @Test
    public void loginUsesTheCompanyChosenBefore() {
        // A company saved before the login wins over the first company that manualLogin ends on
        // (t1).
        new LoginPrefs_(ctx).currentCompanyId().put("t2");
        logIn("zhangwei", "123456");
        assertEquals("t2", new LoginPrefs_(ctx).currentCompanyId().get());
    }

    @Test
    public void autoLoginAtNextStart() {
        logIn("zhangwei", "123456");
        // first start after installing: the guide's skip button logs in with the saved credentials
        GuideActivity_ guide = (GuideActivity_) build(drive(launchIntent(), GuideActivity_.class));
        guide.findViewById(R.id.imgPass).performClick();
        assertEquals(MainActivityV2_.class.getName(), next(guide).getComponent().getClassName());
        // next start: the welcome screen logs in by itself
        Intent main = drive(launchIntent(), MainActivityV2_.class);
        assertEquals("zhangwei", ((Member) main.getSerializableExtra("localMember")).Uid);
    }

    @Test
    public void autoLoginWithAStalePasswordFallsBackToLoginScreen() {
        logIn("zhangwei", "123456");
        // The saved password no longer matches the server, so the auto-login is refused and the
        // user is sent to the login screen with the same refusal toast as a manual login.
        new LoginPrefs_(ctx).password().put("changed-elsewhere");
        GuideActivity_ guide = (GuideActivity_) build(drive(launchIntent(), GuideActivity_.class));
        guide.findViewById(R.id.imgPass).performClick();
        assertEquals(LoginActivityV2_.class.getName(), next(guide).getComponent().getClassName());
        assertEquals("用户名或密码错误", lastToast());
    }

    @Test
    public void autoLoginWithoutASavedPasswordOpensTheLoginScreen() {
        logIn("zhangwei", "123456");
        // Recording the current version and a guide already seen makes the launch skip the guide
        // and go to the welcome screen.
        new LaunchPrefs_(ctx).edit().updateFlag().put(false).versionCode().put(Utils.getVersionCode(ctx))
                .showGuide().put(false).apply();     // an earlier start showed the guide
        // With an empty saved password there is nothing to log in with, so the welcome screen goes
        // to the login screen.
        new LoginPrefs_(ctx).password().put("");
        Activity welcome = build(drive(launchIntent(), WelcomeActivity_.class));
        assertEquals(LoginActivityV2_.class.getName(), next(welcome).getComponent().getClassName());
    }

    @Test
    public void aNotificationStartStraightToTheMainScreenKeepsItsTarget() {
        logIn("zhangwei", "123456");
        new LaunchPrefs_(ctx).launchFromLogo().put(false);     // the chat service outlived the screens
        // These static fields are set before the splash is built; ENTER_EXIT_MODE 1 allows a
        // notification start to go directly to the main screen.
        LaunchConf.LAUNCH_MODE = 1;
        LaunchConf.ENTER_EXIT_MODE = 1;
        Intent target = new Intent(ctx, SettingsActivity_.class);
        Intent splash = new Intent(ctx, SplashActivity.class).putExtra("isEnterFromNotification", true)
                .putExtra("nextIntent", target);
        // The splash skips the welcome and login screens here because a session is cached and the
        // notification flag is set.
        Intent main = next(Robolectric.buildActivity(SplashActivity.class, splash).setup().get());
        // ENTER_EXIT_MODE is static and would leak into later tests. It is reset before the
        // assertions so that a failing check cannot skip the reset.
        LaunchConf.ENTER_EXIT_MODE = 0;
        assertEquals(MainActivityV2_.class.getName(), main.getComponent().getClassName());
        // The target intent is passed along unchanged in "nextIntent", so the main screen can open
        // the settings screen afterwards.
        assertEquals(target.getComponent(), ((Intent) main.getParcelableExtra("nextIntent")).getComponent());
    }

    @Test
    public void autoLoginWithoutServerFallsBackToLoginScreen() {
        logIn("zhangwei", "123456");
        // With the server gone, the auto-login attempt fails and the guide's skip leads to the
        // login screen instead of the main screen.
        AppServer.stop();
        GuideActivity_ guide = (GuideActivity_) build(drive(launchIntent(), GuideActivity_.class));
        guide.findViewById(R.id.imgPass).performClick();
        assertEquals(LoginActivityV2_.class.getName(), next(guide).getComponent().getClassName());
    }

    @Test
    public void securityCheckAfterFailedInitialPasswordCheck() throws Exception {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        // The server data marks this user for a security check, so the right password leads to the
        // verification screen instead of the main screen.
        type(login, R.id.edtUserName, "wangqiang");
        type(login, R.id.edtPassword, "111111");
        login.findViewById(R.id.btnLogin).performClick();
        Intent intent = next(login);
        assertEquals(SecurityVerifyActivity_.class.getName(), intent.getComponent().getClassName());

        Activity verify = build(intent);
        // The verification screen is prefilled with the user's phone number from the server.
        assertEquals("13800000003", text(verify.findViewById(R.id.edtPhoneOrEmail)));
        verify.findViewById(R.id.btnGetVerifyCode).performClick();
        waitFor("the code sent", () -> "已发送验证码，请注意查收".equals(lastToast()));
        // sentCode returns the code the server replacement generated for that number, standing in
        // for reading a text message.
        type(verify, R.id.edtVerifyCode, AppServer.sentCode("13800000003"));
        verify.findViewById(R.id.btnForgetPwdNext).performClick();
        // The new password fields exist only after the code step succeeds, so the test waits until
        // the view can be found.
        waitFor("the new password page", () -> verify.findViewById(R.id.edtNewPwd) != null);
        type(verify, R.id.edtNewPwd, "abc123");
        type(verify, R.id.edtNewPwdTwice, "abc123");
        verify.findViewById(R.id.btnResetPwdOK).performClick();
        waitFor("the new password saved", verify::isFinishing);

        // The login screen stays open underneath, and the new password now works on it.
        type(login, R.id.edtPassword, "abc123");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivityV2_.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void experienceMode() throws Exception {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        login.findViewById(R.id.btn_tryNow).performClick();
        Activity now = build(next(login));
        assertTrue(now instanceof ExperienceNowActivity_);
        now.findViewById(R.id.btn_exp_now_start).performClick();
        // Pressing start records the trial start time; one minute is the margin allowed for test
        // run time.
        assertTrue(System.currentTimeMillis() - new ExperiencePrefs_(ctx).startTime().get() < 60000);

        Activity select = build(next(now));
        assertTrue(select instanceof ExperienceSelectMemberActivity_);
        ListView list = select.findViewById(R.id.lsvMemberExp);
        waitFor("the members", () -> list.getAdapter() != null);
        // The member list is filled after a server call, so the test waits for the adapter first;
        // the server data offers two trial members.
        assertEquals(2, list.getAdapter().getCount());
        select.findViewById(R.id.btn_try_start).performClick();
        // Starting with no member selected is refused with a toast and nothing is started.
        assertEquals("请选择您想体验的角色", lastToast());
        // performItemClick is given the row's own view so that the list's selection logic sees a
        // real row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        select.findViewById(R.id.btn_try_start).performClick();
        Intent main = next(select);
        assertEquals(MainActivityV2_.class.getName(), main.getComponent().getClassName());
        assertEquals("demo1", ((Member) main.getSerializableExtra("localMember")).Uid);
        assertTrue(new ExperiencePrefs_(ctx).isExperience().get());
        // A trial session switches the launch mode to 2 and leaves the saved user name empty, so
        // no real credentials are mixed in.
        assertEquals(2, LaunchConf.LAUNCH_MODE);
        assertEquals("", new LoginPrefs_(ctx).userName().get());

        // within 7 hours "try now" goes straight to the member list
        LoginActivityV2_ again = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        again.findViewById(R.id.btn_tryNow).performClick();
        assertEquals(ExperienceSelectMemberActivity_.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void debugLaunchShowsAndChangesTheServerAddress() {
        // The default debug launch stops at the debug screen, which shows the address of this
        // run's server.
        Activity debug = build(drive(launchIntent(), DebugActivity_.class));
        assertEquals("调试地址：127.0.0.1:" + port, text(debug.findViewById(R.id.txtDebugDetail)));
        assertEquals(WelcomeActivity_.class.getName(), next(debug).getComponent().getClassName());

        debug = build(drive(launchIntent(), DebugActivity_.class));
        debug.findViewById(R.id.txtDebugTips).performClick();
        // The change screen is started through the application context, so it is read from the
        // application's shadow rather than the activity's.
        Activity change = build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(change instanceof ChangeDebugIpActivity_);
        // The default button is hidden on this first open.
        assertEquals(View.GONE, change.findViewById(R.id.btnDebugDefault).getVisibility());
        // 300 is outside the 0 to 255 range of an address part, so the address is refused and the
        // screen stays open.
        type(change, R.id.edtDebugIp, "300.1.1.1");
        type(change, R.id.edtDebugPort, "8094");
        change.findViewById(R.id.btnDebugStart).performClick();
        assertEquals("请填写合法的IP地址", lastToast());
        assertFalse(change.isFinishing());
        type(change, R.id.edtDebugIp, "127.0.0.1");
        type(change, R.id.edtDebugPort, String.valueOf(port));
        change.findViewById(R.id.btnDebugStart).performClick();
        // A valid address is saved and the app restarts from the splash screen so that the new
        // host takes effect.
        assertEquals(SplashActivity.class.getName(), next(change).getComponent().getClassName());
        assertEquals("127.0.0.1", new DebugPrefs_(ctx).ip().get());

        // the saved address can be cleared again: the debug screen then shows the built-in environment
        Activity change2 = Robolectric.buildActivity(ChangeDebugIpActivity_.class).setup().get();
        // A new change screen is prefilled with the saved address.
        assertEquals("127.0.0.1", text(change2.findViewById(R.id.edtDebugIp)));
        change2.findViewById(R.id.btnDebugDefault).performClick();
        // The default button clears the current address, which is the value the debug screen
        // reads.
        assertEquals("", new DebugPrefs_(ctx).currentIp().get());
        Activity debug2 = build(drive(next(change2), DebugActivity_.class));
        // With no current address, the debug screen shows the text for the built-in environment
        // instead of an address and port.
        assertEquals("调试地址：仿真环境", text(debug2.findViewById(R.id.txtDebugDetail)));
    }

    @Test
    public void logOut() {
        logIn("zhangwei", "123456");
        Activity settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settings.findViewById(R.id.btnLogout).performClick();
        // Logging out starts the login screen through the application context, so the intent is
        // read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivityV2_.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(MyApplication.getInstance().getLoginResponse());
        assertTrue(new CachePrefs_(ctx).token().get().isEmpty());
        // the user name and password stay for the next login
        assertEquals("zhangwei", new LoginPrefs_(ctx).userName().get());
    }

    @Test
    public void logOutInExperienceModeShowsTheMemberList() {
        idle(100);
        // Mode 2 is the mode the experience test ends in; a forced re-login in that mode goes back
        // to the member list instead of the login screen.
        LaunchConf.LAUNCH_MODE = 2;
        MyApplication.getInstance().onReLogin();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExperienceSelectMemberActivity_.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers ----

    /** Builds the activity of each intent the app starts, until it starts the target (returned, not built). */
    private static Intent drive(Intent intent, Class<? extends Activity> target) {
        // Intents are compared by class name, so the loop stops at the first started intent for
        // the target and returns it unbuilt. This lets a caller build it with its own checks or
        // read its extras. Each screen before the target is built so it can start the next one. A
        // screen that starts nothing makes next return null, and the assertion then names the
        // target that was never reached.
        while (!target.getName().equals(intent.getComponent().getClassName())) {
            intent = next(build(intent));
            assertNotNull("the app stopped before " + target.getSimpleName(), intent);
        }
        return intent;
    }
}
