/*
 * Custom-drawn vertical bar along one edge of the view. It is on the right normally, and on the
 * left when the wp_is_right_to_left resource is true. onDraw paints it in three pieces: a top cap,
 * a middle run and a bottom cap. Each cap is either a rounded end inset by the vertical padding or
 * a square block reaching the view's edge, depending on the RoundedCornerPosition setting. Color
 * and rounding are plain fields, read at draw time.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.homepage.R;

public class SideBarLineView extends View{

    public enum RoundedCornerPosition {
        Top, Bottom, Both, None
    }

    /**
     * Width and padding come from dimension resources in init. Each constructor sets the color to
     * black and the rounding to None before init runs.
     */
    private Paint _linePaint;
    private RoundedCornerPosition _roundedCornerPosition;
    private int _verticalPadding;
    private int _lineWidth;
    private int _lineColor;

    public SideBarLineView(Context context) {
        super(context);
        _lineColor = Color.BLACK;
        _roundedCornerPosition = RoundedCornerPosition.None;
        init();
    }

    public SideBarLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _lineColor = Color.BLACK;
        _roundedCornerPosition = RoundedCornerPosition.None;
        init();
    }

    public SideBarLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _lineColor = Color.BLACK;
        _roundedCornerPosition = RoundedCornerPosition.None;
        init();
    }

    private void init() {
        _linePaint = new Paint();
        _linePaint.setStyle(Paint.Style.FILL);
        _linePaint.setAntiAlias(true);
        _linePaint.setColor(_lineColor);

        _lineWidth = getResources().getDimensionPixelSize(R.dimen.wp_feed_side_bar_line_width);
        _verticalPadding = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    /**
     * Only stores the value. The new color is used at the next onDraw.
     */
    public void setLineColor(int color)
    {
        _lineColor = color;
    }

    /**
     * Only stores the value. It takes effect at the next onDraw.
     */
    public void setRoundedCornerPosition(RoundedCornerPosition position)
    {
        this._roundedCornerPosition = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set on every draw, because setLineColor updates only the field and not the paint.
        _linePaint.setColor(_lineColor);

        int lineStartX, lineEndX;
        boolean rtl = getContext().getResources().getBoolean(R.bool.wp_is_right_to_left);
        if(rtl)
        {
            lineStartX = 0;
            lineEndX = _lineWidth;
        }
        else
        {
            lineStartX = getWidth() - _lineWidth;
            lineEndX = getWidth();
        }

        // Example with line width 8, padding 16 and height 100. The top cap spans y 16 to 24 (0 to
        // 24 when square) and the bottom cap 76 to 84 (76 to 100 when square). The middle
        // rectangle spans 20 to 80, overlapping each cap by half the width so no gap shows between
        // the pieces.
        int topLineEndY = _verticalPadding + _lineWidth;
        int bottomLineStartY = getHeight() - _verticalPadding - _lineWidth;

        //Draw the top part of line
        if(roundTop()) {
            // The cap is a square with sides of _lineWidth and a corner radius of half that, so it
            // is a circle. With width 8 the radius is 4. The middle rectangle covers the circle's
            // lower half, which leaves a semicircular end.
            canvas.drawRoundRect(lineStartX,
                                 _verticalPadding,
                                 lineEndX,
                                 topLineEndY,
                                 _lineWidth / 2,
                                 _lineWidth / 2,
                                 _linePaint);
        }
        else {
            canvas.drawRect(lineStartX,0,lineEndX,topLineEndY,_linePaint);
        }

        //Draw the middle part of line
        canvas.drawRect(lineStartX,topLineEndY - _lineWidth /2,lineEndX,bottomLineStartY + _lineWidth/2,_linePaint);

        //Draw the bottom part of line
        if(roundBottom()) {
            canvas.drawRoundRect(lineStartX,
                                 bottomLineStartY,
                                 lineEndX,
                                 getHeight() - _verticalPadding,
                                 _lineWidth / 2,
                                 _lineWidth / 2,
                                 _linePaint);
        }
        else
        {
            canvas.drawRect(lineStartX,bottomLineStartY,lineEndX,getHeight(),_linePaint);
        }

    }

    /**
     * Both counts as rounding the top and the bottom.
     */
    private boolean roundTop() {
        return _roundedCornerPosition == RoundedCornerPosition.Top ||
               _roundedCornerPosition == RoundedCornerPosition.Both;
    }

    private boolean roundBottom() {
        return _roundedCornerPosition == RoundedCornerPosition.Bottom ||
               _roundedCornerPosition == RoundedCornerPosition.Both;
    }


}
