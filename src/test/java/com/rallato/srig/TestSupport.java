package com.rallato.srig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rallato.srig.activity.LoginActivityV2_;
import com.rallato.srig.activity.MainActivityV2_;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.conf.option.LaunchMode;
import com.rallato.srig.custom.utils.DownloadUtils;
import com.rallato.srig.frame.OffResUpdater;
import com.rallato.srig.preference.DebugPrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.rongim.YopRongIMService;
import com.rallato.srig.server.AppServer;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.IMCloud;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The steps that the tests and the start command share: the server replacement with the app pointed at
 * it, signing in, starting and following screens, running the main looper, the chat service, the device's
 * position and a web page's calls of the app's bridge.
 */
public final class TestSupport {

    /** Singletons that outlive an app instance in one test JVM (a real process would start empty). */
    private static final String[][] SINGLETONS = {
            {"com.rallato.srig.rongim.YopRongIM", "mInstance"},
            {"com.rallato.srig.rongim.YopRongIMService", "mInstance"},
            {"com.rallato.srig.rongim.MyReceiveMessageListener", "mInstance"},
            {"com.rallato.srig.rongim.im.ConversationActivity", "mInstance"},
            {"com.rallato.srig.activity.MainActivityV2", "mInstance"},
            {"com.rallato.srig.fragment.ChatListFragmentV3", "mInstance"},
            {"com.rallato.srig.custom.utils.NotificationUtils", "mInstance"},
            {"com.rallato.srig.activity.H5NewActivityBaseV3", "navBackScript"},
            {"com.rallato.srig.activity.h5.H5NewActivityBaseV3NoTitle", "navBackScript"},
    };

    private static ProxySelector systemProxySelector;

    private TestSupport() {
    }

    // ---- the server replacement

    /**
     * Starts the server replacement and points the app at it as the debug screen does: debug launch mode
     * with the server's address. The release and trial host names, which the login screen and experience
     * mode switch to, are routed to the same server (like a hosts file).
     */
    public static int startServer() {
        Context app = RuntimeEnvironment.getApplication();
        final int port = AppServer.start(0);
        LaunchConf.LAUNCH_MODE = LaunchMode.DEBUG;
        new DebugPrefs_(app).edit().currentIp().put("127.0.0.1").currentPort().put(String.valueOf(port)).apply();
        HostPath.initDebugPrefs(app);
        if (systemProxySelector == null) {
            systemProxySelector = ProxySelector.getDefault();
        }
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
        return port;
    }

    public static void stopServer() {
        if (systemProxySelector != null) {
            ProxySelector.setDefault(systemProxySelector);
        }
        AppServer.stop();
        LaunchConf.LAUNCH_MODE = LaunchMode.RELEASE;
    }

    /** Base address of the server replacement, as the pages give it to the app. */
    public static String serverUrl() {
        return "http://127.0.0.1:" + AppServer.port();
    }

    /** What the server replacement holds and has recorded (users, tenants, "signs", "uploads", ...). */
    public static ObjectNode serverData() throws Exception {
        Field data = AppServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return (ObjectNode) data.get(null);
    }

    /** Logs the user in to company t1 through the app's REST client and keeps the answer as the login screen does. */
    public static LoginResponse signIn(String user, String password) {
        Context app = RuntimeEnvironment.getApplication();
        Appmsgsrv8094Proxy.setCommonRootUrl();
        LoginRequest request = new LoginRequest();
        request.BaseRequest = CacheUtils.getBaseRequest(app);
        request.UserName = user;
        request.Password = password;
        request.TenantId = "t1";
        LoginResponse response = Appmsgsrv8094Proxy.create(10000).login(request);
        new LoginPrefs_(app).edit().userName().put(user).password().put(password).currentCompanyId().put("t1").apply();
        MyApplication.getInstance().putLoginResponse(response);
        return response;
    }

    /** Logs the user in on the login screen, which then starts the main screen. */
    public static void logIn(String user, String password) {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        type(login, R.id.edtUserName, user);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent main = next(login);
        assertNotNull("no screen followed the login", main);
        assertEquals(MainActivityV2_.class.getName(), main.getComponent().getClassName());
    }

    // ---- the chat

    /**
     * The app as after a process start, with the server replacement: no singletons of an earlier test, an
     * empty RongCloud stand-in, the offline package's paths set (the splash screen's work) and the chat
     * service that the app starts run as Android would.
     */
    public static void startServerAndChat() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        IMCloud.reset();
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        OffResUpdater.getInstance(app);
        idle(100);
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue("app did not start YopRongIMService",
                started != null && YopRongIMService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(YopRongIMService.class, started).create().startCommand(0, 1);
    }

