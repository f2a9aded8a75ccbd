/*
 * Builds a MyPreview with fixed fields and launches the older document screen through its
 * generated intent builder. It checks which of the screen's two layouts shows, which depends on
 * the isPreview flag. With a preview the URL goes to the web view and the title is shortened;
 * without one, the name and size fields are filled in.
 */
package com.rallato.srig.custom.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.rallato.srig.TestSupport;
import com.rallato.srig.custom.domain.MyPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old document preview: the preview page in a web view, or name and size when there is none. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewActivityTest {

    /**
     * Every field except isPreview is the same in both tests, so any difference on screen comes
     * from that flag.
     */
    private DocumentViewActivity open(boolean isPreview) {
        MyPreview preview = new MyPreview();
        preview.setType("doc");
        preview.setDocName("quarterly-sales-report.xlsx");
        preview.setSize("24KB");
        preview.setUrl("file:///android_asset/preview/report.html");
        preview.setIsPreview(isPreview);
        Intent intent = DocumentViewActivity_.intent(RuntimeEnvironment.getApplication()).myPreview(preview).get();
        return Robolectric.buildActivity(DocumentViewActivity_.class, intent).setup().get();
    }

    @Test
    public void thePreviewPageIsLoadedUnderAShortenedTitle() {
        DocumentViewActivity screen = open(true);
        // The 27-character name is shown as its first 8 characters, a run of middle dots, and the
        // extension.
        assertEquals("quarterl···.xlsx", screen.txtTitle.getText().toString());
        assertEquals("file:///android_asset/preview/report.html", shadowOf(screen.wbvDocumentView).getLastLoadedUrl());
        // Lets queued main-thread work run before checking that the no-preview layout stays
        // hidden.
        TestSupport.idle(10);
        assertEquals(View.GONE, screen.lltDocumentNoView.getVisibility());
    }

    @Test
    public void withoutPreviewOnlyNameAndSizeShow() {
        DocumentViewActivity screen = open(false);
        assertEquals(View.GONE, screen.lltDocumentView.getVisibility());
        assertEquals(View.VISIBLE, screen.lltDocumentNoView.getVisibility());
        assertEquals("quarterly-sales-report.xlsx", screen.txtDocName.getText().toString());
        assertEquals("24KB", screen.txtDocSize.getText().toString());
    }
}
