package epic.mychart.android.library.graphics;

import epic.mychart.android.library.utilities.GenericUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pairs a bolus series and a basal series, walked together in x order by nextDataPoints.
 */
public class InsulinDataSet extends GraphData
{
    private final DataSet _bolusDataSet;
    private final DataSet _basalDataSet;

    public InsulinDataSet(String label, DataSet bolusDataSet, DataSet basalDataSet, int decimalPoints)
    {
        super(label, decimalPoints);
        
        _bolusDataSet = bolusDataSet;
        _basalDataSet = basalDataSet;
    }

    @Override
    public int size()
    {
        int bolusSize = _bolusDataSet.size();
        int basalSize = _basalDataSet.size();

        return bolusSize + basalSize;
    }

    /**
     * One merge step over two series assumed sorted by ascending x. It returns {bolus, basal}, and
     * both null means both are exhausted. The indices are advanced in place, so the caller starts
     * both at 0 and reuses them. Example: bolus x 1,3 and basal x 2,3 give {b1,null}, {null,a2},
     * {b3,a3}, {null,null}.
     */
    public DataPoint[] nextDataPoints(AtomicInteger bolusIndex, AtomicInteger basalIndex, boolean ignoreBolus, boolean ignoreBasal)
    {
        int bolusSize = 0;
        int basalSize = 0;

        DataPoint bolusPoint = null;
        DataPoint basalPoint = null;

        // If the bolus or basal is ignored, the size is zero. Setting it to zero ensures that the loops will not fail indexbounds
        if (ignoreBolus || _bolusDataSet == null)
        {
            bolusSize = 0;
        }
        else
        {
            bolusSize = _bolusDataSet.size();
        }

        if (ignoreBasal || _basalDataSet == null)
        {
            basalSize = 0;
        }
        else
        {
            basalSize = _basalDataSet.size();
        }

        if (bolusIndex.get() < bolusSize)
        {
            bolusPoint = _bolusDataSet.getDataPoints().get(bolusIndex.get());
        }

        if (basalIndex.get() < basalSize)
        {
            basalPoint = _basalDataSet.getDataPoints().get(basalIndex.get());
        }

        // Points with equal x are returned together so they can be drawn as a pair. Otherwise only
        // the earlier one is returned and consumed.
        if (bolusPoint != null && basalPoint != null)
        {
            // If the bolus and basal x values are the same, increment both indices
            if(bolusPoint.getX() == basalPoint.getX()) {
                bolusIndex.set(bolusIndex.get() + 1);
                basalIndex.set(basalIndex.get() + 1);
            }
            // If the bolus x value comes before the basal x value, increment the bolus index to use the bolus point.
            // Make the basal point null so a new reference is created the next time through.
            // If the basal x value is less than the bolus x value, do the same thing except for the basal.
            // We are sorting by x value, while iterating through both the bolus and basal sets.
            else if(bolusPoint.getX() < basalPoint.getX()) {
                bolusIndex.set(bolusIndex.get() + 1);
                basalPoint = null;
            } else {
                basalIndex.set(basalIndex.get() + 1);
                bolusPoint = null;
            }

        }
        else if (bolusPoint != null)
        {
            bolusIndex.set(bolusIndex.get() + 1);
        }
        else if(basalPoint != null)
        {
            basalIndex.set(basalIndex.get() + 1);
        }

        return new DataPoint[] { bolusPoint, basalPoint };
    }

    /**
     * Takes the last point in list order for each series. A null or empty series contributes 0.
     */
    public String getLastReadingString(int decimals)
    {
        double bolusValue = 0.0f;
        double basalValue = 0.0f;

        if(_bolusDataSet != null && _bolusDataSet.size() > 0)
        {
            DataPoint lastBolusPoint = _bolusDataSet.getDataPoints().get(_bolusDataSet.size() - 1);
            bolusValue = lastBolusPoint.getY();
        }

        if(_basalDataSet != null && _basalDataSet.size() > 0)
        {
            DataPoint lastBasalPoint = _basalDataSet.getDataPoints().get(_basalDataSet.size() - 1);
            basalValue = lastBasalPoint.getY();
        }

        String bolusText = GenericUtil.formatDouble(bolusValue, decimals);
        String basalText = GenericUtil.formatDouble(basalValue, decimals);

        // return a string containing both last basal and last bolus values.
        // the basal value is put in parentheses after the bolus value
        return bolusText + " (" + basalText + ")";
    }
}
