package com.rallato.srig.rest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.preference.DebugPrefs_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The REST server address the login rests on, per launch mode and debug address. */
@RunWith(RobolectricTestRunner.class)
public class RestRootTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LaunchConf.LAUNCH_MODE = 1;
    }

    @Test
    public void restRootFollowsTheLaunchModeAndTheDebugAddress() {
        Appmsgsrv8094Proxy.setCommonRootUrl();
        assertEquals("http://release.host.example:80", Appmsgsrv8094Proxy.getRootUrl());
        LaunchConf.setExperience();
        Appmsgsrv8094Proxy.setTenantRootUrl();
        assertEquals("http://trial.host.example:80", Appmsgsrv8094Proxy.getRootUrl());

        LaunchConf.LAUNCH_MODE = 0;
        new DebugPrefs_(ctx).edit().currentIp().put("127.0.0.1").currentPort().put("9999").apply();
        HostPath.initDebugPrefs(ctx);
        Appmsgsrv8094Proxy.setTenantRootUrl();
        assertEquals("http://127.0.0.1:9999", Appmsgsrv8094Proxy.getRootUrl());
        Appmsgsrv8094Proxy.setCommonRootUrl();
        assertEquals("http://127.0.0.1:9999", Appmsgsrv8094Proxy.getRootUrl());
    }
}
