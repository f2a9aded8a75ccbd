/*
 * Hosts the home tab fragment in a bare BaseActivity and waits until its web view exposes a bridge
 * under the name external. It then invokes bridge methods as the page would, with
 * TestSupport.callBridge, and reads replies with answer by callback name. The first test signs in
 * so that a token-bearing request can succeed, and checks the address reply and the H5 screen
 * opened for a relative html path. The second test runs without the server. It checks that file
 * URLs get no universal access, that an outside link starts an intent with that URL, and that bad
 * JSON and an openWin call start no screen.
 */
package com.rallato.srig.fragment;

import static com.rallato.srig.TestSupport.answer;
import static com.rallato.srig.TestSupport.callBridge;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.TestSupport;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle_;
import com.rallato.srig.conf.option.HostPath;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web-view tab (home tab page) offers the page the same bridge object: its requests reach the
 * app and the server, and its links open H5 screens.
 */
@RunWith(RobolectricTestRunner.class)
public class TabWebviewBridgeTest {

    /** A plain screen that shows one tab page. */
    public static class Host extends BaseActivity {
    }

    /**
     * The server is stopped here even for the test that never started it.
     */
    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void tabPageRequestsAndLinksGoThroughItsBridge() throws Exception {
        TestSupport.startServer();
        // Signing in supplies the token that the sendRequest call passes back to the server.
        LoginResponse login = TestSupport.signIn("zhangwei", "123456");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The builder returns a base type, so the cast is needed to reach webView.
        IndexFragmentV2 tab = (IndexFragmentV2) IndexFragmentV2_.builder().build();
        // commitNow attaches the fragment synchronously, so its views exist before the wait
        // begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor("the tab's bridge", () -> shadowOf(tab.webView).getJavascriptInterface("external") != null);

        // The JSON names the callback method, and answer reads the reply sent to that name.
        callBridge(tab.webView, "getServerAddress", "{\"method\":\"onAddress\",\"param\":{}}");
        JsonNode address = answer(tab.webView, "onAddress");
        assertEquals(HostPath.getHost(), address.get("address").asText());
        // The port is compared as the string 80, and the address must equal HostPath.getHost().
        assertEquals("80", address.get("port").asText());

        // Here the method field is a full URL built from HostPath.getYopHost(), carrying uid and
        // token as parameters, with the reply routed to onNews.
        callBridge(tab.webView, "sendRequest", "{\"method\":\"" + HostPath.getYopHost() + "/mobileNews/load\","
                + "\"param\":{\"uid\":\"zhangwei\",\"token\":\"" + login.Token + "\"},\"callback\":{\"method\":\"onNews\"}}");
        assertTrue(answer(tab.webView, "onNews").get("result").get("succeed").asBoolean());

        callBridge(tab.webView, "openH5", "{\"html\":\"/notice/list.html\"}");
        // openH5 turns the relative html path into a url extra that ends with it, and starts the
        // no-title H5 screen.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(H5NewActivityV3NoTitle_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/notice/list.html"));
    }

    @Test
    public void tabPageKeepsOutsideLinksAndBadRequestsAway() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        IndexFragmentV2 tab = (IndexFragmentV2) IndexFragmentV2_.builder().build();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor("the tab's web view", () -> shadowOf(tab.webView).getWebViewClient() != null);
        assertFalse(tab.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // A true return means the web view does not load the link itself.
        assertTrue(shadowOf(tab.webView).getWebViewClient().shouldOverrideUrlLoading(tab.webView, "http://example.org/news"));
        // Reading the started intent consumes it, so the final null check only sees starts caused
        // by the two bridge calls.
        assertEquals("http://example.org/news", shadowOf(host).getNextStartedActivity().getDataString());

        callBridge(tab.webView, "sendRequest", "not json");
        callBridge(tab.webView, "openWin", "{\"id\":\"SignIn\"}");
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
