package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A provider's photo in a circle, loaded when the provider has one, over a circle with the
 * provider's initial.
 */
public class ProviderImageView extends AppCompatImageView {

    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);

    private IProviderImageDataSource _source;

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProviderImage(IProviderImageDataSource source, String name, PatientContext patientContext) {
        setProviderImage(source, name, patientContext, DEFAULT_BACKGROUND_COLOR, 0);
    }

    /**
     * @param borderWidthDp width in dp of a white border; 0 for none
     */
    public void setProviderImage(IProviderImageDataSource source, String name, PatientContext patientContext,
                                 int backgroundColor, int borderWidthDp) {
        show(source, name, patientContext, new CircularBitmapDrawable(getContext(), null, initialOf(name),
                backgroundColor, Color.WHITE, borderWidthDp));
    }

    /**
     * @param borderWidthPx width in pixels of a border of borderColor
     */
    public void setProviderImage(IProviderImageDataSource source, String name, PatientContext patientContext,
                                 int backgroundColor, int borderColor, int borderWidthPx) {
        float borderWidthDp = borderWidthPx / getResources().getDisplayMetrics().density;
        show(source, name, patientContext, new CircularBitmapDrawable(getContext(), null, initialOf(name),
                backgroundColor, borderColor, borderWidthDp));
    }

    private void show(final IProviderImageDataSource source, String name, PatientContext patientContext,
                      final CircularBitmapDrawable drawable) {
        _source = source;
        setImageDrawable(drawable);
        setContentDescription(name);
        if (source != null && ImageLoader.canLoadImage(source, patientContext)) {
            ImageLoader.loadImage(getContext(), source, new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable image, IImageDataSource loadedSource) {
                    // A recycled view may show another provider by now.
                    if (_source == source && image != null) {
                        drawable.setBitmap(image.getBitmap());
                    }
                }

                @Override
                public void onImageLoadFailed(IImageDataSource loadedSource) {
                }
            });
        }
    }

    private static char initialOf(String name) {
        return StringUtils.isNullOrWhiteSpace(name) ? ' ' : Character.toUpperCase(name.trim().charAt(0));
    }
}
