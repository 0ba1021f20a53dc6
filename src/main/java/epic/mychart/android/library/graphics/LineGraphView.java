package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * Custom line graph view in canvas.
 * Displays a line graph at points.
 */
public class LineGraphView extends GraphDataView
{
    /**
     * One helper serves every draw; onDraw re-initializes it with the current size and data each
     * time, so it keeps no state between frames.
     */
    private final LineCanvasHelper _lineCanvasHelper = new LineCanvasHelper();
    private DataSet[] _dataSets;
    private float _radius;

    /**
     * {@inheritDoc}
     */
    public LineGraphView(Context context)
    {
        super(context);
        // The dimension is read as whole pixels and then widened to float, so the default radius
        // is always a whole number.
        _radius = (float)getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
    }

    /**
     * {@inheritDoc}
     */
    public LineGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _radius = (float)getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
    }

    /**
     * {@inheritDoc}
     */
    public LineGraphView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        _radius = (float)getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Drawing requires setupDataSet to have been called and a positive logical width and
        // height. Otherwise the frame fails with an exception instead of being drawn at a wrong
        // scale.
        if(_dataSets == null || _logicalWidth <= 0 || _logicalHeight <= 0)
        {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        // Initialize the CanvasHelper
        getLineCanvasHelper().init(_dataSets, getWidth(), getHeight(), _logicalWidth, _logicalHeight, _logicalPaddingLeft, _logicalPaddingRight,
                _logicalPaddingTop, _logicalPaddingBottom);
        // The view's stored x bounds go to the helper after init, so they take part in the x range
        // used for this frame.
        getLineCanvasHelper().setRawMinX(_rawMinX);
        getLineCanvasHelper().setRawMaxX(_rawMaxX);
        // The warning range must be applied to the y bounds before any y labels or lines are
        // drawn, so both use the same scale.
        getLineCanvasHelper().applyWarningYRangeToMinMax(_dataSets);
        drawYTexts(canvas, _dataSets);
        drawLineGraph(canvas);
    }

    @Override
    public CanvasHelper getCanvasHelper()
    {
        return getLineCanvasHelper();
    }

    public LineCanvasHelper getLineCanvasHelper()
    {
        return _lineCanvasHelper;
    }

    /**
     * Sets up the data to be displayed in on this line graph.
     *
     * @param dataSets the set of data to be displayed
     */
    public void setupDataSet(DataSet[] dataSets)
    {
        // Keeps the caller's array itself, not a copy, so later changes to it show up on the next
        // draw.
        _dataSets = dataSets;
    }

    /**
     * Indicates whether or not the view is showing data.
     *
     * @return true if the view is showing data, false if no data is being loaded.
     */
    @Override
    public boolean isShowingData()
    {
        // Needs setupDataSet to have run first. An empty array means no data; otherwise this is
        // true as soon as one set holds a point.
        if (_dataSets.length == 0)
            return false;

        for (DataSet dataSet : _dataSets)
            if (dataSet != null && !dataSet.isEmpty())
                return true;

        return false;
    }

    /**
     * Performs a click on the graph view.
     * @return True if view has been clicked, false otherwise.
     */
    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    /**
     * Gets the radius for the data point circle.
     *
     * @return The radius for the data point circle.
     */
    public float getRadius()
    {
        return _radius;
    }

    /**
     * Sets the radius for the data point circle. Condition:  Should be greater
     * than 0.
     *
     * @param radius The radius for the data point circle.
     */
    public void setRadius(float radius)
    {
        // A zero or negative radius is ignored and the previous radius is kept.
        if(radius > 0)
        {
            _radius = radius;
        }
    }

    /**
     * Draws the line graph
     */
    private void drawLineGraph(final Canvas canvas)
    {
        // Ensure that the data contains some points, return otherwise
        if (DataSet.isDataSetsEmpty(_dataSets))
            return;

        // draw warning rects
        drawWarningRects(canvas, _dataSets);

        // Draw line
        DataPoint latestDataPoint = null;
        // Latches true once any set's last point is drawn with a meal shape. The last-point
        // circles are then skipped for every set, not just that one.
        boolean metadataNeighborFound = false;
        for (final DataSet dataSet : _dataSets)
        {
            // Null entries in the array are skipped.
            if (dataSet == null)
                continue;

            // Draw lines between points
            drawLines(canvas, dataSet.getDataPoints(), dataSet.getWarningMaxY(), dataSet.isWarningMaxYSet(),
                    dataSet.getWarningMinY(), dataSet.isWarningMinYSet());

            // If metadata exists for the points, draw shapes around the metadata points and return a boolean
            // indicating if the last point has a metadata shape around it
            if (_showMetadata)
            {
                // drawMetadata is called for every set so all of its shapes get drawn. Only the
                // returned flag is latched.
                boolean isNeighboringMetadataIsShownLeft = drawMetadata(canvas, dataSet);
                if (!metadataNeighborFound)
                    metadataNeighborFound = isNeighboringMetadataIsShownLeft;
            }

            // Checks for the latest point in all the data sets
            if (!dataSet.isEmpty())
            {
                // The last point in list order is taken as the set's latest. Across sets, the
                // greatest x wins, and on a tie the earlier set keeps it.
                DataPoint lastDataPoint = dataSet.getDataPoints().get(dataSet.getDataPoints().size() - 1);
                if (latestDataPoint == null || lastDataPoint.getX() > latestDataPoint.getX())
                {
                    latestDataPoint = lastDataPoint;
                }
            }
        }

        // Draw the last reading len for all the graphs at the latest point
        if (latestDataPoint != null)
            tryDrawLastReadingLine(canvas, latestDataPoint.getX());

        // If no last point has a metadata shape, draw circles around the last point of each data set
        if (!metadataNeighborFound)
        {
            // Only reached when no set ended on a meal shape. Each set's last point gets a ring
            // colored by that point's own abnormal flag.
            for (final DataSet dataSet : _dataSets)
            {
                if (dataSet == null || dataSet.isEmpty())
                    continue;

                final DataPoint lastDataPoint = dataSet.getDataPoints().get(dataSet.getDataPoints().size() - 1);
                drawCircle(canvas, lastDataPoint.getX(), lastDataPoint.getY(), getDataColor(lastDataPoint.isAbnormal()));
            }
        }
    }

    /**
     * Checks to see if metadata exists for this data set and draws a before/after meal shape if it does. Also returns
     * if the last data point of the set was drawn with a metadata shape.
     *
     * @param canvas
     *      The Canvas on which to draw.
     * @param dataSet
     *      The DataSet to determine where on the graph to draw the highlights (metadata shape).
     * @return
     *      Indicates if the last data point was drawn with a before or after meal shape.
     */
    private boolean drawMetadata(Canvas canvas, DataSet dataSet)
    {
        // Starts at -1 so the increment at the top of the loop gives 0 for the first point.
        int currentIndex = -1;
        boolean isNeighboringMetadataIsShownLeft = false;
        for (final DataPoint dataPoint : dataSet.getDataPoints()){
            currentIndex++;
            if (dataPoint.getStrictMetadata() != null){
                // Only the values "1" and "2" under this key draw a shape; any other value, or a
                // missing one, draws nothing for that point.
                String metadataString = dataPoint.getStrictMetadata().get("2");
                float deviceX = getLineCanvasHelper().rawXToDeviceX(dataPoint.getX());
                float deviceY = getLineCanvasHelper().rawYToDeviceY(dataPoint.getY());
                if (metadataString != null && metadataString.equals("1")){
                    // Draw a before meal point if the metadata string equals "1"
                    BeforeMealView.drawBeforeMealMetadataShape(getContext(), canvas, deviceX, deviceY, getDataColor(dataPoint.isAbnormal()));
                    // Only a shape on the set's final point sets the flag; shapes on earlier
                    // points do not.
                    if (currentIndex == dataSet.size() - 1){
                        isNeighboringMetadataIsShownLeft = true;
                    }
                } else if (metadataString != null && metadataString.equals("2")){
                    // Draw an after meal point if the metadata string equals "2"
                    AfterMealView.drawAfterMealMetadataShape(getContext(), canvas, deviceX, deviceY, getDataColor(dataPoint.isAbnormal()));
                    if (currentIndex == dataSet.size() - 1){
                        isNeighboringMetadataIsShownLeft = true;
                    }
                }
            }
        }
        return isNeighboringMetadataIsShownLeft;
    }

    /**
     * Draws lines for a single data set
     */
    private void drawLines(Canvas canvas, final List<DataPoint> dataPoints, double maxWarningY, boolean isMaxWarningYSet, double minWarningY, boolean isMinWarningYSet)
    {
        // Starts at 1 so each point is joined to the one before it. A set with fewer than two
        // points draws no lines.
        for (int nIndex = 1; nIndex < dataPoints.size(); ++nIndex)
            drawLine(canvas, dataPoints.get(nIndex - 1), dataPoints.get(nIndex), maxWarningY, isMaxWarningYSet, minWarningY, isMinWarningYSet);
    }

    /**
     * Draws a single line between data points.
     *
     * @param canvas The Canvas on which to draw.
     * @param startPoint The starting DataPoint for the line.
     * @param endPoint The ending DataPoint for the line.
     * @param maxWarningY The graph's y-value max for warning ranges.
     * @param isMaxWarningYSet Indicates whether or not there is a graph max warning range.
     * @param minWarningY The graph's y-value min for warning ranges.
     * @param isMinWarningYSet Indicates whether or not there is a graph min warning range.
     */
    private void drawLine(Canvas canvas, DataPoint startPoint, DataPoint endPoint, double maxWarningY, boolean isMaxWarningYSet, double minWarningY, boolean isMinWarningYSet)
    {
        // If lines are passed in right to left, switch them.
        if (startPoint.getX() > endPoint.getX())
        {
            // Swapping so start x is never greater than end x lets the crossing logic below assume
            // left-to-right order. Equal x values are not swapped.
            drawLine(canvas, endPoint, startPoint, maxWarningY, isMaxWarningYSet, minWarningY, isMinWarningYSet);
            return;
        }

        // This color depends only on the start point's abnormal flag and is used only for
        // perfectly flat segments.
        int normalColor = getDataColor(startPoint.isAbnormal());

        // Draw a perfect horizontal line if the y values are perfectly equal.
        if(GraphicsUtil.isEqual(startPoint.getY(), endPoint.getY()))
        {
            // A flat segment takes the data color even when it lies beyond a warning bound, and it
            // is never split.
            drawLineRaw(canvas, startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), normalColor);
            return;
        }

        // Draw an entirely abnormal segment if both points are at an abnormal level above the graph max range.
        if(isMaxWarningYSet && startPoint.getY() >= maxWarningY && endPoint.getY() >= maxWarningY)
        {
            drawLineRaw(canvas, startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), ABNORMAL_COLOR);
            return;
        }

        // Draw an entirely abnormal segment if both points are at an abnormal level below the graph min range.
        if(isMinWarningYSet && startPoint.getY() <= minWarningY && endPoint.getY() <= minWarningY)
        {
            // Inclusive in the same way, so ends sitting exactly on the min count as abnormal.
            drawLineRaw(canvas, startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), ABNORMAL_COLOR);
            return;
        }

        // Draw an entirely normal segment if both points are at a normal level.
        if((isMaxWarningYSet && startPoint.getY() <= maxWarningY && endPoint.getY() <= maxWarningY) &&
            (isMinWarningYSet && startPoint.getY() >= minWarningY && endPoint.getY() >= minWarningY))
        {
            // This shortcut needs both bounds set. With only one bound set, the segment falls
            // through to the splitting below.
            drawLineRaw(canvas, startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), NORMAL_COLOR);
            return;
        }

        // Update starting and ending x and y variables to sections that will be drawn in the next part of the algorithm.
        double updatedStartX = startPoint.getX();
        double updatedEndX = endPoint.getX();
        double updatedStartY = startPoint.getY();
        double updatedEndY = endPoint.getY();

        double interceptX;  // x-value of the intercept between two points on a given line and a given y value

        // Worked example with min 60 and max 120, from (0,50) to (10,150). The min crossing is at
        // x=1, so (0,50)-(1,60) is drawn abnormal. The max crossing is at x=7, so (7,120)-(10,150)
        // is drawn abnormal. The rest, (1,60)-(7,120), is drawn normal.
        if(isMinWarningYSet)
        {
            // Check for the min-range intercept
            interceptX = getInterceptX(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), minWarningY);

            // -1 means no crossing, so a crossing at a negative x is also treated as none and the
            // segment is not split at this bound.
            if(interceptX >= 0)
            {
                // Draw the segment from the start point to the intercept in abnormal.
                if(startPoint.getY() <= minWarningY && endPoint.getY() >= minWarningY) // It is low to high
                {
                    drawLineRaw(canvas, startPoint.getX(), startPoint.getY(), interceptX, minWarningY, ABNORMAL_COLOR);

                    // Update starting position for next section.
                    updatedStartX = interceptX;
                    updatedStartY = minWarningY;
                }

                // Draw the segment from the end point to the intercept in abnormal.
                else if(startPoint.getY() >= minWarningY && endPoint.getY() <= minWarningY) // It is high to low
                {
                    drawLineRaw(canvas, endPoint.getX(), endPoint.getY(), interceptX, minWarningY, ABNORMAL_COLOR);

                    // Update ending position for next section.
                    updatedEndX = interceptX;
                    updatedEndY = minWarningY;
                }
            }
        }

        // This runs after the min check. A segment crossing both bounds has one end trimmed by
        // each check, leaving the middle piece for the final normal draw.
        if(isMaxWarningYSet)
        {
            // Check for the max-range intercept
            interceptX = getInterceptX(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), maxWarningY);

            // The same -1 rule applies here as for the min check.
            if(interceptX >= 0)
            {
                // Draw the segment from the start point to the intercept in abnormal.
                if(startPoint.getY() >= maxWarningY && endPoint.getY() <= maxWarningY) // It is high to low
                {
                    drawLineRaw(canvas, startPoint.getX(), startPoint.getY(), interceptX, maxWarningY, ABNORMAL_COLOR);

                    // Update starting position for last section.
                    updatedStartX = interceptX;
                    updatedStartY = maxWarningY;
                }

                // Draw the segment from the end point to the intercept in abnormal.
                else if(startPoint.getY() <= maxWarningY && endPoint.getY() >= maxWarningY) // It is low to high
                {
                    drawLineRaw(canvas, endPoint.getX(), endPoint.getY(), interceptX, maxWarningY, ABNORMAL_COLOR);

                    // Update ending x-value for last section.
                    updatedEndX = interceptX;
                    updatedEndY = maxWarningY;
                }
            }
        }

        // Draw the remaining section of the line.
        drawLineRaw(canvas, updatedStartX, updatedStartY, updatedEndX, updatedEndY, NORMAL_COLOR);
    }

    /**
     * Draws a point on the graph.
     *
     * @param canvas The Canvas on which to draw.
     * @param x x-value of the data point
     * @param y y-value of the data point
     * @param pointColor color for the point
     * @param radius radius for the point
     */
    private void drawPoint(Canvas canvas, double x, double y, int pointColor, float radius)
    {
        // The paint is shared, so its color and style are set again on every call rather than
        // assumed from an earlier draw.
        _graphPaint.setColor(pointColor);

        // Translate to where the point should be drawn
        final float translationX = getLineCanvasHelper().rawXToDeviceX(x);
        final float translationY = getLineCanvasHelper().rawYToDeviceY(y);

        _graphPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(translationX, translationY, radius, _graphPaint);
    }

    /**
     * Draws a circle on the graph.
     *
     * @param canvas The Canvas on which to draw.
     * @param x      x-value of the data point
     * @param y      y-value of the data point
     * @param pointColor    color of the circle
     * @param radius        outer radius of the circle
     * @param smallRadius   inner radius of the circle
     */
    private void drawCircle(Canvas canvas, double x, double y, int pointColor, float radius, float smallRadius)
    {
        // Draw outer
        drawPoint(canvas, x, y, pointColor, radius);
        // Draw inner
        drawPoint(canvas, x, y, CIRCLE_INNER_COLOR, smallRadius);
    }

    /**
     * Draws a circle on the graph
     *
     * @param canvas The Canvas on which to draw.
     * @param x      x-value of the data point
     * @param y      y-value of the data point
     * @param pointColor    color of the circle
     */
    private void drawCircle(Canvas canvas, double x, double y, int pointColor)
    {
        // Outer ring is 1.5 times the radius and the inner fill 0.5 times; for example, radius 8
        // gives 12 and 4. The inner fill is drawn second so it sits on top.
        drawCircle(canvas, x, y, pointColor, getRadius() * 1.5f, getRadius() * 0.5f);
    }

    /**
     * Calculates the x-value where a straight line between two data points intersects with a given y-value.
     *
     * @param startX Starting x-value for the line
     * @param startY Starting y-value for the line
     * @param endX Ending x-value for the line
     * @param endY Ending y-value for the line
     * @param targetY the y-value on which to search for an intercept between two data point lines
     * @return the x-value where a straight line between two points intersects with a given y-value. Or -1 if there is not a solution.
     */
    private double getInterceptX(double startX, double startY, double endX, double endY, double targetY)
    {
        // A flat line has no single crossing, so -1 is returned. Callers read any negative value
        // as no crossing.
        if(GraphicsUtil.isEqual(startY, endY))
        {
            // Slope = 0, which means either parallel to the targetY or they are the same line.
            return -1;
        }

        // A vertical line crosses every y at its own x, which also avoids a zero divisor below.
        if(GraphicsUtil.isEqual(startX, endX))
        {
            // Slope = undefined
            return startX;
        }

        // Use the point with the lower y-value as the reference point
        double lowerX = (startY < endY) ? startX : endX;
        double lowerY = (startY < endY) ? startY : endY;

        // The slope is the same whichever end is the reference, so using the lower point gives the
        // same result. For example, (0,50)-(10,150) at y=60 gives 0 + 10*10/100 = 1.
        return lowerX + (targetY - lowerY) * (endX - startX) / (endY - startY);
    }
}
