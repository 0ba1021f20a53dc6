package com.brivitra.patientengagement.homepage.header;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Provides a BlurView as a View Object.
 */
public class BlurView extends View {


    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Method to allow anyone to Invoked the BlurView
     * @param view - View to be blurred
     * @param radius - Radius of the blur
     * @param overlayColor - Overlay color
     */
    public void blurView(View view, float radius, @ColorInt int overlayColor) {
        _colorOverlay = overlayColor;
        // The snapshot is sized to the view, so the view must already be laid out. A zero width or
        // height makes createBitmap throw.
        _mainImage= Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(_mainImage);
        Drawable drawable = view.getBackground();
        // The background is painted before the view content. With no background, white is used so
        // transparent areas don't blur into nothing.
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        // scaling down the image before blurring
        // prevents using *very* large amounts of memory
        int upscaleFactor = 50;
        _blurredImage = blurBitmap(_mainImage, radius, upscaleFactor);

        //force the view to redraw
        invalidate();
    }

    /**
     * Cleanup any bitmap memory
     */
    public void cleanUp() {
        if (_blurredImage != null && !_blurredImage.isRecycled()) {
            _blurredImage.recycle();
        }
        if (_mainImage != null && !_mainImage.isRecycled()) {
            _mainImage.recycle();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed so nothing underneath receives it. A click fires only when the
        // finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            callOnClick();
        }
        return true;
    }

    private Bitmap _mainImage;
    private Bitmap _blurredImage;
    private int _colorOverlay;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The blurred image is preferred, and the raw snapshot is shown only if blurring produced
        // nothing. The overlay is drawn on top in both cases.
        if (_blurredImage != null) {
            //draw bitmap and color
            canvas.drawBitmap(_blurredImage, 0, 0, null);
            canvas.drawColor(_colorOverlay);
        } else if (_mainImage != null) {
            //draw bitmap and color
            canvas.drawBitmap(_mainImage, 0, 0, null);
            canvas.drawColor(_colorOverlay);
        }
    }


    // Setup the image to be blurred and scaled appropriately and then call the blurBitmap method
    // The scaledDownFactor is the width in dp the image is scaled down to before blurring
    private Bitmap blurBitmap(Bitmap BitmapToBlur,  float blurRadius , int scaledDownFactor) {

        //Calculate the zoom factor from the dp width scaled to the screen's density
        double scaleFactorWidth = (double) UiUtil.convertDPtoPX(getContext(), scaledDownFactor) / BitmapToBlur.getWidth();

        // Both sides use the width ratio to keep the aspect. For example, at density 3, 50dp is
        // 150px, so a 1080x600 bitmap shrinks to 150x83.
        int scaleWidth = (int)(BitmapToBlur.getWidth() * scaleFactorWidth);
        int scaleHeight = (int)(BitmapToBlur.getHeight() * scaleFactorWidth);

        // Create a new scaled down copy of the bitmap to be blurred
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapToBlur, scaleWidth, scaleHeight, false);

        // blur the copy of the bitmap and scale it back up, this creates the fuzzy low quality
        Bitmap upscaledBitmap = Bitmap.createScaledBitmap(blurBitmap(scaledBitmap, blurRadius), BitmapToBlur.getWidth(), BitmapToBlur.getHeight(), false);

        // run the blur filter again on this bitmap.
        Bitmap newBitmap = blurBitmap(upscaledBitmap, blurRadius);

        // Only the intermediates are freed. The input stays with the caller, and the result is a
        // separate bitmap.
        scaledBitmap.recycle();
        upscaledBitmap.recycle();
        return newBitmap;

    }


    // Method to apply the blur using Renderscript to the bitmap view
    private Bitmap blurBitmap(Bitmap bitMapToBlur,  float blurRadius) {
        Bitmap outputBitmap = Bitmap.createBitmap(bitMapToBlur.getWidth(), bitMapToBlur.getHeight(), Bitmap.Config.ARGB_8888);

        //RenderScript
        RenderScript rs = RenderScript.create(getContext());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitMapToBlur);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Results are copied into outputBitmap before rs is destroyed.
        tmpOut.copyTo(outputBitmap);
        rs.destroy();
        return outputBitmap;
    }
}
