/*
 * Tests, under Robolectric, the titled web screen opened on a bundled asset page, which the page
 * drives through a script bridge. callBridge invokes bridge methods as the page would, and answer
 * and lastCall read which callbacks the screen sent back to the page. The tests check four things:
 * that the page sets the title texts and button callbacks, that a share item given in the launch
 * intent adds a share popup, that links outside the bundled assets are handed to another activity
 * and get no bridge, and that the upload menu and the back script follow what the page passes.
 */
package com.rallato.srig.activity;

import static com.rallato.srig.TestSupport.answer;
import static com.rallato.srig.TestSupport.build;
import static com.rallato.srig.TestSupport.callBridge;
import static com.rallato.srig.TestSupport.lastCall;
import static com.rallato.srig.TestSupport.latestPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallato.srig.R;
import com.rallato.srig.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The titled H5 screen: the page sets its title bar and its buttons call the page back; a page
 * opened with a share item offers sharing from the title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class H5TitleBarBridgeTest {

    /**
     * A page under the bundled asset folder. The last test shows that only such local pages get
     * the "external" script interface, so the bridge calls in these tests depend on this address.
     */
    private static final String PAGE = "file:///android_asset/www/home/list.html";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void pageSetsTheTitleBarAndItsButtonsCallThePageBack() throws Exception {
        // build turns the generated intent builder's result into a running activity, so each test
        // starts from a freshly created screen.
        H5NewActivityV3 a = build(H5NewActivityV3_.intent(ctx).url(PAGE).get());
        callBridge(a.webView, "changeTitleText", "审批");
        assertEquals("审批", a.txtTitle.getText().toString());

        // One setToolBarItems call configures every slot. The back button is hidden, the left and
        // right slots get a title and a callback, and the middle slot gets a title plus two
        // actions that become a dropdown.
        callBridge(a.webView, "setToolBarItems", "{\"back\":{\"hidden\":true},\"left\":{\"title\":\"取消\",\"callback\":{\"method\":\"onCancel\",\"param\":{}}},"
                + "\"right\":{\"title\":\"保存\",\"callback\":{\"method\":\"onSave\",\"param\":{\"id\":7}}},"
                + "\"middle\":{\"title\":\"全部\",\"actions\":[{\"text\":\"待办\",\"callback\":{\"method\":\"onFilter\",\"param\":{\"k\":\"todo\"}}},"
                + "{\"text\":\"已办\",\"callback\":{\"method\":\"onFilter\",\"param\":{\"k\":\"done\"}}}]}}");
        assertEquals(View.VISIBLE, a.btnRight.getVisibility());
        assertEquals("保存", a.txtRight.getText().toString());
        a.btnRight.performClick();
        // A tap on the right button must send the page the param given for it, so the id 7 from
        // the JSON above comes back in the onSave answer.
        assertEquals(7, answer(a.webView, "onSave").get("id").asInt());
        assertEquals(View.VISIBLE, a.btnLeft.getVisibility());
        assertEquals("取消", a.txtLeft.getText().toString());
        a.btnLeft.performClick();
        // Only checks that onCancel was answered; the empty param carries nothing to compare.
        answer(a.webView, "onCancel");

        // The middle slot's title replaces the text set by changeTitleText earlier.
        assertEquals("全部", a.txtTitle.getText().toString());
        // the title the page set reads on the bar
        assertNotEquals(((ColorDrawable) a.titleView.getBackground()).getColor(), a.txtTitle.getCurrentTextColor());
        // Tapping the title area opens the popup listing the middle slot's actions, one row per
        // action.
        a.lltTitle.performClick();
        PopupWindow menu = latestPopup();
        ListView rows = (ListView) menu.getContentView().findViewById(R.id.lstPopupSelect);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows, 1, 1);
        assertEquals("done", answer(a.webView, "onFilter").get("k").asText());
        assertFalse(menu.isShowing());

        // With type btn, the single action's text goes on the more button, and tapping that button
        // calls the action's callback.
        callBridge(a.webView, "changeTitleRight", "{\"type\":\"btn\",\"actions\":[{\"text\":\"新建\",\"callback\":{\"method\":\"onNew\",\"param\":{}}}]}");
        assertEquals("新建", a.txtMore.getText().toString());
        a.btnMore.performClick();
        answer(a.webView, "onNew");

        // A boolean argument is passed straight to the bridge; true leaves the screen's bar object
        // not showing.
        callBridge(a.webView, "setToolbarHidden", true);
        assertFalse(a.bar.isShowing());
    }

    @Test
    public void shareItemPutsASharePanelOnTheTitleBar() throws Exception {
        // noToolbar(false) keeps the title bar, and the shareItem JSON supplies the address and
        // title that the share target later receives.
        Intent intent = H5NewActivityV3_.intent(ctx).url(PAGE).noToolbar(false)
                .shareItem("{\"url\":\"http://example.org/news/1\",\"title\":\"新闻\",\"description\":\"摘要\"}").get();
        H5NewActivityV3 a = build(intent);
        // Having a share item alone makes the more icon visible; the page sets no toolbar items
        // here.
        assertEquals(View.VISIBLE, a.imgMore.getVisibility());
        a.btnMore.performClick();
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.txtShareWx).performClick();
        // The started activity is read from the shadow of the screen itself, because the share
        // popup starts it through that activity.
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The share entry in the popup picks the SESSION type; the address and title are copied
        // unchanged from the share item.
        assertEquals(WXEntryActivity.SESSION, wx.getIntExtra("type", -1));
        assertEquals("http://example.org/news/1", wx.getStringExtra("url"));
        assertEquals("新闻", wx.getStringExtra("title"));
    }

    @Test
    public void outsideLinksLeaveTheScreenAndItsBridge() throws Exception {
        H5NewActivityV3 a = build(H5NewActivityV3_.intent(ctx).url(PAGE).get());
        // Bundled pages must not gain universal access from file URLs.
        assertFalse(a.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // false means the WebView loads the link itself: another page inside the asset folder
        // stays on this screen.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, "file:///android_asset/www/home/index.html"));
        // true means the screen takes the link over. The next line shows it is handed to an
        // activity whose data is the same address.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "http://example.org/news"));
        assertEquals("http://example.org/news", shadowOf(a).getNextStartedActivity().getDataString());
        H5NewActivityV3 outside = build(H5NewActivityV3_.intent(ctx).url("http://example.org/news").get());
        // A screen opened on an outside address gets no "external" interface, so that page cannot
        // call the bridge.
        assertNull(shadowOf(outside.webView).getJavascriptInterface("external"));
    }

    @Test
    public void answersBackScriptAndUploadMenuFollowWhatThePageGives() throws Exception {
        H5NewActivityV3 a = build(H5NewActivityV3_.intent(ctx).url(PAGE).get());
        // The param text contains an apostrophe, to check how it is quoted when the screen calls
        // onBase back.
        callBridge(a.webView, "baseRequest", "{\"method\":\"onBase\",\"param\":{\"text\":\"it's ok\"}}");
        // The script sent to the page escapes the apostrophe with a backslash, so the quoted
        // string argument stays intact.
        assertTrue(lastCall(a.webView, "onBase").contains("it\\'s ok"));
        callBridge(a.webView, "openH5", "{\"html\":\"/contact/detail.html\",\"backjs\":\"reload()\"}");
        // openH5 keeps backjs in a static field, which later code can read when returning to this
        // page.
        assertEquals("reload()", H5NewActivityV3.navBackScript);
        // The static field outlives this activity and this test, so it is cleared here to keep it
        // from leaking into other tests.
        H5NewActivityV3.navBackScript = null;
        // Consumes the activity that openH5 started, so the next read sees only what the upload
        // menu starts.
        shadowOf(a).getNextStartedActivity();
        callBridge(a.webView, "callUpload", "{\"items\":[\"file\"],\"method\":\"onUpload\"}");
        ListView rows = (ListView) latestPopup().getContentView().findViewById(R.id.lstPopupSelect);
        // items has one entry, so row 0 is the file choice, and it opens a system chooser.
        rows.performItemClick(rows, 0, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }
}
