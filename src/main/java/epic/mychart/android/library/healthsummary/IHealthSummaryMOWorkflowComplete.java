package epic.mychart.android.library.healthsummary;

/**
 * Interface to handle the success of a MO review workflow
 */
public interface IHealthSummaryMOWorkflowComplete {
    /**
     * Takes no arguments, so implementers learn only that the workflow finished.
     */
    void onHealthSummaryMOWorkflowComplete();
}
