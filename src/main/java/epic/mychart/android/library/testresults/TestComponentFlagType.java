package epic.mychart.android.library.testresults;

/**
 * How a test component's result is flagged.
 */
public enum TestComponentFlagType {
    Panic,
    Abnormal,
    Normal
}
