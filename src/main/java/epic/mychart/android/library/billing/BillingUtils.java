package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebPageService;

/**
 * Common utility methods for determining billing logic
 */
public final class BillingUtils {
    /**
     * Gets the string resource ID of the display name associated with a given {@link BillSummary.BillingAccountType}.
     * @param billingAccountType The billing account type.
     * @return The string resource ID or 0 if no name is associated.
     */
    public static int getAccountTypeName(BillSummary.BillingAccountType billingAccountType) {
        // Types other than PB and HB yield 0. A null type throws NullPointerException on the
        // switch.
        int typeName = 0;
        switch (billingAccountType) {
            case PB:
                typeName = R.string.wp_billing_accounttype_pb;
                break;

            case HB:
                typeName = R.string.wp_billing_accounttype_hb;
                break;
        }

        return typeName;
    }

    /**
     * Gets the image resource ID of the icon associated with a given card type ID.
     * @param cardTypeId The card type ID.
     * @return The image resource ID or 0 if no name is associated with the card type.
     */
    public static int getImageResource(int cardTypeId) {
        int imageId = 0;
        // Card type IDs 1 to 5 use the same numbering as getCardBrandNameResource; keep both
        // switches in step.
        switch (cardTypeId) {
            case 1:
                imageId = R.drawable.wp_card_type_visa;
                break;
            case 2:
                imageId = R.drawable.wp_card_type_master_card;
                break;
            case 3:
                imageId = R.drawable.wp_card_type_american_express;
                break;
            case 4:
                imageId = R.drawable.wp_card_type_discover;
                break;
            case 5:
                imageId = R.drawable.wp_card_type_diners_club;
                break;
        }
        return imageId;
    }

    /**
     * Gets the resource ID of the name display name associated with a given card brand ID.
     * @param cardTypeId The card brand ID.
     * @return The string resource ID or 0 if no name is associated with the credit card brand.
     */
    public static int getCardBrandNameResource(String cardTypeId) {
        // Throws NumberFormatException for null or non-numeric IDs. A numeric ID outside 1 to 5
        // yields 0.
        int cardTypeNumber = Integer.parseInt(cardTypeId);
        int brandId = 0;
        switch (cardTypeNumber) {
            case 1:
                brandId = R.string.wp_billing_cardbrandvisa;
                break;
            case 2:
                brandId = R.string.wp_billing_cardbrandmastercard;
                break;
            case 3:
                brandId = R.string.wp_billing_cardbrandamex;
                break;
            case 4:
                brandId = R.string.wp_billing_cardbranddiscover;
                break;
            case 5:
                brandId = R.string.wp_billing_cardbranddinersclub;
                break;
        }
        return brandId;
    }

    /**
     * Gets the text describing the amount due to display.
     * @param context A context to access resources.
     * @param billBase The billBase.
     * @return The description text.
     */
    public static String getAmountDueText(Context context, BillBase billBase) {
        String amountDueText = null;
        if (billBase == null) {
            return amountDueText;
        }
        // An overdue plan takes precedence over a positive amount due. A plan with nothing due
        // gets the same plain text as having no plan.
        if (billBase.getPaymentPlan() != null) {
            if (billBase.getPaymentPlan().isOverdue()) {
                amountDueText = context.getResources().getString(R.string.wp_billing_accountsummaryaccountoverdue);
            }
            else if (billBase.getPaymentPlan().hasPositiveAmountDue()) {
                String dueDate = DateUtil.dateToString(context, billBase.getPaymentPlan().getNextPaymentDueDate(), DateUtil.DateFormatType.DATE);
                amountDueText = context.getResources().getString(R.string.wp_billing_accountsummaryamountdueby, dueDate);
            }
            else {
                amountDueText = context.getResources().getString(R.string.wp_billing_accountsummaryamountdue);
            }
        }
        else {
            amountDueText = context.getResources().getString(R.string.wp_billing_accountsummaryamountdue);
        }
        return amountDueText;
    }
    /**
     * Gets the table view item amount text color for a given billBase
     * @param context A context to access resources
     * @param billBase The billBase to get the item amount color for
     * @return The color integer representation
     */
    public static int getAmountTextColor(Context context, BillBase billBase) {
        // Null and any plan that is not overdue give black. Only the no-plan case uses the themed
        // light-button text color.
        if (billBase == null) {
            return AndroidApi.getColor(context, R.color.wp_Black);
        }
        else if (billBase.getPaymentPlan() != null) {
            if (billBase.getPaymentPlan().isOverdue()) {
                return AndroidApi.getColor(context, R.color.wp_abnormal);
            }
            return AndroidApi.getColor(context, R.color.wp_Black);
        }
        return UiUtil.getColorFromAttribute(context, R.attr.wpTextColorLightButton);
    }

