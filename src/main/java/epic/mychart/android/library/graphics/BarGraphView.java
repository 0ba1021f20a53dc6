/*
 * Draws a bar chart for one BarData series. A caller sets the data plus the logical size and
 * padding inherited from GraphDataView. Each onDraw re-initializes the BarCanvasHelper and widens
 * its X range by the stored raw X limits and its Y range by the warning limits. It then draws the
 * Y labels, the warning band, a baseline, one bar for each nonzero value and a last-reading line.
 * Bars are spaced evenly by index, not by any X value, and their width comes from the chosen
 * BarStyle.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

/**
 * The view for basic bar charts.
 */
public final class BarGraphView extends GraphDataView {

    /**
     * Each style gives the share of a bar's slot that the bar fills; LARGE, the default, leaves a
     * tenth of each slot as a gap.
     */
    public enum BarStyle {
        XLARGE {
            @Override
            double ratioToBarWidth() {
                return 1;
            }
        },
        LARGE {
            @Override
            double ratioToBarWidth() {
                return 0.9;
            }
        },
        MEDIUM {
            @Override
            double ratioToBarWidth() {
                return 0.8;
            }
        },
        SMALL {
            @Override
            double ratioToBarWidth() {
                return 0.7;
            }
        },
        XSMALL {
            @Override
            double ratioToBarWidth() {
                return 0.6;
            }
        };

        /**
         * The ratio to the bar width in bar chart. By default the ratios are in specific sizes.
         */
        abstract double ratioToBarWidth();
    }

    private BarData _barData;

    /** Canvas info maintained for this view */
    private final BarCanvasHelper _barCanvasHelper = new BarCanvasHelper();

    private BarStyle _barStyle = BarStyle.LARGE;
    /**
     * These values are read from resources during field initialization, which runs after the View
     * superclass constructor has set up the resources.
     */
    private int _barAlpha = getResources().getInteger(R.integer.wp_graph_bar_alpha);
    private int _baseLineColor = getResources().getColor(R.color.wp_graph_bar_base_line);

    public BarGraphView(Context context) {
        super(context);
    }

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setupBarData(BarData barData) {
        _barData = barData;
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return getBarCanvasHelper();
    }

