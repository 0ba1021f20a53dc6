package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity which allows a user to complete additional steps after completing check in online for an appointment.
 * On creation load the Appointment Details page of MyChart.
 */
public class WebPostCheckInOnlineActivity extends JavaScriptWebViewActivity {
    /**
     * Extra keys are prefixed with the class name so they cannot collide with other extras.
     */
    private static final String APPT_CSN_KEY = "epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptcsnkey";
    private static final String APPT_ORG_KEY = "epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptorgkey";

    private static final String APPT_DETAIL_KEY = "ApptDetails";

    /**
     * Creates intent for web post check in online activity.
     *
     * @param context Current context
     * @param apptCsn Appointment CSN.
     * @param organizationInfo Organization of the appointment
     * @return Intent to start WebPostCheckInOnlineActivity.
     */
    public static Intent makePostCheckInOnlineIntent(Context context, String apptCsn, OrganizationInfo organizationInfo) {
        // Returns null for a null context or a blank CSN.
        if (context == null || StringUtils.isNullOrWhiteSpace(apptCsn)) {
            return null;
        }

        Intent intent = new Intent(context, WebPostCheckInOnlineActivity.class);
        intent.putExtra(APPT_CSN_KEY, apptCsn);
        intent.putExtra(APPT_ORG_KEY, organizationInfo);
        return intent;
    }

    /**
     * Reads the appointment from the intent extras and loads the Appointment Details page.
     */
    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_NONE;
        _viewTitle = getString(R.string.wp_futureappointment_additionalstep_title);

        _loader = findViewById(R.id.Loading_Container);

        String apptCSN = intent.getStringExtra(APPT_CSN_KEY);

        _organizationInfo = intent.getParcelableExtra(APPT_ORG_KEY);

        if (_organizationInfo == null) {
            // A default instance ensures isExternal and getOrganizationID can be called below.
            _organizationInfo = new OrganizationInfo(false);
        }

        if (StringUtils.isNullOrWhiteSpace(apptCSN)) {
            // This class shows a generic error toast and calls finish directly instead of using
            // finishOnServerError.
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("csn", apptCSN));
            loadAndLaunchMode(APPT_DETAIL_KEY, parameters, true, _organizationInfo.isExternal(), _organizationInfo.getOrganizationID());
        }
    }

    /**
     * Sets the title for the view.
     */
    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    /**
     * Marks the task as done without the default task status handling.
     */
    @Override
    protected void checkTaskStatus(String url) {
        // super is not called, so the base task status handling never runs here; the task is only
        // marked done.
        setTaskDone(true);
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to closeWebView instead of the base back handling.
        super.closeWebView();
    }
}
