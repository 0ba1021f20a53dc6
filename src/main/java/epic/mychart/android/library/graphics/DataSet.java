package epic.mychart.android.library.graphics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Specifies a set of meaningful data points which belongs to one graphics independent from other
 * graphics.
 *
 */
public class DataSet extends GraphData {

    private final List<DataPoint> _dataPoints = new ArrayList<>();

    private DataSet(String name, List<DataPoint> dataPoints, int decimals){
        super(name, decimals);
        _dataPoints.clear();
        _dataPoints.addAll(dataPoints);
    }

    public static boolean isDataSetsEmpty(GraphData[] dataArray) {
        if (dataArray == null) {
            return true;
        }
        for (GraphData dataSet : dataArray) {
            if (dataSet != null && !dataSet.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the data points that belongs to this data set.
     *
     * @return the data set points
     */
    public List<DataPoint> getDataPoints(){
        return Collections.unmodifiableList(_dataPoints);
    }

    /**
     * Adds a data point to this data set.
     *
     * @param dataPoint the data point to add
     */
    public void addDataPoint(DataPoint dataPoint){
        _dataPoints.add(dataPoint);
    }

    @Override
    public int size() {
        return _dataPoints.size();
    }

    public static class Builder {

        private final DataSet _dataSet;

        public Builder(String name, int decimals) {
            this(name, new ArrayList<DataPoint>(), decimals);
        }

        public Builder(String name, List<DataPoint> dataPoints, int decimals) {
            _dataSet = new DataSet(name, dataPoints, decimals);
        }

        public Builder setNumeric(boolean isNumeric){
            _dataSet.setNumeric(isNumeric);
            return this;
        }

        public Builder setUnit(String unit) {
            _dataSet.setUnit(unit);
            return this;
        }

        public Builder setWarningMaxY(double warningMax) {
            _dataSet.setWarningMaxY(warningMax);
            return this;
        }

        public Builder setWarningMinY(double warningMin) {
            _dataSet.setWarningMinY(warningMin);
            return this;
        }

        public DataSet build() {
            return _dataSet;
        }
    }
}
