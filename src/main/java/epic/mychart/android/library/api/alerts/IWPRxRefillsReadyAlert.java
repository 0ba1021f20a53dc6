package epic.mychart.android.library.api.alerts;

/**
 * Public view of RxRefillsReadyAlert, the alert that implements it.
 */
public interface IWPRxRefillsReadyAlert extends IWPAlert {
}
