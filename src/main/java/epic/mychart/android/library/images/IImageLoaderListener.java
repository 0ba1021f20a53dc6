package epic.mychart.android.library.images;

import android.graphics.drawable.BitmapDrawable;

/**
 * Listener interface for image load events.
 */
public interface IImageLoaderListener {

    /**
     * Fired on image load success.
     *
     * @param imageDrawable - The loaded image.
     * @param source - The source provider.
     */
    void onImageLoaded(BitmapDrawable imageDrawable, IImageSource source);

    /**
     * Fired on image load failure.
     *
     * @param source - The source provider.
     */
    void onImageLoadFailed(IImageSource source);

}
