/*
 * Exercises the JavaScript bridge of the no-title H5 screen under Robolectric. page() builds a
 * screen on a local asset page. Tests invoke bridge methods by name through callBridge, read the
 * JSON the screen hands back to a page callback through answer or lastCall, and follow native
 * screens through the queue of started intents. Tests whose calls must reach the server start a
 * test server and sign in; keepSession writes a session straight into the preferences instead.
 * navBackScript and afterNavBackScript are static and shared by every screen of the class, so
 * tearDown clears them along with the server.
 */
package com.rallato.srig.activity.h5;

import static com.rallato.srig.TestSupport.answer;
import static com.rallato.srig.TestSupport.build;
import static com.rallato.srig.TestSupport.callBridge;
import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.latestPopup;
import static com.rallato.srig.TestSupport.serverUrl;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.R;
import com.rallato.srig.TestSupport;
import com.rallato.srig.activity.FeedbackActivity_;
import com.rallato.srig.activity.H5NewActivityV3_;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.conf.option.YopOptions;
import com.rallato.srig.custom.domain.MyPreview;
import com.rallato.srig.custom.model.DocumentViewActivityV2_;
import com.rallato.srig.custom.model.InputActivity_;
import com.rallato.srig.custom.model.PictureViewActivity_;
import com.rallato.srig.custom.utils.DownloadUtils;
import com.rallato.srig.custom.utils.MD5;
import com.rallato.srig.frame.OffResUpdater;
import com.rallato.srig.preference.CachePrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The bridge of the no-title H5 screen, one test per purpose, then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PageBridgeTest {

    /**
     * A file URL inside the app's www assets. Pages like this are loaded in place and get the
     * bridge, unlike outside links.
     */
    private static final String PAGE = "file:///android_asset/www/home/index.html";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The back scripts are static, so without these two lines a script set in one test would
        // still be there in the next.
        TestSupport.stopServer();
        H5NewActivityV3NoTitle.navBackScript = null;
        H5NewActivityV3NoTitle.afterNavBackScript = null;
    }

    /**
     * Each call builds a new screen on PAGE, with the url extra set through the generated intent
     * builder.
     */
    private H5NewActivityV3NoTitle page() {
        return build(H5NewActivityV3NoTitle_.intent(ctx).url(PAGE).get());
    }

    /** The session of a signed-in user as the login screen keeps it. */
    private void keepSession(String uid, String token) {
        // Writes the uid and token to CachePrefs and the company to LoginPrefs, the same
        // preferences the screen's cookies and base data are checked against below.
        new CachePrefs_(ctx).edit().uid().put(uid).token().put(token).apply();
        new LoginPrefs_(ctx).edit().currentCompanyId().put("t1").apply();
    }

    /**
     * Each call takes one intent off the queue of started activities, so tests read them in the
     * order they were started. It returns null when none is left.
     */
    private static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pageScreenLoadsWithLoginCookiesTimesOutAndGoesBack() throws Exception {
        // The token and uid written here must appear as the two login cookies on the app's host.
        keepSession("zhangwei", "tok-1");
        H5NewActivityV3NoTitle a = page();
        assertEquals(PAGE, shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(PAGE, a.getCurrentUrl());
        assertTrue(CookieManager.getInstance().getCookie(HostPath.getHost()).contains("_APP_LOGIN_USER_KEY=tok-1"));
        assertTrue(CookieManager.getInstance().getCookie(HostPath.getHost()).contains("_APP_LOGIN_UID=zhangwei"));

        // offline cache: a script of the app's host that was saved in the cache folder is served from there
        String js = YopOptions.MATCH_DOMAIN + "/yop/static/app.js?v=2";
        // The cache file is named after the 32-character MD5 of the full script URL plus ".js",
        // under CACHE_PATH/js. The interceptor must look it up by that same name and serve it as
        // text/javascript.
        File cached = new File(YopOptions.CACHE_PATH + "/js/" + new MD5(js).mac32() + ".js");
        cached.getParentFile().mkdirs();
        FileOutputStream cache = new FileOutputStream(cached);
        cache.write("var v=2;".getBytes("UTF-8"));
        cache.close();
        WebResourceResponse served = shadowOf(a.webView).getWebViewClient().shouldInterceptRequest(a.webView, js);
        assertEquals("text/javascript", served.getMimeType());
        // The "\A" delimiter makes Scanner return the whole stream as one token.
        assertEquals("var v=2;", new java.util.Scanner(served.getData(), "UTF-8").useDelimiter("\\A").next());

        // the page does not finish within 30 s: the timeout panel replaces it, "重新加载" reloads
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, PAGE, null);
        // onPageStarted was called with no onPageFinished, so idling 31 s passes the 30 s limit.
        // The timeout panel then replaces the swipe layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, a.rltTimeout.getVisibility());
        assertEquals(View.GONE, a.swipeLayout.getVisibility());
        // The refresh button hides the panel and reloads once. refresh() reloads again, so the
        // count goes from 1 to 2.
        a.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.GONE, a.rltTimeout.getVisibility());
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        a.refresh();
        assertEquals(2, shadowOf(a.webView).getReloadInvocations());

        // the page steps back in its own history
        shadowOf(a.webView).setCanGoBack(true);
        // With canGoBack true, the bridge's goBack steps the web view back once. canGoBack is then
        // reset so the back key checks below start with no history.
        callBridge(a.webView, "goBack");
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        shadowOf(a.webView).setCanGoBack(false);

        // back key: first the script the page set with setBack, then the screen closes
        callBridge(a.webView, "setBack", "history.back()");
        // The first back key runs the setBack script as a "javascript:" URL and keeps the screen
        // open. The second press closes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:history.back()", shadowOf(a.webView).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void navigationOpensPagesAndNativeScreensAndLeavesScripts() throws Exception {
        H5NewActivityV3NoTitle a = page();
        callBridge(a.webView, "openH5", "{\"html\":\"/contact/detail.html\",\"noToolbar\":false,\"title\":\"详情\",\"backjs\":\"reload()\"}");
        Intent titled = nextStarted(a);
        assertEquals(H5NewActivityV3_.class.getName(), titled.getComponent().getClassName());
        assertEquals("file:///" + OffResUpdater.RES_WEB_PATH + "/contact/detail.html", titled.getStringExtra("url"));
        assertEquals("详情", titled.getStringExtra("barTitle"));
        assertEquals("reload()", H5NewActivityV3NoTitle.navBackScript);

        // A full http URL with no noToolbar opens another no-title screen, and the url is passed
        // unchanged.
        callBridge(a.webView, "openH5", "{\"html\":\"http://example.org/a\"}");
        Intent plain = nextStarted(a);
        assertEquals(H5NewActivityV3NoTitle_.class.getName(), plain.getComponent().getClassName());
        assertEquals("http://example.org/a", plain.getStringExtra("url"));

        // openWin maps the id "Feedback" to the feedback screen.
        callBridge(a.webView, "openWin", "{\"id\":\"Feedback\"}");
        assertEquals(FeedbackActivity_.class.getName(), nextStarted(a).getComponent().getClassName());

        // navBack finishes this screen and keeps its argument as navBackScript for the screen
        // below.
        callBridge(a.webView, "navBack", "refresh()");
        assertTrue(a.isFinishing());
        assertEquals("refresh()", H5NewActivityV3NoTitle.navBackScript);
    }

    @Test
    public void inputFormAndPickerHandTheirValueToTheCallback() throws Exception {
        H5NewActivityV3NoTitle a = page();
        callBridge(a.webView, "callInput", "{\"type\":\"ipt\",\"title\":\"备注\",\"value\":\"a\",\"size\":20,\"text\":\"完成\","
                + "\"callback\":{\"method\":\"onInput\",\"param\":{\"field\":\"memo\"}}}");
        // callInput opens the input form; the callback's method and param are used only when the
        // result comes back.
        Intent toForm = nextStarted(a);
        assertEquals(InputActivity_.class.getName(), toForm.getComponent().getClassName());

        // The form is built from the same intent, so it gets the title, value and size the page
        // sent.
        InputActivity_ form = build(toForm);
        ((EditText) form.findViewById(R.id.edt_popup_input_edit)).setText("it's ok");
        form.btnMore.performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result intent is handed back to the bridge screen. That screen calls onInput
        // with the callback's param plus a value field; the apostrophe in the text checks that
        // quoting survives the trip to the page.
        shadowOf(a).receiveResult(toForm, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        JsonNode input = answer(a.webView, "onInput");
        assertEquals("memo", input.get("field").asText());
        assertEquals("it's ok", input.get("value").asText());

        // The date picker opens as a popup, and OK without a change hands back the value passed
        // in.
        callBridge(a.webView, "callPicker", "{\"type\":\"date\",\"hint\":\"日期\",\"value\":\"2024-05-06\",\"callback\":{\"method\":\"onPick\"}}");
        PopupWindow picker = latestPopup();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(R.id.txtPickerOk).performClick();
        assertEquals("2024-05-06", answer(a.webView, "onPick").get("value").asText());
    }

    @Test
    public void uploadSendsTheChosenFileAndAnswersWithTheStoredFiles() throws Exception {
        // Only this test and the other upload and request tests need the server and a real
        // sign-in.
        TestSupport.startServer();
        TestSupport.signIn("zhangwei", "123456");
        H5NewActivityV3NoTitle a = page();
        // With only "file" in items, the menu has one row, and picking it opens a chooser.
        callBridge(a.webView, "callUpload", "{\"items\":[\"file\"],\"method\":\"onUpload\",\"param\":{\"form\":3}}");
        PopupWindow menu = latestPopup();
        ListView rows = (ListView) menu.getContentView().findViewById(R.id.lstPopupSelect);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows, 0, 0);
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // "quarterly report" is 16 bytes in UTF-8, the size the answer must report.
        File file = new File(a.getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("quarterly report".getBytes("UTF-8"));
        out.close();
        // The file comes back as a file URI. The answer merges the param (form 3) with state
        // "success" and an arr of stored files, each with its name, size and a /file/ URL.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        JsonNode answer = answer(a.webView, "onUpload");
        assertEquals(3, answer.get("form").asInt());
        assertEquals("success", answer.get("state").asText());
        assertEquals("report.txt", answer.get("arr").get(0).get("name").asText());
        assertEquals(16, answer.get("arr").get(0).get("size").asInt());
        assertTrue(answer.get("arr").get(0).get("url").asText().contains("/file/"));
    }

    @Test
    public void previewOpensThePictureOrTheDocumentScreen() throws Exception {
        H5NewActivityV3NoTitle a = page();
        // Type "pic" opens the picture screen with a serialized MyPreview carrying the url.
        callBridge(a.webView, "callPreview", "{\"type\":\"pic\",\"url\":\"http://example.org/a.png\",\"docName\":\"a.png\"}");
        Intent pic = nextStarted(a);
        assertEquals(PictureViewActivity_.class.getName(), pic.getComponent().getClassName());
        assertEquals("http://example.org/a.png", ((MyPreview) pic.getSerializableExtra("myPreview")).getUrl());

        // Type "doc" opens the document screen, and docName and isPreview travel in the same
        // MyPreview extra.
        callBridge(a.webView, "callPreview", "{\"type\":\"doc\",\"docName\":\"plan.pdf\",\"downloadUrl\":\"http://example.org/plan.pdf\","
                + "\"size\":\"12KB\",\"isPreview\":true}");
        Intent doc = nextStarted(a);
        assertEquals(DocumentViewActivityV2_.class.getName(), doc.getComponent().getClassName());
        MyPreview preview = (MyPreview) doc.getSerializableExtra("myPreview");
        assertEquals("plan.pdf", preview.getDocName());
        assertTrue(preview.isIsPreview());
    }

    @Test
    public void phoneFeaturesCallTextAndAddAContact() throws Exception {
        H5NewActivityV3NoTitle a = page();
        // makeCall first asks with a dialog; the ACTION_CALL intent with a tel: URI starts only
        // after the positive button.
        callBridge(a.webView, "makeCall", "10086");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("呼叫号码【10086】？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent dial = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // sendSms opens the SMS app straight away with an smsto: URI and no dialog.
        callBridge(a.webView, "sendSms", "10086");
        Intent sms = nextStarted(a);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());

        // addContact starts ACTION_INSERT and passes the page's mobile field as the "phone" extra.
        callBridge(a.webView, "addContact", "{\"name\":\"王芳\",\"mobile\":\"13800000009\"}");
        Intent contact = nextStarted(a);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("王芳", contact.getStringExtra("name"));
        assertEquals("13800000009", contact.getStringExtra("phone"));
    }

    @Test
    public void requestsForThePageGoThroughTheAppAndItsServer() throws Exception {
        TestSupport.startServer();
        // The returned LoginResponse supplies the Token that the base data must echo.
        LoginResponse login = TestSupport.signIn("zhangwei", "123456");
        H5NewActivityV3NoTitle a = page();

        // baseRequest answers with the page's param plus the session's Token, Uid, server IP and
        // tenant.
        callBridge(a.webView, "baseRequest", "{\"method\":\"onBase\",\"param\":{\"from\":\"index\"}}");
        JsonNode base = answer(a.webView, "onBase");
        assertEquals("index", base.get("from").asText());
        assertEquals(login.Token, base.get("Token").asText());
        assertEquals("zhangwei", base.get("Uid").asText());
        assertEquals("127.0.0.1", base.get("serverIP").asText());
        assertEquals("t1", base.get("tenantId").asText());

        // getVersionInfo answers with a version object that has a code.
        callBridge(a.webView, "getVersionInfo", "{\"method\":\"onVersion\",\"param\":{}}");
        assertTrue(answer(a.webView, "onVersion").get("version").has("code"));

        // For sendRequest, method is the full server URL and param is the request body. The answer
        // merges the callback's param with the server's reply under "result".
        callBridge(a.webView, "sendRequest", "{\"method\":\"" + HostPath.getYopHost() + "/mobileNews/load\","
                + "\"param\":{\"uid\":\"zhangwei\",\"token\":\"" + login.Token + "\",\"page\":2,\"unread\":true},"
                + "\"callback\":{\"method\":\"onNews\",\"param\":{\"tab\":\"home\"}}}");
        JsonNode news = answer(a.webView, "onNews");
        assertEquals("home", news.get("tab").asText());
        assertTrue(news.get("result").get("succeed").asBoolean());
        assertTrue(news.get("result").has("data"));
    }

    /** Real decoding (native graphics): the card "photo" is the server's text card, which no decoder shrinks. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardScanStarAndPictureSaveReachTheServer() throws Exception {
        // The server is needed here for the card scan, the star and the picture download.
        TestSupport.startServer();
        TestSupport.signIn("zhangwei", "123456");
        H5NewActivityV3NoTitle a = page();

        // business card: photo -> (no crop app) -> compress -> /cardScanning/scan -> fields
        TestSupport.MediaProvider.install();
        // scanCard starts the camera. The test writes text lines into protraitFile as the "photo"
        // and returns RESULT_OK with no data. The screen then sends the file to the scan and
        // merges param n with the fields it gets back.
        callBridge(a.webView, "scanCard", "{\"method\":\"onCard\",\"param\":{\"n\":1}}");
        Intent camera = nextStarted(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        FileOutputStream photo = new FileOutputStream(a.protraitFile);
        photo.write("FN:李雷\nTEL:13900000000\nORG:示例公司\n".getBytes("UTF-8"));
        photo.close();
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        JsonNode card = answer(a.webView, "onCard");
        assertEquals(1, card.get("n").asInt());
        assertEquals("李雷", card.get("result").get("name").asText());
        assertEquals("13900000000", card.get("result").get("mobile").asText());

        // star a colleague: onSuccess, and the page below reloads when it comes back
        callBridge(a.webView, "setStar", "{\"uid\":\"zhaomin\",\"star\":true,\"onSuccess\":{\"method\":\"onStar\",\"param\":{\"uid\":\"zhaomin\"}},"
                + "\"onError\":{\"method\":\"onStarError\"}}");
        // The onSuccess callback gets its own param. The star also sets navBackScript to
        // "location.reload();", so the page below reloads when it is shown again.
        assertEquals("zhaomin", answer(a.webView, "onStar").get("uid").asText());
        assertEquals("location.reload();", H5NewActivityV3NoTitle.navBackScript);

        // save a picture of the server into the download folder
        File saved = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR, "welcome-copy.png");
        // Deleted first so that the wait only succeeds on the file this call saves.
        saved.delete();
        callBridge(a.webView, "downloadPicture", "{\"url\":\"" + serverUrl()
                + "/file/welcome/welcome.png\",\"fileName\":\"welcome-copy.png\"}");
        // The save completes after the bridge call has returned, so the test polls for the file.
        waitFor("the saved picture", saved::exists);
    }

    @Test
    public void answerKeepsQuotesAndBackslashesOfTheData() throws Exception {
        H5NewActivityV3NoTitle a = page();
        // The Java literal holds two backslashes in the JSON text, which decode to one in the
        // data. The answer must escape the quote and the backslash when building the page call, so
        // the text comes back as "it's a \ test".
        callBridge(a.webView, "baseRequest", "{\"method\":\"onBase\",\"param\":{\"text\":\"it's a \\\\ test\"}}");
        assertEquals("it's a \\ test", answer(a.webView, "onBase").get("text").asText());
    }

    @Test
    public void uploadMenuRowsFollowTheItemsThePageAsksFor() throws Exception {
        H5NewActivityV3NoTitle a = page();
        callBridge(a.webView, "uploadPicture", "{\"items\":[\"photo\",\"file\"],\"method\":\"onUpload\"}");
        ListView rows = (ListView) latestPopup().getContentView()
                .findViewById(R.id.lstPopupSelect);
        rows.performItemClick(rows, 0, 0);
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        assertEquals("image/*", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void uploadWithAnExpiredSessionGivesThePageNoAnswer() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("zhangwei", "123456");
        // The server session is real, but the token the screen reads is overwritten. The upload is
        // refused, and after a long idle no onUpload answer may reach the page.
        keepSession("zhangwei", "expired");
        H5NewActivityV3NoTitle a = page();
        callBridge(a.webView, "callUpload", "{\"items\":[\"file\"],\"method\":\"onUpload\"}");
        ListView rows = (ListView) latestPopup().getContentView()
                .findViewById(R.id.lstPopupSelect);
        rows.performItemClick(rows, 0, 0);
        File file = new File(a.getCacheDir(), "x.txt");
        new FileOutputStream(file).close();
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(5000);
        assertNull(TestSupport.lastCall(a.webView, "onUpload"));
    }

    @Test
    public void openMapPicksAPlaceForACallbackAndShowsAGivenPlace() throws Exception {
        H5NewActivityV3NoTitle a = page();
        // With a callback method, openMap starts a pick screen carrying the callback as a
        // serialized extra.
        callBridge(a.webView, "openMap", "{\"method\":\"onPlace\",\"param\":{}}");
        Intent pick = nextStarted(a);
        assertNotNull(pick.getSerializableExtra("callback"));
        // With a location, it starts a screen showing that point, with lng, lat and addr as
        // extras.
        callBridge(a.webView, "openMap", "{\"location\":{\"lng\":116.4,\"lat\":39.9,\"addr\":\"北京\"}}");
        Intent show = nextStarted(a);
        assertEquals(116.4, show.getDoubleExtra("lng", 0), 1e-9);
        assertEquals("北京", show.getStringExtra("addr"));
    }

    @Test
    public void outsideLinksGoToTheBrowserAndGetNoBridge() throws Exception {
        H5NewActivityV3NoTitle a = page();
        // Pages loaded from file URLs may not read other origins.
        assertFalse(a.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // App assets and the app's own host return false and load in place. Any other host returns
        // true and is handed to the browser with that URL as data.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, "file:///android_asset/www/home/home/new-menu.html"));
        assertFalse(client.shouldOverrideUrlLoading(a.webView, HostPath.getYopHost() + "/discovery/index"));
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "http://example.org/news"));
        assertEquals("http://example.org/news", nextStarted(a).getDataString());
        // A screen opened straight on an outside URL gets no "external" interface.
        H5NewActivityV3NoTitle outside = build(H5NewActivityV3NoTitle_.intent(ctx).url("http://example.org/news").get());
        assertNull(shadowOf(outside.webView).getJavascriptInterface("external"));
    }

    @Test
    public void scriptForThePageBelowRunsThereOnceOnReturn() throws Exception {
        // The screen below is built through a controller so the test can pause and resume it
        // around the top screen's finish.
        ActivityController<H5NewActivityV3NoTitle_> below = Robolectric.buildActivity(H5NewActivityV3NoTitle_.class,
                H5NewActivityV3NoTitle_.intent(ctx).url(PAGE).get()).setup();
        idle(100);
        WebView view = below.get().webView;
        H5NewActivityV3NoTitle top = page();
        // Paused as it would be while the top screen covers it.
        below.pause();
        // afterNavBack finishes the top screen and leaves the script for whichever screen resumes
        // next.
        callBridge(top.webView, "afterNavBack", "refresh()");
        assertTrue(top.isFinishing());
        below.resume();
        // On resume the screen below loads the script as a "javascript:" URL.
        assertEquals("javascript:refresh()", shadowOf(view).getLastLoadedUrl());
        // After a later bridge call and a second pause and resume, that call's answer must still
        // be found, in line with the script running only on the first return.
        callBridge(view, "baseRequest", "{\"method\":\"onBase\",\"param\":{}}");
        below.pause().resume();
        assertNotNull(TestSupport.lastCall(view, "onBase"));
    }

    @Test
    public void requestAndSignInWithoutTheirFieldsKeepThePageRunning() throws Exception {
        H5NewActivityV3NoTitle a = page();
        // A sendRequest with no method or callback, and openWin for "SignIn" with no other field,
        // must start nothing and leave the screen open.
        callBridge(a.webView, "sendRequest", "{\"param\":{\"page\":1}}");
        callBridge(a.webView, "openWin", "{\"id\":\"SignIn\"}");
        assertNull(nextStarted(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void goBackFromThePageRunsOnTheScreensThread() throws Exception {
        H5NewActivityV3NoTitle a = page();
        shadowOf(a.webView).setCanGoBack(true);
        Object bridge = shadowOf(a.webView).getJavascriptInterface("external");
        // The bridge is reached by reflection. setAccessible lets the call through even when the
        // bridge's class is not public.
        java.lang.reflect.Method goBack = bridge.getClass().getMethod("goBack");
        goBack.setAccessible(true);
        // The call is made from another thread, as the WebView's bridge thread would make it.
        Thread javaBridge = new Thread(() -> {
            try {
                goBack.invoke(bridge);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        javaBridge.start();
        javaBridge.join();
        // Nothing has stepped back yet, so goBack only posts its work. It runs once the main
        // looper is idled.
        assertEquals(0, shadowOf(a.webView).getGoBackInvocations());
        idle(100);
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
    }
}
