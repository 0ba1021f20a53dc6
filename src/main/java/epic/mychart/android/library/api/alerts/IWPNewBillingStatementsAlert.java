package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewBillingStatementsAlert, the alert that implements it.
 */
public interface IWPNewBillingStatementsAlert extends IWPAlert {
    IWPFormattedDate getStatementDate();

    Integer getGuarantorCount();

    String getAccountId();
}
