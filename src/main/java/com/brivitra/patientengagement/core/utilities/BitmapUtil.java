package com.brivitra.patientengagement.core.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding helpers.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Decodes image bytes, sampled down by powers of two until neither side is larger than twice
     * the bound, then scaled to fit within maxWidthHeight.
     *
     * @return the bitmap, or null if the bytes are not an image.
     */
    public static Bitmap decodeBitmap(byte[] data, int maxWidthHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxWidthHeight > 0) {
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidthHeight
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxWidthHeight) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || maxWidthHeight <= 0) {
            return bitmap;
        }
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest <= maxWidthHeight) {
            return bitmap;
        }
        float scale = maxWidthHeight / (float) largest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
