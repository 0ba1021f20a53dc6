package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewInsuranceInvoicesAlert, the alert that implements it.
 */
public interface IWPNewInsuranceInvoicesAlert extends IWPAlert {
    String getAccountId();
}
