package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A dot that shows while an item is unread: test results use the theme's unread dot color, other
 * items (statements, visit documents) its unread indicator color.
 */
public class UnreadIndicatorView extends View {

    public enum UnreadIndicatorStyle {
        LAB_RESULT,
        IMAGING_RESULT,
        PROCEDURE_RESULT,
        OTHER_RESULT,
        BILLING_STATEMENT,
        VISIT_AVS,
        VISIT_NOTE
    }

    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UnreadIndicatorStyle _style = UnreadIndicatorStyle.OTHER_RESULT;
    private boolean _isUnread;

    public UnreadIndicatorView(Context context) {
        super(context);
        init();
    }

    public UnreadIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnreadIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setStyle(_style);
        setUnread(false);
    }

    public void setStyle(UnreadIndicatorStyle style) {
        _style = style;
        boolean isResult = style == UnreadIndicatorStyle.LAB_RESULT || style == UnreadIndicatorStyle.IMAGING_RESULT
                || style == UnreadIndicatorStyle.PROCEDURE_RESULT || style == UnreadIndicatorStyle.OTHER_RESULT;
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        _paint.setColor(theme == null ? DEFAULT_COLOR : theme.getBrandedColor(getContext(),
                isResult ? IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR : IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        invalidate();
    }

    public void setUnread(boolean isUnread) {
        _isUnread = isUnread;
        setVisibility(isUnread ? VISIBLE : INVISIBLE);
        updateContentDescription();
    }

    private void updateContentDescription() {
        setContentDescription(_isUnread ? getContext().getString(com.brivitra.patientengagement.core.R.string.wp_unread_indicator_accessibility) : null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(10 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, _paint);
    }
}
