package epic.mychart.android.library.graphics;

import java.util.Map;

public class DataPoint {

    private static final double NON_NUMERIC = 0;

    private double _x;
    private double _y;
    private boolean _numeric = true;
    private boolean _abnormal;
    private Map<String, String> _strictMetadata;


    public DataPoint(double x) {
        this(x, false, null);
    }

    public DataPoint(double x, boolean abnormal, Map<String, String> strictMetadata){
        this(x, NON_NUMERIC, abnormal, strictMetadata);
        _numeric = false;
    }

    public DataPoint(double x, double y, Map<String, String> strictMetadata) {
        this(x, y, false, strictMetadata);
    }

    public DataPoint(double x, double y, boolean abnormal, Map<String, String> strictMetadata) {
        _x = x;
        _y = y;
        _abnormal = abnormal;
        _strictMetadata = strictMetadata;
    }

    /**
     * Gets the x coordinate of this data point.
     *
     * @return the x coordinate
     * @see #getY()
     */
    public double getX() {
        return _x;
    }

    /**
     * Gets the y coordinate of this data point. Also usually this point indicates the data value.
     *
     * @return the y coordinate
     * @see #getX()
     */
    public double getY() {
        return _y;
    }


    /**
     * Checks if this data point represents an numeric data value. Not numeric means that the y
     * value is not a number and no value should be shown on the graph.
     *
     * @return {@code true} if this data point represents a numeric data value, otherwise {@code false}
     */
    public boolean isNumeric(){
        return _numeric;
    }

    /**
     * Checks if the data value shown by this data point is considered abnormal.
     *
     * @return {@code true} if the data is abnormal, otherwise {@code false}
     * @see GraphData#getWarningMaxY()
     * @see GraphData#getWarningMinY()
     */
    public boolean isAbnormal() {
        return _abnormal;
    }


    /**
     * Gets the strict metadata bound with this data point, or {@code null} if this is missing.
     *
     * @return the strict metadata or {@code null}
     */
    public Map<String, String> getStrictMetadata() {
        return _strictMetadata;
    }
}
