package com.rallato.srig.rongim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rallato.srig.MyApplication;
import com.rallato.srig.activity.MainActivityV2_;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.frame.OffResUpdater;
import com.rallato.srig.preference.DebugPrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.server.AppServer;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import io.rong.imlib.IMCloud;

/** Shared steps of the chat tests: the server replacement, signing in, the main screen, waiting. */
final class ImTestSupport {

    /** Singletons that outlive an app instance in one test JVM (a real process would start empty). */
    private static final String[][] STATICS = {
            {"com.rallato.srig.rongim.YopRongIM", "mInstance"},
            {"com.rallato.srig.rongim.YopRongIMService", "mInstance"},
            {"com.rallato.srig.rongim.MyReceiveMessageListener", "mInstance"},
            {"com.rallato.srig.rongim.im.ConversationActivity", "mInstance"},
            {"com.rallato.srig.activity.MainActivityV2", "mInstance"},
            {"com.rallato.srig.fragment.ChatListFragmentV3", "mInstance"},
            {"com.rallato.srig.custom.utils.NotificationUtils", "mInstance"},
    };

    private ImTestSupport() {
    }

    /** A fresh RongCloud stand-in and app server, the app in debug mode pointing at the server, the app initialised. */
    static void startServer() throws Exception {
        for (String[] s : STATICS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        IMCloud.reset();
        int port = AppServer.start(0);
        LaunchConf.LAUNCH_MODE = 0;
        Context ctx = RuntimeEnvironment.getApplication();
        new DebugPrefs_(ctx).edit().currentIp().put("127.0.0.1").currentPort().put(String.valueOf(port)).apply();
        HostPath.initDebugPrefs(ctx);
        // MyApplication.init (RongIM.init, service start) runs from the main looper
        idle();
    }

    static void stopServer() {
        AppServer.stop();
        LaunchConf.LAUNCH_MODE = 1;
    }

    /** Starts YopRongIMService from the intent the app sent, as Android would. */
    static YopRongIMService startImService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue("app did not start YopRongIMService",
                started != null && YopRongIMService.class.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildService(YopRongIMService.class, started).create().startCommand(0, 1).get();
    }

    /** Signs in through the app's REST client and caches the result as the login screen does. */
    static Member signIn(String user, String password) {
        Application app = RuntimeEnvironment.getApplication();
        Appmsgsrv8094Proxy.setCommonRootUrl();
        LoginRequest request = new LoginRequest();
        request.BaseRequest = CacheUtils.getBaseRequest(app);
        request.UserName = user;
        request.Password = password;
        request.TenantId = "t1";
        LoginResponse response = Appmsgsrv8094Proxy.create(10000).login(request);
        new LoginPrefs_(app).currentCompanyId().put("t1");
        MyApplication.getInstance().putLoginResponse(response);
        return response.Member;
    }

    /** The main screen after sign-in (it fetches the chat token and connects). */
    static ActivityController<MainActivityV2_> openMain(Member member) {
        // the splash screen sets up the offline web package's paths, which the main screen requires
        OffResUpdater.getInstance(RuntimeEnvironment.getApplication());
        Intent intent = MainActivityV2_.intent(RuntimeEnvironment.getApplication()).localMember(member).get();
        return Robolectric.buildActivity(MainActivityV2_.class, intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets background work run) until the condition holds or 10 s pass. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    /** The next activity the given one started, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + next,
                next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
