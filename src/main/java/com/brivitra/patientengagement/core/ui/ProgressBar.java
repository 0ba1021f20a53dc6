package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat, rounded progress bar. With no progress the whole bar has the empty color; otherwise the
 * completed part has the completion color over the background color.
 */
public class ProgressBar extends View {

    private final Paint _emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _completionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _rect = new RectF();
    private float _completion;

    public ProgressBar(Context context) {
        super(context);
        init();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        _emptyPaint.setColor(Color.LTGRAY);
        _backgroundPaint.setColor(Color.LTGRAY);
        _completionPaint.setColor(Color.DKGRAY);
    }

    /**
     * @param completion the part done, 0 to 1
     */
    public void setCompletionPercentage(float completion) {
        _completion = Math.max(0f, Math.min(1f, completion));
        invalidate();
    }

    public void setEmptyBarColor(int color) {
        _emptyPaint.setColor(color);
        invalidate();
    }

    public void setBackgroundBarColor(int color) {
        _backgroundPaint.setColor(color);
        invalidate();
    }

    public void setCompletionBarColor(int color) {
        _completionPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2f;
        _rect.set(left, top, right, bottom);
        canvas.drawRoundRect(_rect, radius, radius, _completion > 0 ? _backgroundPaint : _emptyPaint);
        if (_completion > 0) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float width = (right - left) * _completion;
            _rect.set(rtl ? right - width : left, top, rtl ? right : left + width, bottom);
            canvas.drawRoundRect(_rect, radius, radius, _completionPaint);
        }
    }
}
