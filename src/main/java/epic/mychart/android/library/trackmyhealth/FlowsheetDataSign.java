package epic.mychart.android.library.trackmyhealth;

/**
 * The sign a flowsheet data type's numeric readings must have to be valid.
 */
public enum FlowsheetDataSign {
    POSITIVE_ONLY,
    POSITIVE_OR_ZERO,
    NEGATIVE_ONLY,
    NEGATIVE_OR_ZERO
}
