/*
 * Groups a DataSet's points by hour of day into 24 HourlyTrendDataPoint slots, built once in the
 * constructor. The name, decimals, unit and any warning bounds are copied from the base set. The
 * overall mean covers every point, while size counts only the hours that hold data and emptiness
 * defers to the base set.
 */
package epic.mychart.android.library.graphics;

import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * A class that represents a data set category in its hourly trends, which themselves are summaries
 * of the data within a specific hour.
 */
public class HourlyTrendDataSet extends GraphData {
    private HourlyTrendDataPoint[] _trendData;
    private double _mean;
    private DataSet _baseDataSet;

    HourlyTrendDataSet(DataSet baseDataSet) {
        super(baseDataSet.getName(), baseDataSet.getDecimals());
        // A null unit is stored as an empty string.
        setUnit(baseDataSet.getUnit() == null ? "" : baseDataSet.getUnit());

        _baseDataSet = baseDataSet;

        if (_baseDataSet.isWarningMinYSet()) {
            setWarningMinY(_baseDataSet.getWarningMinY());
        }

        if (_baseDataSet.isWarningMaxYSet()) {
            setWarningMaxY(_baseDataSet.getWarningMaxY());
        }


        convertDataSetToTrends();
    }

    private void convertDataSetToTrends() {
        // Indexed by hour 0 to 23; a slot stays null when no point falls in that hour, and an
        // empty base set leaves all 24 null and the mean at 0.
        _trendData = new HourlyTrendDataPoint[24];

        if (_baseDataSet.size() == 0) {
            return;
        }

        double sumOfValues = 0;

        for (DataPoint pt : _baseDataSet.getDataPoints()) {
            // X is read as epoch milliseconds, and the hour comes from a Calendar in the default
            // time zone; e.g. a point at 14:30 lands in slot 14.
            Date date = new Date((long)pt.getX());
            Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());

            calendar.setTime(date);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

            if (_trendData[hourOfDay] == null) {
                _trendData[hourOfDay] = new HourlyTrendDataPoint(hourOfDay);
            }

            _trendData[hourOfDay].addNewValue(pt.getY());
            sumOfValues += pt.getY();
        }

        // This is the mean over all points, not over the hourly means.
        _mean = sumOfValues / _baseDataSet.size();
    }

    @Override
    public int size() {
        int size = 0;

        // Points at 9:00 and 9:45 share one slot, giving a size of 1.
        for (HourlyTrendDataPoint pt : _trendData) {
            if (pt != null) {
                size++;
            }
        }

        return size;
    }

    DataSet getBaseDataSet() {
        return _baseDataSet;
    }

    HourlyTrendDataPoint[] getTrendData() {
        return _trendData;
    }

    public double getMean() {
        return _mean;
    }

    @Override
    public boolean isEmpty() {
        return _baseDataSet.isEmpty();
    }

    @Override
    public boolean isNumeric() {
        return true;
    }
}
