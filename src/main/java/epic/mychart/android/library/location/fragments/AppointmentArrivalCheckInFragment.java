/*
 * Shows the arrival prompt for one appointment, built from the CheckInData parcelled into the
 * fragment's arguments, and runs the check-in request the user can start from it. setUpView picks
 * the message and button text according to whether the patient is the signed-in user and whether
 * snooze is enabled, then wires three click handlers. The positive handler posts a
 * CheckInAppointmentRequest XML document to Visits/CheckInAppointment through doSignInCall. A
 * parsed ERROR reply records the CSN and shows an error dialog; any other parsed reply is handed
 * to AppointmentArrivalResultFragment. Failed requests, unparsable replies, cancellation and
 * snoozing report to the optional check-in listener and finish the host activity.
 */
package epic.mychart.android.library.location.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.appointments.Services.IOnSignInLoadListener;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment displayed to user to allow them to initiate the sign-in workflow.
 */
@SuppressWarnings({"ConstantConditions","FieldCanBeLocal","MismatchedQueryAndUpdateOfCollection"})
public class AppointmentArrivalCheckInFragment extends AppointmentArrivalInformationFragment {
    // Argument key under which getInstance stores the CheckInData and getCheckInData reads it
    // back.
    private static final String CHECK_IN_DATA = "checkInData";

