package com.brivitra.patientengagement.core.images;

/**
 * An image at a URL, cached by that URL once loaded.
 */
public interface ICacheableImageDataSource extends IImageDataSource {

    String getImageURL();
}
