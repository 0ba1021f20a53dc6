/*
 * Converts positions between three coordinate spaces for a graph: raw data values, logical units
 * that include padding around a drawing area, and device pixels, with Y flipped so larger values
 * sit higher. init stores the canvas and logical sizes and resets the raw ranges to empty
 * sentinels. Subclasses and views then grow those ranges through the setRaw setters, which only
 * widen them and recompute the span. Raw-to-device conversions pass through logical space, and the
 * zero-size guards return -1 instead of dividing by zero.
 */
package epic.mychart.android.library.graphics;

/**
 * Helper class that will provide functionalities for value conversion
 * between logical values and raw values and canvas device values.
 * Subclasses should implement canvas logic and coordinate their
 * behavior.
 */
abstract class CanvasHelper {

    private int _canvasWidth;
    private int _canvasHeight;
    private double _logicalWidth;
    private double _logicalHeight;
    private double _logicalPaddingLeft;
    private double _logicalPaddingRight;
    private double _logicalPaddingTop;
    private double _logicalPaddingBottom;
    /**
     * After init these raw bounds are only ever widened; each span is max minus min, floored at
     * zero.
     */
    private double _rawMaxX;
    private double _rawMinX;
    private double _rawMaxY;
    private double _rawMinY;
    private double _rawSpanX;
    private double _rawSpanY;

    public void init(int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight) {
        init(canvasWidth, canvasHeight, logicalWidth, logicalHeight, 0, 0, 0, 0);
    }

    public void init(int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight, double logicalPaddingLeft, double logicalPaddingRight, double logicalPaddingTop, double logicalPaddingBottom) {
        _canvasWidth = canvasWidth;
        _canvasHeight = canvasHeight;
        _logicalWidth = logicalWidth;
        _logicalHeight = logicalHeight;
        _logicalPaddingLeft = logicalPaddingLeft;
        _logicalPaddingRight = logicalPaddingRight;
        _logicalPaddingTop = logicalPaddingTop;
        _logicalPaddingBottom = logicalPaddingBottom;

        initRawMinAndMax();
    }

    private void initRawMinAndMax() {
        // With these sentinels, the first real value passed to each setter replaces the bound.
        // Until both bounds of an axis are set, max minus min is negative and the span is stored
        // as 0.
        _rawMaxX = -Double.MAX_VALUE;
        _rawMinX = Double.MAX_VALUE;
        _rawMaxY = -Double.MAX_VALUE;
        _rawMinY = Double.MAX_VALUE;
    }

    public void applyWarningYRangeToMinMax(GraphData graphData) {
        applyWarningYRangeToMinMax(new GraphData[]{ graphData });
    }

    /**
     * Null entries are skipped. A warning limit outside the current range widens it, while one
     * inside the range leaves it unchanged.
     */
    public void applyWarningYRangeToMinMax(GraphData[] graphDataArr) {
        for (GraphData graphData : graphDataArr) {
            if (graphData != null && graphData.isWarningMaxYSet()) {
                setRawMaxY(graphData.getWarningMaxY());
            }

            if (graphData != null && graphData.isWarningMinYSet()) {
                setRawMinY(graphData.getWarningMinY());
            }
        }
    }

    public int getCanvasWidth() {
        return _canvasWidth;
    }

    double getRawMaxX() {
        return _rawMaxX;
    }

    void setRawMaxX(double rawMaxX) {
        // Only a larger value is accepted, so feeding in every data point yields the maximum, and
        // later calls can never shrink the range.
        if (_rawMaxX < rawMaxX) {
            _rawMaxX = rawMaxX;
            resetRawSpanX();
        }
    }

    double getRawMinX() {
        return _rawMinX;
    }

    void setRawMinX(double rawMinX) {
        if (_rawMinX > rawMinX) {
            _rawMinX = rawMinX;
            resetRawSpanX();
        }
    }

    double getRawMaxY() {
        return _rawMaxY;
    }

    void setRawMaxY(double rawMaxY) {
        if (_rawMaxY < rawMaxY) {
            _rawMaxY = rawMaxY;
            resetRawSpanY();
        }
    }

    double getRawMinY() {
        return _rawMinY;
    }

    void setRawMinY(double rawMinY) {
        if (_rawMinY > rawMinY) {
            _rawMinY = rawMinY;
            resetRawSpanY();
        }
    }

    double getRawSpanX() {
        return _rawSpanX;
    }

    private void setRawSpanX(double rawSpanX) {
        // Negative spans, such as while only one bound has moved off its sentinel, are stored as 0
        // so the conversions treat the axis as flat.
        _rawSpanX = rawSpanX > 0 ? rawSpanX : 0;
    }

    double getRawSpanY() {
        return _rawSpanY;
    }

    private void setRawSpanY(double rawSpanY) {
        _rawSpanY = rawSpanY > 0 ? rawSpanY : 0;
    }

    private void resetRawSpanX() {
        setRawSpanX(_rawMaxX - _rawMinX);
    }

    private void resetRawSpanY() {
        setRawSpanY(_rawMaxY - _rawMinY);
    }

    float rawXToDeviceX(double x) {
        double logicalX = rawXToLogicalX(x);
        return logicalXToDeviceX(logicalX);
    }

    double deviceXToRawX(float x) {
        double logicalX = deviceXToLogicalX(x);
        return logicalXToRawX(logicalX);
    }

    float rawYToDeviceY(double y) {
        double logicalY = rawYToLogicalY(y);
        return logicalYToDeviceY(logicalY);
    }

    double deviceYToRawY(float y) {
        double logicalY = deviceYToLogicalY(y);
        return logicalYToRawY(logicalY);
    }