    // Starts from the base class's bundle for the user context and adds the check-in data to it,
    // so both travel with the fragment's arguments.
    public static AppointmentArrivalCheckInFragment getInstance(UserContext userContext, CheckInData checkInData) {
        AppointmentArrivalCheckInFragment fragment = new AppointmentArrivalCheckInFragment();
        Bundle args = AppointmentArrivalInformationFragment.getBundleInfo(userContext);
        args.putParcelable(CHECK_IN_DATA, checkInData);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getAccessibilityAlertStringResource() {
        return R.string.wp_appointment_arrival_checkin_announcement;
    }

    @Override
    void setUpView() {
        final CheckInData checkInData = getCheckInData();
        // CSN, display time and patient are all dereferenced below. If any is missing, or the data
        // itself is absent, the activity is finished and no view is set up.
        if (checkInData == null || StringUtils.isNullOrWhiteSpace(checkInData.getCsn())
                || checkInData.getDisplayTime() == null
                || checkInData.getPatient() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // The "don't ask" checkbox is offered only when there is an appointment to snooze and it
        // is already marked as snoozed.
        final boolean isToggleVisible = checkInData.getApptToSnooze() != null && checkInData.getApptToSnooze().isSnoozedAppt();
        // This flag relabels the negative text as a remind-me-later button, and it is passed to
        // the neutral handler so that handler sets a snooze alarm.
        final boolean enableSnooze = checkInData.shouldEnableSnooze();

        final String titleText = getString(R.string.wp_appointment_arrival_notification_title);
        final String messageText;
        final String positiveText;
        final String patientId = checkInData.getPatient().getAccountId();
        final String timeString = DateUtil.dateToString(getContext(), checkInData.getDisplayTime(), DateUtil.DateFormatType.TIME);
        // Other-patient wording is used when the patient's account differs from the signed-in
        // user's account and the patient is not flagged as a self proxy. It puts the patient's
        // nickname in both the message and the positive button. In either branch, a blank
        // formatted time selects the no_time message variant.
        if (!Session.getUser().getAccountId().equals(patientId) && !checkInData.getPatient().isSelfProxy()) {
            if (!StringUtils.isNullOrWhiteSpace(timeString)) {
                messageText = getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_other, checkInData.getPatient().getNickname(), timeString);
            } else {
                messageText = getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_other_no_time, checkInData.getPatient().getNickname());
            }
            positiveText = getString(R.string.wp_appointment_arrival_alert_subject_yes, checkInData.getPatient().getNickname());
        } else {
            if (!StringUtils.isNullOrWhiteSpace(timeString)) {
                messageText = getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long, timeString);
            } else {
                messageText = getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_no_time);
            }
            positiveText = getString(R.string.wp_appointment_arrival_alert_yes);
        }
        final String negativeText;
        if (enableSnooze) {
            negativeText = getString(R.string.wp_appointment_arrival_remind_me_later_button);
        } else {
            negativeText = getString(R.string.wp_appointment_arrival_alert_no);
        }
        // Null is passed as the checkbox text when the snooze toggle should not appear.
        final String checkboxText = isToggleVisible ? getString(R.string.wp_appointment_arrival_dont_ask_button) : null;
        setViewStrings(null, titleText, messageText, positiveText, checkboxText, negativeText);
        setImage(R.drawable.calendar_with_shadow);
        setOverlayImage(R.drawable.locationpin_with_shadow);
        setupOnClickListeners(view -> onPositiveButtonClicked(), view -> onNegativeButtonClicked(), view -> onNeutralButtonClicked(enableSnooze));
    }

    private void onPositiveButtonClicked() {
        // For prompts not started by the user, the snooze alarm is cancelled before checking in.
        if (!getCheckInData().isUserInitiated()) {
            AppointmentArrivalMonitoringManager.cancelSnoozeAlarm(getContext());
        }
        LoadingDialog.showLoadingIndicator(this);
        // The activity is captured before the asynchronous call. By the time the reply arrives the
        // fragment may be detached, and getActivity() would then return null; the broadcasts below
        // use this captured reference.
        final FragmentActivity fragmentActivity = getActivity();
        doSignInCall(getCheckInData(), new IOnSignInLoadListener() {
            @Override
            public void onSignInResultLoaded(String response) {
                // The home page component may not be registered. When it is, its feed is marked
                // invalid so it can reflect the new arrival state.
                final IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (homePageAPI != null) {
                    homePageAPI.notifyFeedInvalidated(getContext());
                }
                LoadingDialog.dismissLoadingIndicator(AppointmentArrivalCheckInFragment.this);
                try {
                    CheckInAppointmentResponse arrivalResult = new CheckInAppointmentResponse();
                    // Parsing starts at the CheckInAppointmentResponse element. Malformed XML or
                    // read errors skip to the catch block below.
                    arrivalResult.parse(XmlUtil.getParser(response), "CheckInAppointmentResponse");
                    if (arrivalResult.getResult() == CheckInAppointmentResponse.ArrivalStatus.ERROR) {
                        // For an ERROR result, the CSN is added to the application string set
                        // stored under "wp_arrival_blacklist" and the set is written back. A CSN
                        // already in the set leaves it unchanged.
                        final Set<String> failedCheckins = Storage.getApplicationHashSet("wp_arrival_blacklist");
                        failedCheckins.add(getCheckInData().getCsn());
                        Storage.setApplicationStringSet("wp_arrival_blacklist", failedCheckins);
                        final AppointmentLocationManager.IAppointmentArrivalCheckInListener listener = AppointmentLocationManager.getAppointmentArrivalCheckInListener();
                        if (listener != null) {
                            listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.ERROR);
                        }
                        // The error dialog needs the fragment's context, so a reply that arrives
                        // after the fragment was detached (rotation, or the user left) shows none.
                        if (isAdded()) {
                            // Instructions sent by the server are preferred; if they are blank,
                            // the generic check-in error text is used.
                            String errorInstructions = arrivalResult.getNextStepInstructions();
                            if (StringUtils.isNullOrWhiteSpace(errorInstructions)) {
                                errorInstructions = getString(R.string.wp_appointment_arrival_check_in_error);
                            }
                            // The result itself was an error from the arrival API.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getString(R.string.wp_appointment_arrival_check_in_error_title))
                                    .setMessage(errorInstructions)
                                    .setPositiveButton(getString(R.string.wp_generic_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                        // Only on the ERROR path, this requests a refresh of the future
                        // appointment list and announces the arrival status change. Both
                        // broadcasts go through the captured activity and are skipped if none was
                        // captured.
                        if (fragmentActivity != null) {
                            Intent intent = new Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
                            LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(intent);
                            final Intent arrivalIntent = new Intent("APPOINTMENT_ARRIVAL_STATUS_CHANGED");
                            LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(arrivalIntent);
                        }
                    } else {
                        final AppointmentLocationManager.IAppointmentArrivalCheckInListener listener = AppointmentLocationManager.getAppointmentArrivalCheckInListener();
                        if (listener != null) {
                            // FRONT_DESK maps to SIGNED_IN and SIT_DOWN maps to CHECKED_IN. Any
                            // other non-error result notifies no listener but still shows the
                            // result fragment.
                            if (arrivalResult.getResult() == CheckInAppointmentResponse.ArrivalStatus.FRONT_DESK) {
                                listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.SIGNED_IN);
                            } else if (arrivalResult.getResult() == CheckInAppointmentResponse.ArrivalStatus.SIT_DOWN) {
                                listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.CHECKED_IN);
                            }
                        }
                        displayResultFragment(arrivalResult);
                    }
                } catch (XmlPullParserException | IOException e) {
                    final AppointmentLocationManager.IAppointmentArrivalCheckInListener listener = AppointmentLocationManager.getAppointmentArrivalCheckInListener();
                    if (listener != null) {
                        listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.ERROR);
                    }
                    // There was some sort of parse exception.
                    AppointmentArrivalMonitoringManager.stopMonitoringAppointmentForCurrentOrg(getContext(), getCheckInData().getCsn());
                    boolean userAuthenticated = WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED;
                    if (!userAuthenticated) {
                        Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                    }
                    finishWorkflow();
                }
            }

            @Override
            public void onSignInResultNotLoaded(CallInformation callInformation) {
                // For a request that failed outright, the handling matches the parse-failure path:
                // the listener is notified of ERROR, the loading indicator is dismissed,
                // monitoring of the CSN stops, a toast appears only when the user is not fully
                // authenticated, and the activity finishes.
                final AppointmentLocationManager.IAppointmentArrivalCheckInListener listener = AppointmentLocationManager.getAppointmentArrivalCheckInListener();
                if (listener != null) {
                    listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.ERROR);
                }
                LoadingDialog.dismissLoadingIndicator(AppointmentArrivalCheckInFragment.this);
                AppointmentArrivalMonitoringManager.stopMonitoringAppointmentForCurrentOrg(getContext(), getCheckInData().getCsn());
                boolean userAuthenticated = WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED;
                if (!userAuthenticated) {
                    Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                }
                finishWorkflow();
            }
        });
    }

    private void onNeutralButtonClicked(boolean snoozeButtonPressed) {
        AppointmentLocationManager.IAppointmentArrivalCheckInListener listener = AppointmentLocationManager.getAppointmentArrivalCheckInListener();
        // When snooze is enabled, an alarm is set for the appointment to snooze and the listener
        // is not told about a cancellation. Otherwise the listener, if any, hears
        // didCancelCheckInWorkflow.
        if (snoozeButtonPressed) {
            AppointmentArrivalMonitoringManager.setSnoozeAlarm(getContext(), getCheckInData().getApptToSnooze());
        } else if (listener != null) {
            listener.didCancelCheckInWorkflow();
        }
        finishWorkflow();
    }

    private void onNegativeButtonClicked() {
        final AppointmentLocationManager.IAppointmentArrivalCheckInListener listener = AppointmentLocationManager.getAppointmentArrivalCheckInListener();
        if (listener != null) {
            listener.didCancelCheckInWorkflow();
        }
        // Declining the prompt also cancels any snoozing for this CSN before the activity
        // finishes.
        AppointmentLocationManager.cancelSnoozingForPatient(getContext(), getCheckInData().getCsn());
        finishWorkflow();
    }

    private void displayResultFragment(CheckInAppointmentResponse response) {
        AppointmentArrivalResultFragment fragment = AppointmentArrivalResultFragment.getInstance(getUserContext(), getCheckInData(), response);
        // REPLACEMENT navigation puts the result screen in place of this prompt.
        _componentHost.launchComponentFragment(fragment, NavigationType.REPLACEMENT);
    }

    private CheckInData getCheckInData() {
        // Without arguments, this fragment is closed through its host and null is returned;
        // setUpView treats null as missing data and finishes the activity.
        if (getArguments() == null) {
            _componentHost.closeComponentFragment(getId());
            return null;
        }
        return getArguments().getParcelable(CHECK_IN_DATA);
    }

    private void finishWorkflow() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // Posts the check-in request and routes the outcome to the callback: a completed task goes to
    // onSignInResultLoaded with the raw response and a failed task to onSignInResultNotLoaded. The
    // callback may be null, in which case outcomes are dropped. An IOException thrown while
    // building the request is also reported as a failure, wrapped in a CallInformation.
    public static void doSignInCall(final CheckInData checkInData, final IOnSignInLoadListener callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String returnVal) {
                if (callback != null) {
                    callback.onSignInResultLoaded(returnVal);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                if (callback != null) {
                    callback.onSignInResultNotLoaded(callInfo);
                }
            }
        });
        // Must be the same namespace the request serializer uses, so the body matches the service
        // it is posted to.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            task.post("Visits/CheckInAppointment", xmlForAppointmentArrivalSignIn(checkInData));
        } catch (IOException e) {
            if (callback != null) {
                Log.d("Geofence Test", "IO Exception");
                callback.onSignInResultNotLoaded(new CallInformation(e));
            }
        }
    }

    private static String xmlForAppointmentArrivalSignIn(final CheckInData checkInData) throws IOException {
        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlSerializer.startDocument();
        xmlSerializer.startTag("CheckInAppointmentRequest");
        // A null CSN is written as an empty element. The patient, however, must be non-null, since
        // its index is read directly.
        xmlSerializer.writeTag("CSN", checkInData.getCsn() == null ? "" : checkInData.getCsn());
        xmlSerializer.writeTag("PatientIndex", String.valueOf(checkInData.getPatient().getPatientIndex()));
        // Arrival mechanism codes: a user-initiated check-in sends "3", a beacon-initiated one
        // "2", and any other "1". User initiation wins when both flags are set, so user-initiated
        // plus beacons gives "3".
        final String arrivalMechanism = checkInData.isUserInitiated() ? "3" : checkInData.isInitiatedWithBeacons() ? "2" : "1";
        xmlSerializer.writeTag("SelfArrivalMechanism", arrivalMechanism);
        xmlSerializer.endTag("CheckInAppointmentRequest");
        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }
}
