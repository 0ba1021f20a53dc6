/*
 * Gathers the values that fall in one hour of the day, keeping a running sum, mean, lowest and
 * highest value that addNewValue updates on each call.
 */
package epic.mychart.android.library.graphics;

import java.util.ArrayList;

/**
 * Summarizes a group of data points that occur in the same hour, regardless of date.
 */
public class HourlyTrendDataPoint {
    private int _hourOfDay;
    private ArrayList<Double> _values;
    private double _sumOfValues;
    private double _meanValue;
    private double _lowestValue;
    private double _highestValue;

    public HourlyTrendDataPoint(int hourOfDay) {
        _values = new ArrayList<>();

        _sumOfValues = 0;
        _meanValue = 0;
        // These start at the ends of the float range, so the first added value replaces both; with
        // no values added they stay at these sentinels.
        _lowestValue = Float.MAX_VALUE;
        _highestValue = -Float.MAX_VALUE;

        _hourOfDay = hourOfDay;
    }

    public void addNewValue(double newValue) {
        _values.add(newValue);
        _sumOfValues += newValue;
        // The mean is recomputed from the running sum on each add; e.g. adding 4 then 8 gives sum
        // 12, size 2, mean 6.
        _meanValue = _sumOfValues / _values.size();

        if (newValue < _lowestValue) {
            _lowestValue = newValue;
        }

        if (newValue > _highestValue) {
            _highestValue = newValue;
        }
    }

    public int getHourOfDay() {
        return _hourOfDay;
    }

    public double getMeanValue() {
        return _meanValue;
    }

    public double getLowestValue() {
        return _lowestValue;
    }

    public double getHighestValue() {
        return _highestValue;
    }
}
