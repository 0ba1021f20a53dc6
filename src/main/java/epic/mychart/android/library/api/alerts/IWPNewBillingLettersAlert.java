package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewBillingLettersAlert, the alert that implements it.
 */
public interface IWPNewBillingLettersAlert extends IWPAlert {
    Integer getGuarantorCount();

    String getAccountId();
}