    public BarCanvasHelper getBarCanvasHelper() {
        return _barCanvasHelper;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isShowingData() {
        // This needs setupBarData to have been called first, because _barData is read without a
        // null check.
        return !_barData.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing stops here instead of going on with a zero logical size, where the helper's
        // conversions would return -1 placeholders.
        if(_barData == null || _logicalWidth <= 0 || _logicalHeight <= 0) {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        // The helper is rebuilt on every draw so a new view size or new data resets the ranges;
        // the calls that follow only widen what init found.
        getBarCanvasHelper().init(_barData,
                                  getWidth(),
                                  getHeight(),
                                  _logicalWidth,
                                  _logicalHeight,
                                  _logicalPaddingLeft,
                                  _logicalPaddingRight,
                                  _logicalPaddingTop,
                                  _logicalPaddingBottom);
        getBarCanvasHelper().setRawMinX(_rawMinX);
        getBarCanvasHelper().setRawMaxX(_rawMaxX);
        // The warning limits can only widen the Y range, so the warning band falls inside the
        // plotted range.
        getBarCanvasHelper().applyWarningYRangeToMinMax(_barData);
        drawYTexts(canvas, _barData);
        drawBarGraph(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Bar graph: drawn with logical info
    private void drawBarGraph(Canvas canvas) {

        // Draw warning rect first
        drawWarningRect(canvas, _barData);

        // Draw baseline
        drawBaseLine(canvas);

        // This stays -1 when every value is zero, and then no last-reading line is drawn.
        double lastReadingLogicalX = -1;
        // Draw bars
        for (int i = 0; i < _barData.size(); i++) {
            double rawY = _barData.getRawValue(i);
            // Zero values draw no bar and are not counted as the last reading.
            if (!GraphicsUtil.isZero(rawY)) {
                double logicalX = getLogicalXForBar(i, _barData);
                double logicalY = getBarCanvasHelper().rawYToLogicalY(rawY);
                boolean isPositive = rawY > 0;
                boolean isAbnormal = _barData.isAbnormal(rawY);
                int color = getDataColor(isAbnormal);

                drawBar(canvas,
                        logicalX,
                        logicalY,
                        isPositive,
                        color);

                lastReadingLogicalX = logicalX;
            }
        }
        if (lastReadingLogicalX > -1) {
            // The bar's logical center was derived from its index, so this converts that slot
            // position back to raw X rather than using a stored data X.
            tryDrawLastReadingLine(canvas, getBarCanvasHelper().logicalXToRawX(lastReadingLogicalX));
        }
    }

    public double getLogicalXForBar(int index, BarData barData) {
        if (index >= barData.size()) {
            // An out-of-range index returns Double.MIN_VALUE, which is the smallest positive
            // double, not a negative value.
            return Double.MIN_VALUE;
        }
        // Each bar sits in the middle of an equal slot. Example: with 4 bars, index 1 gives 1.5 /
        // 4 = 0.375 of the drawing width past the left padding.
        double percent = (index + 0.5) / barData.size();
        return getBarCanvasHelper().getLogicalDataStartX() + percent * getBarCanvasHelper().getDrawingAreaLogicalWidth();
    }

    /**
     * The baseline runs along the bottom of the drawing area, which is where the raw minimum Y is
     * plotted. When negative values are present it therefore sits at that minimum, not at zero.
     */
    private void drawBaseLine(Canvas canvas) {
        double startX = getBarCanvasHelper().getLogicalDataStartX();
        double startY = getBarCanvasHelper().getLogicalDataStartY();
        double endX = getBarCanvasHelper().getLogicalDataEndX();
        double endY = startY;

        drawLineLogical(canvas, startX, startY, endX, endY, _baseLineColor);
    }

    private void drawBar(Canvas canvas, double logicalX, double logicalY, boolean isPositive, int color) {
        _graphPaint.setColor(color);
        _graphPaint.setStyle(Paint.Style.FILL);
        _graphPaint.setAlpha(_barAlpha);

        // Calculate the width of the bar
        double bounds = getLogicalBarWidth();

        // Calculate the 4 corners of the rect
        float left = getBarCanvasHelper().logicalXToDeviceX(logicalX - (bounds / 2));
        // The rectangle runs between the device Y of the value and the device Y of the drawing
        // area's bottom; isPositive decides which of the two is used as top.
        float top = 0;
        if (isPositive) {
            top = getBarCanvasHelper().logicalYToDeviceY(logicalY);
        } else {
            top = getBarCanvasHelper().getDeviceDataStartY();
        }
        float right = getBarCanvasHelper().logicalXToDeviceX(logicalX + (bounds / 2));
        float bottom = 0;
        if (isPositive) {
            bottom = getBarCanvasHelper().getDeviceDataStartY();
        } else {
            bottom = getBarCanvasHelper().logicalYToDeviceY(logicalY);
        }

        // Draw the rect
        canvas.drawRect(left, top, right, bottom, _graphPaint);

        // Draw a solid line on the outer side of the bar
        _graphPaint.setStyle(Paint.Style.STROKE);
        // After the translucent fill, the outline stroke is drawn at full alpha along the edge
        // that lies at the value's Y.
        _graphPaint.setAlpha(MAX_ALPHA);
        if (isPositive) {
            canvas.drawLine(left, top, right, top, _graphPaint);
        } else {
            canvas.drawLine(left, bottom, right, bottom, _graphPaint);
        }
    }

    private double getLogicalBarWidth() {
        // Example: a drawing width of 90 with 10 bars in the LARGE style gives 9 × 0.9 = 8.1
        // logical units per bar.
        return getBarCanvasHelper().getDrawingAreaLogicalWidth() / _barData.size() * _barStyle.ratioToBarWidth();
    }

}
