package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

import java.util.Arrays;
import java.util.List;

/** Custom point graph view in canvas.
 * Displays the data points and a horizontal line through the middle of the graph.
 */
public class PointGraphView extends GraphDataView
{
    private final PointCanvasHelper _pointCanvasHelper = new PointCanvasHelper();
    private String _yText;
    private int _middleLineColor;
    private float _radius;

    private DataSet[] _dataSets;

    /**
     * {@inheritDoc}
     */
    public PointGraphView(Context context)
    {
        super(context);
        // Each constructor loads the label, line color and default radius from resources, so any
        // constructor gives the same starting values.
        _yText = getContext().getString(R.string.wp_flowsheet_point_graph_entry);
        _middleLineColor = getResources().getColor(R.color.wp_graph_point_middle_line);
        _radius = (float)getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
    }

    /**
     * {@inheritDoc}
     */
    public PointGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _yText = getContext().getString(R.string.wp_flowsheet_point_graph_entry);
        _middleLineColor = getResources().getColor(R.color.wp_graph_point_middle_line);
        _radius = (float)getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
    }

    /**
     * {@inheritDoc}
     */
    public PointGraphView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        _yText = getContext().getString(R.string.wp_flowsheet_point_graph_entry);
        _middleLineColor = getResources().getColor(R.color.wp_graph_point_middle_line);
        _radius = (float)getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Drawing requires setupDataSet to have been called and a positive logical width and
        // height. Otherwise the frame fails with an exception.
        if(_dataSets == null || _logicalWidth <= 0 || _logicalHeight <= 0)
        {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        // Initialize the CanvasHelper
        getPointCanvasHelper().init(_dataSets, getWidth(), getHeight(), _logicalWidth, _logicalHeight, _logicalPaddingLeft, _logicalPaddingRight,
                _logicalPaddingTop, _logicalPaddingBottom);
        // The view's stored x bounds go to the helper after init, so they take part in this
        // frame's x range.
        getPointCanvasHelper().setRawMinX(_rawMinX);
        getPointCanvasHelper().setRawMaxX(_rawMaxX);

        // The middle line is drawn first so the points drawn later sit on top of it.
        drawMiddleLine(canvas);
        drawYText(canvas);
        drawPointGraph(canvas);
    }

    @Override
    public CanvasHelper getCanvasHelper()
    {
        return getPointCanvasHelper();
    }

    public PointCanvasHelper getPointCanvasHelper()
    {
        return _pointCanvasHelper;
    }

    /**
     * Sets up the data to be displayed in on this point graph.
     *
     * @param dataSets The set of data to be displayed.
     */
    public void setupDataSet(DataSet[] dataSets)
    {
        // Copies the array but not the DataSet objects inside it. Passing null throws
        // NullPointerException.
        _dataSets = Arrays.copyOf(dataSets, dataSets.length);
    }

    /**
     * Indicates whether or not the view is showing data.
     *
     * @return true if the view is showing data, false if no data is being loaded.
     */
    @Override
    public boolean isShowingData()
    {
        // Needs setupDataSet to have run first. An empty array means no data.
        if (_dataSets.length == 0)
            return false;

        for (DataSet dataSet : _dataSets)
            if (!dataSet.isEmpty())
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
     * Draws the point graph
     */
    private void drawPointGraph(final Canvas canvas)
    {
        // Ensure that the data contains some points, return otherwise
        if (DataSet.isDataSetsEmpty(_dataSets))
            return;

        // Draw Point
        for (final DataSet dataSet : _dataSets)
        {
            // Draw points
            drawPoints(canvas, dataSet.getDataPoints());

            // Draw small circle around the last reading
            if (!dataSet.isEmpty())
            {
                // The last reading always gets a NORMAL_COLOR ring; abnormal flags are not used in
                // this view.
                DataPoint lastDataPoint = dataSet.getDataPoints().get(dataSet.getDataPoints().size() - 1);
                drawCircle(canvas, lastDataPoint.getX(), lastDataPoint.getY(), NORMAL_COLOR);
            }
        }
    }

    /**
     * Draws points for a single data set
     */
    private void drawPoints(Canvas canvas, final List<DataPoint> dataPoints)
    {
        // Every point uses NORMAL_COLOR, whatever its abnormal flag.
        for (final DataPoint dp : dataPoints)
            drawPoint(canvas, dp.getX(), dp.getY(), NORMAL_COLOR);
    }

    /**
     * Draws the middle line on the graph
     *
     * @param canvas
     */
    private void drawMiddleLine(Canvas canvas)
    {
        final double startX = getPointCanvasHelper().getLogicalDataStartX();
        // Half the logical height is the vertical middle; for example, height 100 gives y 50. The
        // line spans only the data area's x range.
        final double y = _logicalHeight / 2;
        final double endX = getPointCanvasHelper().getLogicalDataEndX();
        drawLineLogical(canvas, startX, y, endX, y, _middleLineColor);
    }

    /**
     * Draws a point on the graph.
     *
     * @param canvas to draw on
     * @param x      the x value
     * @param y      the y value
     * @param radius the radius value
     */
    private void drawPoint(Canvas canvas, double x, double y, int pointColor, float radius)
    {
        _graphPaint.setColor(pointColor);

        // Translate to where the point should be drawn
        final float translationX = getPointCanvasHelper().rawXToDeviceX(x);
        final float translationY = getPointCanvasHelper().rawYToDeviceY(y);

        _graphPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(translationX, translationY, radius, _graphPaint);
    }

    /**
     * Draws a point on the graph. Uses getRadius() for the default radius.
     *
     * @param canvas the canvas to draw on
     * @param x      the x value
     * @param y      the y value
     */
    private void drawPoint(Canvas canvas, double x, double y, int pointColor)
    {
        // Uses the current radius, so setRadius changes every later point.
        drawPoint(canvas, x, y, pointColor, getRadius());
    }

    /**
     * Draws a circle on the graph.
     *
     * @param canvas the canvas to draw on
     * @param x      the x value
     * @param y      the y value
     * @param radius the radius value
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
     * @param canvas the canvas to draw on
     * @param x      the x value
     * @param y      the y value
     */
    private void drawCircle(Canvas canvas, double x, double y, int pointColor)
    {
        // Outer ring is 1.5 times the radius and the inner fill 0.5 times; for example, radius 8
        // gives 12 and 4.
        drawCircle(canvas, x, y, pointColor, getRadius() * 1.5f, getRadius() * 0.5f);
    }

    /**
     * Draws the y text left of the graph data area, vertically centered
     *
     * @param canvas
     */
    private void drawYText(Canvas canvas)
    {
        //  Ensure y text is not null or white space
        if (GraphicsUtil.isNullOrWhiteSpace(_yText))
            return;

        // Get the x and y locations and draw the text
        final double startX = getPointCanvasHelper().getLogicalDataStartX() / 2;
        // Together with x at half the data start, the text is centered in the left margin; for
        // example, data starting at 40 puts the text at 20.
        final double y = _logicalHeight / 2;
        drawTextLogical(canvas, _yText, TEXT_COLOR, startX, y);
    }
}
