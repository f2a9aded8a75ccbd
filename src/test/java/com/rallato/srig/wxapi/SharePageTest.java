/*
 * Tests PopupWindowShare and the two screens it starts: WXEntryActivity for WeChat and
 * WBShareRespActivity for Weibo. Robolectric's package manager stands in for the installed apps.
 * Each test builds the panel on a plain activity, taps one entry and takes the intent it starts.
 * It then runs that intent through the target screen and checks what the screen starts in turn and
 * the last toast it shows. WeChat is faked by a package whose metadata reports an open-API level.
 * Its reply is delivered back to the same screen as a new intent.
 */
package com.rallato.srig.wxapi;

import static com.rallato.srig.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.rallato.srig.R;
import com.rallato.srig.custom.model.PopupWindowShare;
import com.rallato.srig.wbsdk.WBShareRespActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sharing a page from the share panel to WeChat (and Weibo) and reporting the result. */
@RunWith(RobolectricTestRunner.class)
public class SharePageTest {

    /** Puts a WeChat app supporting the given open-API level on the device. */
    private static void installWeChat(int supportApi) {
        // Registers the package with Robolectric's package manager so the sharing code sees WeChat
        // as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The level is stored under this meta-data key of the WeChat package; a lower value limits
        // what may be shared.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the share panel on a page and taps one of its entries; returns the screen it started. */
    private static Intent tapShare(int entry) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The second URL and the title are the values the WeChat test later finds in the outgoing
        // request.
        PopupWindowShare panel = new PopupWindowShare(page, "http://127.0.0.1/page", "http://127.0.0.1/share",
                "年会通知", "周五晚上七点", "");
        panel.getContentView().findViewById(entry).performClick();
        // The panel starts its screen from the page activity, so the intent is read from that
        // activity's shadow.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void shareToWeChatSessionSendsThePageAndReportsSuccess() {
        installWeChat(0x21020001);
        Intent share = tapShare(R.id.txtShareWx);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        ActivityController<WXEntryActivity> screen = Robolectric.buildActivity(WXEntryActivity.class, share).setup();

        // Setting up the screen is enough to send the request: it starts the WeChat package with
        // the message fields as extras.
        Intent toWeChat = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("年会通知", toWeChat.getStringExtra("_wxobject_title"));
        assertEquals("http://127.0.0.1/share", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The scene must be SESSION, the one chosen by the txtShareWx entry.
        assertEquals(WXEntryActivity.SESSION, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // The thumbnail must fit within 30 KB, that is 30 * 1024 = 30720 bytes.
        assertTrue(toWeChat.getByteArrayExtra("_wxobject_thumbdata").length <= 30 * 1024);

        // WeChat answers through this screen
        screen.newIntent(new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0));
        assertEquals("分享成功", lastToast());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aPictureThatCannotBeDownloadedGivesTheAppIcon() {
        installWeChat(0x21020001);
        // Nothing listens on port 1 of the loopback address, so the download fails, yet a
        // non-empty thumbnail must still be sent.
        Intent share = tapShare(R.id.txtShareWx).putExtra("imgUrl", "http://127.0.0.1:1/logo.png");
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, share).setup().get();
        assertTrue(shadowOf(screen).getNextStartedActivity().getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void timelineNeedsANewerWeChat() {
        // A lower level than in the other tests: the screen refuses the timeline share with a
        // toast and starts nothing.
        installWeChat(0x21010001);
        ActivityController<WXEntryActivity> screen =
                Robolectric.buildActivity(WXEntryActivity.class, tapShare(R.id.txtShareWxCircle)).setup();
        assertEquals("您当前的微信版本不支持分享到朋友圈", lastToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void weiboNotInstalledIsReported() {
        // No Weibo package is installed in this test.
        Intent share = tapShare(R.id.txtShareWeibo);
        assertEquals(WBShareRespActivity.class.getName(), share.getComponent().getClassName());
        WBShareRespActivity screen = Robolectric.buildActivity(WBShareRespActivity.class, share).setup().get();
        assertEquals("您还未安装新浪微博", lastToast());
        assertTrue(screen.isFinishing());
        // The URL extra stays on the intent even though sharing stops.
        assertNotNull(share.getStringExtra("url"));
    }

    @Test
    public void weiboGetsTheShareOnceEvenWhenTheScreenIsRecreated() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.applicationInfo = new ApplicationInfo();
        weibo.applicationInfo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        Intent share = tapShare(R.id.txtShareWeibo).putExtra("imgUrl", "http://127.0.0.1:1/logo.png");
        WBShareRespActivity screen = Robolectric.buildActivity(WBShareRespActivity.class, share).setup().get();
        // With the Weibo package present, setup starts an intent addressed to it.
        assertEquals("com.sina.weibo", shadowOf(screen).getNextStartedActivity().getPackage());

        // recreated after the app's process was ended while the user was in Weibo
        WBShareRespActivity again = Robolectric.buildActivity(WBShareRespActivity.class, share).setup(new Bundle()).get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
