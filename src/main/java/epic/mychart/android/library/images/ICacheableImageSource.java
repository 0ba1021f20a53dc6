package epic.mychart.android.library.images;

/** Represents a source of images which can be cached using the label provided in getImageCacheKey(). */
public interface ICacheableImageSource extends IImageSource {
    /**
     * ImageLoader treats a source with a null or empty key as unloadable.
     */
    String getImageCacheKey();
}
