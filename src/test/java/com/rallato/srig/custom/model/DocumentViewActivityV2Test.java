/*
 * Runs the newer document screen against a local test server. Each test starts the server, deletes
 * any saved copy, opens the screen with a download URL and waits out the check for a local file.
 * The download is followed through the saved file, the progress bar's maximum and the ACTION_VIEW
 * intent it starts. A missing server file must end in a toast, with no file left and the button
 * still clickable. Two screens downloading at once must not disturb each other's result.
 */
package com.rallato.srig.custom.model;

import static com.rallato.srig.TestSupport.lastToast;
import static com.rallato.srig.TestSupport.serverUrl;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A document from a page: downloaded once with progress, opened with the matching viewer. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewActivityV2Test {

    /**
     * The saved file is named after the document name, not the URL's last segment, so this is the
     * name each test deletes and checks.
     */
    private static final String DOC = "2016年度报告.pdf";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.keepExternalStorageOfDownloads();
        // Deleting the copy first means each test begins without a saved file, so the first open
        // must download.
        new File(DownloadUtils.RALLATO_DOWNLOAD_DIR + DOC).delete();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private DocumentViewActivityV2 open(String downloadUrl) throws Exception {
        return open(downloadUrl, DOC);
    }

    private DocumentViewActivityV2 open(String downloadUrl, String name) throws Exception {
        MyPreview preview = new MyPreview();
        preview.setType("doc");
        preview.setDocName(name);
        preview.setSize("1KB");
        preview.setDownloadUrl(downloadUrl);
        Intent intent = DocumentViewActivityV2_.intent(RuntimeEnvironment.getApplication()).myPreview(preview).get();
        DocumentViewActivityV2 screen = Robolectric.buildActivity(DocumentViewActivityV2_.class, intent).setup().get();
        // Idling, then a real sleep, then idling again gives the background check time to finish
        // and its result time to reach the main thread before any click.
        TestSupport.idle(500); // the local copy is checked in the background
        Thread.sleep(300);
        TestSupport.idle(100);
        return screen;
    }

    /**
     * getNextStartedActivity consumes the intent, so a second call on the same screen returns a
     * later start or null.
     */
    private static Intent opened(DocumentViewActivityV2 screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void downloadedOnceThenOpenedFromTheSavedFile() throws Exception {
        final DocumentViewActivityV2 screen = open(serverUrl() + "/file/doc1/annual-report.pdf");
        assertEquals(DOC, screen.txtTitle.getText().toString());
        // The .pdf extension selects the PDF icon resource.
        assertEquals(R.drawable.accessory_file_ico_pdf, shadowOf(screen.imgDocIcon.getDrawable()).getCreatedFromResId());

        screen.btnOpenOrDownload.performClick();
        waitFor("the viewer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        File saved = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR + DOC);
        String content = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(content.startsWith("%PDF-1.4 placeholder document"));
        // The bar's maximum equals the byte length of the saved file.
        assertEquals(saved.length(), screen.pgbDownload.getMax());
        Intent view = opened(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type follows the .pdf extension, and the data is a file URI to the saved copy.
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals(View.GONE, screen.lltDownload.getVisibility());

        // the second time the saved copy is found whole and opened at once
        DocumentViewActivityV2 again = open(serverUrl() + "/file/doc1/annual-report.pdf");
        again.btnOpenOrDownload.performClick();
        assertEquals("application/pdf", opened(again).getType());
        // The download panel stays hidden when the saved copy is opened directly.
        assertEquals(View.GONE, again.lltDownload.getVisibility());
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoFile() throws Exception {
        // The nosuchfile path is expected to fail on the test server, which drives the failure
        // branch.
        final DocumentViewActivityV2 screen = open(serverUrl() + "/file/nosuchfile/annual-report.pdf");
        screen.btnOpenOrDownload.performClick();
        waitFor("the failure", () -> "下载失败".equals(lastToast()));
        assertFalse(new File(DownloadUtils.RALLATO_DOWNLOAD_DIR + DOC).exists());
        assertNull(opened(screen));
        // The button is left clickable after the failure.
        assertTrue(screen.btnOpenOrDownload.isClickable());
    }

    @Test
    public void anotherDocumentsFailedDownloadLeavesThisOneAlone() throws Exception {
        // The two screens have different document names, and only the second one points at a file
        // the server has.
        DocumentViewActivityV2 other = open(serverUrl() + "/file/nosuchfile/minutes.pdf", "会议纪要.pdf");
        final DocumentViewActivityV2 screen = open(serverUrl() + "/file/doc1/annual-report.pdf");
        other.btnOpenOrDownload.performClick();
        screen.btnOpenOrDownload.performClick(); // the shared download utility now reports to this screen
        // The sleep gives the other screen's failure time to be reported before the test waits for
        // this screen's viewer, so a report landing on the wrong screen would show here.
        Thread.sleep(500);
        waitFor("the viewer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // This document's file exists even though the other download was started first and failed.
        assertTrue(new File(DownloadUtils.RALLATO_DOWNLOAD_DIR + DOC).exists());
    }
}
