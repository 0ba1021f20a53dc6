package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity which allows a user to check in online to an appointment.
 */
public class WebCheckInOnlineActivity extends JavaScriptWebViewActivity {
    private static final String APPT_CSN_KEY = "epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptcsnkey";
    private static final String APPT_ORG_KEY = "epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptorgkey";
    private static final String APPT_PATIENTINDEX_KEY = "geofence#patientIndexKey";
    private static final String APPT_GEOLOCATION_KEY = "geofence#arrivalkey";

    private static final String APPT_ECHECKIN_KEY = "Echeckin";
    private static final String APPT_ECHECKIN_INPATIENT_KEY = "isInpateint";
    private static final String APPT_ECHECKIN_EVISIT_KEY = "isEVisit";
    /**
     * This name is also sent as a web parameter with value 1 when the CSN is encrypted.
     */
    private static final String APPT_ECHECKIN_ENCRYPTED_CSN_KEY = "IsEncrypted";

    /**
     * Deep link query parameter names. They are matched case-insensitively in onIntentReceive.
     */
    public static final String CSN_QUERY_PARAMETER_KEY = "csn";
    public static final String IS_CSN_ENCRYPTED_QUERY_PARAMETER_KEY = "isCsnEncrypted";

    /**
     * Evaluates to the number of echeckincomplete elements; any nonzero value means the
     * confirmation page is showing.
     */
    public static final String jsIsECheckConfirmPage = "document.getElementsByClassName('echeckincomplete').length";

    /**
     * Creates intent for web check in online activity.
     * @param context Current context
     * @param apptCsn Appointment CSN.
     * @param patientIndex The patient index of the appointment being checked in
     * @return Intent to start WebCheckInOnlineActivity.
     */
    public static Intent makeCheckInOnlineIntentForSelfArrival(Context context, String apptCsn, int patientIndex) {
        // Returns null for a null context or a blank CSN.
        if (context == null || StringUtils.isNullOrWhiteSpace(apptCsn)) {
            return null;
        }

        Intent intent = new Intent(context, WebCheckInOnlineActivity.class);
        intent.putExtra(APPT_CSN_KEY, apptCsn);
        intent.putExtra(APPT_PATIENTINDEX_KEY, patientIndex);
        // The geofence flag makes both onIntentReceive and getWebViewPatientIndex use the patient
        // index stored in this intent.
        intent.putExtra(APPT_GEOLOCATION_KEY, true);
        return intent;
    }

    /**
     * Creates intent for web check in online activity.
     * @param context Current context
     * @param apptCsn Appointment CSN.
     * @param organizationInfo Organization of the appointment
     * @param isInpatient Whether this is an inpatient check-in
     * @param isEncrypted Whether the CSN is encrypted
     * @param isEVisit Whether this is an eVisit
     * @return Intent to start WebCheckInOnlineActivity.
     */
    public static Intent makeCheckInOnlineIntent(Context context, String apptCsn, OrganizationInfo organizationInfo,
                                                 Boolean isInpatient, Boolean isEncrypted, Boolean isEVisit) {
        // There is no CSN check here. A blank CSN is rejected later in onIntentReceive.
        Intent intent = new Intent(context, WebCheckInOnlineActivity.class);
        intent.putExtra(APPT_CSN_KEY, apptCsn);
        intent.putExtra(APPT_ORG_KEY, organizationInfo);

        intent.putExtra(APPT_ECHECKIN_INPATIENT_KEY, isInpatient);
        intent.putExtra(APPT_ECHECKIN_EVISIT_KEY, isEVisit);
        // isEncrypted is unboxed, so it must not be null. Only the presence of this extra is read
        // later; the value "1" itself is never checked.
        if(isEncrypted) {
            intent.putExtra(APPT_ECHECKIN_ENCRYPTED_CSN_KEY, "1");
        }

        return intent;
    }

