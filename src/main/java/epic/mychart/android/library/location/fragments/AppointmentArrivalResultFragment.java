/*
 * Shows the patient the outcome of pressing the arrived button, using the CheckInData and
 * CheckInAppointmentResponse that getInstance stores in the fragment arguments. setUpView picks
 * the overlay icon, next-step title, instructions and button text from the arrival result, and
 * decides whether a web e-check-in path is offered. Pressing the positive button either opens that
 * web check-in or updates the monitored region and sends a local broadcast, then finishes the
 * hosting activity. If the fragment is destroyed without a press, onDestroy does the same region
 * update and broadcast instead. _hasAnimatedIcon survives recreation through the saved state, so
 * the icon animation plays only on the first display.
 */
package epic.mychart.android.library.location.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebPageService;

/**
 * A fragment for letting the patient know what happened after pressing the "arrived" button.
 */
public class AppointmentArrivalResultFragment extends AppointmentArrivalInformationFragment {
    /**
     * Action of the local broadcast sent after the region update, both when OK is pressed without
     * the external flow and when the fragment is destroyed with no press.
     */
    public static final String APPOINTMENT_ARRIVAL_STATUS_CHANGED = "APPOINTMENT_ARRIVAL_STATUS_CHANGED";

    /**
     * Argument keys written by getInstance and read back by getCheckInData and getCheckInResponse.
     */
    private static final String CHECK_IN_DATA = "checkInData";
    private static final String CHECK_IN_RESPONSE = "checkInResponse";
    private static final String HAS_ANIMATED_KEY = "hasAnimatedKey";

    /**
     * Set by onPositiveButtonClicked so that onDestroy does not also run its region update and
     * broadcast.
     */
    private boolean _didPerformAction;
    /**
     * Restored in onCreate and saved in onSaveInstanceState, so a recreated fragment does not
     * replay the animation.
     */
    private boolean _hasAnimatedIcon;