    float logicalXToDeviceX(double x) {
        if(GraphicsUtil.isZero(_logicalWidth)) {
            return -1;
        }
        // Example: with a logical width of 100 and a 500 px canvas, logical 20 maps to 100 px.
        // Padding is not applied here because it is already part of the logical value.
        return (float) (x / _logicalWidth * _canvasWidth);
    }

    private double deviceXToLogicalX(float x) {
        if(GraphicsUtil.isZero(_canvasWidth)) {
            return -1;
        }
        return x / _canvasWidth * _logicalWidth;
    }

    float logicalYToDeviceY(double y) {
        if(GraphicsUtil.isZero(_logicalHeight)) {
            return -1;
        }
        // Y is flipped: logical 0 maps to the bottom pixel (_canvasHeight) and the full logical
        // height maps to 0. Example: with a logical height of 100 and a 400 px canvas, logical 25
        // gives 300.
        return (float) (_canvasHeight - y / _logicalHeight * _canvasHeight);
    }

    private double deviceYToLogicalY(float y) {
        if(GraphicsUtil.isZero(_canvasHeight)) {
            return -1;
        }
        return (_canvasHeight - y) / _canvasHeight * _logicalHeight;
    }

    double rawXToLogicalX(double x) {
        double drawingAreaLogicalWidth = getDrawingAreaLogicalWidth();

        if(GraphicsUtil.isZero(drawingAreaLogicalWidth)) {
            return -1;
        }
        // If no X range exists in data then graph it in the middle of the drawing area.
        if(GraphicsUtil.isZero(_rawSpanX)) {
            return _logicalPaddingLeft + drawingAreaLogicalWidth / 2;
        }

        // Example: with a raw range of 10 to 30, a drawing width of 80 and a left padding of 10,
        // raw 25 gives a ratio of 0.75 and a logical X of 70.
        double ratio = (x - _rawMinX) / _rawSpanX;
        return ratio * drawingAreaLogicalWidth + _logicalPaddingLeft;
    }

    public double logicalXToRawX(double logicalX) {
        double drawingAreaLogicalWidth = getDrawingAreaLogicalWidth();

        if(GraphicsUtil.isZero(drawingAreaLogicalWidth)) {
            return -1;
        }

        // This is the inverse of rawXToLogicalX; with a zero span, every logical X maps back to
        // the raw minimum.
        double ratio = (logicalX - _logicalPaddingLeft) / drawingAreaLogicalWidth;
        return _rawMinX + ratio * _rawSpanX;
    }

    double rawYToLogicalY(double y) {
        double drawingAreaLogicalHeight = getDrawingAreaLogicalHeight();

        if(GraphicsUtil.isZero(drawingAreaLogicalHeight)) {
            return -1;
        }

        // If no Y range exists in data then graph it in the middle of the drawing area.
        if(GraphicsUtil.isZero(_rawSpanY)) {
            return _logicalPaddingBottom + drawingAreaLogicalHeight / 2;
        }

        // Y works the same way as X, but is measured up from the bottom padding instead of across
        // from the left padding.
        double ratio = (y - _rawMinY) / _rawSpanY;
        return ratio * drawingAreaLogicalHeight + _logicalPaddingBottom;
    }

    private double logicalYToRawY(double logicalY) {
        double drawingAreaLogicalHeight = getDrawingAreaLogicalHeight();
        if(GraphicsUtil.isZero(drawingAreaLogicalHeight)) {
            return -1;
        }

        double ratio = (logicalY - _logicalPaddingBottom) / drawingAreaLogicalHeight;
        return _rawMinY + ratio * _rawSpanY;
    }

    double getDrawingAreaLogicalWidth() {
        // The drawing area is the logical size minus the padding on both sides; the converters
        // guard only against this being zero, not against it being negative.
        return _logicalWidth - _logicalPaddingLeft - _logicalPaddingRight;
    }

    double getDrawingAreaLogicalHeight() {
        return _logicalHeight - _logicalPaddingTop - _logicalPaddingBottom;
    }

    double getDrawingAreaDeviceWidth() {
        return getDeviceDataEndX() - getDeviceDataStartX();
    }

    double getDrawingAreaLogicalMiddleY() {
        return _logicalPaddingBottom + getDrawingAreaLogicalHeight() / 2;
    }

    double getRatioOfPosition(float deviceX) {
        double logicalWidth = getDrawingAreaLogicalWidth();
        if (GraphicsUtil.isZero(logicalWidth)) {
            return -1;
        }
        double logicalX = deviceXToLogicalX(deviceX);
        // Returns 0 at the left edge of the drawing area and 1 at the right edge; a point inside
        // the padding falls outside 0 to 1.
        return (logicalX - _logicalPaddingLeft) / logicalWidth;
    }

    double getLogicalDataStartX() {
        return _logicalPaddingLeft;
    }

    float getDeviceDataStartX() {
        return logicalXToDeviceX(getLogicalDataStartX());
    }

    float getDeviceDataEndX() {
        return logicalXToDeviceX(getLogicalDataEndX());
    }

    double getLogicalDataEndX() {
        return getDrawingAreaLogicalWidth() + _logicalPaddingLeft;
    }

    double getLogicalDataStartY() {
        // This is the bottom of the drawing area in logical units, where the raw minimum Y is
        // plotted.
        return _logicalPaddingBottom;
    }

    float getDeviceDataStartY() {
        return logicalYToDeviceY(getLogicalDataStartY());
    }

    double getLogicalHeight() {
        return _logicalHeight;
    }

}
