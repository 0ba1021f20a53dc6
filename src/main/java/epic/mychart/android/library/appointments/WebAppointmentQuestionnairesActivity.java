/*
 * Opens the questionnaires for one appointment, identified by its CSN, in a JavaScript web view.
 * makeAppointmentQuestionnairesIntent packs the CSN and organization into an Intent.
 * onIntentReceive reads them back, finishes with a server error if the CSN is blank, and otherwise
 * picks a web mode key and loads it with a "csn" parameter. The remaining overrides adjust
 * completion and navigation: a task-status check marks the task done, workflow completion returns
 * RESULT_OK, and a missing cancel button leads to going back in web history or closing the view.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Activity for opening an appointment questionnaires
 */
public class WebAppointmentQuestionnairesActivity extends JavaScriptWebViewActivity {
    /**
     * The two extra keys carry the class name as a prefix; the last three strings are the web mode
     * keys passed to loadAndLaunchMode.
     */
    private static final String APPT_CSN_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey";
    private static final String APPT_ORG_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey";
    private static final String OLD_SERVER_APPT_QUESTIONNAIRES_KEY = "AppointmentQuestionnaires";
    private static final String APPT_HIST_QUESTIONNAIRES_KEY = "appthistques";
    private static final String APPT_QUESTIONNAIRES_KEY = "apptquestionnaire";

    /**
     * Create an Intent for using a WebAppointmentQuestionnairesActivity
     * @param context The context required to create and intent
     * @param apptCsn the appointmentCsn for the questionnaire page
     * @param organizationInfo the organization of the appointment
     * @return The Intent associated with this action. Will return Null if context or apptCsn is not provided
     */
    public static Intent makeAppointmentQuestionnairesIntent(Context context, String apptCsn, OrganizationInfo organizationInfo) {
        // Callers must handle the null return. A null organizationInfo is allowed and is replaced
        // with a default in onIntentReceive.
        if(context == null || StringUtils.isNullOrWhiteSpace(apptCsn)) {
            return null;
        }

        Intent intent = new Intent(context, WebAppointmentQuestionnairesActivity.class);
        intent.putExtra(APPT_CSN_KEY, apptCsn);
        intent.putExtra(APPT_ORG_KEY, organizationInfo);
        return intent;
    }

    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_FINISH_LATER;
        _viewTitle = BaseFeatureType.QUESTIONNAIRES.getName(this);
        _loader = findViewById(R.id.Loading_Container);

        // A default OrganizationInfo stands in for a missing one, so the isExternal and
        // getOrganizationID calls below always have an object.
        _organizationInfo = intent.getParcelableExtra(APPT_ORG_KEY);
        if (_organizationInfo == null) {
            _organizationInfo = new OrganizationInfo();
        }

        String csn = intent.getStringExtra(APPT_CSN_KEY);

        // Checked again because the Intent may not come from makeAppointmentQuestionnairesIntent.
        if(StringUtils.isNullOrWhiteSpace(csn)) {
            finishOnServerError();
        } else {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("csn", csn));
            // Example: if MO_DIRECT_URL is available, the organization is not external and
            // GENERALQUESTIONNAIRE is enabled for the web view's patient, the mode is
            // "apptquestionnaire". With the feature disabled it is "appthistques". If
            // MO_DIRECT_URL is unavailable or the organization is external, the mode is
            // "AppointmentQuestionnaires".
            loadAndLaunchMode(Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_DIRECT_URL) && !_organizationInfo.isExternal() ? (Session.isFeatureEnabled("GENERALQUESTIONNAIRE", Session.getPatientAtIndex(getWebViewPatientIndex())) ? APPT_QUESTIONNAIRES_KEY : APPT_HIST_QUESTIONNAIRES_KEY) : OLD_SERVER_APPT_QUESTIONNAIRES_KEY, parameters, true, _organizationInfo.isExternal(), _organizationInfo.getOrganizationID());
        }
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected void checkTaskStatus(String url) {
        //Mark task as done.
        setTaskDone(true);
        // The task is marked done before delegating, so the superclass handling of the URL already
        // sees it done.
        super.checkTaskStatus(url);
    }

    @Override
    protected void workflowCompleteAndClose(Uri url) {
        // Set before delegating so the launching activity receives RESULT_OK even if the
        // superclass finishes this activity.
        setResult(Activity.RESULT_OK, new Intent());
        super.workflowCompleteAndClose(url);
    }

    @Override
    protected void fallbackBackNavigation() {
        tryClosePopup();
    }

    @Override
    protected void cancelButtonNotFound() {
        // Goes back one page when web history allows and resets _jsWorking to false; with no
        // history, the web view is closed.
        if(_webView.canGoBack()) {
            _webView.goBack();
            _jsWorking.set(false);
        } else {
            closeWebView();
        }
    }
}