    /**
     * Creates an instance of the AppointmentArrivalResultFragment.
     * @param userContext Contains information about the current patient.
     * @param checkInData The data used for the check-in.
     * @param checkInResponse The result of the check-in.
     * @return An instance of AppointmentArrivalResultFragment.
     */
    public static AppointmentArrivalResultFragment getInstance(UserContext userContext, CheckInData checkInData, CheckInAppointmentResponse checkInResponse) {
        AppointmentArrivalResultFragment fragment = new AppointmentArrivalResultFragment();
        // Starts from the base class bundle for the user context, then adds both parcelables.
        Bundle bundle = getBundleInfo(userContext);
        bundle.putParcelable(CHECK_IN_DATA,checkInData);
        bundle.putParcelable(CHECK_IN_RESPONSE, checkInResponse);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check keeps the default of false on a fresh create.
        if (savedInstanceState != null && savedInstanceState.containsKey(HAS_ANIMATED_KEY)) {
            _hasAnimatedIcon = savedInstanceState.getBoolean(HAS_ANIMATED_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_ANIMATED_KEY, _hasAnimatedIcon);
    }

    @Override
    void setUpView() {
        CheckInData checkInData = getCheckInData();
        CheckInAppointmentResponse checkInResponse = getCheckInResponse();

        // Without either argument there is nothing to show, so the hosting activity is finished.
        if (checkInData == null || checkInResponse == null) {
            finishWorkflow();
            return;
        }

        // The web check-in path needs all four conditions: the response asks for e-check-in, the
        // ECHECKIN feature is enabled for this patient, WebPageService reports the
        // mobile-optimized feature as available, and the result is not SIT_DOWN.
        boolean doesExternalFlowExist = checkInResponse.promptForECheckin() &&
                Session.isFeatureEnabled("ECHECKIN", checkInData.getPatient().getPatientIndex()) &&
                WebPageService.isMobileOptimizedFeatureAvailable() &&
                checkInResponse.getResult() != CheckInAppointmentResponse.ArrivalStatus.SIT_DOWN;
        String title;
        String nextStepTitle;
        String nextStepInstructions;
        String trueActionText;
        String falseActionText;

        String defaultNextStepInstructions;
        String defaultTrueActionText;
        String defaultFalseActionText;
        int overlayIconResourceId;

        // SIT_DOWN gets a green check and the checked-in message; every other result gets a blue
        // arrow and either the e-check-in prompt or the default extra-steps message.
        switch (checkInResponse.getResult()) {
            case SIT_DOWN:
                overlayIconResourceId = R.drawable.greencheck_with_shadow;
                defaultNextStepInstructions = getString(R.string.wp_appointment_arrival_nextstep_checkedin_message);
                defaultTrueActionText = getString(R.string.wp_generic_ok);
                defaultFalseActionText = null;

                nextStepTitle = getString(R.string.wp_appointment_arrival_nextstep_title);

                break;
            default:
                overlayIconResourceId = R.drawable.bluearrow_with_shadow;
                nextStepTitle = getString(R.string.wp_appointment_arrival_next_step_extra_steps_title);
                if (doesExternalFlowExist) {
                    // The e-check-in instructions and button text both insert the custom ECheckIn
                    // string.
                    defaultNextStepInstructions = getString(R.string.wp_appointment_arrival_next_step_echeckin_message, CustomStrings.get(getContext(), CustomStrings.StringType.ECheckIn));
                    defaultTrueActionText = getString(R.string.wp_appointment_arrival_echeckin_yes, CustomStrings.get(getContext(), CustomStrings.StringType.ECheckIn));
                    defaultFalseActionText = null;
                } else {
                    defaultNextStepInstructions = getString(R.string.wp_appointment_arrival_nextstep_default_message);
                    defaultTrueActionText = getString(R.string.wp_generic_ok);
                    defaultFalseActionText = null;
                }
                break;

        }

        title = null;
        // Instructions supplied by the server take priority unless they are null or whitespace
        // only.
        nextStepInstructions =
                StringUtils.isNullOrWhiteSpace(checkInResponse.getNextStepInstructions()) ?
                defaultNextStepInstructions :
                checkInResponse.getNextStepInstructions();
        trueActionText = StringUtils.isNullOrWhiteSpace(null) ? defaultTrueActionText : null;
        falseActionText = StringUtils.isNullOrWhiteSpace(null) ? defaultFalseActionText : null;

        setViewStrings(title, nextStepTitle, nextStepInstructions, trueActionText, falseActionText, null);
        // The base image is always the calendar; only the overlay changes with the result.
        setImage(R.drawable.calendar_with_shadow);

        // Only animate once per instantiation of the fragment.
        if (_hasAnimatedIcon) {
            setOverlayImage(overlayIconResourceId);
        } else {
            setOverlayImage(R.drawable.locationpin_with_shadow, overlayIconResourceId);
            _hasAnimatedIcon = true;
        }

        // Copied into a final local so the lambda can capture it; only the positive button gets a
        // listener.
        final boolean doesExternalFlowExistFinal = doesExternalFlowExist;
        setupOnClickListeners(view -> onPositiveButtonClicked(doesExternalFlowExistFinal), null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped after a button press, because onPositiveButtonClicked has already chosen between
        // the web check-in and the region update with its broadcast.
        if (!_didPerformAction) {
            // If the user destroyed this fragment without pressing anything, update the region.
            AppointmentLocationManager.updateRegion(getContext());

            // Send out a broadcast.
            if(getActivity() != null) {
                Intent broadcastIntent = new Intent(APPOINTMENT_ARRIVAL_STATUS_CHANGED);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * The flag is set before finishWorkflow, so the destroy that follows finishing the activity
     * does not repeat the update and broadcast.
     */
    private void onPositiveButtonClicked(boolean doesExternalFlowExist) {
        _didPerformAction = true;
        // With the external flow, the web check-in activity is started for this appointment's CSN
        // and patient index instead of updating the region.
        if (doesExternalFlowExist) {
            startActivity(WebCheckInOnlineActivity.makeCheckInOnlineIntentForSelfArrival(getContext(), getCheckInData().getCsn(), getCheckInData().getPatient().getPatientIndex()));
        } else {
            AppointmentLocationManager.updateRegion(getContext());
            // Send out a broadcast.
            if(getActivity() != null) {
                Intent broadcastIntent = new Intent(APPOINTMENT_ARRIVAL_STATUS_CHANGED);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
            }
        }
        finishWorkflow();
    }

    /**
     * A missing argument bundle asks the component host to close this fragment and returns null;
     * setUpView then finishes the activity.
     */
    private CheckInData getCheckInData() {
        if (getArguments() == null) {
            _componentHost.closeComponentFragment(getId());
            return null;
        }

        return getArguments().getParcelable(AppointmentArrivalResultFragment.CHECK_IN_DATA);
    }

    private CheckInAppointmentResponse getCheckInResponse() {
        if (getArguments() == null) {
            _componentHost.closeComponentFragment(getId());
            return null;
        }

        return getArguments().getParcelable(AppointmentArrivalResultFragment.CHECK_IN_RESPONSE);
    }

    /**
     * Finishes the whole hosting activity, not only this fragment; does nothing when detached.
     */
    private void finishWorkflow() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
