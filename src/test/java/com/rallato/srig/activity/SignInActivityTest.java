/*
 * Drives the attendance screen under Robolectric against a test server started for each test.
 * setUp starts the server, installs the media provider, signs a user in, allows GPS and sets the
 * place the Places shadow reports. Each test opens the screen through start and open, which wait
 * first for the locating label, then for the server's day rule and the address, before the sign
 * button is tapped. What the screen sent is read back from serverData. A test can edit the
 * tenant's attendance class before open to switch the rule, for a rest day or a required photo.
 */
package com.rallato.srig.activity;

import static com.rallato.srig.TestSupport.allowLocation;
import static com.rallato.srig.TestSupport.moveDevice;
import static com.rallato.srig.TestSupport.place;
import static com.rallato.srig.TestSupport.serverData;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rallato.srig.TestSupport;
import com.rallato.srig.server.AppServer;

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

import java.io.FileOutputStream;

/** Attendance: the day's rule from the server, the distance rule, the photo rule, the sign request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Places.class)
public class SignInActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is started first because signIn, and the screen's rule request, need it.
        TestSupport.startServer();
        TestSupport.MediaProvider.install();
        TestSupport.signIn("zhangwei", "123456"); // class 正常班 at 39.909,116.397, 300 m
        // GPS is the only provider allowed here, and the tests move the device through that same
        // provider.
        allowLocation(LocationManager.GPS_PROVIDER);
        TestSupport.Places.set(place("天安门", "北京市东城区东长安街天安门", 39.9090, 116.3970));
    }

    @After
    public void tearDown() {
        // Stops the server from setUp so that the next test's setUp can start one again.
        TestSupport.stopServer();
    }

    /**
     * setup() runs create, start and resume. With no fix yet, the button must still show the
     * locating label, which proves no rule was fetched before a location arrived.
     */
    private static ActivityController<SignInActivity_> start(int signType) {
        Intent intent = SignInActivity_.intent(RuntimeEnvironment.getApplication()).signType(signType).get();
        ActivityController<SignInActivity_> controller = Robolectric.buildActivity(SignInActivity_.class, intent).setup();
        assertEquals("正在定位", controller.get().txtBtnSignIn.getText().toString());
        return controller;
    }

    /**
     * Waits in two stages. A button label beginning with "立即" shows the day's rule came back, and
     * the address containing the place name shows the place lookup finished; callers only tap
     * after both.
     */
    private SignInActivity open(int signType, double lat, double lon) throws Exception {
        final SignInActivity screen = start(signType).get();
        moveDevice(LocationManager.GPS_PROVIDER, lat, lon);
        waitFor("the day's rule", () -> screen.txtBtnSignIn.getText().toString().startsWith("立即"));
        waitFor("the address", () -> screen.txtAddress.getText().toString().contains("天安门"));
        return screen;
    }

    /**
     * Polls until the latest alert's message contains the text, then presses its positive button
     * and idles so that the work the click posts can run.
     */
    private static void clickOk(final String expectedMessage) throws Exception {
        waitFor(expectedMessage, () -> ShadowAlertDialog.getLatestDialog() != null && String.valueOf(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()).contains(expectedMessage));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
    }

    @Test
    public void signInWithinRangeIsRecordedAndGoesBackToThePage() throws Exception {
        // Sign type 1 gives the "签到" title. The point is 0.0002° north and 0.0003° east of the
        // class centre, about 22 m and 26 m, so some 34 m away and inside the 300 m range.
        SignInActivity screen = open(1, 39.9092, 116.3973);
        assertEquals("签到", screen.txtTitle.getText().toString());
        assertEquals("正常班(09:00 - 18:00)", screen.txtSignClass.getText().toString());
        assertEquals(View.VISIBLE, screen.lltNow.getVisibility());

        screen.edtSignDesc.setText("早会");
        // The counter reads typed characters over the limit: two characters typed against 70 gives
        // "2/70".
        assertEquals("2/70", screen.txtCount.getText().toString());
        screen.lltSignInBtn.performClick();
        waitFor("the answer", () -> serverData().path("signs").size() == 1);
        JsonNode sign = serverData().path("signs").get(0);
        assertEquals("早会", sign.path("remarks").asText());
        assertEquals("北京市东城区东长安街天安门", sign.path("site").asText());
        // The coordinate is stored longitude first, then latitude.
        assertEquals("116.3973,39.9092", sign.path("coordinate").asText());
        clickOk("签到成功");

        // After the success dialog the screen finishes with RESULT_OK and a "succeed" extra
        // holding the string "true", not a boolean.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("true", shadowOf(screen).getResultIntent().getStringExtra("succeed"));
    }

    @Test
    public void outsideTheRangeTheUserIsAskedFirst() throws Exception {
        // 0.011° of latitude is about 1.2 km, well past the 300 m range, so the tips show the
        // warning and the tap opens a dialog before anything is sent.
        SignInActivity screen = open(2, 39.9200, 116.3970); // about 1.2 km north
        assertTrue(screen.txtBtnSignInTips.getText().toString().contains("位置异常"));
        screen.lltSignInBtn.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("位置异常", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("偏离预设打卡位置"));
        // Cancelling must send nothing; the idle gives any request time to show up in serverData.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(500);
        assertEquals(0, serverData().path("signs").size());

        // the user walks into the range and locates again: the warning is gone
        screen.imgReLocation.performClick();
        // Relocation is started first and the new fix arrives after it. The rule is fetched again,
        // and this time the point is inside the range.
        moveDevice(LocationManager.GPS_PROVIDER, 39.9092, 116.3973);
        waitFor("the day's rule again", () -> screen.txtBtnSignIn.getText().toString().startsWith("立即"));
        // Passes if the tips are hidden or no longer carry the warning.
        assertFalse(screen.txtBtnSignInTips.isShown() && screen.txtBtnSignInTips.getText().toString().contains("位置异常"));
        screen.lltSignInBtn.performClick();
        waitFor("the sign", () -> serverData().path("signs").size() == 1);
    }

    @Test
    public void onARestDayTheDescriptionIsSent() throws Exception {
        ((ObjectNode) serverData().path("tenants").get(0).path("attendanceClass")).put("type", "rest");
        // The rule type is changed on the server before open, so the screen's first rule request
        // already sees a rest day.
        SignInActivity screen = open(1, 39.9092, 116.3973);
        screen.edtSignDesc.setText("加班");
        screen.lltSignInBtn.performClick();
        waitFor("the sign", () -> serverData().path("signs").size() == 1);
        assertEquals("加班", serverData().path("signs").get(0).path("remarks").asText());
    }

    @Test
    public void aPauseBeforeTheFirstFixAndNoServerLeaveTheScreenUsable() throws Exception {
        // No fix is sent yet, so the screen is still waiting to locate when it is paused and
        // resumed.
        ActivityController<SignInActivity_> controller = start(1);
        controller.pause().resume();     // e.g. the system's permission dialog
        // The server stops before the first fix, so the rule request that follows the fix fails.
        // The label must show "获取失败", and relocation must stay clickable so the user can try
        // again.
        AppServer.stop();
        moveDevice(LocationManager.GPS_PROVIDER, 39.9092, 116.3973);
        SignInActivity screen = controller.get();
        waitFor("the failed request", () -> "获取失败".equals(screen.txtBtnSignIn.getText().toString()));
        assertTrue(screen.imgReLocation.isClickable());
    }

    @Test
    public void aRequiredPhotoIsTakenUploadedAndSentWithTheSign() throws Exception {
        ((ObjectNode) serverData().path("tenants").get(0).path("attendanceClass")).put("mustPhoto", true); // of t1
        SignInActivity screen = open(1, 39.9092, 116.3973);
        // With mustPhoto set and no photo taken, the tap only brings up the photo prompt, and no
        // sign reaches the server.
        screen.lltSignInBtn.performClick();
        clickOk("请拍摄打卡照片！");
        TestSupport.idle(500);
        assertEquals(0, serverData().path("signs").size());

        screen.imgPhoto.performClick();
        // The camera intent is captured instead of being run. The test writes a 40×30 JPEG into
        // protraitFile, the file the screen named, and returns RESULT_OK with no data, so the
        // screen reads that file.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream out = new FileOutputStream(screen.protraitFile)) { // the camera app saves the photo
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // The delete icon becomes visible once the photo has been accepted.
        assertEquals(View.VISIBLE, screen.imgDeleteFile.getVisibility());

        screen.lltSignInBtn.performClick();
        waitFor("the sign", () -> serverData().path("signs").size() == 1);
        JsonNode upload = serverData().path("uploads").get(0);
        JsonNode sign = serverData().path("signs").get(0);
        assertEquals(upload.path("id").asText(), sign.path("fid").asText());
        assertEquals(screen.protraitFile.getName(), sign.path("fileName").asText());
        assertTrue(sign.path("fileUrl").asText().endsWith("/file/" + upload.path("id").asText() + "/" + screen.protraitFile.getName()));
    }
}
