package epic.mychart.android.library.api.alerts;

/**
 * Public view of RxRefillsDeliveredAlert, the alert that implements it.
 */
public interface IWPRxRefillsDeliveredAlert extends IWPAlert {
}
