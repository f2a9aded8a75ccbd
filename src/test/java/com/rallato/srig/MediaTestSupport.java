package com.rallato.srig;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.preference.DebugPrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.server.AppServer;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Shared steps of the media tests (attendance, map, files): the server replacement, a signed-in
 * user, the device position given to Android's location service, and places for the geocoder.
 */
public final class MediaTestSupport {

    private MediaTestSupport() {
    }

    /** Starts the server replacement and points the app at it (debug launch mode). */
    public static int startServer() {
        Context app = RuntimeEnvironment.getApplication();
        int port = AppServer.start(0);
        LaunchConf.LAUNCH_MODE = 0;
        new DebugPrefs_(app).edit().currentIp().put("127.0.0.1").currentPort().put(String.valueOf(port)).apply();
        HostPath.initDebugPrefs(app);
        return port;
    }

    public static void stopServer() {
        AppServer.stop();
        LaunchConf.LAUNCH_MODE = 1;
    }

    /** Logs the user in through the app's REST client and keeps the answer as the app does. */
    public static void signIn(String user, String password, String tenantId) {
        Context app = RuntimeEnvironment.getApplication();
        Appmsgsrv8094Proxy.setCommonRootUrl();
        LoginRequest request = new LoginRequest();
        request.BaseRequest = CacheUtils.getBaseRequest(app);
        request.UserName = user;
        request.Password = password;
        request.TenantId = tenantId;
        LoginResponse response = Appmsgsrv8094Proxy.create(10000).login(request);
        new LoginPrefs_(app).currentCompanyId().put(tenantId);
        MyApplication.getInstance().putLoginResponse(response);
    }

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
     * DownloadUtils keeps the download folder, and the support FileProvider its roots, in static
     * fields from the first test of the JVM that used them; Robolectric gives each test a new
     * external storage folder. This puts the device's external storage back where the download
     * folder is and lets the FileProvider read its roots again, as on a device where they never move.
     */
    public static void keepExternalStorageOfDownloads() throws Exception {
        File root = new File(com.rallato.srig.custom.utils.DownloadUtils.RALLATO_DOWNLOAD_DIR).getParentFile().getParentFile();
        root.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The text of the last toast the app showed (BaseActivity shows its own toast view). */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        android.widget.TextView text = (android.widget.TextView) toast.getView().findViewById(R.id.toast_text);
        return text.getText().toString();
    }

    /** Base address of the server replacement, as the pages give it to the app. */
    public static String serverUrl() {
        return "http://127.0.0.1:" + AppServer.port();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds, at most 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle(50);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for: " + what);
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
