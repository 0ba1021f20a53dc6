package epic.mychart.android.library.api.alerts;

/**
 * Public view of BillingAutopayErrorsAlert, the alert that implements it.
 */
public interface IWPBillingAutopayErrorsAlert extends IWPAlert {
    String getAccountId();

    Integer getGuarantorCount();
}
