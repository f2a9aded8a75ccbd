/*
 * Drives OffResUpdater.doUpdate against Robolectric's application and checks two things: the files
 * it leaves under RES_WEB_PATH and the LaunchPrefs_ values it sets. Each test first calls
 * getInstance(app).doUpdate() so a package is installed. It then changes the disk or the
 * preferences and calls it again. Deleting a page while leaving the stored version alone shows
 * whether the shipped package is unpacked a second time. Resetting versionCode forces that unpack.
 * A staged directory at RES_WEB_PATH + "_tmp" together with updateFlag is swapped in, and the
 * previous package is kept at "_old".
 */
package com.rallato.srig.frame;

import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The offline web package: installed from the app's assets, again only for a newer app version, replaced by a
 * downloaded one, guide pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class OffResUpdaterTest {

    /**
     * Robolectric's application context, passed to both the updater and every LaunchPrefs_ the
     * tests create.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static String read(String path) throws Exception {
        // Reads the whole file as UTF-8 and trims it, so a trailing newline in the version file
        // cannot break the comparison with the stored resVersion.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void theFirstStartInstallsTheShippedPackageAndLoadsTheGuide() throws Exception {
        OffResUpdater.getInstance(app).doUpdate();
        String web = OffResUpdater.RES_WEB_PATH;
        assertTrue(new File(web + "/home/index.html").exists());
        LaunchPrefs_ prefs = new LaunchPrefs_(app);
        assertEquals(read(web + "/version"), prefs.resVersion().get());
        assertTrue(prefs.showGuide().get());
        assertFalse(prefs.isNewVersion().get());
        // Polls because the pictures may not be loaded yet when doUpdate returns; exactly five
        // entries are expected, and each is then checked to be non-null.
        waitFor("the guide pictures", () -> GuideImageUtils.imgs != null && GuideImageUtils.imgs.size() == 5);
        for (Bitmap picture : GuideImageUtils.imgs) {
            assertNotNull(picture);
        }
    }

    @Test
    public void theShippedPackageIsInstalledAgainOnlyForANewerAppVersion() {
        LaunchPrefs_ prefs = new LaunchPrefs_(app);
        OffResUpdater.getInstance(app).doUpdate();
        File page = new File(OffResUpdater.RES_WEB_PATH, "home/index.html");
        // Deleting a page that unpacking creates makes any further unpack visible: if the page
        // exists again later, the assets were extracted again.
        assertTrue(page.delete());
        prefs.showGuide().put(false);
        OffResUpdater.getInstance(app).doUpdate();
        assertFalse("same version: nothing unpacked", page.exists());
        assertFalse(prefs.showGuide().get());

        // Storing 0 makes the remembered version code older than the running app's, so the next
        // doUpdate treats this as a newer version, unpacks again and sets isNewVersion.
        prefs.versionCode().put(0);
        OffResUpdater.getInstance(app).doUpdate();
        assertTrue("newer version: unpacked again", page.exists());
        assertTrue(prefs.isNewVersion().get());
        assertTrue(page.delete());
        // A further call must not unpack again, which shows the newer version code was stored by
        // the previous call.
        OffResUpdater.getInstance(app).doUpdate();
        assertFalse("the newer version is remembered", page.exists());
    }

    @Test
    public void aDownloadedPackageReplacesTheInstalledOneAtTheNextStart() throws Exception {
        OffResUpdater.getInstance(app).doUpdate();
        String web = OffResUpdater.RES_WEB_PATH;
        // Stages a downloaded package next to the installed one, under RES_WEB_PATH with "_tmp"
        // appended, holding a single page with known content.
        File next = new File(web + "_tmp/home");
        next.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(next, "index.html"))) {
            out.write("<html>version 2</html>".getBytes(StandardCharsets.UTF_8));
        }
        new LaunchPrefs_(app).updateFlag().put(true);

        // With updateFlag set, this start moves the staged package into place, keeps the replaced
        // one under "_old" and clears the flag.
        OffResUpdater.getInstance(app).doUpdate();
        assertEquals("<html>version 2</html>", read(web + "/home/index.html"));
        assertTrue(new File(web + "_old/home/index.html").exists());
        assertFalse(new LaunchPrefs_(app).updateFlag().get());
    }
}