    public static String getAccountNumberText(Context context, Account account) {
        if (account == null) {
            return null;
        }
        return context.getResources().getString(R.string.wp_billing_accountnumber, account.getId());
    }

    /**
     * Creates an intent to launch either the Web Billing Summary Activity or the Native client implementation for the current user.
     * @param context The application's context.
     * @return The initialized intent.
     */
    public static Intent makeBillingLaunchIntent(Context context) {
        return makeBillingLaunchIntent(context, Session.getPatientIndex());
    }

    /**
     * Creates an intent to launch either the Web Billing Summary Activity or the Native client implementation for the alert's patient.
     * @param context The application's context.
     * @param alert The alert which will trigger the launch.
     * @return The initialized intent.
     */
    public static Intent makeBillingLaunchIntent(Context context, Alert alert){
        return makeBillingLaunchIntent(context, alert.getPatientIndex());
    }

    /**
     * Creates an intent to launch either the Web Billing Summary Activity or the Native client implementation for the given patient.
     * @param context The application's context.
     * @param patientIndex The index of the patient.
     * @return The initialized intent.
     */
    public static Intent makeBillingLaunchIntent(Context context, int patientIndex) {
        Intent intent;
        // Mobile-optimized billing opens the web summary; otherwise the native billing activity is
        // used.
        if (isBillingMOAvailable()) {
            intent = WebBillingSummaryActivity.makeIntent(context, patientIndex);
        } else {
            intent = BillingActivity.makeIntent(context, patientIndex);
        }
        return intent;
    }

    public static boolean shouldDisablePayment() {
        // True only when MO_BILLING is on but the web page service reports the mobile-optimized
        // feature unavailable. This calls the overload without the NPP flag, unlike
        // isBillingMOAvailable.
        return Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_BILLING) && !WebPageService.isMobileOptimizedFeatureAvailable();
    }

    /**
     * Returns whether the mobile-optimized billing feature is available.
     * @return Whether the mobile-optimized billing feature is available.
     */
    public static boolean isBillingMOAvailable() {
        return Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_BILLING) && WebPageService.isMobileOptimizedFeatureAvailable(Session.isNPP());
    }

    public enum PaymentContext {
        BILL_PAYMENT(0),
        VISIT_PAYMENT(1),
        RX_REFILL(2);

        /**
         * Overloads the enum's valueOf(String). Unknown numbers fall back to BILL_PAYMENT instead
         * of throwing.
         */
        public static PaymentContext valueOf(int value) {
            PaymentContext paymentContext = PaymentContext.BILL_PAYMENT;
            for (PaymentContext e : PaymentContext.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return paymentContext;
        }

        /**
         * Values must stay unique. valueOf returns the first match, so a duplicate would make
         * getWebMode of the later constant return the earlier constant's mode.
         */
        int value;

        PaymentContext(int value) {
            this.value = value;
        }

        /**
         * Maps this constant back through its value, so it relies on the uniqueness above. The
         * result is null only for a constant not listed in the switch.
         */
        public String getWebMode() {
            String webMode = null;
            switch (PaymentContext.valueOf(value)) {
                case BILL_PAYMENT:
                    webMode = "makepayment";
                    break;
                case VISIT_PAYMENT:
                    webMode = "visitpayment";
                    break;
                case RX_REFILL:
                    webMode = "rxrefillpayment";
                    break;
            }
            return webMode;
        }

        public int getValue() {
            return value;
        }
    }

 }
