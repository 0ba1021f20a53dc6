/*
 * Opens the setup flow for appointment-arrival monitoring. makeIntent first checks the app's
 * access result and returns null unless monitoring is allowed or blocked only by the feature
 * setting or a missing app permission. The first screen is the onboarding fragment until
 * onboarding has been seen, and the permissions fragment after that. When the flow ends,
 * onAppointmentArrivalSetupWorkflowFinished either starts monitoring the appointment passed in or
 * tears down the region data and shows a decline reminder. Leaving from the root screen counts as
 * a decline.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentArrivalOnboardingFragment;
import epic.mychart.android.library.location.fragments.AppointmentArrivalPermissionsFragment;
import epic.mychart.android.library.location.interfaces.IAppointmentArrivalSetupListener;
import epic.mychart.android.library.utilities.LocationUtil;

public class AppointmentArrivalSetupActivity extends AppointmentArrivalActivity implements IAppointmentArrivalSetupListener {
    //Public member fields
    public static final int REQUEST_CODE = 18420;

    //Private member fields
    private static final String EXTRA_USER_CONTEXT = "userContext";
    /**
     * Keys shared by makeIntent and getIntentExtras; both sides must use the same strings.
     */
    private static final String EXTRA_ELIGIBLE_APPOINTMENT = "eligibleAppointment";
    private static final String EXTRA_ELIGIBLE_APPOINTMENT_PATIENT_INDEX = "eligibleAppointmentPatientIndex";

    private UserContext _userContext;
    private Appointment _eligibleAppointment;
    /**
     * If the index extra is absent, this keeps Java's default of 0, not -1. For example,
     * makeIntent with -1 writes no extra, getIntExtra returns -1, and the field stays 0.
     */
    private int _eligibleAppointmentPatientIndex;

    //Static helper methods
    public static Intent makeIntent(Context context, UserContext userContext) {
        // Passes no appointment and -1, so neither extra is written and the workflow-finished
        // handler returns without doing anything.
        return makeIntent(context, userContext, null, -1);
    }

    /**
     * Callers must handle a null result, which means the flow cannot be offered for the current
     * access result.
     */
    public static Intent makeIntent(Context context, UserContext userContext, @Nullable Appointment eligibleAppointment, int eligibleAppointmentPatientIndex) {

        //gate the user based on their permissions and other settings
        WPAccessResult lAccessResult = WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context);
        switch (lAccessResult) {
            case ACCESS_ALLOWED:
            case FEATURE_SETTING_DISABLED:
            case MISSING_APP_PERMISSION: {
                break;
            }

            //if we can't do any monitoring at the moment, don't return the intent
            default:
                // Every access result not listed above ends here, and no intent is built.
                return null;
        }

        Intent intent = new Intent(context, AppointmentArrivalSetupActivity.class);

        intent.putExtra(EXTRA_USER_CONTEXT, userContext);
        // A null appointment is simply left out of the extras, and so is a negative index.
        if (eligibleAppointment != null)
            intent.putExtra(EXTRA_ELIGIBLE_APPOINTMENT, eligibleAppointment);
        if (eligibleAppointmentPatientIndex > -1)
            intent.putExtra(EXTRA_ELIGIBLE_APPOINTMENT_PATIENT_INDEX, eligibleAppointmentPatientIndex);

        return intent;
    }

    @Override
    public void getIntentExtras(Intent intent) {
        // Null when the extra is absent; the base onCreate then skips theming.
        _userContext = intent.getParcelableExtra(EXTRA_USER_CONTEXT);
        Appointment lAppointment = intent.getParcelableExtra(EXTRA_ELIGIBLE_APPOINTMENT);
        if (lAppointment != null)
            _eligibleAppointment = lAppointment;
        int lAppointmentPatientIndex = intent.getIntExtra(EXTRA_ELIGIBLE_APPOINTMENT_PATIENT_INDEX, -1);
        if (lAppointmentPatientIndex > -1)
            _eligibleAppointmentPatientIndex = lAppointmentPatientIndex;
    }

    @Override
    public UserContext getUserContext() {
        return _userContext;
    }

    @Override
    public Fragment getInitialFragment() {
        //skip the onboarding screen once it has been seen
        if (LocationUtil.hasSeenAppointmentArrivalOnboarding()) {
            return AppointmentArrivalPermissionsFragment.getInstance(_userContext);
        } else {
            return AppointmentArrivalOnboardingFragment.getInstance(_userContext);
        }
    }

    @Override
    public void onArrivalWorkflowClosedWithoutFinishing() {
        // Leaving from the root screen is reported as a failed setup, so the decline clean-up and
        // reminder run.
        onAppointmentArrivalSetupWorkflowFinished(false);
    }

    @Override
    public void onAppointmentArrivalSetupWorkflowFinished(boolean succeeded) {
        //quit now if something isn't defined that we need
        if (_eligibleAppointment == null) {
            // Without an appointment, neither success nor failure does anything, and no toast is
            // shown.
            return;
        }

        if (succeeded) {
            //Set up monitoring through AppointmentLocationManager.
            AppointmentLocationManager.setUpMonitoringForValidAppointment(
                    getApplicationContext(),
                    _eligibleAppointment,
                    _eligibleAppointmentPatientIndex);
        } else {
            //tear down the arrival region data
            AppointmentLocationManager.onLeavingUpdateRegionFlow(this, null);

            //do a final toast to make sure they saw the decline message
            ToastUtil.makeText(
                    this,
                    R.string.wp_appointment_arrival_decline_reminder,
                    Toast.LENGTH_LONG).show();
        }
    }
}
