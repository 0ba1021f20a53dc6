package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to show the "AVS" (Aftervisit summary) and visit details pages.
 */
public class AppointmentAvsWebViewActivity extends JavaScriptWebViewActivity {

    /**
     * The CSN, ref, org and hide-tabs keys are written by the static factories below and read back
     * in onIntentReceive, so each key must stay the same on both sides.
     */
    private static final String APPOINTMENT_CSN_KEY = "epic.mychart.android.library.appointmentAVS$AppointmentCSN";
    private static final String APPOINTMENT_REF_KEY = "epic.mychart.android.library.appointmentAVS$AppointmentREF";
    private static final String APPOINTMENT_ORG_KEY = "epic.mychart.android.library.appointmentAVS$AppointmentORG";
    private static final String APPOINTMENT_HIDE_TABS_KEY = "epic.mychart.android.library.appointmentAVS$AppointmentHIDETABS";
    private static final String APPOINTMENT_SUBMODE_KEY = "AppointmentAvsWebViewActivity.submode";

    /**
     * Modes travel as the Intent's type, not as an extra. The AVS and notes branches forward the
     * same string to loadAndLaunchMode.
     */
    private static final String MODE_NOTES = "notes";
    private static final String MODE_AVS_SUMMARY = "avsvisitsummary";
    private static final String MODE_ADMISSION_NOTES = "admissionsnotes";
    private static final String MODE_ADMISSION_AVS = "admissionsavs";
    private static final String MODE_H2G = "dxrvisits";
    private static final String MODE_AVS_DETAILS = "avsvisitdetails";

    /**
     * Loads the passed in parameters to the WebView for the view with the passed in mode.
     */
    @Override
    protected void onIntentReceive(Intent newIntentToReceive) {
        _buttonCode = BUTTON_CLOSE;
        // This is the default title. Only the visit-details (H2G) branch replaces it.
        _viewTitle = getResources().getString(R.string.wp_after_visit_summary);

        _loader = findViewById(R.id.Loading_Container);

        Bundle extras = getIntent().getExtras();
        // Every factory puts at least the org info, so this is only reached by intents built some
        // other way.
        if (extras == null) {
            throw new RuntimeException("AppointmentAvsWebViewActivity onIntentReceive did not receive any extras. This activity needs information to be passed in via intent extras - such as csn and org info.");
        }

        String apptCsn = extras.getString(APPOINTMENT_CSN_KEY);
        // Every launch branch dereferences this, so a missing org fails with a
        // NullPointerException.
        _organizationInfo = (OrganizationInfo)extras.getParcelable(APPOINTMENT_ORG_KEY);

        List<Parameter> parameters = new ArrayList<>();
        // Only the five-argument notes factory sets this, and only the notes branch reads it.
        boolean isAvsHideTabs = extras.getBoolean(APPOINTMENT_HIDE_TABS_KEY, false);

        // A blank or unrecognised type falls through every branch, so nothing is loaded and
        // nothing is thrown.
        String mode = newIntentToReceive.getType();
        if (!StringUtils.isNullOrWhiteSpace(mode)) {
            // Submode is added first, for every mode. Only makeAvsWebViewIntent stores it.
            String subMode = extras.getString(APPOINTMENT_SUBMODE_KEY, null);
            if (!StringUtils.isNullOrWhiteSpace(subMode)) {
                parameters.add(new Parameter("submode", subMode));
            }

            if (TextUtils.equals(mode, MODE_AVS_SUMMARY) || TextUtils.equals(mode, MODE_AVS_DETAILS) || TextUtils.equals(mode, MODE_ADMISSION_AVS)) {
                parameters.add(new Parameter("csn", apptCsn));

                // AVS and notes modes pass the external flag and org ID as launch arguments.
                loadAndLaunchMode(mode, parameters, true, _organizationInfo.isExternal(), _organizationInfo.getOrganizationID());
            } else if (TextUtils.equals(mode, MODE_H2G)) {
                _viewTitle = getResources().getString(R.string.wp_visit_details);
                String refID = extras.getString(APPOINTMENT_REF_KEY);
                // H2G instead sends the org ID as a "dxoID" parameter and uses the shorter
                // overload below. It needs no CSN.
                parameters.add(new Parameter("dxoID", _organizationInfo.getOrganizationID()));
                parameters.add(new Parameter("refID", refID));

                loadAndLaunchMode(MODE_H2G, parameters, true);
            } else if (TextUtils.equals(mode, MODE_NOTES) || TextUtils.equals(mode, MODE_ADMISSION_NOTES)) {
                parameters.add(new Parameter("csn", apptCsn));
                if (isAvsHideTabs) {
                    parameters.add(new Parameter("hidetabs", "1"));
                }
                loadAndLaunchMode(mode, parameters, true, _organizationInfo.isExternal(), _organizationInfo.getOrganizationID());
            }
        }
    }

