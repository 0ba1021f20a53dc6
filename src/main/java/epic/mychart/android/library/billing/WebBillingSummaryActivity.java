/*
 * Shows the billing accounts web app, starting in the accounts mode unless BILLING_MODE_KEY names
 * another, and routes some navigations to native screens. onIntentReceive URI-encodes any optional
 * query parameters, then loads the mode for the patient index from getWebViewPatientIndex. Links
 * with the epichttp scheme go to DeepLinkManager. Statement and account-detail modes open
 * RecentStatementActivity, and the paperless mode starts PaperlessSignupActivity for a result; a
 * successful signup reloads the page. Closing the web view first invalidates the current patient's
 * alerts.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A general web viewer that is contextualized for the billing summary and bill pay functions.
 *
 */
public class WebBillingSummaryActivity extends JavaScriptWebViewActivity {

    /**
     * Intent extra key that holds the starting mode, such as BILLING_DETAILS, BILLING_AUTO_PAY or
     * BILLING_PAYMENTS.
     */
    public static final String BILLING_MODE_KEY = "billing_mode_key";

    /**
     * The billing mode for the billing accounts summary page.
     */
    private static final String BILLING_MODE = "accounts";

    /**
     * The billing mode to launch directly into the account details page.
     */
    public static final String BILLING_DETAILS = "billingdetails";
    public static final String BILLING_AUTO_PAY = "billingautopay";
    public static final String BILLING_PAYMENTS = "billingpayments";

    /**
     * Computed once, when the class loads, and used by makeIntent to gate the launch.
     */
    private static final Set<String> SECURITY_POINTS =
            Collections.unmodifiableSet(BaseFeatureType.BILLING_ACCOUNTS_LIST.getSecurityPointStrings());

    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_CLOSE;
        _viewTitle = BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(this);
        _loader = findViewById(R.id.Loading_Container);

        List<Parameter> params = null;

        if (intent.hasExtra("queryparameters")) {
            params = intent.getParcelableArrayListExtra("queryparameters");
            // Each value is swapped for its URI-encoded form before loading. Without the extra,
            // params stays null and the mode loads with no parameters.
            for (Parameter param : params)
                param.setValue(param.getUriEncodedValue());
        }

        String mode = BILLING_MODE;
        if (intent.hasExtra(BILLING_MODE_KEY)) {
            mode = intent.getStringExtra(BILLING_MODE_KEY);
        }
        loadAndLaunchMode(mode, params, true, getWebViewPatientIndex());
    }

    @Override
    // Ensure the patient index set in the intent is correct
    protected int getWebViewPatientIndex()
    {
        // When the server supports HOME_PAGE, the parent's index is used unchanged.
        if (Session.getServer() != null && (Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE))) {
            return super.getWebViewPatientIndex();
        }
        // Pass -1 for NPP
        return (Session.isNPP()) ? -1 : Session.getPatientIndex();
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The scheme match ignores case. Returning true keeps the web view from loading the link
        // itself.
        if ("epichttp".equalsIgnoreCase(scheme)) {
            DeepLinkManager.launchActivityForEpicHttpDeepLink(this, uri.toString(), null);
            return true;
        }

        return super.overrideUrlLoading(view, url);
    }

    @Override
    protected boolean shouldInterceptUrlLoading(Uri uri) {
        // -1 means the mode is not one this screen handles natively.
        int statement = -1;

        Set<String> parameterNames = uri.getQueryParameterNames();
        if (parameterNames.contains("mode") && uri.getQueryParameter("mode") != null) {
            // Lowercased so that the switch matches modes regardless of case.
            String mode = uri.getQueryParameter("mode").toLowerCase();

            switch (mode) {
                case "accountdetail":
                    statement = 1;
                    break;
                case "hbstatementdetail":
                    statement = 2;
                    break;
                case "sbostatementimage":
                    statement = 3;
                    break;
                case "sbostatementdetail":
                    statement = 4;
                    break;
                case "hbstatementimage":
                    statement = 0;
                    break;
                case "paperless":
                    statement = 5;
                    break;
            }
        }

        // Values 0 through 4 all take the same route. The numbers only separate this route from
        // paperless signup.
        if (statement == 0 || statement == 1 || statement == 2 || statement == 3 || statement == 4) {
            String id = uri.getQueryParameter("id");
            String context = uri.getQueryParameter("context");
            // A null or empty id, or a null or whitespace-only context, returns false without
            // opening a statement.
            if (StringUtil.isNullOrEmpty(id) || StringUtils.isNullOrWhiteSpace(context)) {
                return false;
            }
            Intent intent = RecentStatementActivity.makeIntent(this, id, context);
            startActivity(intent);
            return true;
        } else if (statement == 5) {
            // The result comes back through onPostLoginActivityResult under
            // REQUEST_CODE_PAPERLESS_SIGNUP.
            startActivityForResult(new Intent(this, PaperlessSignupActivity.class), REQUEST_CODE_PAPERLESS_SIGNUP);
            return true;
        }

        return super.shouldInterceptUrlLoading(uri);
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAPERLESS_SIGNUP && data != null) {
            Bundle b = data.getExtras();

            if (resultCode == PaperlessSignupActivity.RESULT_CODE_PAPERLESS_SIGNUP) {
                // Reloads only when the signup reported PaperlessUpdateSuccess and the web view
                // exists. A null data intent is ignored.
                if (b != null && b.getBoolean("PaperlessUpdateSuccess") && _webView != null) {
                    _webView.reload();
                }
            }
        }

        // The parent still receives every result, including the paperless one.
        super.onPostLoginActivityResult(requestCode, resultCode, data);
    }

    static Intent makeIntent(final Context context, final int patientIndex) {
        // Returns null when none of the billing security points is enabled for patientIndex, so
        // callers must check for null.
        if (!Session.areAnyOfFeaturesEnabled(SECURITY_POINTS, patientIndex)) {
            return null;
        }

        return new Intent(context, WebBillingSummaryActivity.class);
    }

    /**
     * Request code to launch the paperless signup screen.
     */
    protected static final int REQUEST_CODE_PAPERLESS_SIGNUP = 3;

    @Override
    protected void closeWebView() {
        // Alerts are invalidated before the parent closes the view.
        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
        super.closeWebView();
    }
}
