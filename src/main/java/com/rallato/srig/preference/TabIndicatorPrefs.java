/*
 * Six long timestamps: a client value and a server value for each of the Home, Find and Me tabs.
 */
package com.rallato.srig.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 底部导航栏底部红点标识存储
 */
@SuppressWarnings("ALL")
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface TabIndicatorPrefs {
    /**
     * Every key here reads as -1 when it is unset.
     */
    @DefaultLong(-1)
    long timeClientHome();

    @DefaultLong(-1)
    long timeServerHome();

    @DefaultLong(-1)
    long timeClientFind();

    @DefaultLong(-1)
    long timeServerFind();

    @DefaultLong(-1)
    long timeClientMe();

    @DefaultLong(-1)
    long timeServerMe();
}
