/*
 * Shows the financial assistance web mode with a fixed title and no query parameters. It
 * invalidates the current patient's alerts at launch and again when the activity pauses while
 * finishing. makeIntent returns null unless a billing accounts list security point is enabled for
 * the patient.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

import java.util.Collections;

public class WebFinancialAssistanceActivity extends JavaScriptWebViewActivity {

    private static final String FA_MODE = "financialassistance";

    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_CLOSE;
        _viewTitle = getString(R.string.wp_fa_title);
        _loader = findViewById(R.id.Loading_Container);
        loadAndLaunchMode(FA_MODE, null, true);
        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    public static Intent makeIntent(final Context context, final int patientIndex) {
        // Builds a new unmodifiable set on each call from the same security points the billing
        // summary screen uses.
        if (!Session.areAnyOfFeaturesEnabled(Collections.unmodifiableSet(
                BaseFeatureType.BILLING_ACCOUNTS_LIST.getSecurityPointStrings()), patientIndex)) {
            return null;
        }

        return new Intent(context, WebFinancialAssistanceActivity.class);
    }

    @Override
    protected void onPause() {
        // Checks isFinishing so the invalidation runs only when the screen is closing, not on
        // every pause.
        if (this.isFinishing()) {
            AlertsManager.getInstance().invalidateAlertsForPatient(this,
                    Session.getCurrentPatient());
        }
        super.onPause();
    }
}