    /**
     * Reads the appointment from the intent extras or deep link query parameters and loads e-check-in.
     */
    @Override
    protected void onIntentReceive(Intent intent) {
        boolean checkedInInpatient;
        boolean checkedInEVisit;
        boolean checkIsGeofence;

        String checkinUrlOrCsn = null;

        OrganizationInfo organizationInfo = null;

        boolean csnEncrypted = false;
        // Deep link path: values come only from query parameters. If a name repeats, the last one
        // wins.
        if (intent != null && intent.hasExtra("queryparameters")) {
            List<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");

            boolean foundCsnInQueryParameters = false;
            String isCsnEncryptedStringValue = null;

            for (Parameter parameter : params) {
                if (parameter.getName()
                             .equalsIgnoreCase(CSN_QUERY_PARAMETER_KEY)) {
                    checkinUrlOrCsn = parameter.getValue();
                    foundCsnInQueryParameters = true;
                }
                if(parameter.getName()
                            .equalsIgnoreCase(IS_CSN_ENCRYPTED_QUERY_PARAMETER_KEY)) {
                    isCsnEncryptedStringValue = parameter.getValue();
                }
                if (parameter.getName()
                             .equalsIgnoreCase("h2g_org_id")) {
                    // An org id in the link builds an OrganizationInfo from that id alone.
                    organizationInfo = new OrganizationInfo(parameter.getValue(), null, true);
                }
            }

            // If isCsnEncrypted was not a query parameter, use whether we found a CSN as a fallback.
            csnEncrypted = isCsnEncryptedStringValue != null ? Boolean.valueOf(isCsnEncryptedStringValue) : foundCsnInQueryParameters;

            // Self-arrival and eVisit are not read from a deep link.
            checkedInEVisit = false;
            checkedInInpatient = false;
            checkIsGeofence = false;
        } else if (intent != null) {
            checkedInEVisit = intent.getBooleanExtra(APPT_ECHECKIN_EVISIT_KEY, false);
            checkedInInpatient = intent.getBooleanExtra(APPT_ECHECKIN_INPATIENT_KEY, false);
            checkinUrlOrCsn = intent.getStringExtra(APPT_CSN_KEY);
            organizationInfo = intent.getParcelableExtra(APPT_ORG_KEY);
            checkIsGeofence = intent.getBooleanExtra(APPT_GEOLOCATION_KEY, false);

            csnEncrypted = intent.hasExtra(APPT_ECHECKIN_ENCRYPTED_CSN_KEY);
        } else {
            checkedInEVisit = false;
            checkedInInpatient = false;
            checkIsGeofence = false;
        }

        _buttonCode = BUTTON_FINISH_LATER;

        // The eVisit title takes precedence over the inpatient title.
        if (checkedInEVisit) {
            _viewTitle = CustomStrings.get(this, CustomStrings.StringType.EVisitTitle);
        } else if (checkedInInpatient) {
            _viewTitle = CustomStrings.get(this, CustomStrings.StringType.ECheckInForInpatient);
        } else {
            _viewTitle = CustomStrings.get(this, CustomStrings.StringType.ECheckIn);
        }

        _loader = findViewById(R.id.Loading_Container);

        if (organizationInfo == null) {
            _organizationInfo = new OrganizationInfo(false);
        } else {
            _organizationInfo = organizationInfo;
        }

        if (StringUtils.isNullOrWhiteSpace(checkinUrlOrCsn)) {
            finishOnServerError();
        }
        else {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter(CSN_QUERY_PARAMETER_KEY, checkinUrlOrCsn));

            // Sent on every load.
            parameters.add(new Parameter("isStandaloneSupported", "1"));

            if (csnEncrypted) {
                parameters.add(new Parameter(APPT_ECHECKIN_ENCRYPTED_CSN_KEY, "1"));
            }

            // checkIsGeofence can be true only when the intent is non-null, so the intent can be
            // read in the else branch.
            if (!checkIsGeofence) {
                loadAndLaunchMode(APPT_ECHECKIN_KEY, parameters, true, _organizationInfo.isExternal(), _organizationInfo.getOrganizationID());
            } else {
                // Self-arrival loads in the context of the patient stored in the intent
                int patientIndex = intent.getIntExtra(APPT_PATIENTINDEX_KEY, Session.getPatientIndex());
                setIcon(Session.getPatientAtIndex(patientIndex));

                loadAndLaunchMode(APPT_ECHECKIN_KEY, parameters, true, patientIndex);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The action string must match the one the appointment list registers for, or the future
        // appointments will not refresh.
        super.onDestroy();
        // Refresh alerts for the patient upon closing the current activity.
        AlertsManager.getInstance()
                     .invalidateAlertsForPatient(this, Session.getPatientAtIndex(getWebViewPatientIndex()));
        Intent requestRefreshFutureAppointmentsIntent = new Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestRefreshFutureAppointmentsIntent);
    }

