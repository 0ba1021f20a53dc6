/*
 * Maps stored integer codes to entry modes; toEntryMode falls back to NORMAL for any unknown code,
 * so toEntryMode(7) gives NORMAL.
 */
package epic.mychart.android.library.trackmyhealth;

enum FlowsheetEntryMode {
    NORMAL(1), DAY(2);

    private final int _value;

    FlowsheetEntryMode(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    public static FlowsheetEntryMode toEntryMode(int value) {
        for (FlowsheetEntryMode mode : FlowsheetEntryMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        return NORMAL;
    }
}
