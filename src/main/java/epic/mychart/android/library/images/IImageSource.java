package epic.mychart.android.library.images;

/**
 * ImageLoader rejects a plain source whose URL is null, empty or failed to load before.
 */
public interface IImageSource {
    /**
     * Returns the URL of the image.
     *
     * @return The image URL.
     */
    String getImageUrl();
}
