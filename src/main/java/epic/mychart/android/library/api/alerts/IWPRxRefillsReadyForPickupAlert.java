package epic.mychart.android.library.api.alerts;

/**
 * Public view of RxRefillsReadyForPickupAlert, the alert that implements it.
 */
public interface IWPRxRefillsReadyForPickupAlert extends IWPAlert {
}
