/*
 * Hosts the arrival check-in screen for an appointment that is already being monitored. makeIntent
 * packs the patient context and the check-in data; the base onCreate reads them back through
 * getIntentExtras, themes the screen from the patient context and shows the check-in fragment.
 * This class's onCreate then finishes the activity if either value is missing. onDestroy clears
 * the update-in-progress flag on AppointmentLocationManager and marks the arrival info as up to
 * date.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentArrivalCheckInFragment;
import epic.mychart.android.library.location.models.CheckInData;

/**
 * Activity that hosts the Appointment Arrival check-in flow.
 */

public class AppointmentArrivalCheckInActivity extends AppointmentArrivalActivity {
    /**
     * Keys shared by makeIntent and getIntentExtras; both sides must use the same strings.
     */
    private static final String EXTRA_PATIENT_CONTEXT = "patientContext";
    private static final String EXTRA_CHECK_IN_DATA = "checkInData";

    private PatientContext _patientContext;
    private CheckInData _checkInData;

    public static Intent makeIntent(Context context, PatientContext patientContext, CheckInData checkInData) {
        Intent lIntent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        lIntent.putExtra(EXTRA_PATIENT_CONTEXT, patientContext);
        lIntent.putExtra(EXTRA_CHECK_IN_DATA, checkInData);

        return lIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after the base onCreate has already added the initial fragment, possibly built
        // from null values; finish then closes the screen. A null intent also reaches this point
        // with both fields null.
        if (_patientContext == null || _checkInData == null) {
            //something went wrong; don't keep the user confused by launching with an error
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //reset inProgress flag so that updates can be triggered
        AppointmentLocationManager.setAppointmentArrivalUpdateInProgress(false);
        // onDestroy also runs when the activity is recreated after a configuration change, so both
        // flags are reset then too, not only when check-in is left.
        AppointmentLocationManager.setAppointmentArrivalInfoUpToDate(true);
    }

    @Override
    public void getIntentExtras(Intent intent) {
        // When an extra is absent, its field keeps its current value, which is null on first
        // creation.
        if (intent.hasExtra(EXTRA_PATIENT_CONTEXT)) {
            _patientContext = intent.getParcelableExtra(EXTRA_PATIENT_CONTEXT);
        }


        if (intent.hasExtra(EXTRA_CHECK_IN_DATA)) {
            _checkInData = intent.getParcelableExtra(EXTRA_CHECK_IN_DATA);
        }
    }

    @Override
    public UserContext getUserContext() {
        // The patient context doubles as the user context that the base class uses for theming.
        return _patientContext;
    }

    @Override
    public Fragment getInitialFragment() {
        return AppointmentArrivalCheckInFragment.getInstance(_patientContext, _checkInData);
    }

    @Override
    public void onArrivalWorkflowClosedWithoutFinishing() {
        //no logic needed here. user entered through an already valid, monitored Appointment
    }
}
