/*
 * Checks that each web-backed billing entry point loads a server URL carrying the expected mode,
 * and that the page at that URL names the patient. The refill payment page is also checked for
 * handing its outcome back to the caller. assertPage holds the open, URL and content checks shared
 * by the page tests. finishRefillPayment loads the payment page, then feeds a completeandclose URL
 * to its WebViewClient so the activity finishes with a result intent. Both helpers assume the test
 * has already logged in.
 */
package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.PortalFeatures;
import epic.mychart.android.library.api.billing.WPAPIBilling;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;

public class WebBillingPagesTest extends FeatureTestCase {

    @Test
    public void estimatesOpenTheirPage() {
        startAppAndLogin();
        assertPage(WPAPIBilling.makeBillingEstimatesIntent(app()), "mode=patientestimates");
    }

    @Test
    public void financialAssistanceOpensItsPage() {
        startAppAndLogin();
        assertPage(DeepLinkManager.makeIntentForEpicHttpDeepLink(app(),
                DeepLinkManager.constructEpicHttpDeepLinkUrl("financialassistance", null)), "mode=financialassistance");
    }

    @Test
    public void mobileOptimizedBillingOpensTheAccountsPage() {
        // The bit is switched on before startAppAndLogin so the session starts with it set. With
        // it on, the account list intent is expected to target WebBillingSummaryActivity.
        PortalFeatures.switchOn(server, "Available2018Features", AuthenticateResponse.Available2018Features.MO_BILLING.getValue());
        startAppAndLogin();
        Intent intent = WPAPIBilling.makeBillingAccountListIntent(app());
        assertEquals(WebBillingSummaryActivity.class.getName(), intent.getComponent().getClassName());
        assertPage(intent, "mode=accounts");
    }

    @Test
    public void refillPaymentPageReturnsTheChosenCard() {
        // The outcome query carries card id 7 and a URL-encoded name. The assertions show evpid
        // becomes getEvpID() and %20 decodes to a space in the holder name.
        Intent result = finishRefillPayment("success=true&evpid=7&brand=1&expmm=12&expyy=30&name=Jamie%20Rivera");
        assertTrue(result.getBooleanExtra(WebBillPaymentActivity.EXTRA_SUCCESS, false));
        CreditCard card = result.getParcelableExtra(WebBillPaymentActivity.EXTRA_SELECTED_CARD);
        assertEquals(7, card.getEvpID());
        assertEquals("Jamie Rivera", card.getCardHolderName());
    }

    @Test
    public void refillPaymentPageThatFailsReturnsNoCard() {
        Intent result = finishRefillPayment("success=false");
        // The default here is true, so the assertion passes only if the extra is present and
        // false.
        assertFalse(result.getBooleanExtra(WebBillPaymentActivity.EXTRA_SUCCESS, true));
        assertNull(result.getParcelableExtra(WebBillPaymentActivity.EXTRA_SELECTED_CARD));
    }

    /** Opens the refill payment page and lets it end its workflow with the given outcome. */
    private static Intent finishRefillPayment(String outcome) {
        startAppAndLogin();
        // The "D1" and "0" arguments are passed as they stand; the test relies only on the page
        // mode that results.
        Activity payment = open(WebBillPaymentActivity.makeRxPaymentMethodIntent(app(), "D1", "0"));
        String url = loadedPage(payment);
        assertTrue(url, url.contains("mode=rxrefillpayment"));
        WebView web = find(payment.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                url.substring(0, url.indexOf('?')) + "?moworkflow=completeandclose&" + outcome);
        // Both a successful and a failed outcome are expected to end with RESULT_OK; success
        // travels in the extra instead.
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        return shadowOf(payment).getResultIntent();
    }

    private static void assertPage(Intent intent, String mode) {
        Activity activity = open(intent);
        String url = loadedPage(activity);
        assertTrue(url, url.contains(mode));
        // Fetching the same URL outside the WebView checks that the server serves the signed-in
        // patient's page at that address.
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
