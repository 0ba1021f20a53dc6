/*
 * Holds one bar series as an array of GraphText entries, each pairing a raw value with display
 * text, plus the name, decimals, unit and warning limits kept by GraphData. Instances come only
 * through the Builder, which wraps either plain doubles (each given empty display text) or
 * ready-made GraphText entries. The warning limits then decide isAbnormal. Index accessors clamp
 * an out-of-range index to the first or last entry instead of throwing.
 */
package epic.mychart.android.library.graphics;

import java.util.Arrays;

/**
 * Specifies the data points of a bar graphics. With data points together with necessary
 * parameters to layout graphics.
 *
 */
public class BarData extends GraphData {

    private GraphText[] _data;

    private BarData(String name, double[] data, int decimals) {
        super(name, decimals);
        _data = new GraphText[0];

        GraphText[] tempGraphSet = new GraphText[data.length];
        for (int i = 0; i < data.length; i++) {
            GraphText graphText = new GraphText(data[i], "");
            tempGraphSet[i] = graphText;
        }
        setNumeric(true);

        _data = Arrays.copyOf(tempGraphSet, tempGraphSet.length);
    }

    private BarData(String name, GraphText[] data, int decimals) {
        super(name, decimals);
        _data = new GraphText[0];

        setNumeric(true);

        // Arrays.copyOf copies only the array, so the GraphText objects are shared with the
        // caller's array and setters here change the caller's entries too.
        _data = Arrays.copyOf(data, data.length);
    }

    BarData(BarData copy) {
        this(copy.getName(), copy._data, copy.getDecimals());
        // Each shared entry is replaced with a new GraphText, so changing values on the copy
        // leaves the source series untouched.
        for (int i = 0; i < _data.length; i++) {
            _data[i] = new GraphText(_data[i].getRawValue(), _data[i].getDisplayText());
        }
    }

    @Override
    public int size() {
        return _data.length;
    }

    @Override
    public boolean isEmpty() {
        // A series counts as empty when every value is zero by GraphicsUtil.isZero, not only when
        // it has no entries; a zero-length array also returns true.
        for (GraphText data : _data) {
            if(!GraphicsUtil.isZero(data.getRawValue())) {
                return false;
            }
        }
        return true;
    }

    public boolean isAbnormal(double value) {
        // && binds tighter than ||, so this is true when a set maximum is exceeded or a set
        // minimum is undercut; a value equal to a limit is normal. Example: with max 10 and min 2,
        // both 11 and 1 are abnormal but 10 is not.
        return isWarningMaxYSet() && value > getWarningMaxY() || isWarningMinYSet() && value < getWarningMinY();
    }

    public double getRawValue(int index) {
        // Clamping example: index -3 reads entry 0, and index 7 on a 5-entry series reads entry 4.
        // A zero-length series still throws, because entry 0 does not exist.
        if(index <= 0) {
            return _data[0].getRawValue();
        }
        if(index >= size() - 1) {
            return _data[size() - 1].getRawValue();
        }
        return _data[index].getRawValue();
    }

    public String getDisplayText(int index) {
        if(index <= 0) {
            return _data[0].getDisplayText();
        }
        if(index >= size() - 1) {
            return _data[size() - 1].getDisplayText();
        }

        return _data[index].getDisplayText();
    }

    public void setRawValue(int index, double value) {
        // This uses the same clamping as the getters, so an out-of-range index overwrites an end
        // entry rather than failing.
        if(index <= 0) {
            _data[0].setRawValue(value);
        }
        else if(index >= size() - 1) {
            _data[size() - 1].setRawValue(value);
        }
        else {
            _data[index].setRawValue(value);
        }
    }

    public void setDisplayText(int index, String text) {
        if(index <= 0) {
            _data[0].setDisplayText(text);
        }
        else if(index >= size() - 1) {
            _data[size() - 1].setDisplayText(text);
        }
        else {
            _data[index].setDisplayText(text);
        }
    }

    public static class Builder {

        private final BarData _barData;

        public Builder(String name, double[] data, int decimals) {
            _barData = new BarData(name, data, decimals);
        }
        public Builder(String name, GraphText[] data, int decimals) {
            _barData = new BarData(name, data, decimals);
        }

        public Builder setUnit(String unit) {
            _barData.setUnit(unit);
            return this;
        }

        public Builder setWarningMaxY(double warningMax) {
            _barData.setWarningMaxY(warningMax);
            return this;
        }

        public Builder setWarningMinY(double warningMin) {
            _barData.setWarningMinY(warningMin);
            return this;
        }

        /**
         * The same instance is returned on every call, so builder calls made after build still
         * change data that was already handed out.
         */
        public BarData build() {
            return _barData;
        }
    }
}
