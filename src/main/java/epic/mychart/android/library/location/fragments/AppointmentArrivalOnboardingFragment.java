/*
 * Shows the onboarding screen of the appointment arrival workflow by filling the base class's
 * shared layout with onboarding text, an image and two buttons, and calls LocationUtil to record
 * onboarding as seen on every start. The begin button drills down to the permissions fragment
 * through the component host. The decline button reports failure to the setup listener and
 * finishes the host activity as cancelled. The host and the listener are each stored in onAttach
 * only if the attaching context implements them.
 */
package epic.mychart.android.library.location.fragments;

import android.app.Activity;
import android.content.Context;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.interfaces.IAppointmentArrivalSetupListener;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * A fragment containing onboarding information for the appointment arrival workflow.
 */

public class AppointmentArrivalOnboardingFragment extends AppointmentArrivalInformationFragment {

    private IAppointmentArrivalSetupListener _setupListener;

    /**
     * Arguments must come from getBundleInfo so getUserContext can find the user context, which
     * setUpView dereferences without a null check.
     */
    public static AppointmentArrivalOnboardingFragment getInstance(UserContext userContext) {
        AppointmentArrivalOnboardingFragment fragment = new AppointmentArrivalOnboardingFragment();
        fragment.setArguments(getBundleInfo(userContext));
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context does not implement the listener, declining still closes the activity but
        // makes no callback.
        if (context instanceof IAppointmentArrivalSetupListener) {
            _setupListener = (IAppointmentArrivalSetupListener) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LocationUtil.setAppointmentArrivalOnboardingSeen();
    }

    @Override
    public int getAccessibilityAlertStringResource(){
        return R.string.wp_appointment_arrival_onboarding_announcement;
    }

    /**
     * Initialize view
     */
    @Override
    void setUpView() {
        // The brand name fills the placeholder in the explanation string.
        String myChartBrandName = getUserContext().getOrganization().getMyChartBrandName();
        // The negative text is null, so setViewStrings hides that button and it gets a null
        // listener.
        setViewStrings(getString(R.string.wp_appointment_arrival_onboarding_image_text),
                getString(R.string.wp_appointment_arrival_onboarding_activity_title),
                getString(R.string.wp_appointment_arrival_onboarding_activity_explanation, myChartBrandName),
                getString(R.string.wp_appointment_arrival_begin_button),
                null,
                getString(R.string.wp_appointment_arrival_decline_button));

        setImage(R.drawable.appointmentarrival_onboardingimage);

        setupOnClickListeners(view -> launchAppointmentArrivalPermissionsFragment(), null,
                view -> onDeclineButtonClicked());
    }

    /**
     * Close the location workflow if user clicks on the decline button.
     */
    private void onDeclineButtonClicked() {
        finishWorkflow(false);
    }

    /**
     * Launches the appointment arrival permissions fragment.
     */
    private void launchAppointmentArrivalPermissionsFragment() {
        // Without a host, the begin button does nothing.
        if (_componentHost == null) {
            return;
        }
        AppointmentArrivalPermissionsFragment fragment = AppointmentArrivalPermissionsFragment.getInstance(getUserContext());
        _componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);

    }

    private void finishWorkflow(boolean isSuccess) {
        Activity hostActivity = getActivity();
        // A detached fragment has no activity, so nothing is reported or finished.
        if (hostActivity == null) {
            return;
        }

        if (_setupListener != null) {
            _setupListener.onAppointmentArrivalSetupWorkflowFinished(isSuccess);
        }

        // The decline path passes false, which gives RESULT_CANCELED.
        hostActivity.setResult(isSuccess ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        hostActivity.finish();
    }
}
