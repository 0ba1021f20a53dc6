package epic.mychart.android.library.premiumbilling;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

/**
 * The activity providing in-app access to MyChart premium billing, allowing a user to make bill payments.
 *
 */
public class WebPremiumBillingActivity extends JavaScriptWebViewActivity
{
    //region Constants and Members
    private static final String PREMIUM_BILLING_KEY = "PremiumBilling";
    /**
     * Keys for intent extras; only PREMIUM_BILLING_EXTRA_PARAMETERS is read in this class.
     */
    public static final String PREMIUM_BILLING_AUTO_PAY = "autopay";
    public static final String PREMIUM_BILLING_PAYMENTS = "payment";
    public static final String PREMIUM_BILLING_EXTRA_PARAMETERS = "parameters";
    //endregion

    @Override
    protected void onIntentReceive(Intent intent)
    {
        _buttonCode = BUTTON_CLOSE; //Set up the back button for this page.
        _viewTitle = BaseFeatureType.PREMIUM_BILLING.getName(this);

        _loader = findViewById(R.id.Loading_Container);

        // When the parameters extra is present, its parcelable list goes to the loader; otherwise
        // null is passed in its place.
        if (intent.hasExtra(PREMIUM_BILLING_EXTRA_PARAMETERS))
        {
            loadAndLaunchMode(PREMIUM_BILLING_KEY, intent.getParcelableArrayListExtra(PREMIUM_BILLING_EXTRA_PARAMETERS), true);
        }
        else
        {
            loadAndLaunchMode(PREMIUM_BILLING_KEY, null, true);
        }
    }

    /**
     * Returns the intent for launching a WebPremiumBillingActivity, or null if not supported or enabled.
     *
     * @param context The context for making the intent
     * @param alert The alert whose patient is checked for premium billing access
     * @return The prepared intent for launching a WebPremiumBillingActivity or null if not enabled or supported.
     */
    public static Intent makeIntent(Context context, Alert alert)
    {
        //Check for Premium Billing to be enabled.
        int patientIndex = alert.getPatientIndex();
        // Access needs any one of the feature's security points for the alert's patient, not all
        // of them.
        boolean enabled = Session.areAnyOfFeaturesEnabled(BaseFeatureType.PREMIUM_BILLING.getSecurityPointStrings(), patientIndex);

        // Both the security check and server support must pass, so callers must handle a null
        // result.
        if(enabled && BaseFeatureType.PREMIUM_BILLING.isServerSupported())
        {
            return new Intent(context, WebPremiumBillingActivity.class);
        }
        return null;
    }

    @Override
    protected void pageFinished(WebView view, String url)
    {
        // Runs on every finished page load, before the base handling, so the current patient's
        // alerts are invalidated each time.
        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
        super.pageFinished(view, url);
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(_viewTitle);
    }
}
