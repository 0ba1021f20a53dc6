/*
 * Writes a 40×30 PNG into the cache directory, opens the photo viewer on it, and checks the title
 * and that the image view holds a bitmap of that width. A second test opens the viewer on a file
 * that was never written and expects it to finish at once.
 */
package epic.mychart.android.library.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;

/** A downloaded image (a result scan, a message attachment) shown full screen under its title. */
public class PhotoViewerActivityTest extends FeatureTestCase {

    @Test
    public void photoViewerShowsTheImageFileUnderItsTitle() throws IOException {
        startAppAndLogin();
        File scan = new File(app().getCacheDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(scan)) {
            // PNG is lossless, so the quality of 100 has no effect. The 40-pixel width is what the
            // later assertion matches.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The arguments after the path are passed as they stand. The test checks only that "Chest
        // X-ray" becomes the activity title.
        Activity viewer = open(PhotoViewerActivity.makePhotoViewerIntent(app(), scan.getPath(), true, true, "D1", "scan.png", "Chest X-ray"));
        assertFalse(viewer.isFinishing());
        assertEquals("Chest X-ray", viewer.getTitle().toString());
        ImageView image = viewer.findViewById(R.id.wp_photo_viewer_imageview);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // Matching the width written above ties the displayed bitmap to the file.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void photoViewerClosesWhenTheFileIsMissing() {
        startAppAndLogin();
        // none.png is never created; the shorter overload is enough because only the missing file
        // matters here.
        Activity viewer = open(PhotoViewerActivity.makePhotoViewerIntent(app(), new File(app().getCacheDir(), "none.png").getPath()));
        // The viewer is expected to finish during open when its file is missing.
        assertTrue(viewer.isFinishing());
    }
}
