package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewEstimatesAlert, the alert that implements it.
 */
public interface IWPNewEstimatesAlert extends IWPAlert {
}
