package epic.mychart.android.library.graphics;

/**
 * Class for handling coordinate system and some drawing functionalities for graph canvas.
 */
class PointCanvasHelper extends CanvasHelper
{
    /**
     * Holds the caller's array, not a copy.
     */
    private DataSet[] _dataSets;

    /**
     * Initialize with the data and the dimensions of the graph.
     *
     * @param dataSets      the data used to create the graph.
     * @param canvasWidth   the display canvas width
     * @param canvasHeight  the display canvas height
     * @param logicalWidth  width as defined in XML
     * @param logicalHeight height as defined in XML
     */
    public void init(DataSet[] dataSets, int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight)
    {
        // The shorter overload uses zero padding on all four sides.
        init(dataSets, canvasWidth, canvasHeight, logicalWidth, logicalHeight,
                0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Initialize with the data and the dimensions of the graph and padding for orthogonal graphs.
     *
     * @param dataSets      the data used to create the graph.
     * @param canvasWidth   the display canvas width
     * @param canvasHeight  the display canvas height
     * @param logicalWidth  width as defined in XML
     * @param logicalHeight height as defined in XML
     * @param logicalPaddingLeft    left padding space as defined in XML
     * @param logicalPaddingRight   right padding space as defined in XML
     * @param logicalPaddingTop     top padding space as defined in XML
     * @param logicalPaddingBottom  bottom padding space as defined in XML
     */
    public void init(DataSet[] dataSets, int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight,
                     double logicalPaddingLeft, double logicalPaddingRight, double logicalPaddingTop, double logicalPaddingBottom)
    {
        // Base dimensions are set up first, and the data is stored before setupX, which reads
        // _dataSets.
        super.init(canvasWidth, canvasHeight, logicalWidth, logicalHeight,
                logicalPaddingLeft, logicalPaddingRight, logicalPaddingTop, logicalPaddingBottom);
        this._dataSets = dataSets;
        setupX();
    }

    /**
     * Get the loaded data of the graph.
     */
    DataSet[] getDataSets() {return _dataSets;}

    /**
     * Sets the min and max X-bounds from the x-values of the data points.
     */
    private void setupX()
    {
        // If no data is set up yet, return
        if (_dataSets == null)
            return;

        // Store the min and max x-values as raw values.
        for (final DataSet dataSet : _dataSets) {
            // Null sets are skipped. Empty sets add nothing, so with no points the x range stays
            // as the base init left it.
            if (dataSet == null) {
                continue;
            }

            // Extend the min and max x-range raw values with each point
            for (final DataPoint dataPoint : dataSet.getDataPoints()) {
                final double xValue = dataPoint.getX();
                // Each x value goes to both setters, so the helper's x range is built from every
                // point.
                setRawMinX(xValue);
                setRawMaxX(xValue);
            }
        }
    }
}
