/*
 * Builds the Y scale for the insulin graph. After the base init it walks the bolus and basal
 * points in X order through InsulinDataSet.nextDataPoints, skipping any series whose checkbox flag
 * is off, and passes each visible y to setRawMaxY while tracking the smallest one separately,
 * since the raw minimum is pinned at zero.
 */
package epic.mychart.android.library.graphics;

import java.util.concurrent.atomic.AtomicInteger;

public class InsulinCanvasHelper extends CanvasHelper
{
    private InsulinDataSet _dataSet;
    /**
     * Smallest y among visible points; it stays Double.MAX_VALUE when none are visible, because
     * init resets it and only setTrueRawMinY lowers it.
     */
    private double _trueRawMinY;
    public void init(InsulinDataSet dataSet, int deviceWidth, int deviceHeight, double logicalWidth, double logicalHeight, double logicalPaddingLeft,
                     double logicalPaddingRight, double logicalPaddingTop, double logicalPaddingBottom, boolean bolusCheckboxSelected, boolean basalCheckboxSelected)
    {
        super.init(deviceWidth, deviceHeight, logicalWidth, logicalHeight, logicalPaddingLeft, logicalPaddingRight,
                logicalPaddingTop, logicalPaddingBottom);
        _dataSet = dataSet;
        _trueRawMinY = Double.MAX_VALUE;
        setupRangeY(bolusCheckboxSelected, basalCheckboxSelected);
    }

    private void setupRangeY(boolean bolusCheckboxSelected, boolean basalCheckboxSelected)
    {
        if (_dataSet == null)
        {
            return;
        }

        // The scale's minimum is fixed at 0; the real lowest value goes to _trueRawMinY instead.
        setRawMinY(0);
        AtomicInteger bolusIndex = new AtomicInteger (0);
        AtomicInteger basalIndex = new AtomicInteger (0);

        DataPoint[] dataPoints;

        while (true)
        {
            // The checkbox flags are negated into nextDataPoints' ignore flags. Each call that
            // returns a point advances at least one index, so the loop ends once both visible
            // series are used up.
            dataPoints = _dataSet.nextDataPoints(bolusIndex, basalIndex, !bolusCheckboxSelected, !basalCheckboxSelected);
            DataPoint bolus = dataPoints[0];
            DataPoint basal = dataPoints[1];
            if (bolus == null && basal == null)
            {
                break;
            }
            else
            {
                if (bolus != null)
                {
                    setRawMaxY(bolus.getY());
                    setTrueRawMinY(bolus.getY());
                }

                if (basal != null)
                {
                    setRawMaxY(basal.getY());
                    setTrueRawMinY(basal.getY());
                }
            }
        }
    }

    private void setTrueRawMinY(double value)
    {
        if (_trueRawMinY > value)
        {
            _trueRawMinY = value;
        }
    }

    public double getTrueRawMinY()
    {
        return _trueRawMinY;
    }
}
