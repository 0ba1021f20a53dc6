/*
 * Draws the inherited GIF clipped to a shape whose bottom edge curves down to a point at the
 * horizontal center. The shape is rebuilt from the visible horizontal bounds and the measured
 * height after every size change and layout pass, and onDraw applies it as a clip. If the view is
 * not visible, the shape is left empty and the GIF draws without clipping.
 */
package com.brivitra.patientengagement.mychartnow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.brivitra.patientengagement.core.ui.GifView;

public class NowCurveMaskedGifView extends GifView {

    /**
     * Height in pixels by which the side edges stop short of the bottom: 50 dp converted at init.
     */
    private float _bottomCornerOffset = 0;
    private Rect _visibleRect;
    private Path _maskPath;

    public NowCurveMaskedGifView(Context context) {
        super(context);
        init(context);
    }

    public NowCurveMaskedGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NowCurveMaskedGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Scales dp to pixels. For example, densityDpi 320 / 160 gives 2.0, so the offset is 100
        // px.
        float logicalDensity = dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        _bottomCornerOffset = 50 * logicalDensity;
        _visibleRect = new Rect();
        _maskPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildMaskPath();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        rebuildMaskPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty path means there is nothing to clip to, so the GIF draws over its full bounds.
        if(_maskPath.isEmpty()) {
            super.onDraw(canvas);
        }
        else {
            // Saving and restoring the canvas keeps the clip from affecting drawing that follows
            // this view.
            int restoreCount = canvas.save();
            canvas.clipPath(_maskPath);
            super.onDraw(canvas);
            canvas.restoreToCount(restoreCount);
        }
    }

    public final Path getMaskPath() {
        return _maskPath;
    }

    protected void rebuildMaskPath() {
        Path maskPath = getMaskPath();
        maskPath.reset();
        // When no part of the view is visible, the path stays empty after the reset above.
        if(!getLocalVisibleRect(_visibleRect)) {
            return;
        }
        int visibleLeft = _visibleRect.left;
        int visibleRight = _visibleRect.right;
        // Uses the full measured height, so the curve sits at the view's real bottom even when
        // only its top part is visible.
        int bottom = getMeasuredHeight();

        maskPath.moveTo(visibleLeft, 0);
        maskPath.lineTo(visibleLeft, bottom - _bottomCornerOffset);
        // The control point is at the bottom center, so the curve's midpoint lands halfway between
        // it and the side ends. With height 400 and offset 100, the sides end at y=300 and the
        // midpoint is at y=350. The center x uses integer division.
        maskPath.quadTo((visibleLeft + visibleRight)/2, bottom, visibleRight, bottom - _bottomCornerOffset);
        maskPath.lineTo(visibleRight, 0);
        maskPath.close();
    }
}
