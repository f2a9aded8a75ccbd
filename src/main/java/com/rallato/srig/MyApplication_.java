package com.rallato.srig;

import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.preference.CachePrefs_;

/**
 * Application class named in the manifest: injects the @Pref fields, then runs MyApplication's
 * own onCreate.
 */
public final class MyApplication_
    extends MyApplication
{

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        launchPrefs = new LaunchPrefs_(this);
        mCachePrefs = new CachePrefs_(this);
    }

}
