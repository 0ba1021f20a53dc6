package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is the base for graph views that convert raw data values to logical coordinates and then to
 * device pixels. One Paint is shared by all drawing helpers, so each helper sets the style, color
 * and effect it relies on.
 */
public class GraphDataView extends View {

    protected static final String GRAPHICS_EXCEPTION_MESSAGE = "Graph data or logical width or height were not set up correctly.";

    /**
     * Field initializers run after View's constructor and before init(), so getResources and
     * getContext can already be used here.
     */
    public final int NORMAL_COLOR = getResources().getColor(R.color.wp_graph_normal);
    public final int ABNORMAL_COLOR = MyChartBrandingConfiguration.getColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
    public final int WARNING_RECT_COLOR = NORMAL_COLOR;
    public final int CIRCLE_INNER_COLOR = getResources().getColor(R.color.wp_graph_canvas_background);
    // Color to use for text
    public final int TEXT_COLOR = getResources().getColor(R.color.wp_graph_text);
    private final int DASHED_LINE_COLOR = getResources().getColor(R.color.wp_graph_line_dashed_line);

    public final int WARNING_RECT_ALPHA = getResources().getInteger(R.integer.wp_graph_warning_alpha);
    public final float STROKE_WIDTH = getResources().getDimensionPixelSize(R.dimen.wp_graph_line_width);
    public static final int MAX_ALPHA = 255;

    /**
     * Boolean to track flag of whether to show metadata (the unit and range). Defaults to false.
     */
    protected boolean _showMetadata = false;

    /**
     * Boolean to track whether or not to draw the last reading line on the canvas. This will be drawn if the graph contains data for the end date
     */
    protected boolean _tryShowLastReadingLine;

    /**
     * Painter to paint the canvas for the graph
     */
    protected Paint _graphPaint;

    /**
     * Text painter
     */
    private Paint _textPaint;

    /**
     * Logical coordinate scheme definitions
     */
    protected double _logicalWidth;
    /**
     * Logical sizes come from integer resources, and every drawing call converts them to device
     * pixels through the canvas helper.
     */
    protected double _logicalHeight;
    protected double _logicalPaddingLeft;
    protected double _logicalPaddingRight;
    protected double _logicalPaddingTop;
    protected double _logicalPaddingBottom;

    /**
     * Start and end dates for the time range that is being graphed
     */
    protected Date _startDate;
    protected Date _endDate;

    /**
     * The raw min X and raw max X of the points being graphed
     */
    protected double _rawMinX;
    protected double _rawMaxX;

