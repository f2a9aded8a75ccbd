package com.rallato.srig.frame;

import static com.rallato.srig.MediaTestSupport.waitFor;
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

/** The offline web package: installed from the app's assets, replaced by a downloaded one, guide pictures. */
@RunWith(RobolectricTestRunner.class)
public class OffResUpdaterTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static String read(String path) throws Exception {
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
        waitFor("the guide pictures", () -> GuideImageUtils.imgs != null && GuideImageUtils.imgs.size() == 5);
        for (Bitmap picture : GuideImageUtils.imgs) {
            assertNotNull(picture);
        }
    }

    @Test
    public void aDownloadedPackageReplacesTheInstalledOneAtTheNextStart() throws Exception {
        OffResUpdater.getInstance(app).doUpdate();
        String web = OffResUpdater.RES_WEB_PATH;
        File next = new File(web + "_tmp/home");
        next.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(next, "index.html"))) {
            out.write("<html>version 2</html>".getBytes(StandardCharsets.UTF_8));
        }
        new LaunchPrefs_(app).updateFlag().put(true);

        OffResUpdater.getInstance(app).doUpdate();
        assertEquals("<html>version 2</html>", read(web + "/home/index.html"));
        assertTrue(new File(web + "_old/home/index.html").exists());
        assertFalse(new LaunchPrefs_(app).updateFlag().get());
    }
}
