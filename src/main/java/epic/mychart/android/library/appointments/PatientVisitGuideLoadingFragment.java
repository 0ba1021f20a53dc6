/*
 * Shows a spinner dialog while the patient visit guide is fetched from AppointmentService, and
 * hands a finished guide to a listener. onCreateDialog builds the ProgressDialog and sends the
 * first request. The service answers through onGetVisitGuide, which feeds handleResponse, or
 * through onFailGetVisitGuide. handleResponse delivers a successful result and dismisses the
 * dialog, shows a failure message with a gray cancel icon, or posts another request after 300 ms
 * while the server reports the guide in progress. numberOfRequestsSent counts those retries and
 * stops polling at the cap.
 */
package epic.mychart.android.library.appointments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.customobjects.CallInformation;

/**
 * A Loading Dialog for the Patient Visit Guide
 */
public class PatientVisitGuideLoadingFragment extends DialogFragment implements AppointmentService.IOnGetPatientVisitGuideListener {
    /**
     * Caps retries while the status stays INPROGRESS. At 300 ms between attempts, 30 retries mean
     * at least 9 seconds of waiting. Half of the cap (15) is where the "taking longer" message
     * starts.
     */
    private static final int MAX_NUMBER_OF_REQUESTS = 30;

    /**
     * Counts retries only, not the first request: it starts at 0 and is incremented just before
     * each re-request, so up to 31 requests can be sent in all.
     */
    private int numberOfRequestsSent = 0;
    static final String FRAGMENT_PVG_LOADING = "appointments.pvgloading";

    /**
     * Set by setVisitGuideLoadedDelegate; when it is null, a successful response goes to the
     * hosting activity instead.
     */
    private IPatientVisitGuideLoadedListener _delegate;

    /**
     * Instantiate a PatientVisitGuideLoadingFragment
     * @return dialog containing a progress indicator and a message that the PVG is being loaded
     */
    public static PatientVisitGuideLoadingFragment newInstance() {
        return new PatientVisitGuideLoadingFragment();
    }

    /**
     * Set receiver to handle loaded visit guide response
     * @param delegate listener for pvg response
     */
    public void setVisitGuideLoadedDelegate(IPatientVisitGuideLoadedListener delegate) {
        _delegate = delegate;
    }

    /**
     * Internal method to run the visit guide request until loaded, failed, or max request count reached
     */
    private void runRequest() {
        // Sends a single request; the repetition comes from handleResponse posting this method
        // again while the status is INPROGRESS.
        AppointmentService.getPatientVisitGuide(this);
    }

    // Updates the string shown during loading
    private void updateLoadingString(String message) {
        ((ProgressDialog) getDialog()).setMessage(message);
    }

    /**
     * Handle the response from the server
     * @param response The server response to a Patient Visit Guide request
     */
    private void handleResponse(GetVisitGuideResponse response) {
        String message;

        // One cancel icon is prepared for every failure display below: any existing color filter
        // is cleared, then it is tinted gray.
        Drawable loadingFailedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.wp_icon_cancel);
        if (loadingFailedDrawable != null) {
            loadingFailedDrawable.clearColorFilter();
        }
        UiUtil.colorifyDrawable(loadingFailedDrawable, Color.GRAY);

        switch(response.getFileStatus()) {
            case SUCCESS:
                // The explicit delegate takes precedence; the break sits inside the if, so a null
                // delegate drops through to the activity check.
                if(_delegate != null) {
                    _delegate.onGetGuideResponse(response);
                    this.dismiss();
                    break;
                }
                //If our delegate was never set check to see if our activity implements the listener
                //instead. If it does then it will receive the callback
                try {
                    ((IPatientVisitGuideLoadedListener) getActivity()).onGetGuideResponse(response);
                    this.dismiss();
                    break;
                }
                catch (ClassCastException e){
                    // Reached when the activity does not implement the listener, so the cast
                    // throws; the result is then not delivered and the failure state is shown.
                    updateLoadingString(getString(R.string.wp_pvg_loading_failed));

                    ((ProgressDialog) getDialog()).setIndeterminateDrawable(loadingFailedDrawable);
                    if (loadingFailedDrawable != null) {
                        // Bounds are set to the icon's intrinsic size so it draws at its natural
                        // dimensions in place of the spinner.
                        loadingFailedDrawable.setBounds(0, 0, loadingFailedDrawable.getIntrinsicWidth(),
                                loadingFailedDrawable.getIntrinsicHeight());
                    }
                    break;
                }
            case FAILED:
            case INVALID:
                message = getString(R.string.wp_pvg_loading_failed);

                updateLoadingString(message);

                ((ProgressDialog) getDialog()).setIndeterminateDrawable(loadingFailedDrawable);
                if (loadingFailedDrawable != null) {
                    loadingFailedDrawable.setBounds(0, 0, loadingFailedDrawable.getIntrinsicWidth(),
                            loadingFailedDrawable.getIntrinsicHeight());
                }
                break;
            case INPROGRESS:
                // Example: at count 30 failure is shown and no further request is posted; counts
                // 16 to 29 show the longer message (16 > 15); counts 0 to 15 keep the initial
                // text.
                if(numberOfRequestsSent >= MAX_NUMBER_OF_REQUESTS) {
                    message = getString(R.string.wp_pvg_loading_failed);

                    updateLoadingString(message);

                    ((ProgressDialog) getDialog()).setIndeterminateDrawable(loadingFailedDrawable);
                    if (loadingFailedDrawable != null) {
                        loadingFailedDrawable.setBounds(0, 0, loadingFailedDrawable.getIntrinsicWidth(),
                                loadingFailedDrawable.getIntrinsicHeight());
                    }
                    break;
                }
                else if(numberOfRequestsSent > MAX_NUMBER_OF_REQUESTS / 2) {
                    message = getString(R.string.wp_pvg_loading_longer);
                } else {
                    message = getString(R.string.wp_pvg_loading_initialtext);
                }

                updateLoadingString(message);
                Handler handler = new Handler();

                final Runnable r = new Runnable() {
                    public void run() {
                        numberOfRequestsSent++;
                        runRequest();
                    }
                };

                // The count is incremented inside the runnable, so it reflects requests actually
                // sent rather than ones only scheduled.
                handler.postDelayed(r, 300);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Initialize the ProgressDialog instance
        ProgressDialog dialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);

        dialog.setTitle(R.string.wp_pvg_loading_title);
        dialog.setMessage(getString(R.string.wp_pvg_loading_initialtext));

        // Set up the button
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.wp_pvg_loading_dismiss), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The only button just dismisses the fragment, and no response is passed to any
                // listener.
                dismiss();
            }
        });

        // The first request is sent here. updateLoadingString later casts getDialog(), which holds
        // only because this method returns a ProgressDialog.
        runRequest();

        return dialog;
    }

    @Override
    public void onGetVisitGuide(GetVisitGuideResponse response) {
        handleResponse(response);
    }

    @Override
    public void onFailGetVisitGuide(CallInformation callInfo) {
        // A failed call changes only the message text; the spinner stays and no retry is posted.
        updateLoadingString(getString(R.string.wp_pvg_loading_failed));
    }

    /**
     * A listener for whenever the Patient Visit Guide finishes loading
     */
    public interface IPatientVisitGuideLoadedListener {
        void onGetGuideResponse(GetVisitGuideResponse response);
    }
}
