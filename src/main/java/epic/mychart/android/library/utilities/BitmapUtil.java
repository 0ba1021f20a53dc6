package epic.mychart.android.library.utilities;

import android.graphics.Bitmap;

/**
 * Utility class for doing operations with bitmaps (or images that may be contained in bitmaps).
 */
public class BitmapUtil {

    /**
     * Rescales a bitmap to a given maximum width. Retains aspect ratio.
     * @param bitmap The bitmap to rescale
     * @param w The new maximum width.
     * @return The rescaled image.
     */
    public static Bitmap rescaleBitmapToWidth(Bitmap bitmap, int w) {
        // An unbounded height makes ratioY tiny, so the width ratio wins. For
        // example, 400x300 at width 200 gives a ratio of 2 and a result of 200x150.
        return rescaleBitmap(bitmap, w, Integer.MAX_VALUE);
    }

    /**
     * Rescales a bitmap to a given maximum height. Retains aspect ratio.
     * @param bitmap The bitmap to rescale.
     * @param h The new maximum height.
     * @return The rescaled image.
     */
    public static Bitmap rescaleBitmapToHeight(Bitmap bitmap, int h) {
        return rescaleBitmap(bitmap, Integer.MAX_VALUE, h);
    }

    /**
     * Rescales a bitmap to a given maximum height and width. Retains aspect ratio.
     * @param bitmap The bitmap to rescale.
     * @param maxWidth The desired maximum width.
     * @param maxHeight The desired maximum height.
     * @return The bitmap as large as possible given width and height constraints and ratio.
     */
    public static Bitmap rescaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // A zero bound returns the input unchanged. Negative bounds are not checked.
        if (bitmap == null || maxWidth == 0 || maxHeight == 0) {
            return bitmap;
        }

        // Keep the aspect ratio of the picture in mind so it isn't awkward.
        float ratioX = (float)bitmap.getWidth() / maxWidth;
        float ratioY = (float)bitmap.getHeight() / maxHeight;
        float ratio = Math.max(ratioX, ratioY);
        // Both sides are divided by the same ratio, so the aspect ratio is kept. The int cast
        // truncates, which can leave a side one pixel short. A ratio below 1 enlarges the bitmap.
        maxWidth = (int)(bitmap.getWidth() / ratio);
        maxHeight = (int)(bitmap.getHeight() / ratio);

        return resizeBitmap(bitmap, maxWidth, maxHeight);
    }

    /**
     * Resizes the bitmap to the given dimensions.
     * @param bitmap The bitmap to rescale.
     * @param w The desired width.
     * @param h The desired height.
     * @return The the rescaled bitmap.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return bitmap;
        }
        // Filtering is enabled for smoother scaling. A zero or negative width or height makes the
        // platform throw.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
