package epic.mychart.android.library.trackmyhealth;

/**
 * What a flowsheet row's graph cell shows, which also decides what tapping it does.
 */
enum FlowsheetGraphDisplayType {
    /** Readings in the selected range are graphed. */
    DATA_DISPLAYED,
    /** The row has readings this year, but none in the selected range. */
    EMPTY_NO_DATA_IN_RANGE,
    /** No readings, and the patient can add some. */
    EMPTY_TAP_TO_ADD_READINGS,
    /** No readings, and none can be added here. */
    EMPTY_NO_DATA
}
