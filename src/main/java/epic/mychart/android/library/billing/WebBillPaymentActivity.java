/*
 * Runs a web-based payment workflow inside a JavaScript web view for one of three payment
 * contexts: bill, visit or prescription refill. One of the static builders chooses the context by
 * storing an integer mode extra, along with a parcelable list of query parameters. onIntentReceive
 * turns that mode back into _paymentContext, picks the title, and loads the context's web mode
 * with those parameters. The completion callbacks later read _paymentContext to decide what result
 * to hand back to the caller.
 */
package epic.mychart.android.library.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.billing.BillingUtils.PaymentContext;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.webapp.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Set;

/**
 * A general web-based payment screen for bill payment, visit payment or prescription refill payment
 *
 */
public class WebBillPaymentActivity extends JavaScriptWebViewActivity {
    /**
     * Query parameter key whose value is the billing account type's value plus one, set only by
     * makeBillPayIntent.
     */
    private static final String CONTEXT = "context";

    /**
     * Extra keys shared by the intent builders and the result intents. EXTRA_SUCCESS is also read
     * as a query parameter name on the completion URI.
     */
    public static final String EXTRA_MODE = "BillingMode";
    public static final String EXTRA_PARAMETERS = "ExtraParameters";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_SELECTED_CARD = "SelectedCard";

    /**
     * Result code returned from this activity for a successfully completed procedure.
     */
    public static final int RESULT_CODE_ACCOUNT_PAYMENT = 101;

    /**
     * Set once in onIntentReceive from the EXTRA_MODE extra, then read by workflowComplete and
     * workflowCompleteAndClose.
     */
    private PaymentContext _paymentContext;

    /**
     * Key to the id of the account summary
     */
    private static final String ACCOUNT_SUMMARY_ID = "id";

    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_CLOSE;
        _loader = findViewById(R.id.Loading_Container);

        Bundle extras = getIntent().getExtras();
        ArrayList<Parameter> extraParams = new ArrayList<>();

        if (extras != null) {
            // The int is what a builder stored with getValue(); valueOf maps it back to the enum
            // constant.
            _paymentContext = PaymentContext.valueOf(getIntent().getExtras().getInt(EXTRA_MODE));
        }

        // Bill and visit payments share one string resource for the title, while refills use a
        // configurable custom string.
        switch (_paymentContext) {
            case BILL_PAYMENT:
                _viewTitle = getString(R.string.wp_billing_billpaymenttitle);
                break;
            case VISIT_PAYMENT:
                _viewTitle = getString(R.string.wp_billing_billpaymenttitle);
                break;
            case RX_REFILL:
                _viewTitle = CustomStrings.get(this, CustomStrings.StringType.RxRefillBillingPaymentTitle);
                break;
        }

        // Replaces the empty list with the one a builder stored under EXTRA_PARAMETERS.
        extraParams = intent.getParcelableArrayListExtra(EXTRA_PARAMETERS);
        loadAndLaunchMode(_paymentContext.getWebMode(), extraParams, true);
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected void workflowComplete(Uri uri) {
        // The parent's completion handling runs before the context-specific result is set.
        super.workflowComplete(uri);
        if (_paymentContext == PaymentContext.VISIT_PAYMENT) {
            Intent intent = new Intent();
            intent.putExtra("CopayPaymentMade", true);
            // Visit payments report through setTaskDone with a CopayPaymentMade flag. Refill
            // payments report nothing here.
            setTaskDone(true, intent);
        } else if (_paymentContext == PaymentContext.BILL_PAYMENT) {
            Intent intent = new Intent();
            intent.putExtra("AccountPaymentMade", true);
            // Bill payments use the custom result code 101 instead of RESULT_OK, so the caller can
            // tell an account payment apart.
            setResult(RESULT_CODE_ACCOUNT_PAYMENT, intent);
        }
    }

