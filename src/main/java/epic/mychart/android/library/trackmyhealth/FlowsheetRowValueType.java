package epic.mychart.android.library.trackmyhealth;

/**
 * An enum to list possible types of values for a user to enter as a reading in a flowsheet row.
 */
public enum  FlowsheetRowValueType {
    NUMERIC(0x1),
    STRING(0x2),
    CUSTOM_LIST(0x8);

    private final int _value;

    FlowsheetRowValueType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Unmatched values fall back to NUMERIC. This includes 0 and combinations such as 0x3.
     */
    public static FlowsheetRowValueType toRowValueType(int value) {
        for (FlowsheetRowValueType t : FlowsheetRowValueType.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return NUMERIC;
    }
}
