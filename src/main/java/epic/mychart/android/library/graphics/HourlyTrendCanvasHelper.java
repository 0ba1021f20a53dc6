/*
 * Sets up a CanvasHelper's drawing scale for an hourly trend data set. init passes the screen and
 * logical sizes to the base class and keeps the data set and date range. It then takes the raw x
 * range from the two dates and feeds each hour's low and high values as raw y bounds.
 */
package epic.mychart.android.library.graphics;

import java.util.Date;

/**
 * A helper class used for rendering hourly trend graph lines in the timeline graph
 */
public class HourlyTrendCanvasHelper extends CanvasHelper {
    private HourlyTrendDataSet _dataSet;
    private Date _startDate;
    private Date _endDate;

    public void init(HourlyTrendDataSet dataSet,
                     int screenWidth, int screenHeight,
                     double logicalWidth, double logicalHeight,
                     double logicalPaddingLeft, double logicalPaddingRight,
                     double logicalPaddingTop, double logicalPaddingBottom,
                     Date startDate, Date endDate) {
        super.init(screenWidth, screenHeight, logicalWidth, logicalHeight,
                logicalPaddingLeft, logicalPaddingRight,
                logicalPaddingTop, logicalPaddingBottom);

        // These fields must be set before setupX and setupY run, because both read them.
        _dataSet = dataSet;
        _startDate = startDate;
        _endDate = endDate;

        setupX();
        setupY();
    }

    private void setupX() {
        // X bounds are epoch milliseconds, so both dates must be non-null.
        setRawMinX(_startDate.getTime());
        setRawMaxX(_endDate.getTime());
    }

    private void setupY() {
        // A null data set leaves the y bounds as the base init left them.
        if (_dataSet == null) {
            return;
        }

        for (HourlyTrendDataPoint pt : _dataSet.getTrendData()) {
            if (pt != null) {
                setRawMinY(pt.getLowestValue());
                setRawMaxY(pt.getHighestValue());
            }
        }
    }
}
