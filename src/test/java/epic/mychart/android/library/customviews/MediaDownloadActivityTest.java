/*
 * Drives the PDF viewer's save flow: the menu item, the confirming dialog, the
 * ACTION_CREATE_DOCUMENT picker, and then a hand-delivered picker result pointing at a file. One
 * test reads the chosen file back and compares it byte for byte with the document. The other
 * points at a file inside a folder that does not exist and expects the download-error toast. Both
 * run with ShadowPdfRenderer on a document that holds only a minimal PDF header and end marker.
 */
package epic.mychart.android.library.customviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.ShadowPdfRenderer;
import epic.mychart.android.library.R;

/** Saving a viewed document: the viewer asks for a file and writes the document's bytes into it. */
public class MediaDownloadActivityTest extends FeatureTestCase {

    @Test
    @Config(shadows = ShadowPdfRenderer.class)
    public void saveWritesTheDocumentToTheChosenFile() throws IOException {
        startAppAndLogin();
        // Write permission is granted up front so the save flow does not stop at a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        Activity viewer = open(PdfViewerActivity.makeIntent(app(), pdf, "Visit letter", true, true, "DCS2"));
        // Selecting the item directly skips inflating the options menu.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.wp_menu_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker is not launched; its intent is read from what the viewer started, and its
        // result is delivered back by hand.
        Intent picker = startedFrom(viewer);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The suggested file name is the title passed to makeIntent with ".pdf" appended.
        assertEquals("Visit letter.pdf", picker.getStringExtra(Intent.EXTRA_TITLE));
        File chosen = new File(app().getFilesDir(), "saved.pdf");
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // Byte-for-byte equality shows the document is written without being re-encoded or
        // trimmed.
        assertArrayEquals(pdf, Files.readAllBytes(chosen.toPath()));
    }

    @Test
    @Config(shadows = ShadowPdfRenderer.class)
    public void saveToAFileThatCannotBeOpenedReportsTheFailedDownload() {
        startAppAndLogin();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        Activity viewer = open(PdfViewerActivity.makeIntent(app(), pdf, "Visit letter", true, true, "DCS2"));
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.wp_menu_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the chosen document's folder has been removed, so it cannot be opened for writing
        File chosen = new File(app().getFilesDir(), "removed/saved.pdf");
        // The "removed" folder is never created, so opening this Uri for writing fails. The viewer
        // is expected to report the failure through a toast.
        shadowOf(viewer).receiveResult(startedFrom(viewer), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(app().getString(R.string.wp_file_download_error), ShadowToast.getTextOfLatestToast());
    }
}
