/*
 * Draws a ring that is open at the bottom. A light track runs the full 270 degrees, and a darker
 * finished arc grows clockwise from the lower left. The rounded percentage sits in the middle.
 * setProgress clamps the value, sets the content description to the same text that is drawn, and
 * asks for a redraw; each color setter likewise changes one paint and redraws. onDraw fits the
 * largest centred square inside the padding, and on every draw takes the arc, text sizes and
 * positions from that square's side.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;

/**
 * A progress ring open at the bottom (a 270 degree arc) with the percentage in its middle.
 */
public class ArcProgress extends View {

    /**
     * The canvas measures angles clockwise from three o'clock, so a 270 degree sweep from 135 ends
     * at 405, which is 45 (lower right). That leaves a 90 degree gap centred on the bottom.
     */
    private static final float ARC_ANGLE = 270f;
    private static final float START_ANGLE = 135f;

    private final Paint _unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _arcRect = new RectF();
    private float _progress;
    private String _bottomText;

    public ArcProgress(Context context) {
        super(context);
        init();
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Both arc paints share a round-capped stroke 6 dp wide, for example 12 px at density 2,
        // so the finished arc lies exactly over the track.
        for (Paint paint : new Paint[]{_unfinishedPaint, _finishedPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6 * density);
        }
        _unfinishedPaint.setColor(Color.LTGRAY);
        _finishedPaint.setColor(Color.DKGRAY);
        _textPaint.setColor(Color.DKGRAY);
        _textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress the percentage done, 0 to 100
     */
    public void setProgress(float progress) {
        // Out-of-range values are pinned: 150 becomes 100 and -5 becomes 0, so the sweep never
        // passes the track.
        _progress = Math.max(0f, Math.min(100f, progress));
        // Screen readers then speak the same percentage that onDraw paints.
        setContentDescription(getProgressText());
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public void setFinishedStrokeColor(int color) {
        _finishedPaint.setColor(color);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        _unfinishedPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        _textPaint.setColor(color);
        invalidate();
    }

    /**
     * @param text shown in the ring's opening at the bottom, or null for none
     */
    public void setBottomText(String text) {
        _bottomText = text;
        invalidate();
    }

    private String getProgressText() {
        // Rounds to a whole percent before formatting with the locale's percent style, so 42.6
        // becomes 43, then 0.43, then "43%" in an English locale.
        return NumberFormat.getPercentInstance().format(Math.round(_progress) / 100.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc path, so insetting by half its width keeps the whole
        // stroke inside the square.
        float inset = _finishedPaint.getStrokeWidth() / 2f;
        // The side of the square is the smaller of the content width and height. In a 300 by 200
        // view without padding it is 200.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square in the spare width. In the example above, left is (300 - 200) / 2 =
        // 50.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        _arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(_arcRect, START_ANGLE, ARC_ANGLE, false, _unfinishedPaint);
        if (_progress > 0) {
            // The sweep is proportional to progress: at 50 it is 270 * 50 / 100 = 135 degrees.
            canvas.drawArc(_arcRect, START_ANGLE, ARC_ANGLE * _progress / 100f, false, _finishedPaint);
        }
        // The percentage text is a quarter of the side, so 50 px for a 200 px square.
        _textPaint.setTextSize(size / 4f);
        String text = getProgressText();
        Rect bounds = new Rect();
        _textPaint.getTextBounds(text, 0, text.length(), bounds);
        // drawText positions the baseline, so adding half the measured glyph height centres the
        // text vertically on the ring. Align.CENTER centres it horizontally on x.
        canvas.drawText(text, _arcRect.centerX(), _arcRect.centerY() + bounds.height() / 2f, _textPaint);
        if (_bottomText != null) {
            // The bottom text is a tenth of the side. Its baseline sits on the inner edge of the
            // stroke at the arc's lowest level, inside the bottom opening.
            _textPaint.setTextSize(size / 10f);
            canvas.drawText(_bottomText, _arcRect.centerX(), _arcRect.bottom - inset, _textPaint);
        }
    }
}
