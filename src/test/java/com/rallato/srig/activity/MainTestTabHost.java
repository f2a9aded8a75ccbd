package com.rallato.srig.activity;

import android.webkit.WebView;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Robolectric's own TabHost shadow keeps the tab specs to itself and never puts the indicators in
 * the TabWidget. This shadow (and the one of TabSpec) lets the framework's TabHost run as on a
 * device, so the main screen's tab bar can be tapped.
 */
@Implements(TabHost.class)
public class MainTestTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** Counts the pages each web view was asked to load (Robolectric loads none). */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        static final Map<WebView, Integer> LOADS = new WeakHashMap<>();

        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            synchronized (LOADS) {
                Integer n = LOADS.get(real);
                LOADS.put(real, n == null ? 1 : n + 1);
            }
            super.loadUrl(url, headers);
        }

        static int loads(WebView view) {
            synchronized (LOADS) {
                Integer n = LOADS.get(view);
                return n == null ? 0 : n;
            }
        }
    }
}
