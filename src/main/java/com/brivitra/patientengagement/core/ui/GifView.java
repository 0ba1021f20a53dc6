package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.io.IOException;

/**
 * Plays an animated GIF from a raw resource, scaled to the view's width and aligned to its top
 * (or to its bottom with {@link #alignBottom}). Where animated images cannot be decoded the GIF's
 * first frame is shown.
 */
public class GifView extends View {

    /**
     * Aligns the image to the bottom of the view instead of the top.
     */
    public boolean alignBottom = false;

    private final SparseArray<Drawable> _preloaded = new SparseArray<>();
    private Drawable _drawable;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Decodes the GIFs now, so playing them later starts at once.
     */
    public void preloadGifResources(int[] resourceIds) {
        if (resourceIds == null) {
            return;
        }
        for (int resourceId : resourceIds) {
            if (_preloaded.get(resourceId) == null) {
                Drawable drawable = decode(resourceId);
                if (drawable != null) {
                    _preloaded.put(resourceId, drawable);
                }
            }
        }
    }

    /**
     * Plays the GIF.
     *
     * @param repeatCount how many times it plays again after the first time; -1 repeats forever
     */
    public void playGifResource(int resourceId, int repeatCount) {
        stop();
        Drawable drawable = _preloaded.get(resourceId);
        if (drawable == null) {
            drawable = decode(resourceId);
        }
        _drawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && drawable instanceof AnimatedImageDrawable) {
                AnimatedImageDrawable animated = (AnimatedImageDrawable) drawable;
                animated.setRepeatCount(repeatCount < 0 ? AnimatedImageDrawable.REPEAT_INFINITE : repeatCount);
                animated.start();
            }
        }
        invalidate();
    }

    /**
     * Stops playing and lets go of the decoded GIFs.
     */
    public void release() {
        stop();
        _drawable = null;
        _preloaded.clear();
        invalidate();
    }

    private void stop() {
        if (_drawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && _drawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) _drawable).stop();
            }
            _drawable.setCallback(null);
        }
    }

    private Drawable decode(int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resourceId));
            } catch (IOException | RuntimeException e) {
                // Falls back to the first frame below.
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        return bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == _drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = _drawable;
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int width = getWidth();
        int height = Math.round(width * drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
        int top = alignBottom ? getHeight() - height : 0;
        drawable.setBounds(0, top, width, top + height);
        drawable.draw(canvas);
    }
}
