package epic.mychart.android.library.trackmyhealth;

/**
 * The external source providing the reading.
 */
public enum FlowsheetReadingExternalSource {
    /**
     * Each integer is what gets stored in parcels and read from XML, so changing a number breaks
     * decoding of existing data.
     */
    UNKNOWN(-1),
    APPLE_HEALTH_KIT(1),
    WITHINGS(2),
    FITBIT(3),
    GOOGLE_FIT(4);

    private int _value;

    FlowsheetReadingExternalSource(int value) { _value = value; }

    /**
     * Gets the value of the FlowsheetReadingExternalSource.
     * @return The value of the FlowsheetReadingExternalSource.
     */
    public int getValue() { return _value; }

    /**
     * Gets the FlowsheetReadingExternalSource associated with the given value.
     * @param value The value associated with the desired FlowsheetReadingExternalSource.
     * @return The FlowsheetReadingExternalSource associated with the given value
     */
    public static FlowsheetReadingExternalSource getExternalSource(final int value) {
        // Linear scan over the constants; any unmatched value returns UNKNOWN, never null.
        for (FlowsheetReadingExternalSource field : FlowsheetReadingExternalSource.values()) {
            if (field.getValue() == value) {
                return field;
            }
        }
        return UNKNOWN;
    }
}
