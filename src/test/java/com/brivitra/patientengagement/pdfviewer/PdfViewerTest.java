/*
 * Opens the library's PDF viewer screen on a two-page document built in memory. The first two
 * tests install the renderer shadow, which counts the document's page objects. One test checks
 * that the page 1 of 2 label is drawn with a height above zero. Another builds the screen through
 * a controller, recreates it and expects the same label again. The last opens the viewer with no
 * document and expects it not to finish.
 */
package com.brivitra.patientengagement.pdfviewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brivitra.patientengagement.PETestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import epic.mychart.android.library.customviews.PdfViewerActivity;

/** The PDF viewer as the library's document screen hosts it, over a stand-in for the native renderer. */
public class PdfViewerTest extends PETestCase {

    /**
     * The page-object pattern matches "/Type /Page" twice, once for object 3 and once for object
     * 4. The Pages node does not match because the word boundary after "Page" fails before "s", so
     * the count is 2. ISO_8859_1 here matches the charset the shadow uses to read the bytes.
     */
    private static final byte[] TWO_PAGES = ("%PDF-1.4\n"
            + "1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
            + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n"
            + "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 612 792]>> endobj\n"
            + "4 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 612 792]>> endobj\n"
            + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

    @Test
    @Config(shadows = {ShadowPageCountingPdfRenderer.class, ShadowPageCountingPdfRenderer.ShadowPage.class})
    public void documentOpensAtItsFirstPageOfTwo() {
        startAppAndLogin();
        Activity viewer = open(PdfViewerActivity.makeIntent(app(), TWO_PAGES, "Visit letter", false, false, null));
        // The expected label is formatted from the viewer's own string resource with 1 and 2, so
        // the test follows any change in wording.
        String pageNumber = app().getString(R.string.wp_pdf_viewer_page_number, "1", "2");
        waitForText(viewer, pageNumber);
        // The label is looked up from the window's root view because it may sit outside the
        // content view.
        TextView label = findText(viewer.getWindow().getDecorView(), pageNumber);
        assertTrue("the page number has no room below the pages", label.getHeight() > 0);
    }

    @Test
    @Config(shadows = {ShadowPageCountingPdfRenderer.class, ShadowPageCountingPdfRenderer.ShadowPage.class})
    public void documentIsShownAgainAfterTheScreenIsRecreated() {
        startAppAndLogin();
        // A controller is kept so the same screen can be recreated below, which a plain open call
        // gives no handle for.
        ActivityController<PdfViewerActivity> viewer = Robolectric.buildActivity(PdfViewerActivity.class,
                PdfViewerActivity.makeIntent(app(), TWO_PAGES, "Visit letter", false, false, null)).setup();
        String pageNumber = app().getString(R.string.wp_pdf_viewer_page_number, "1", "2");
        waitForText(viewer.get(), pageNumber);
        // recreate destroys the screen and builds a new one, and the document must be shown again
        // in the new instance.
        waitForText(viewer.recreate().get(), pageNumber);
    }

    @Test
    public void viewerStaysOpenWithoutADocument() {
        startAppAndLogin();
        // A null document is passed on purpose, and the viewer must not close itself in response.
        Activity viewer = open(PdfViewerActivity.makeIntent(app(), null, "Visit letter", false, false, null));
        assertFalse(viewer.isFinishing());
    }
}
