/*
 * Paints a round avatar inside the drawable's bounds. An optional border circle is drawn first,
 * then an inner filled disc, then either a bitmap scaled to cover the disc and clipped to it
 * through a shader, or one centred letter. The bitmap, letter and text color can be changed later,
 * and each change asks the host to redraw. Alpha applies to all four paints, but a color filter
 * applies only to the fill and the bitmap.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A circle filled with a color and edged with a border, showing a bitmap (cropped to the circle)
 * or, without one, a letter.
 */
public class CircularBitmapDrawable extends Drawable {

    private final Paint _fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Held in pixels, converted once from dp in the constructor.
     */
    private final float _borderWidth;
    private Bitmap _bitmap;
    private char _letter;

    /**
     * @param letter        drawn when there is no bitmap; ' ' for none
     * @param borderWidthDp width of the border in dp; 0 for none
     */
    public CircularBitmapDrawable(Context context, Bitmap bitmap, char letter, int fillColor, int borderColor, float borderWidthDp) {
        // For example, 2 dp at density 3 gives 6 px.
        _borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidthDp, context.getResources().getDisplayMetrics());
        _fillPaint.setColor(fillColor);
        _borderPaint.setColor(borderColor);
        _textPaint.setColor(Color.WHITE);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _letter = letter;
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
        // The shader is rebuilt only when the bitmap changes. Its matrix is set on every draw
        // because the bounds may change.
        _bitmapPaint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        invalidateSelf();
    }

    public void setLetter(char letter) {
        _letter = letter;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        _textPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle fits the shorter side, so 100 by 80 bounds give a radius of 40. Empty bounds
        // draw nothing.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The fill disc covers the centre of the full border circle, which leaves a ring as wide
        // as the border. With a radius of 40 and a 6 px border the inner radius is 34; it never
        // goes below 0.
        float innerRadius = Math.max(0f, radius - _borderWidth);
        if (_borderWidth > 0) {
            canvas.drawCircle(cx, cy, radius, _borderPaint);
        }
        canvas.drawCircle(cx, cy, innerRadius, _fillPaint);
        if (_bitmap != null) {
            // Scales the shorter bitmap side to the disc's diameter, as a centre crop. A 200 by
            // 100 bitmap with an inner radius of 34 gets a scale of 68 / 100 = 0.68 and is drawn
            // at 136 by 68.
            float scale = (2 * innerRadius) / Math.min(_bitmap.getWidth(), _bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Moves the scaled bitmap so that its centre lands on the circle's centre. Only the
            // part under the disc is painted.
            matrix.postTranslate(cx - _bitmap.getWidth() * scale / 2f, cy - _bitmap.getHeight() * scale / 2f);
            _bitmapPaint.getShader().setLocalMatrix(matrix);
            canvas.drawCircle(cx, cy, innerRadius, _bitmapPaint);
        } else if (_letter != ' ' && _letter != 0) {
            // The letter's size equals the inner radius, and the baseline is moved down by half
            // the glyph height to centre it.
            _textPaint.setTextSize(innerRadius);
            Rect textBounds = new Rect();
            String text = String.valueOf(_letter);
            _textPaint.getTextBounds(text, 0, 1, textBounds);
            canvas.drawText(text, cx, cy + textBounds.height() / 2f, _textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        _fillPaint.setAlpha(alpha);
        _borderPaint.setAlpha(alpha);
        _bitmapPaint.setAlpha(alpha);
        _textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _fillPaint.setColorFilter(colorFilter);
        _bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