    @Override
    protected void workflowCompleteAndClose(Uri uri) {
        Set<String> props = uri.getQueryParameterNames();
        // Only refill payments whose URI carries a success parameter report a result; every other
        // case just closes the web view.
        if (_paymentContext == PaymentContext.RX_REFILL && props.contains(EXTRA_SUCCESS)) {
            // The check ignores case, so "TRUE" counts as success, and any other value falls
            // through to the failure branch.
            if (uri.getQueryParameter(EXTRA_SUCCESS).equalsIgnoreCase("true")) {
                // A success URI without evpid sets no result at all.
                if (props.contains("evpid")) {
                    CreditCard creditCard = new CreditCard();
                    Category category = new Category();
                    category.setIndex(uri.getQueryParameter("brand"));
                    creditCard.setBrand(category);
                    // evpid must be a decimal integer string, or Integer.parseInt throws
                    // NumberFormatException.
                    creditCard.setEvpID(Integer.parseInt(uri.getQueryParameter("evpid")));
                    creditCard.setExpirationMonth(uri.getQueryParameter("expmm"));
                    creditCard.setExpirationYear(uri.getQueryParameter("expyy"));
                    try {
                        // The already-decoded query value is URL-decoded a second time, so a "+"
                        // in the name becomes a space.
                        creditCard.setCardHolderName(URLDecoder.decode(uri.getQueryParameter("name"), "UTF-8"));
                    } catch(UnsupportedEncodingException e) {
                        finishOnServerError();
                    }

                    // The launching intent is reused as the result data, so the caller gets back
                    // its original extras plus these.
                    Intent intent = this.getIntent();
                    intent.putExtra(EXTRA_SUCCESS, true);
                    intent.putExtra(EXTRA_SELECTED_CARD, creditCard);
                    this.setResult(Activity.RESULT_OK, intent);
                }
            } else {
                Intent intent = getIntent();
                intent.putExtra(EXTRA_SUCCESS, false);
                this.setResult(Activity.RESULT_OK, intent);
            }
        }
        // Runs on every path, whether or not a result was set.
        closeWebView();
    }

    // <editor-fold desc="Intent builder methods">

    /**
     * Create an {@link Intent} to pay an individual bill
     *
     * @param context       the current activity
     * @param billToPay     the BillSummary object
     */
    public static Intent makeBillPayIntent(final Context context, final BillSummary billToPay) {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra(EXTRA_MODE, PaymentContext.BILL_PAYMENT.getValue());

        ArrayList<Parameter> params = new ArrayList<>();
        // The id parameter is the account id of the bill's account.
        params.add(new Parameter(ACCOUNT_SUMMARY_ID, billToPay.getAccount().getId()));
        // For example, a billing account type whose value is 0 is sent as context "1".
        params.add(new Parameter(CONTEXT,
                String.valueOf(billToPay.getBillingAccountType().getValue() + 1)));

        intent.putParcelableArrayListExtra(EXTRA_PARAMETERS, params);

        return intent;
    }

    /**
     * Creates an Intent to choose a payment method for a prescription refill, passing the
     * department id and evpid as query parameters.
     */
    public static Intent makeRxPaymentMethodIntent(final Context context, final String departmentId, final String evpId) {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra(EXTRA_MODE, PaymentContext.RX_REFILL.getValue());

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("deptid", departmentId));
        params.add(new Parameter("evpid", evpId));

        intent.putParcelableArrayListExtra(EXTRA_PARAMETERS, params);

        return intent;
    }

    /**
     * Create an {@link Intent} to pay a visit copay
     *
     * @param context   the current activity
     * @param csn       the CSN number
     * @return          The visit payment Intent
     */
    public static Intent makeVisitPaymentIntent(final Context context, final String csn) {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra(EXTRA_MODE, PaymentContext.VISIT_PAYMENT.getValue());

        // Create the parameters (The CSN number)
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("csn", csn));

        intent.putParcelableArrayListExtra(EXTRA_PARAMETERS, params);

        return intent;
    }
    //</editor-fold>

    @Override
    protected boolean shouldInterceptUrlLoading(Uri uri) {
        Set<String> parameterNames = uri.getQueryParameterNames();
        // Both checks are needed, because a name may be present with no value.
        if (parameterNames.contains("mode") && uri.getQueryParameter("mode") != null) {
            String mode = uri.getQueryParameter("mode").toLowerCase();

            // When isBillingMOAvailable() is false, navigating to the accountsummary mode closes
            // the window instead of loading it.
            if (!BillingUtils.isBillingMOAvailable() && mode.equalsIgnoreCase("accountsummary")) {
                // Close the window without launching the account summary
                closeWindowNotSave();
                return false;
            }
        }

        return super.shouldInterceptUrlLoading(uri);
    }
}
