/*
 * Maps stored integer codes to entry types; toEntryType returns PATIENT_ENTERED for any code that
 * matches no constant, for example 0.
 */
package epic.mychart.android.library.trackmyhealth;

enum FlowsheetEntryType {
    PATIENT_ENTERED(1),
    DEVICE_SYNCED(2);

    private final int _value;

    FlowsheetEntryType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    public static FlowsheetEntryType toEntryType(int value) {
        for (FlowsheetEntryType type : FlowsheetEntryType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return PATIENT_ENTERED;
    }
}
