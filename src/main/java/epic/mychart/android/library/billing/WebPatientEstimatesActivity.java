/*
 * Shows the patient estimates web mode, or the mode named by ESTIMATES_MODE_KEY, with the same
 * title, button and loader setup as the other billing web screens. Optional query parameters from
 * the queryparameters extra are URI-encoded before the mode loads. The current patient's alerts
 * are invalidated both at launch and on each onStop.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

/**
 * A general web viewer that is contextualized for the patient estimates summary.
 *
 */
public class WebPatientEstimatesActivity extends JavaScriptWebViewActivity {

    public static final String ESTIMATES_MODE_KEY = "estimate_mode_key";

    /**
     * The patient estimates mode for the patient estimates summary.
     */
    private static final String ESTIMATES_MODE = "patientestimates";

    /**
     * The mode to launch directly into the patient estimates details when patient estimates is available.
     */
    public static final String  ESTIMATES_DETAILS_PAYMENTS = "estimatedetails";

    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_CLOSE;
        _viewTitle = BaseFeatureType.PATIENT_ESTIMATES.getName(this);
        _loader = findViewById(R.id.Loading_Container);

        List<Parameter> params = null;

        if (intent.hasExtra("queryparameters")) {
            params = intent.getParcelableArrayListExtra("queryparameters");
            // Each value is replaced by its URI-encoded form. Without the extra, params stays null
            // and the mode loads with no parameters.
            for (Parameter param : params)
                param.setValue(param.getUriEncodedValue());
        }

        String mode = ESTIMATES_MODE;
        if (intent.hasExtra(ESTIMATES_MODE_KEY)) {
            mode = intent.getStringExtra(ESTIMATES_MODE_KEY);
        }
        // Unlike the billing summary screen, no patient index is passed here.
        loadAndLaunchMode(mode, params, true);
        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after the parent's onStop, on every stop and not only when the activity finishes.
        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
    }
}
