package epic.mychart.android.library.api.alerts;

/**
 * Public view of BillingBalanceDueAlert, the alert that implements it.
 */
public interface IWPBillingBalanceDueAlert extends IWPAlert {
    String getBalanceDue();

    boolean getIsOverdue();

    String getAccountId();
}