    @Override
    protected int getWebViewPatientIndex() {
        int patientIndex;
        // This mirrors onIntentReceive: geofence intents use their stored patient index,
        // defaulting to the current session patient.
        if (getIntent() != null && getIntent().getBooleanExtra(APPT_GEOLOCATION_KEY, false)) {
            patientIndex = getIntent().getIntExtra(APPT_PATIENTINDEX_KEY, Session.getPatientIndex());
        }
        else {
            patientIndex = super.getWebViewPatientIndex();
        }
        return patientIndex;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause caused by leaving the app, rather than finishing, does not mark arrival info as
        // out of date or send the refresh.
        if (isFinishing()) {//make sure to do this only when it's finishing
            AppointmentLocationManager.setAppointmentArrivalInfoUpToDate(false);

            Intent intent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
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
     * Opens the appointment details for an eVisit; otherwise marks the task done.
     * @param url The URL of the current page
     */
    @Override
    protected void checkTaskStatus(String url) {
        // Only the exact value "1" counts as an eVisit; any other value takes the normal path.
        Uri requestedURI = Uri.parse(url);

        // Boolean String from url.
        String isEVisitQuery = requestedURI.getQueryParameter("isEVisit");

        // Check if it's a eVisit web view.
        boolean isEVisit = (isEVisitQuery != null && isEVisitQuery.equals("1"));
        if (isEVisit) {
            // Start the appointmentFragment
            Intent intent = FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(
                    this,
                    requestedURI.getQueryParameter("csn"),
                    true,
                    null,
                    null,
                    false);
            startActivity(intent);

            setTaskDone(true);
            // Closes without the base task status handling.
            closeWindowNotSave();
        }
        else {
            //Mark task as done.
            setTaskDone(true);
            super.checkTaskStatus(url);
        }
    }

    /**
     * Redirects epichttp:// links to the deep link handler.
     * @param uri The URI in the webview.
     */
    @Override
    protected boolean shouldInterceptUrlLoading(Uri uri) {
        String url = uri.toString();

        // when URL contains 'epichttp://' string, redirect this link.
        if (url.toLowerCase().contains("epichttp://")) {
            DeepLinkManager.launchActivityForEpicHttpDeepLink(this, url.substring(url.toLowerCase().indexOf("epichttp://")), null);
            return true;
        }
        return super.shouldInterceptUrlLoading(uri);
    }

    @Override
    protected String jsRuleForResetButton() {
        String rule = super.jsRuleForResetButton();
        // JavaScript OR, so the reset rule also holds on the check-in confirmation page.
        return rule + "||" + jsIsECheckConfirmPage;
    }

    @Override
    public void onBackPressed() {
        // When back is not overridden it simply finishes. Otherwise getAndSet allows only one
        // JavaScript close attempt at a time.
        if(!_overrideOSButton) {
            finish();
        } else if (!_jsWorking.getAndSet(true)) {
            _buttonClicked = true;
            tryClosePopup();
        }
    }

    /**@return a boolean indicating that the webview should
     * enable file downloads.
     */
    @Override
    protected boolean enableWebViewDownloads(){
        return true;
    }

    /**
     * Checks for a visible Cancel Workflow button.
     */
    @Override
    protected String getJsExistCancelWorkflow() {
        // Returns 1 if any visible cancelworkflow button exists. Returns 0 otherwise, including on
        // any script error.
        return "(function(){" +
               "try{" +
                "var n=0;" +
                "$('.button.cancelworkflow').filter(':visible').each(function(){" +
                    "if($(this).css('display')!=='none'){" +
                        "n=1;return;" +
                    "}" +
                "});" +
                "return n;" +
               "}catch(err){return 0;}" +
               "})()";
    }
}
