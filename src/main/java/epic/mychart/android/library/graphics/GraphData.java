/*
 * Keeps a named data series' display settings: decimal places, an optional unit and optional lower
 * and upper warning bounds on Y, while subclasses supply the point count through size(). Setting a
 * unit or either warning bound also marks the series numeric.
 */
package epic.mychart.android.library.graphics;

public abstract class GraphData {

    private final String _name;
    private double _warningMaxY;
    /**
     * Needed because an unset bound still reads 0.0, so only this flag tells it apart from a real
     * bound of 0.
     */
    private boolean _warningMaxYSet;
    private double _warningMinY;
    private boolean _warningMinYSet;
    private int _decimals;
    private boolean _numeric;
    private String _unit;

    GraphData(String name, int decimals) {
        _name = name;
        _decimals = decimals;
    }

    public String getName() {
        return _name;
    }

    abstract public int size();

    protected void setUnit(String unit) {
        _unit = unit;
        _numeric = true;
    }

    public String getUnit() {
        return _unit;
    }

    /**
     * Last call wins: passing false here clears the numeric flag set by setUnit or the warning
     * setters.
     */
    protected void setNumeric(boolean numeric) {
        _numeric = numeric;
    }

    public boolean isNumeric() {
        return _numeric;
    }

    void setWarningMaxY(double warningMaxY) {
        _warningMaxY = warningMaxY;
        _warningMaxYSet = true;
        _numeric = true;
    }

    double getWarningMaxY() {
        return _warningMaxY;
    }

    boolean isWarningMaxYSet() {
        return _warningMaxYSet;
    }

    void setWarningMinY(double warningMinY) {
        _warningMinY = warningMinY;
        _warningMinYSet = true;
        _numeric = true;
    }

    double getWarningMinY() {
        return _warningMinY;
    }

    boolean isWarningMinYSet() {
        return _warningMinYSet;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public int getDecimals() {
        return _decimals;
    }
}
