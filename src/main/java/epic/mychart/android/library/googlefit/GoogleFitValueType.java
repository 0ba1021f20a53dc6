package epic.mychart.android.library.googlefit;

/**
 * How a Google Fit data point holds its value; the string is the key of the value in the fitness
 * REST API's JSON.
 */
public enum GoogleFitValueType {
    FLOAT_POINT_VALUE("fpVal"),
    INTEGER_VALUE("intVal");

    private final String _valueTypeString;

    GoogleFitValueType(String valueTypeString) {
        _valueTypeString = valueTypeString;
    }

    public String getValueTypeString() {
        return _valueTypeString;
    }
}
