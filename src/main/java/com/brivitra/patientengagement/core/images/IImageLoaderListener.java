package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

/**
 * Told on the main thread when an image has loaded or failed to.
 */
public interface IImageLoaderListener {

    void onImageLoaded(BitmapDrawable image, IImageDataSource source);

    void onImageLoadFailed(IImageDataSource source);
}
