package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * An image that is already in the app.
 */
public class LocalImageDataSource implements IImageDataSource {

    private final BitmapDrawable _drawable;

    public LocalImageDataSource(BitmapDrawable drawable) {
        _drawable = drawable;
    }

    /**
     * @param drawableResId a bitmap drawable resource.
     */
    public LocalImageDataSource(Context context, int drawableResId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResId);
        _drawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /**
     * @return the image, or null when the resource was not a bitmap.
     */
    public BitmapDrawable getDrawable() {
        return _drawable;
    }
}
