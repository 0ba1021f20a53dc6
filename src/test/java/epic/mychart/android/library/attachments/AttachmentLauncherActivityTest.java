/*
 * Tests opening documents by id through epichttp deep links built by link(). A PDF document is
 * downloaded and passed to the PDF viewer as a file Uri. A scan preview is passed on as a generic
 * link to a component screen once the dialog's negative button is pressed. An unknown id shows a
 * load error and closes on OK, and a link without a dcsId closes at once.
 */
package epic.mychart.android.library.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.ShadowPdfRenderer;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.general.DeepLinkManager;

/** Documents opened by id from a link (document center, results): loaded from the server and shown. */
public class AttachmentLauncherActivityTest extends FeatureTestCase {

    @Test
    @Config(shadows = ShadowPdfRenderer.class)
    public void attachmentLinkOpensTheDocumentInThePdfViewer() throws IOException {
        startAppAndLogin();
        Activity launcher = open(link("attachment", "DCS2", "pdf"));
        Intent viewer = startedFrom(launcher);
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a file Uri, and that file must begin with the PDF 1.4 header read as
        // ASCII.
        Uri pdf = viewer.getParcelableExtra("pdfURIExtra");
        assertTrue(new String(Files.readAllBytes(Paths.get(pdf.getPath())), StandardCharsets.US_ASCII).startsWith("%PDF-1.4"));
        assertFalse(open(viewer).isFinishing());
    }

    @Test
    public void scanPreviewHandsTheDocumentToTheWebViewer() {
        startAppAndLogin();
        Activity launcher = open(link("previewtiff", "DCS1", null));
        // The choice dialog appears asynchronously, so the test polls for it before pressing the
        // negative button.
        waitFor("the preview or download choice", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The started screen's fragment arguments carry the link to preview, which must keep the
        // previewtiff mode and the document id.
        String jump = startedFrom(launcher).getBundleExtra(ComponentActivity.EXTRA_FRAGMENT_ARGUMENTS).getString("KEY_GENERIC_LINK");
        assertTrue(jump, jump.startsWith("epichttp://previewtiff") && jump.contains("dcsId=DCS1"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void unknownDocumentShowsTheLoadErrorAndClosesOnOk() {
        startAppAndLogin();
        Activity launcher = open(link("attachment", "DCS404", "pdf"));
        // Waits until the error dialog is actually showing, not just created.
        waitFor("the load error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the launcher to close", launcher::isFinishing);
        // A link with an extension but no dcsId leaves its launcher already finishing by the time
        // open returns.
        assertTrue(open(DeepLinkManager.makeIntentForEpicHttpDeepLink(app(),
                DeepLinkManager.constructEpicHttpDeepLinkUrl("attachment", Collections.singletonMap("dcsExt", "pdf")))).isFinishing());
    }

    /**
     * Builds an epichttp link. The LinkedHashMap keeps dcsId before dcsExt in the query, and a
     * null extension leaves dcsExt out.
     */
    private static Intent link(String mode, String dcsId, String ext) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("dcsId", dcsId);
        if (ext != null) {
            query.put("dcsExt", ext);
        }
        return DeepLinkManager.makeIntentForEpicHttpDeepLink(app(), DeepLinkManager.constructEpicHttpDeepLinkUrl(mode, query));
    }
}
