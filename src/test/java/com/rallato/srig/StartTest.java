package com.rallato.srig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.frame.OffResUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The offline web package is unpacked on the first run and again only when the app's version changes. */
    @Test
    public void offlinePackageIsUnpackedOnlyWhenTheVersionChanges() {
        LaunchConf.LAUNCH_MODE = 1;
        Context context = RuntimeEnvironment.getApplication();
        LaunchPrefs_ prefs = new LaunchPrefs_(context);

        OffResUpdater.getInstance(context).doUpdate();
        File page = new File(OffResUpdater.RES_WEB_PATH, "home/index.html");
        assertTrue(page.exists());
        assertEquals("1.0.0", prefs.resVersion().get().trim());
        assertTrue(prefs.showGuide().get());

        assertTrue(page.delete());
        prefs.showGuide().put(false);
        OffResUpdater.getInstance(context).doUpdate();
        assertFalse("same version: nothing unpacked", page.exists());
        assertFalse(prefs.showGuide().get());

        prefs.versionCode().put(0);
        OffResUpdater.getInstance(context).doUpdate();
        assertTrue("newer version: unpacked again", page.exists());
        assertTrue(prefs.isNewVersion().get());

        assertTrue(page.delete());
        OffResUpdater.getInstance(context).doUpdate();
        assertFalse("the newer version is remembered", page.exists());
    }
}
