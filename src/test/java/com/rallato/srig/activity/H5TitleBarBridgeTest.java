package com.rallato.srig.activity;

import static com.rallato.srig.activity.h5.H5Bridge.answer;
import static com.rallato.srig.activity.h5.H5Bridge.call;
import static com.rallato.srig.activity.h5.H5Bridge.latestPopup;
import static com.rallato.srig.activity.h5.H5Bridge.ctx;
import static com.rallato.srig.activity.h5.H5Bridge.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallato.srig.R;
import com.rallato.srig.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The titled H5 screen: the page sets its title bar and its buttons call the page back; a page
 * opened with a share item offers sharing from the title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class H5TitleBarBridgeTest {

    private static final String PAGE = "file:///android_asset/www/home/list.html";

    @Test
    public void pageSetsTheTitleBarAndItsButtonsCallThePageBack() throws Exception {
        H5NewActivityV3 a = open(H5NewActivityV3_.class, H5NewActivityV3_.intent(ctx()).url(PAGE).get());
        call(a.webView, "changeTitleText", "审批");
        assertEquals("审批", a.txtTitle.getText().toString());

        call(a.webView, "setToolBarItems", "{\"right\":{\"title\":\"保存\",\"callback\":{\"method\":\"onSave\",\"param\":{\"id\":7}}},"
                + "\"middle\":{\"title\":\"全部\",\"actions\":[{\"text\":\"待办\",\"callback\":{\"method\":\"onFilter\",\"param\":{\"k\":\"todo\"}}},"
                + "{\"text\":\"已办\",\"callback\":{\"method\":\"onFilter\",\"param\":{\"k\":\"done\"}}}]}}");
        assertEquals(View.VISIBLE, a.btnRight.getVisibility());
        assertEquals("保存", a.txtRight.getText().toString());
        a.btnRight.performClick();
        assertEquals(7, answer(a.webView, "onSave").get("id").asInt());

        assertEquals("全部", a.txtTitle.getText().toString());
        a.lltTitle.performClick();
        PopupWindow menu = latestPopup();
        ListView rows = (ListView) menu.getContentView().findViewById(R.id.lstPopupSelect);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows, 1, 1);
        assertEquals("done", answer(a.webView, "onFilter").get("k").asText());
        assertFalse(menu.isShowing());

        call(a.webView, "changeTitleRight", "{\"type\":\"btn\",\"actions\":[{\"text\":\"新建\",\"callback\":{\"method\":\"onNew\",\"param\":{}}}]}");
        assertEquals("新建", a.txtMore.getText().toString());
        a.btnMore.performClick();
        answer(a.webView, "onNew");

        call(a.webView, "setToolbarHidden", true);
        assertFalse(a.bar.isShowing());
    }

    @Test
    public void shareItemPutsASharePanelOnTheTitleBar() throws Exception {
        Intent intent = H5NewActivityV3_.intent(ctx()).url(PAGE).noToolbar(false)
                .shareItem("{\"url\":\"http://example.org/news/1\",\"title\":\"新闻\",\"description\":\"摘要\"}").get();
        H5NewActivityV3 a = open(H5NewActivityV3_.class, intent);
        assertEquals(View.VISIBLE, a.imgMore.getVisibility());
        a.btnMore.performClick();
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.txtShareWx).performClick();
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertEquals(WXEntryActivity.SESSION, wx.getIntExtra("type", -1));
        assertEquals("http://example.org/news/1", wx.getStringExtra("url"));
        assertEquals("新闻", wx.getStringExtra("title"));
    }
}
