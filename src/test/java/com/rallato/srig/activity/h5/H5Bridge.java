package com.rallato.srig.activity.h5;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.preference.CachePrefs_;
import com.rallato.srig.preference.DebugPrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.server.AppServer;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * Drives an H5 screen as a page does: opens it, calls the object it registered as "external"
 * and reads the javascript: answer it loads into its web view.
 */
public final class H5Bridge {

    private H5Bridge() {
    }

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the screen of the intent and lets its set-up task finish. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper and gives background threads some time. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** The popup window shown last. */
    public static android.widget.PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Calls a method of the bridge object the host registered as "external", as a page does. */
    public static void call(WebView webView, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("external");
        assertNotNull("no bridge registered", bridge);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                settle();
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The last javascript: call the host loaded, if it calls fn. */
    public static String lastCall(WebView webView, String fn) {
        String url = shadowOf(webView).getLastLoadedUrl();
        return url != null && url.startsWith("javascript:" + fn + "('") ? url : null;
    }

    /** Waits (up to 10 s) for the host to call fn and returns the JSON argument it passed. */
    public static JsonNode answer(WebView webView, String fn) {
        for (int i = 0; i < 500 && lastCall(webView, fn) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        String url = lastCall(webView, fn);
        assertNotNull("page function " + fn + " was not called; last url: " + shadowOf(webView).getLastLoadedUrl(), url);
        assertTrue(url, url.endsWith("');"));
        String quoted = url.substring(("javascript:" + fn + "('").length(), url.length() - 3);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < quoted.length(); i++) {
            char c = quoted.charAt(i);
            if (c == '\\') {
                c = quoted.charAt(++i);
            }
            json.append(c);
        }
        JsonNode node = Utils.readTree(json.toString());
        assertNotNull("not JSON: " + json, node);
        return node;
    }

    /** Starts the replacement server, points the app at it and signs in as uid; returns the login. */
    public static LoginResponse serverLogin(String uid, String password) {
        int port = AppServer.start(0);
        LaunchConf.LAUNCH_MODE = 0;
        new DebugPrefs_(ctx()).edit().currentIp().put("127.0.0.1").currentPort().put(String.valueOf(port)).apply();
        HostPath.initDebugPrefs(ctx());
        Appmsgsrv8094Proxy.setCommonRootUrl();
        LoginRequest request = new LoginRequest();
        request.BaseRequest = new BaseRequest();
        request.UserName = uid;
        request.Password = password;
        request.TenantId = "t1";
        LoginResponse login = Appmsgsrv8094Proxy.create(10000).login(request);
        signIn(login.Uid, login.Token);
        return login;
    }

    /** Stores a signed-in user as the login screen does. */
    public static void signIn(String uid, String token) {
        new CachePrefs_(ctx()).edit().uid().put(uid).token().put(token).apply();
        new LoginPrefs_(ctx()).edit().currentCompanyId().put("t1").apply();
    }

    public static void stopServer() {
        AppServer.stop();
        LaunchConf.LAUNCH_MODE = 1;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
