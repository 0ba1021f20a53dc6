package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;

/**
 * An image view that shows an image from a data source once {@link ImageLoader} has it.
 */
public class ImageLoaderImageView extends AppCompatImageView {

    /**
     * Changes a loaded image before it is shown.
     */
    public interface IImageProcessor {
        Drawable processImage(BitmapDrawable originalImage);
    }

    private IImageDataSource _source;

    public ImageLoaderImageView(Context context) {
        super(context);
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the drawable and drops any image still loading.
     */
    public void setImage(Drawable drawable) {
        _source = null;
        setImageDrawable(drawable);
    }

    /**
     * Loads the image of the source.
     *
     * @param placeholder shown while the image loads; null to show nothing
     * @param errorImage  shown if the image cannot be loaded; null to keep the placeholder
     * @param listener    told when the image has loaded or failed; may be null
     * @param processor   changes the loaded image before it is shown; may be null
     */
    public void setImage(final IImageDataSource source, Drawable placeholder, final Drawable errorImage,
                         final IImageLoaderListener listener, final IImageProcessor processor) {
        _source = source;
        setImageDrawable(placeholder);
        if (source == null) {
            return;
        }
        ImageLoader.loadImage(getContext(), source, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource loadedSource) {
                if (_source != source) {
                    return;
                }
                setImageDrawable(processor != null ? processor.processImage(image) : image);
                if (listener != null) {
                    listener.onImageLoaded(image, loadedSource);
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource loadedSource) {
                if (_source != source) {
                    return;
                }
                if (errorImage != null) {
                    setImageDrawable(errorImage);
                }
                if (listener != null) {
                    listener.onImageLoadFailed(loadedSource);
                }
            }
        });
    }
}
