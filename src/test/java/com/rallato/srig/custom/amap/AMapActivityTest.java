/*
 * Drives the map screen under Robolectric in both of its modes, and the launch intent picks the
 * mode. With a callback, the screen lists places near the device and returns the chosen one. With
 * lat, lng and addr, it pins that point and refits the camera. Each test first enables a location
 * provider and then builds the activity through the AMapActivity_ intent builder. Only after that
 * does it feed a device position, so every assertion that depends on position comes after
 * moveDevice.
 */
package com.rallato.srig.custom.amap;

import static com.rallato.srig.TestSupport.allowLocation;
import static com.rallato.srig.TestSupport.moveDevice;
import static com.rallato.srig.TestSupport.place;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.maps2d.model.Marker;
import com.rallato.srig.TestSupport;
import com.rallato.srig.custom.domain.CallBack;
import com.rallato.srig.custom.domain.MyLocation;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Places.class)
public class AMapActivityTest {

    @Test
    public void pickModeListsThePlacesAroundMeAndReturnsTheChosenOne() throws Exception {
        // The provider is enabled before the activity is built, and @Config installs
        // TestSupport.Places, so the places set next are what that class hands back.
        allowLocation(LocationManager.GPS_PROVIDER);
        TestSupport.Places.set(
                place("天安门", "北京市东城区东长安街", 39.9087, 116.3975),
                place("国家博物馆", "北京市东城区东长安街16号", 39.9080, 116.3985),
                place("王府井", "北京市东城区王府井大街", 39.9150, 116.4100)); // about 1.2 km away: not listed
        CallBack callBack = new CallBack();
        // The method name travels with the callback and is checked again on the result intent, so
        // it only has to match that final assertion.
        callBack.setMethod("onLocation");
        Intent intent = AMapActivity_.intent(RuntimeEnvironment.getApplication()).callback(callBack).get();
        // setup() takes the activity through create, start and resume, so the views asserted right
        // after are already bound.
        final AMapActivity screen = Robolectric.buildActivity(AMapActivity_.class, intent).setup().get();
        assertEquals("地图定位", screen.txtTitle.getText().toString());
        // The place list container is visible in pick mode; the view-mode test expects GONE.
        assertEquals(View.VISIBLE, screen.lltPio.getVisibility());

        moveDevice(LocationManager.GPS_PROVIDER, 39.9087, 116.3975);
        // The adapter only appears after the fix, so the test polls rather than asserting at once.
        waitFor("places listed", () -> screen.lsvPio.getAdapter() != null);
        AmapPoiAdapter adapter = (AmapPoiAdapter) screen.lsvPio.getAdapter();
        // Row 0 is the current position and rows 1 and 2 are the two nearby places, which makes
        // three; the far place is not counted.
        assertEquals(3, adapter.getCount());
        // The current-position row takes the address of the place at the fix's exact coordinates,
        // and it starts out checked.
        assertEquals("当前位置", adapter.getItem(0).getName());
        assertEquals("北京市东城区东长安街", adapter.getItem(0).getAddr());
        assertTrue(adapter.getItem(0).isChecked());
        assertEquals("国家博物馆", adapter.getItem(2).getName());

        // Clicking position 2 moves the check from row 0 to the museum row, as the next two
        // assertions show.
        screen.lsvPio.performItemClick(null, 2, 2);
        assertTrue(adapter.getItem(2).isChecked());
        assertTrue(!adapter.getItem(0).isChecked());
        // btnMore confirms the choice and finishes the screen with the checked place as its
        // result.
        screen.btnMore.performClick();

        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf((Activity) screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the place as a serializable MyLocation under "location" and the
        // launching callback under "callback".
        MyLocation location = (MyLocation) shadow.getResultIntent().getSerializableExtra("location");
        assertEquals("国家博物馆", location.getName());
        assertEquals("北京市东城区东长安街16号", location.getAddr());
        assertEquals(39.9080, location.getLat(), 1e-6);
        assertEquals(116.3985, location.getLon(), 1e-6);
        assertEquals("onLocation", ((CallBack) shadow.getResultIntent().getSerializableExtra("callback")).getMethod());
    }

    @Test
    public void viewModeShowsTheGivenPlaceTogetherWithMine() throws Exception {
        allowLocation(LocationManager.GPS_PROVIDER);
        // Passing coordinates and an address instead of a callback selects view mode, which the
        // title and the hidden list confirm.
        Intent intent = AMapActivity_.intent(RuntimeEnvironment.getApplication())
                .lng(116.4010).lat(39.9050).addr("国家博物馆西门").get();
        final AMapActivity screen = Robolectric.buildActivity(AMapActivity_.class, intent).setup().get();
        assertEquals("查看地图", screen.txtTitle.getText().toString());
        assertEquals(View.GONE, screen.lltPio.getVisibility());

        // The zoom is read before any fix, so the later check can show that the camera moved to
        // take in both points.
        float zoomBefore = screen.mMapView.getMap().getCameraPosition().zoom;
        moveDevice(LocationManager.GPS_PROVIDER, 39.9300, 116.3800);

        // the place is pinned with its address, and the camera is fitted to both points
        Field pinField = AMapActivity.class.getDeclaredField("pinMarker");
        // pinMarker is private, so it is read by reflection, and renaming that field breaks this
        // test.
        pinField.setAccessible(true);
        Marker pin = (Marker) pinField.get(screen);
        assertEquals("活动地点", pin.getTitle());
        assertEquals("国家博物馆西门", pin.getSnippet());
        assertEquals(39.9050, pin.getPosition().latitude, 1e-6);
        assertEquals(116.4010, pin.getPosition().longitude, 1e-6);
        // Only a change in zoom is asserted, not a particular level.
        assertTrue(screen.mMapView.getMap().getCameraPosition().zoom != zoomBefore);
    }
}
