package com.rallato.srig.activity;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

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
}
