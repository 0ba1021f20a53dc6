package epic.mychart.android.library.api.alerts;

/**
 * Public view of RxRefillsDueAlert, the alert that implements it.
 */
public interface IWPRxRefillsDueAlert extends IWPAlert {
    Integer getNumberOfDays();

    String getRxName();
}