    /**
     * Constructor
     */
    public GraphDataView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor
     */
    public GraphDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor
     */
    public GraphDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initializes paint variables
     */
    private void init() {

        _graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Logical height/width set up
        _logicalWidth = getResources().getInteger(R.integer.wp_graph_view_width);
        _logicalHeight = getResources().getInteger(R.integer.wp_graph_view_height);

        // Padding for graph
        _logicalPaddingLeft = getResources().getInteger(R.integer.wp_graph_view_y_axis_width);
        _logicalPaddingRight = getResources().getInteger(R.integer.wp_graph_view_data_padding_right);
        _logicalPaddingTop = getResources().getInteger(R.integer.wp_graph_view_data_padding);
        _logicalPaddingBottom = getResources().getInteger(R.integer.wp_graph_view_data_padding);

        // Set up the painter
        _textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size));


        // Set up the graph painter
        _graphPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _graphPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * Shows or hides metadata for the graph
     * @param showMetaData true to show metadata, false to hide.
     */
    public void setShowMetadata(boolean showMetaData) {
        this._showMetadata = showMetaData;
    }

    /**
     * Sets whether to try to draw the last reading path effect line on the canvas
     * @param showLastReadingLine true to try to draw the path effect line, false otherwise
     */
    public void setTryShowLastReadingLine(boolean showLastReadingLine) {
        this._tryShowLastReadingLine = showLastReadingLine;
    }

    /**
     * Get the color for the graph data depending on whether it is normal or not
     *
     * @param isAbnormal Whether or not the data is considered abnormal
     * @return The color of the data point
     */
    public int getDataColor(boolean isAbnormal) {
        return isAbnormal ? ABNORMAL_COLOR : NORMAL_COLOR;
    }

    /**
     * Draw warning rectangle for the graph. This is usually obtained by getting the minimum and maximum warning range
     * @param canvas The canvas to draw on
     */
    protected void drawWarningRect(Canvas canvas, GraphData graphData) {
        drawWarningRects(canvas, new GraphData[]{graphData});
    }

    /**
     * Draw all the warning rectangles for the given graph datas.
     * @param canvas The canvas to draw on
     * @param graphDatas The list of graph data sets this is a warning rect for
     */
    protected void drawWarningRects(Canvas canvas, GraphData[] graphDatas) {

        // setColor replaces the paint's alpha with the color's own alpha, so the translucent
        // warning alpha must be applied after it.
        _graphPaint.setColor(WARNING_RECT_COLOR);
        _graphPaint.setAlpha(WARNING_RECT_ALPHA);
        _graphPaint.setStyle(Paint.Style.FILL);

        for (GraphData graphData : graphDatas) {
            if(graphData != null) {
                if (graphData.isWarningMinYSet() || graphData.isWarningMaxYSet()) {
                    // A missing bound falls back to the edge of the visible raw range. A range
                    // with only a minimum is therefore shaded up to the top of the data area.
                    double minWarningY = graphData.isWarningMinYSet() ? graphData.getWarningMinY() : getCanvasHelper().getRawMinY();
                    double maxWarningY = graphData.isWarningMaxYSet() ? graphData.getWarningMaxY() : getCanvasHelper().getRawMaxY();

                    // The larger value is passed as the upper-left corner because it is drawn
                    // higher on the graph.
                    drawRectLogical(canvas, getCanvasHelper().getLogicalDataStartX(),
                            getCanvasHelper().rawYToLogicalY(maxWarningY),
                            getCanvasHelper().getLogicalDataEndX(),
                            getCanvasHelper().rawYToLogicalY(minWarningY));
                }
            }
        }
    }

    /**
     * Draw a rectangle. All values must be in logical coordinates.
     *
     * @param canvas The canvas to draw on
     * @param logicalStartX X value of the upper left corner in logical terms
     * @param logicalStartY Y value of the upper left corner in logical terms
     * @param logicalEndX X value of the bottom right corner in logical terms
     * @param logicalEndY Y value of the bottom right corner in logical terms
     */
    private void drawRectLogical(Canvas canvas, double logicalStartX, double logicalStartY, double logicalEndX, double logicalEndY) {
        canvas.drawRect(getCanvasHelper().logicalXToDeviceX(logicalStartX),
                getCanvasHelper().logicalYToDeviceY(logicalStartY),
                getCanvasHelper().logicalXToDeviceX(logicalEndX),
                getCanvasHelper().logicalYToDeviceY(logicalEndY),
                _graphPaint);
    }

    /**
     * Draw a line. All values must be in raw coordinates.
     *
     * @param canvas The canvas to draw on
     * @param rawStartX X value of the start of this line in raw terms
     * @param rawStartY Y value of the start of this line in raw terms
     * @param rawEndX X value of the end of this line in raw terms
     * @param rawEndY Y value of the end of this line in raw terms
     * @param color The color that the line should be drawn in
     */
    protected void drawLineRaw(Canvas canvas, double rawStartX, double rawStartY, double rawEndX, double rawEndY, int color) {

        // Set color
        _graphPaint.setColor(color);

        // Get coordinates
        float deviceStartX = getCanvasHelper().rawXToDeviceX(rawStartX);
        float deviceStartY = getCanvasHelper().rawYToDeviceY(rawStartY);
        float deviceEndX = getCanvasHelper().rawXToDeviceX(rawEndX);
        float deviceEndY = getCanvasHelper().rawYToDeviceY(rawEndY);

        // Draw the line
        _graphPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(deviceStartX, deviceStartY, deviceEndX, deviceEndY, _graphPaint);
    }

    /**
     * Draw a line. All values must be in logical coordinates.
     *
     * @param canvas The canvas to draw on
     * @param logicalStartX X value of the start of this line in logical terms
     * @param logicalStartY Y value of the start of this line in logical terms
     * @param logicalEndX X value of the end of this line in logical terms
     * @param logicalEndY Y value of the end of this line in logical terms
     * @param color The color that the line should be drawn in
     */
    protected void drawLineLogical(Canvas canvas, double logicalStartX, double logicalStartY, double logicalEndX, double logicalEndY, int color) {

        // Set color
        _graphPaint.setColor(color);

        // Get coordinates
        float deviceStartX = getCanvasHelper().logicalXToDeviceX(logicalStartX);
        float deviceStartY = getCanvasHelper().logicalYToDeviceY(logicalStartY);
        float deviceEndX = getCanvasHelper().logicalXToDeviceX(logicalEndX);
        float deviceEndY = getCanvasHelper().logicalYToDeviceY(logicalEndY);

        // Draw the line
        _graphPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(deviceStartX, deviceStartY, deviceEndX, deviceEndY, _graphPaint);
    }

    public void setDatesForRange(DayWeekMonthYear range) {

        // Set up the dates from the given range
        _startDate = range.getStartDate();
        _endDate = range.getEndDate();

        // Set the min X and max X on the graph though the dates
        _rawMinX = _startDate.getTime();
        _rawMaxX = _endDate.getTime();
    }

    /**
     * Draw the points on the y axis
     * @param canvas The canvas to draw on
     */
    protected void drawYTexts(Canvas canvas, GraphData graphData) {
        drawYTexts(canvas, new GraphData[] {graphData});
    }

    /**
     * Draw all the values corresponding to the Y values for the given graph data sets on the graph
     * @param canvas The canvas to draw on
     * @param graphDatas The list of graph data sets to draw the y texts for
     */
    protected void drawYTexts(Canvas canvas, GraphData[] graphDatas) {

        if(DataSet.isDataSetsEmpty(graphDatas)) {
            return;
        }

        double minX = getCanvasHelper().getLogicalDataStartX() - getResources().getInteger(R.integer.wp_graph_view_y_axis_padding);
        // With a flat Y range there is only one distinct value, so a single label is drawn using
        // the first series' decimals and the overlap pass is skipped.
        if(GraphicsUtil.isZero(getCanvasHelper().getRawSpanY())) {
            drawTextLogical(canvas, GraphicsUtil.shortenDouble(getCanvasHelper().getRawMinY(), graphDatas[0].getDecimals()), minX, getCanvasHelper().rawYToLogicalY(getCanvasHelper().getRawMinY()));
            return;
        }

        Set<GraphText> resultSet = new HashSet<>();

        // Each series adds its warning bounds, and it adds the visible raw max or min in place of
        // any bound it does not set.
        for (GraphData graphData : graphDatas) {
            if(graphData != null) {
                boolean warningMaxSet = false;
                boolean warningMinSet = false;

                if (graphData.isWarningMaxYSet()) {
                    resultSet.add(new GraphText(graphData.getWarningMaxY(), graphData.getDecimals()));
                    warningMaxSet = true;
                }

                if (graphData.isWarningMinYSet()) {
                    resultSet.add(new GraphText(graphData.getWarningMinY(), graphData.getDecimals()));
                    warningMinSet = true;
                }

                if (!warningMaxSet) {
                    resultSet.add(new GraphText(getCanvasHelper().getRawMaxY(), graphData.getDecimals()));
                }

                if (!warningMinSet) {
                    resultSet.add(new GraphText(getCanvasHelper().getRawMinY(), graphData.getDecimals()));
                }
            }
        }

        // Draw all of the texts
        drawTexts(removeOverlap(resultSet), canvas);
    }

    protected void drawTexts(Set<GraphText> resultSet, Canvas canvas) {
        double minX = getCanvasHelper().getLogicalDataStartX() - getResources().getInteger(R.integer.wp_graph_view_y_axis_padding);
        for(GraphText text : resultSet) {

            double rawValue = text.getRawValue();

            // Warning bounds can lie outside the visible Y range, and such labels are not drawn.
            if(rawValue > getCanvasHelper().getRawMaxY() || rawValue < getCanvasHelper().getRawMinY()) {
                // Skip text outside the visible Y range
                continue;
            }

            drawTextLogical(canvas, text.getDisplayText(), minX, getCanvasHelper().rawYToLogicalY(rawValue));
        }
    }

    /**
     * Removes y axis values that are too close together to be drawn without overlapping,
     * always keeping the max and min values.
     */
    private Set<GraphText> removeOverlap(Set<GraphText> resultSet) {
        // One or two labels are never thinned. A copy is returned, matching the larger case, which
        // also builds a new set.
        if (resultSet.size() <= 2) {
            return new HashSet<>(resultSet);
        }

        // Create list instances of all result values
        List<GraphText> resultList = new ArrayList<>(resultSet);

        // Sort values from small to large
        Collections.sort(resultList, new Comparator<GraphText>() {

            @Override
            public int compare(GraphText resultValue1, GraphText resultValue2) {
                double difference = resultValue1.getRawValue() - resultValue2.getRawValue();
                // Values that GraphicsUtil.isZero treats as equal sort as ties.
                if(GraphicsUtil.isZero(difference)) {
                    return 0;
                }

                return (difference > 0) ? 1 : -1;
            }
        });

        // Find max and min Y values
        double maxY = resultList.get(resultList.size() - 1).getRawValue(); // Find max
        // value
        double minY = resultList.get(0).getRawValue(); // Find min value

        // Calculate minimum distance between possible values
        Paint.FontMetrics fontMetrics = _textPaint.getFontMetrics();
        // This converts one text line's height in pixels into raw Y units. For example, 30 px of
        // text, 300 px between the max and min labels, and a raw span of 150 give a minimum gap of
        // 15.
        double distVal = ((double) (fontMetrics.descent - fontMetrics.ascent)) / Math.abs(getCanvasHelper().rawYToDeviceY(maxY) - getCanvasHelper().rawYToDeviceY(minY)) * (maxY - minY);

        // Remove values that is less than distVal apart
        for (int i = resultList.size() - 2; i >= 0; i--) {
            if ((Math.abs(resultList.get(i).getRawValue() - resultList.get(i + 1).getRawValue()) < distVal)) {
                // Remove value from list if it is not equal to max or min value
                // of Y axis.
                if (i + 1 != resultList.size() - 1) {
                    resultList.remove(i + 1);
                }
                if (i != 0) {
                    resultList.remove(i);
                }
            }
        }
        // Returns remaining Y axis values
        return new HashSet<>(resultList);
    }

    /**
     * Draws text in the logical coordinate system
     *
     * @param canvas The canvas to draw on
     * @param text The text to draw
     * @param logicalX The x at which to draw the text
     * @param logicalY The y at which to draw the text
     */
    protected void drawTextLogical(Canvas canvas, String text, double logicalX, double logicalY) {
        drawTextLogical(canvas, text, TEXT_COLOR, logicalX, logicalY);
    }

    /**
     * Draws text in the logical coordinate system
     *
     * @param canvas The canvas to draw on
     * @param text The text to draw
     * @param textColor The color in which to draw the text
     * @param logicalX The x at which to draw the text
     * @param logicalY The y at which to draw the text
     */
    protected void drawTextLogical(Canvas canvas, String text, int textColor, double logicalX, double logicalY) {
        _textPaint.setColor(textColor);

        float xCoord = getCanvasHelper().logicalXToDeviceX(logicalX);
        float yCoord = getCanvasHelper().logicalYToDeviceY(logicalY);
        // Ascent is negative and descent positive. With an ascent of -20 and a descent of 6, the
        // baseline moves down 7 px so the text is centered vertically on the requested y.
        float ascent_descent_div_2 = (_textPaint.ascent() + _textPaint.descent()) / 2;
        // Add font ascent and descent in order to accurately align notes text in middle of line
        yCoord -= ascent_descent_div_2;

        Rect bounds = new Rect();
        float originalTextSize = _textPaint.getTextSize();
        float curTextSize = originalTextSize;
        // Shrink the text until it fits within the canvas
        float rawTextWidth = 0, textWidth = 0;
        // The text size drops by one per pass while the full text width exceeds the space on
        // either side of xCoord. The smallest size tried is 8, and the text is drawn at the last
        // size tried before the paint's original size is restored.
        do {
            _textPaint.setTextSize(curTextSize);

            _textPaint.getTextBounds(text, 0, text.length(), bounds);

            textWidth = bounds.width();
            rawTextWidth = textWidth / 2.0f;
            curTextSize--;
        } while ((textWidth > xCoord || textWidth > getCanvasHelper().getCanvasWidth() - xCoord) && curTextSize >= 8F);

        // The paint uses CENTER alignment, so drawing at xCoord minus half the width puts the
        // text's right edge at xCoord.
        canvas.drawText(text, xCoord - rawTextWidth, yCoord, _textPaint);
        _textPaint.setTextSize(originalTextSize);
    }

    /**
     * Draw the path effect line at the end of the graph
     * @param canvas The canvas to draw on
     */
    protected void tryDrawLastReadingLine(Canvas canvas, double rawDateValue) {

        if (!_tryShowLastReadingLine) {
            return;
        }

        _graphPaint.setStyle(Paint.Style.STROKE);

        // Do not try to draw if we are out of bounds
        if(rawDateValue > getCanvasHelper().getRawMaxX() || rawDateValue < getCanvasHelper().getRawMinX()) {
            return;
        }

        // Create a path effect line
        float lastValueDeviceXCoord = getCanvasHelper().rawXToDeviceX(rawDateValue);
        // The line spans the whole logical height, from logical 0 to the logical height.
        float deviceYStart = getCanvasHelper().logicalYToDeviceY(0);
        float deviceYStop = getCanvasHelper().logicalYToDeviceY(getCanvasHelper().getLogicalHeight());

        // Store the old effect
        PathEffect oldEffect = _graphPaint.getPathEffect();

        _graphPaint.setColor(DASHED_LINE_COLOR);
        // The dash pattern is 20 px drawn, then 10 px skipped.
        _graphPaint.setPathEffect(new DashPathEffect(new float[] { 20, 10 }, 0));
        Path dashedPath = new Path();

        // Create the dashed line
        dashedPath.moveTo(lastValueDeviceXCoord, deviceYStart);
        dashedPath.lineTo(lastValueDeviceXCoord, deviceYStop);
        canvas.drawPath(dashedPath, _graphPaint);

        // Revert back to the old path effect
        _graphPaint.setPathEffect(oldEffect);
    }

    /**
     * Every drawing helper in this class dereferences the value returned here, so those helpers
     * require an override that returns a helper.
     */
    public CanvasHelper getCanvasHelper() {
        return null;
    }

    public double getRatioOfPosition(float pixelLocation) {
        return getCanvasHelper().getRatioOfPosition(pixelLocation);
    }

    /**
     * @return true if this GraphDataView instance is showing data
     */
    public boolean isShowingData() {
        // The base view reports that it is not showing data.
        return false;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }
}
