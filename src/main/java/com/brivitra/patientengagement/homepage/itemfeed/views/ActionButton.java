/*
 * Draws a themed rounded button behind TextView text. Every constructor runs init, which builds
 * two anti-aliased paints, converts the 2dp stroke and 4dp corner radius to pixels and applies the
 * PRIMARY style. setStyle then takes colors from the organization theme, and onDraw uses the
 * stored style to choose between a filled shape and an outline.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;

public class ActionButton extends TextView {

    /**
     * Shared by all three styles: its color comes from setStyle, and its fill or stroke mode is
     * reset on every draw.
     */
    private Paint _backgroundPaint;
    private Paint _whiteBackgroundPaint;
    private int _strokeWidth;
    private int _roundedCorner;
    private ButtonStyle _style;

    public ActionButton(Context context) {
        super(context);
        init();
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        _backgroundPaint = new Paint();
        _backgroundPaint.setAntiAlias(true);
        // The (int) casts drop any fractional pixel from the converted stroke width and corner
        // radius.
        _strokeWidth = (int) UiUtil.convertDPtoPX(getContext(), 2);
        _roundedCorner = (int) UiUtil.convertDPtoPX(getContext(), 4);
        _whiteBackgroundPaint = new Paint();
        _whiteBackgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        _whiteBackgroundPaint.setAntiAlias(true);
        _whiteBackgroundPaint.setStyle(Paint.Style.FILL);
        // Gives a newly created button a style from the start, so onDraw can pick fill or outline
        // before any caller sets one.
        setStyle(ButtonStyle.PRIMARY);
    }

    /**
     * Stores the style for onDraw and takes colors from the current session's organization theme.
     * When there is no session context or organization, only the style and the cleared background
     * change, and the previous colors stay. PRIMARY pairs the positive button color with its own
     * text color, SECONDARY uses the positive color for both outline and text, and TERTIARY uses
     * the neutral color for both.
     */
    public void setStyle(ButtonStyle style) {
        _style = style;
        // Removes the view's own background so only the shapes drawn in onDraw appear behind the
        // text.
        setBackground(null);
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
            switch(style) {
                case PRIMARY:
                    _backgroundPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
                    break;
                case SECONDARY:
                    _backgroundPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    break;
                case TERTIARY:
                    _backgroundPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                    break;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw a white background so you see the rounded corners
        canvas.drawRoundRect(0,0,getWidth(), getHeight(), _roundedCorner, _roundedCorner, _whiteBackgroundPaint);
        // The paint's mode is set on each draw because setStyle can change the style after earlier
        // draws.
        if (_style == ButtonStyle.PRIMARY) {
            //draw a fill rounded rectangle
            _backgroundPaint.setStyle(Paint.Style.FILL);
        } else {
            //draw a stroke
            _backgroundPaint.setStyle(Paint.Style.STROKE);
            _backgroundPaint.setStrokeWidth(_strokeWidth);
        }
        // For non-PRIMARY styles this draws only an outline over the white shape, so the white
        // fill shows inside it.
        canvas.drawRoundRect(0,0,getWidth(), getHeight(), _roundedCorner, _roundedCorner, _backgroundPaint);
        // Called last so the text is drawn over both shapes.
        super.onDraw(canvas);
    }

    public enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        TERTIARY
    }
}
