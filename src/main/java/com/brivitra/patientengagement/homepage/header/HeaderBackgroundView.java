/*
 * Draws the home page header background: the organization's header color fills an oval clipped
 * region, and the brand header image, once loaded, is drawn over it. The image is cropped to keep
 * its aspect ratio, keeping the bottom when height must be trimmed and the center when width must
 * be trimmed. The image arrives through a loader callback that stores the bitmap and redraws, so
 * until then only the color shows.
 */
package com.brivitra.patientengagement.homepage.header;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.homepage.HomePageDimensions;

/**
 * Background of the HomePage Header
 */
public class HeaderBackgroundView extends View implements View.OnTouchListener {
    /**
     * Every constructor runs initView, so setup is identical however the view is created or
     * inflated.
     */
    public HeaderBackgroundView(Context context) {
        super(context);
        initView();
    }

    public HeaderBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeaderBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Needs a session context with an organization when the view is constructed. A failed load
        // leaves _backgroundImage null, so only the color is ever drawn.
        ContextProvider.get().getContext().getOrganization().getBrandHeader(getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource imageDataSource) {
                _backgroundImage = drawable.getBitmap();
                invalidate();
            }

            @Override
            public void onImageLoadFailed(IImageDataSource imageDataSourceThatFailedToLoad) {
                // intentionally empty
            }
        });
        _colorOverlay = ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
        // Drawing objects are allocated once here and reused on each onDraw call.
        _ovalRectF = new RectF();
        _fullRectF = new RectF();
        _centerBottomRect = new Rect();
        _ovalPath = new Path();
        setOnTouchListener(this);
    }

    private RectF _ovalRectF;
    private RectF _fullRectF;
    private Rect _centerBottomRect;
    private Bitmap _backgroundImage;
    private int _colorOverlay;
    private Path _ovalPath;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval reaches past the view by the overflow width on both sides and by half the
        // expanded header height above the top. Only its lower curve falls inside the view, giving
        // the header a rounded bottom edge.
        float halfOverflowWidth = HomePageDimensions.headerBackgroundImageOverflowWidth(getContext());
        float halfOverflowHeight = HomePageDimensions.headerBackgroundHeightExpanded(getContext()) / 2;
        _ovalRectF.left = -halfOverflowWidth;
        _ovalRectF.top = -halfOverflowHeight;
        _ovalRectF.right = getWidth() + halfOverflowWidth;
        _ovalRectF.bottom = getHeight();
        _ovalPath.reset();
        _ovalPath.addOval(_ovalRectF, Path.Direction.CW);
        _ovalPath.close();
        canvas.clipPath(_ovalPath);
        canvas.drawColor(_colorOverlay);
        if (_backgroundImage != null) {
            // The target height is the expanded header height, not getHeight, so when the view is
            // shorter the image keeps its size and the clip hides the overflow.
            _fullRectF.set(0, 0, getWidth(), HomePageDimensions.headerBackgroundHeightExpanded(getContext()));

            float imageAspect = (float)_backgroundImage.getWidth() / _backgroundImage.getHeight();
            float viewAspect = _fullRectF.width() / _fullRectF.height();

            // Example: a 1000x500 image (aspect 2.0) into a 1080x360 target (aspect 3.0) takes a
            // source height of (2/3) * 500 = 333. That uses rows 167 to 500, keeping the bottom of
            // the image.
            if (viewAspect > imageAspect) {
                // The view is wider proportionally than the image, crop the top of the image.
                _centerBottomRect.left = 0;
                _centerBottomRect.right = _backgroundImage.getWidth();
                int centerBottomHeight = (int)((imageAspect / viewAspect) * _backgroundImage.getHeight());
                _centerBottomRect.top = _backgroundImage.getHeight() - centerBottomHeight;
                _centerBottomRect.bottom = _backgroundImage.getHeight();
            } else {
                // The view is taller proportionally than the image, crop the sides of the image.
                int centerBottomWidth = (int)((viewAspect / imageAspect) * _backgroundImage.getWidth());
                // Example: a 2000x500 image (aspect 4.0) into an aspect 3.0 target takes a width
                // of (3/4) * 2000 = 1500. That gives left 250 and right 1750, centered
                // horizontally.
                int centerBottomLeft = (_backgroundImage.getWidth() - centerBottomWidth) / 2;
                _centerBottomRect.left = centerBottomLeft;
                _centerBottomRect.right = _backgroundImage.getWidth() - centerBottomLeft;
                _centerBottomRect.top = 0;
                _centerBottomRect.bottom = _backgroundImage.getHeight();
            }
            // Scales the chosen source region into the target; because the aspects now match, the
            // image fills it without stretching.
            canvas.drawBitmap(_backgroundImage, _centerBottomRect, _fullRectF, null);
        }
    }

    /**
     * Returning true consumes each event, so touches on the background never reach views beneath
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consume all touch events for the background
        return true;
    }
}
