/*
 * Starts LocationUtils with a main-looper handler that records each message's what code, then
 * feeds fixes through the location provider. The outcome is read from the static
 * LocationUtils.getLocation(). A start message is expected first, and a finish message after the
 * second fix. The address comes from TestSupport.Places when a place matches. With no provider
 * allowed, the finish message still arrives, and both coordinates are -1.
 */
package com.rallato.srig.custom.utils;

import static com.rallato.srig.TestSupport.allowLocation;
import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.moveDevice;
import static com.rallato.srig.TestSupport.place;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallato.srig.TestSupport;
import com.rallato.srig.custom.domain.MyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The bridge's getLocation: LocationUtils finds the device and its address, then says it is done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Places.class)
public class LocationUtilsTest {

    /**
     * Holds what codes in arrival order; the handler is on the main looper, so messages only land
     * while the test idles or waits.
     */
    private final List<Integer> messages = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    @Test
    public void theSecondFixIsReverseGeocodedAndReported() throws Exception {
        allowLocation(LocationManager.NETWORK_PROVIDER);
        TestSupport.Places.set(place("人民广场", "上海市黄浦区人民大道200号", 31.2304, 121.4737));
        // getLocation is static, so results are read from the class and not from this instance.
        new LocationUtils(RuntimeEnvironment.getApplication(), handler).start();
        idle(10);
        // MSG_LOCATION_START must be the first message recorded.
        assertEquals(LocationUtils.MSG_LOCATION_START, (int) messages.get(0));

        moveDevice(LocationManager.NETWORK_PROVIDER, 31.2000, 121.4000); // the first fix is not used
        idle(2000); // the next fix comes after the client's interval
        // The second fix sits at the single place's coordinates, so the address lookup matches it.
        moveDevice(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737);
        waitFor("finish", () -> messages.contains(LocationUtils.MSG_LOCATION_FINISH));
        MyLocation location = LocationUtils.getLocation();
        assertEquals(31.2304, location.getLat(), 1e-6);
        assertEquals(121.4737, location.getLon(), 1e-6);
        assertEquals("上海市黄浦区人民大道200号", location.getAddr());
    }

    @Test
    public void aFixWithoutAnAddressIsReportedToo() throws Exception {
        allowLocation(LocationManager.NETWORK_PROVIDER);
        TestSupport.Places.set(); // the geocoder knows no address here
        new LocationUtils(RuntimeEnvironment.getApplication(), handler).start();
        moveDevice(LocationManager.NETWORK_PROVIDER, 31.2000, 121.4000);
        idle(2000);
        moveDevice(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737);
        waitFor("finish", () -> messages.contains(LocationUtils.MSG_LOCATION_FINISH));
        // Only the latitude is checked, since no address exists here to compare.
        assertEquals(31.2304, LocationUtils.getLocation().getLat(), 1e-6);
    }

    @Test
    public void withoutLocationPermissionItFinishesWithMinusOne() throws Exception {
        // No allowLocation call is made, so no provider is permitted.
        new LocationUtils(RuntimeEnvironment.getApplication(), handler).start();
        waitFor("finish", () -> messages.contains(LocationUtils.MSG_LOCATION_FINISH));
        // A delta of 0 requires exactly -1 for each coordinate.
        assertEquals(-1, LocationUtils.getLocation().getLat(), 0);
        assertEquals(-1, LocationUtils.getLocation().getLon(), 0);
    }
}
