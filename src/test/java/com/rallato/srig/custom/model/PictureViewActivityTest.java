/*
 * Opens the picture screen against the test server with a pic preview whose display URL and
 * download URL are the same file. The picture loads first. The more button then asks for
 * confirmation, and after the positive button a second dialog with a progress bar appears. That
 * bar must reach its maximum and the dialog must close before the ACTION_VIEW intent for the saved
 * file is started.
 */
package com.rallato.srig.custom.model;

import static com.rallato.srig.TestSupport.serverUrl;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.srig.TestSupport;
import com.rallato.srig.R;
import com.rallato.srig.custom.domain.MyPreview;
import com.rallato.srig.custom.utils.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** A picture from a page: shown, and opened in another app after a download with a progress bar. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.keepExternalStorageOfDownloads();
        // Without this delete, a copy from an earlier run would make the final existence check
        // pass even if no download happened.
        new File(DownloadUtils.RALLATO_DOWNLOAD_DIR + "welcome.png").delete();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void thePictureShowsAndOpensInAnotherAppAfterItsDownload() throws Exception {
        MyPreview preview = new MyPreview();
        preview.setType("pic");
        preview.setDocName("welcome.png");
        preview.setSize("1KB");
        preview.setUrl(serverUrl() + "/file/welcome/welcome.png");
        preview.setDownloadUrl(serverUrl() + "/file/welcome/welcome.png");
        Intent intent = PictureViewActivity_.intent(RuntimeEnvironment.getApplication()).myPreview(preview).get();
        final PictureViewActivity screen = Robolectric.buildActivity(PictureViewActivity_.class, intent).setup().get();
        // The image becomes visible only once it has loaded, so the test polls for that before
        // checking the loading layout and the more icon.
        waitFor("the picture", () -> screen.imgPicture.getVisibility() == View.VISIBLE);
        assertEquals(1, screen.imgPicture.getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, screen.rltLoading.getVisibility());
        assertEquals(View.VISIBLE, screen.imgMore.getVisibility());

        screen.btnMore.performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirmation message is a fixed prefix, a newline, then the name followed by the
        // size in parentheses.
        assertEquals("打开前需下载：\nwelcome.png(1KB)", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        // After the positive button and a short idle, the latest dialog is the new progress dialog
        // and no longer the confirmation.
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(progress != ask);
        // download_pb and download_pb_txt are looked up inside the progress dialog's own view.
        final ProgressBar bar = (ProgressBar) progress.findViewById(R.id.download_pb);

        waitFor("the other app", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // By the time the other app starts, the text reads 100%, the bar sits at its maximum and
        // the dialog has been dismissed.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.download_pb_txt)).getText().toString());
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(!progress.isShowing());
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type follows the .png name.
        assertEquals("image/png", view.getType());
        assertTrue(new File(DownloadUtils.RALLATO_DOWNLOAD_DIR + "welcome.png").exists());
    }
}
