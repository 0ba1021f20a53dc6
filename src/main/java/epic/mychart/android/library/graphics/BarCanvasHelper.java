/*
 * Adds to the shared coordinate converter a Y range taken from bar values. init first resets every
 * range through the base init, then scans each bar value to widen the raw Y range. The range's
 * floor is zero unless a negative value was seen. setMinY will not move the minimum below zero
 * while negatives are disallowed.
 */
package epic.mychart.android.library.graphics;

/**
 * Helper class that extends functionalities of a CanvasHelper for a {@link BarGraphView}
 */
final class BarCanvasHelper extends CanvasHelper {

    private BarData _barData;
    private boolean _negativeAllowed;

    public void init(BarData barData, int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight) {
        init(barData, canvasWidth, canvasHeight, logicalWidth, logicalHeight, 0, 0, 0, 0);
    }

    @SuppressWarnings("SameParameterValue")
    public void init(BarData barData, int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight, double logicalPaddingLeft, double logicalPaddingRight, double logicalPaddingTop, double logicalPaddingBottom) {
        super.init(canvasWidth, canvasHeight, logicalWidth, logicalHeight, logicalPaddingLeft, logicalPaddingRight, logicalPaddingTop, logicalPaddingBottom);

        _barData = barData;
        // This must run after super.init, which resets the raw min and max to sentinel extremes;
        // running it first would have its values wiped out.
        setupY();
    }

    boolean isNegativeAllowed() {
        return _negativeAllowed;
    }

    void setNegativeAllowed(boolean negativeAllowed) {
        _negativeAllowed = negativeAllowed;
    }

    private void setupY() {
        for (int i = 0; i < _barData.size(); i++) {
            double y = _barData.getRawValue(i);
            setRawMinY(y);
            setRawMaxY(y);
            if (y < 0) {
                setNegativeAllowed(true);
            }
        }

        // Example: values 3, 5 and 9 give a minimum of 3, which is lowered to 0 so bars rise from
        // zero; if -2 is among the values, the minimum stays at -2.
        if (!isNegativeAllowed() && getRawMinY() > 0) {
            setRawMinY(0);
        }
    }

    void setMaxY(double maxY) {
        setRawMaxY(maxY);
    }

    void setMinY(double minY) {
        // setRawMinY only ever lowers the minimum, so this can widen the range but never narrow
        // it. Negative requests are dropped unless a negative bar was found or
        // setNegativeAllowed(true) was called.
        if (!isNegativeAllowed() && minY < 0) {
            return;
        }
        setRawMinY(minY);
    }
}
