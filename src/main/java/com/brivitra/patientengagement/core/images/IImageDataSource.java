package com.brivitra.patientengagement.core.images;

/**
 * Something an image can be loaded from; see {@link ImageLoader}.
 */
public interface IImageDataSource {
}