    /**
     * Sets up the title for the Appointment AVS visit detail activity.
     */
    @Override
    protected void setupBasicLayout() {
        // This shows whatever _viewTitle holds when called. onIntentReceive is where that value is
        // set.
        setTitle(_viewTitle);
    }

    /**
     * Creates an intent to show the AVS (after visit summary) and/or visit detials. Use makeNotesWebViewIntent to make an intent for notes.
     * @param context The Context to create the Intent from.
     * @param apptCsn The CSN for the appointment is needed to show the AVS or visit detail.
     * @param orgInfo The org info will be used to retrieve the proper AVS for the appointment.
     * @param isAdmissionsAvs Bool indicating if this is an admissions AVS or not.
     * @param isAvsNotVisitDetail Bool indicating if this is an AVS and not visit details.
     * @param subMode String indicating the submode to go to from this activity. Can be null.
     */
    public static Intent makeAvsWebViewIntent(Context context, String apptCsn, OrganizationInfo orgInfo, boolean isAdmissionsAvs, boolean isAvsNotVisitDetail, String subMode){
        Intent intent = new Intent(context, AppointmentAvsWebViewActivity.class);
        intent.putExtra(APPOINTMENT_CSN_KEY, apptCsn);
        intent.putExtra(APPOINTMENT_ORG_KEY, orgInfo);

        // The admissions flag wins, so isAvsNotVisitDetail is ignored when isAdmissionsAvs is
        // true.
        if (isAdmissionsAvs) {
            intent.setType(MODE_ADMISSION_AVS);
        } else {
            intent.setType(isAvsNotVisitDetail ? MODE_AVS_SUMMARY : MODE_AVS_DETAILS);
        }

        // A blank submode is dropped here, matching the receiver's own blank check.
        if (!StringUtils.isNullOrWhiteSpace(subMode)) {
            intent.putExtra(APPOINTMENT_SUBMODE_KEY, subMode);
        }

        return intent;
    }

    /**
     * Make an intent to go to the visit details page for an appointment.
     *
     * @param context The context to create the intent from
     * @param refID recordID to navigate to vists details
     * @param orgInfo The organization info to retrieve the visit details for.
     * @return The intent that can be passed to startActivity for the visit details screen.
     */
    public static Intent makeDXRVisitDetailsWebViewIntent(Context context, String refID, OrganizationInfo orgInfo) {
        Intent intent = new Intent(context, AppointmentAvsWebViewActivity.class);
        intent.putExtra(APPOINTMENT_REF_KEY, refID);
        intent.putExtra(APPOINTMENT_ORG_KEY, orgInfo);
        intent.setType(MODE_H2G);

        return intent;
    }

    /**
     * No hide-tabs extra is set, so the receiver falls back to false and no "hidetabs" parameter
     * is sent.
     */
    public static Intent makeNotesWebViewIntent(Context context, String apptCsn, OrganizationInfo orgInfo, boolean isAdmissionNotes) {
        Intent intent = new Intent(context, AppointmentAvsWebViewActivity.class);
        intent.putExtra(APPOINTMENT_CSN_KEY, apptCsn);
        intent.putExtra(APPOINTMENT_ORG_KEY, orgInfo);

        if (isAdmissionNotes) {
            intent.setType(MODE_ADMISSION_NOTES);
        } else {
            intent.setType(MODE_NOTES);
        }

        return intent;
    }

    /**
     * This builds the base notes intent and then adds the hide-tabs flag. Only the notes modes
     * read that flag.
     */
    public static Intent makeNotesWebViewIntent(Context context, String apptCsn, OrganizationInfo orgInfo, boolean isAvsHideTabs, boolean isAdmissionNotes) {
        Intent intent = makeNotesWebViewIntent(context, apptCsn, orgInfo, isAdmissionNotes);
        intent.putExtra(APPOINTMENT_HIDE_TABS_KEY, isAvsHideTabs);
        return intent;
    }
}