    /** Signs the user in and opens the main screen as the login screen does; returns once it is connected to the chat. */
    public static ActivityController<MainActivityV2_> openMain(String user, String password) throws Exception {
        LoginResponse login = signIn(user, password);
        Intent intent = MainActivityV2_.intent(RuntimeEnvironment.getApplication()).localMember(login.Member)
                .isEnterAfterLogin(true).get();
        ActivityController<MainActivityV2_> main = Robolectric.buildActivity(MainActivityV2_.class, intent).setup();
        waitFor("connected to the chat with the colleagues' names", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                && "李娜".equals(RongIM.getInstance().getConversationTitle(Conversation.ConversationType.PRIVATE, "lina")));
        return main;
    }

    // ---- screens

    /** Starts the app through its launcher intent and returns the screen it settles on. */
    public static Activity launch() {
        return follow(launchIntent());
    }

    /** The intent the launcher starts the app with. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the activity of the intent, then each activity that the app starts next, until none follows. */
    public static Activity follow(Intent intent) {
        Activity current = null;
        while (intent != null) {
            current = build(intent);
            intent = next(current);
        }
        return current;
    }

    /** Lets the main looper and the background work run until the app starts another activity, or 10 s pass. */
    public static Intent next(Activity current) {
        for (int i = 0; i < 100; i++) {
            idle(100);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /** The activity of the intent, created and shown as Android would, after its first work. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T build(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity of the given type that the screen (or the app) started last, built and shown. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("expected " + type.getSimpleName() + " to start, got " + next,
                next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()));
        return build(next);
    }

    /** The texts that the screen shows. */
    public static List<String> visibleTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The first text field in the view tree (a dialog's input). */
    public static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Text of the latest toast, plain or shown through the app's toast layout. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.toast_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The popup window shown last. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // ---- time

    /** Runs the main looper for ms of its time in steps of 100 ms, letting the app's background threads run between. */
    public static void idle(long ms) {
        long left = ms;
        do {
            long step = Math.min(left, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            left -= step;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (left > 0);
    }

    /** Runs the main looper (and lets background work run) until the condition holds, at most 200 rounds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle(50);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for: " + what + "; last toast: " + lastToast());
    }

    // ---- a web page's calls of the bridge

    /** Calls a method of the bridge object the screen registered as "external", as a page does. */
    public static void callBridge(WebView webView, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("external");
        assertNotNull("no bridge registered", bridge);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                idle(100);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The last javascript: call the screen loaded, if it calls fn. */
    public static String lastCall(WebView webView, String fn) {
        String url = shadowOf(webView).getLastLoadedUrl();
        return url != null && url.startsWith("javascript:" + fn + "('") ? url : null;
    }

    /** Waits for the screen to call the page's function fn and returns the JSON argument it passed. */
    public static JsonNode answer(WebView webView, String fn) throws Exception {
        waitFor("the page function " + fn, () -> lastCall(webView, fn) != null);
        String url = lastCall(webView, fn);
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

    // ---- the device

    /** The user allowed location and the given providers are switched on. */
    public static LocationManager allowLocation(String... providers) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String p : providers) {
            shadowOf(lm).setProviderEnabled(p, true);
        }
        return lm;
    }

    /** The device's location service reports this position from the provider. */
    public static void moveDevice(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        idle(10);
    }

    public static Address place(String name, String line, double lat, double lon) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    /**
     * DownloadUtils keeps the download folder in a static field from the first test of the JVM that
     * used it; Robolectric gives each test a new external storage folder. This puts the device's
     * external storage back where the download folder is, as on a device where it never moves.
     */
    public static void keepExternalStorageOfDownloads() {
        File root = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR).getParentFile().getParentFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    /**
     * The device's media provider: the pictures saved on the test device (path and type), which it
     * lists for a query on their types, and the scan of a file that the camera is handed. An app of
     * target SDK 22 hands the camera a file:// output, which Android scans through the provider
     * first; the scan answers with the file's own address.
     */
    public static class MediaProvider extends ContentProvider {
        public static final List<String[]> IMAGES = new ArrayList<String[]>();

        public static void install() {
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] image : IMAGES) {
                if (Arrays.asList(args).contains(image[1])) {
                    cursor.addRow(new Object[] { image[0] });
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The platform geocoder of the test device: answers every position with the places set here
     * (Robolectric's own shadow keeps its answer per Geocoder object, which the app creates itself).
     */
    @Implements(Geocoder.class)
    public static class Places {
        private static List<Address> places = new ArrayList<Address>();

        public static void set(Address... list) {
            places = new ArrayList<Address>(Arrays.asList(list));
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<Address>(places.subList(0, Math.min(maxResults, places.size())));
        }
    }
}
