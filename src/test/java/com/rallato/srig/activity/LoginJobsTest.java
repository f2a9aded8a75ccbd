package com.rallato.srig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.srig.AppStart;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.preference.CachePrefs_;
import com.rallato.srig.preference.DebugPrefs_;
import com.rallato.srig.preference.ExperiencePrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.server.AppServer;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The login jobs (issue 4), driven through the screens against the server replacement: the app starts in
 * debug launch mode with the server address set to this machine. The login screen and experience mode switch
 * the app to its release and trial hosts; those host names are routed to the same server (like a hosts file).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Context ctx;
    private int port;
    private ProxySelector originalProxySelector;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        port = AppServer.start(0);
        LaunchConf.LAUNCH_MODE = 0;
        new DebugPrefs_(ctx).edit().currentIp().put("127.0.0.1").currentPort().put(String.valueOf(port)).apply();
        HostPath.initDebugPrefs(ctx);
        originalProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost() != null && uri.getHost().endsWith(".host.example")) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(originalProxySelector);
        AppServer.stop();
        LaunchConf.LAUNCH_MODE = 1;
    }

    @Test
    public void launcherStartSettlesOnLoginScreen() {
        LaunchConf.LAUNCH_MODE = 1;
        // first run: Splash -> Welcome -> guide pages; skipping them leads to the login screen
        Activity guide = AppStart.launch();
        assertTrue(guide instanceof GuideActivity_);
        guide.findViewById(R.id.imgPass).performClick();
        Activity login = AppStart.follow(AppStart.next(guide));
        assertTrue(login instanceof LoginActivityV2_);
        assertTrue(login.findViewById(R.id.edtUserName).isShown());
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void manualLogin() {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        type(login, R.id.edtUserName, "   ");
        type(login, R.id.edtPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edtUserName, "zhangwei");
        type(login, R.id.edtPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "用户名或密码错误".equals(lastToast()));
        assertNull(AppStart.next(login));
        assertFalse(login.isFinishing());

        type(login, R.id.edtPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        Intent main = AppStart.next(login);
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
        assertEquals("t1", loginPrefs.currentCompanyId().get());
        assertEquals(2, loginPrefs.currentCompanyCount().get());
    }

    @Test
    public void loginUsesTheCompanyChosenBefore() {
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
        assertEquals(MainActivityV2_.class.getName(), AppStart.next(guide).getComponent().getClassName());
        // next start: the welcome screen logs in by itself
        Intent main = drive(launchIntent(), MainActivityV2_.class);
        assertEquals("zhangwei", ((Member) main.getSerializableExtra("localMember")).Uid);
    }

    @Test
    public void autoLoginWithAStalePasswordFallsBackToLoginScreen() {
        logIn("zhangwei", "123456");
        new LoginPrefs_(ctx).password().put("changed-elsewhere");
        GuideActivity_ guide = (GuideActivity_) build(drive(launchIntent(), GuideActivity_.class));
        guide.findViewById(R.id.imgPass).performClick();
        assertEquals(LoginActivityV2_.class.getName(), AppStart.next(guide).getComponent().getClassName());
        assertEquals("用户名或密码错误", lastToast());
    }

    @Test
    public void autoLoginWithoutServerFallsBackToLoginScreen() {
        logIn("zhangwei", "123456");
        AppServer.stop();
        GuideActivity_ guide = (GuideActivity_) build(drive(launchIntent(), GuideActivity_.class));
        guide.findViewById(R.id.imgPass).performClick();
        assertEquals(LoginActivityV2_.class.getName(), AppStart.next(guide).getComponent().getClassName());
    }

    @Test
    public void securityCheckAfterFailedInitialPasswordCheck() {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        type(login, R.id.edtUserName, "wangqiang");
        type(login, R.id.edtPassword, "111111");
        login.findViewById(R.id.btnLogin).performClick();
        Intent intent = AppStart.next(login);
        assertEquals(SecurityVerifyActivity_.class.getName(), intent.getComponent().getClassName());

        Activity verify = build(intent);
        assertEquals("13800000003", text(verify, R.id.edtPhoneOrEmail));
        verify.findViewById(R.id.btnGetVerifyCode).performClick();
        waitFor(() -> "已发送验证码，请注意查收".equals(lastToast()));
        type(verify, R.id.edtVerifyCode, AppServer.sentCode("13800000003"));
        verify.findViewById(R.id.btnForgetPwdNext).performClick();
        waitFor(() -> verify.findViewById(R.id.edtNewPwd) != null);
        type(verify, R.id.edtNewPwd, "abc123");
        type(verify, R.id.edtNewPwdTwice, "abc123");
        verify.findViewById(R.id.btnResetPwdOK).performClick();
        waitFor(verify::isFinishing);

        type(login, R.id.edtPassword, "abc123");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivityV2_.class.getName(), AppStart.next(login).getComponent().getClassName());
    }

    @Test
    public void experienceMode() {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        login.findViewById(R.id.btn_tryNow).performClick();
        Activity now = build(AppStart.next(login));
        assertTrue(now instanceof ExperienceNowActivity_);
        now.findViewById(R.id.btn_exp_now_start).performClick();
        assertTrue(System.currentTimeMillis() - new ExperiencePrefs_(ctx).startTime().get() < 60000);

        Activity select = build(AppStart.next(now));
        assertTrue(select instanceof ExperienceSelectMemberActivity_);
        ListView list = select.findViewById(R.id.lsvMemberExp);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        select.findViewById(R.id.btn_try_start).performClick();
        assertEquals("请选择您想体验的角色", lastToast());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        select.findViewById(R.id.btn_try_start).performClick();
        Intent main = AppStart.next(select);
        assertEquals(MainActivityV2_.class.getName(), main.getComponent().getClassName());
        assertEquals("demo1", ((Member) main.getSerializableExtra("localMember")).Uid);
        assertTrue(new ExperiencePrefs_(ctx).isExperience().get());
        assertEquals(2, LaunchConf.LAUNCH_MODE);
        assertEquals("", new LoginPrefs_(ctx).userName().get());

        // within 7 hours "try now" goes straight to the member list
        LoginActivityV2_ again = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        again.findViewById(R.id.btn_tryNow).performClick();
        assertEquals(ExperienceSelectMemberActivity_.class.getName(), AppStart.next(again).getComponent().getClassName());
    }

    @Test
    public void debugLaunchShowsAndChangesTheServerAddress() {
        Activity debug = build(drive(launchIntent(), DebugActivity_.class));
        assertEquals("调试地址：127.0.0.1:" + port, text(debug, R.id.txtDebugDetail));
        assertEquals(WelcomeActivity_.class.getName(), AppStart.next(debug).getComponent().getClassName());

        debug = build(drive(launchIntent(), DebugActivity_.class));
        debug.findViewById(R.id.txtDebugTips).performClick();
        Activity change = build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(change instanceof ChangeDebugIpActivity_);
        assertEquals(View.GONE, change.findViewById(R.id.btnDebugDefault).getVisibility());
        type(change, R.id.edtDebugIp, "300.1.1.1");
        type(change, R.id.edtDebugPort, "8094");
        change.findViewById(R.id.btnDebugStart).performClick();
        assertEquals("请填写合法的IP地址", lastToast());
        assertFalse(change.isFinishing());
        type(change, R.id.edtDebugIp, "127.0.0.1");
        type(change, R.id.edtDebugPort, String.valueOf(port));
        change.findViewById(R.id.btnDebugStart).performClick();
        assertEquals(SplashActivity.class.getName(), AppStart.next(change).getComponent().getClassName());
        assertEquals("127.0.0.1", new DebugPrefs_(ctx).ip().get());

        // the saved address can be cleared again: the debug screen then shows the built-in environment
        Activity change2 = Robolectric.buildActivity(ChangeDebugIpActivity_.class).setup().get();
        assertEquals("127.0.0.1", text(change2, R.id.edtDebugIp));
        change2.findViewById(R.id.btnDebugDefault).performClick();
        assertEquals("", new DebugPrefs_(ctx).currentIp().get());
        Activity debug2 = build(drive(AppStart.next(change2), DebugActivity_.class));
        assertEquals("调试地址：仿真环境", text(debug2, R.id.txtDebugDetail));
    }

    @Test
    public void logOut() {
        logIn("zhangwei", "123456");
        Activity settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settings.findViewById(R.id.btnLogout).performClick();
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
        LaunchConf.LAUNCH_MODE = 2;
        MyApplication.getInstance().onReLogin();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExperienceSelectMemberActivity_.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers ----

    private void logIn(String user, String password) {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        type(login, R.id.edtUserName, user);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivityV2_.class.getName(), AppStart.next(login).getComponent().getClassName());
        LaunchConf.LAUNCH_MODE = 0;
    }

    private Intent launchIntent() {
        return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    }

    /** Builds the activity of each intent the app starts, until it starts the target (returned, not built). */
    private static Intent drive(Intent intent, Class<? extends Activity> target) {
        while (!target.getName().equals(intent.getComponent().getClassName())) {
            intent = AppStart.next(build(intent));
            assertNotNull("the app stopped before " + target.getSimpleName(), intent);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Text of the latest toast, plain or shown through the app's toast layout. */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView tv = toast.getView().findViewById(R.id.toast_text);
            if (tv != null) {
                return tv.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            idle(100);
        }
        assertTrue("condition not reached in time", condition.holds());
    }
}
