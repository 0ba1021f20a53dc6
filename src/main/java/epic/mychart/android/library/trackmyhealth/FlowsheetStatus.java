package epic.mychart.android.library.trackmyhealth;

/**
 * Enum to hold all values for the possible status of a flowsheet.
 */
enum FlowsheetStatus {
    ACTIVE(1),
    COMPLETED(2);

    private final int _value;

    FlowsheetStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Any unrecognised value maps to ACTIVE rather than failing, so every int yields a status.
     */
    public static FlowsheetStatus toStatus(int value) {
        for (FlowsheetStatus status : FlowsheetStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }

        return FlowsheetStatus.ACTIVE;
    }
}
