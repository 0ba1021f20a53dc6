/*
 * Extends PointCanvasHelper so that every init also scans all data sets and passes each point's y
 * to setRawMinY and setRawMaxY to set the Y range.
 */
package epic.mychart.android.library.graphics;

class LineCanvasHelper extends PointCanvasHelper
{
    @Override
    public void init(DataSet[] dataSets, int deviceWidth, int deviceHeight, double logicalWidth, double logicalHeight)
    {
        // The short form uses zero padding; calling the nine-argument init dispatches to the
        // override below, so setupY runs once per init.
        init(dataSets, deviceWidth, deviceHeight, logicalWidth, logicalHeight, 0, 0, 0, 0);
    }

    @Override
    public void init(DataSet[] dataSets, int deviceWidth, int deviceHeight, double logicalWidth, double logicalHeight,
                            double logicalPaddingLeft, double logicalPaddingRight, double logicalPaddingTop, double logicalPaddingBottom)
    {
        super.init(dataSets, deviceWidth, deviceHeight, logicalWidth, logicalHeight, logicalPaddingLeft, logicalPaddingRight,
                logicalPaddingTop, logicalPaddingBottom);

        setupY();
    }

    private void setupY()
    {
        if (getDataSets() == null)
        {
            return;
        }

        for (DataSet dataSet : getDataSets())
        {
            // Null data sets, and a null array, add nothing to the Y range.
            if (dataSet == null)
            {
                continue;
            }

            for(DataPoint dataPoint : dataSet.getDataPoints())
            {
                double y = dataPoint.getY();
                setRawMinY(y);
                setRawMaxY(y);
            }
        }

    }
}
