package epic.mychart.android.library.api.alerts;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.AlertsService;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.GenericUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Component for native access to a Community Member's alerts and their linked destinations.
 */

public final class WPAPIAlerts {

    private WPAPIAlerts() {}

    /***********************
     * Properties
     ***********************/
    public final static String PATIENT_ALERT_INVALIDATED = "WPAPIAlerts.Patient_Alert_Invalidated";

    /**
     * Keeps each in-flight alerts listener referenced until every one of its patients has reported
     * back. The listener removes itself in checkDoneLoading.
     */
    private static final Set<AlertsManager.IPatientAlertListener> ALERT_LISTENERS = new HashSet<>();


    /***********************
     * Methods
     ***********************/
    /**
     * Returns a hint toward whether this component can provide access to the user to this alert. The return for this call is independent of other state.
     *
     * @param patient The Community Member
     * @return A hint toward whether this component can provide access to the user.
     */
    public static WPAccessResult accessResultForAlerts(final IWPPatient patient) {
        // Only login and alert security are checked; there is no server-support check for alerts.
        WPAccessResult accessResult = WPAccessResult.ACCESS_ALLOWED;

        if (!GenericUtil.isLoggedIn()) {
            accessResult = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!AlertsService.hasSecurityForAlerts(patient)) {
            accessResult = WPAccessResult.MISSING_SECURITY;
        }

        return accessResult;
    }

    /**
     * Requests alerts for a patient.
     *
     * @param context  The context of this call.
     * @param patient  The Community Member requesting the alerts.
     * @param callback The listener.
     */
    public static void getAlertsForPatient(final Context context, IWPPatient patient, final IWPAlertsCallback callback) {
        // A single patient goes through the multi-patient path, so the callback rules are the
        // same.
        getAlertsForPatients(context, Collections.singletonList(patient), callback);
    }

    /**
     * Requests alerts for multiple Community Members.
     *
     * @param context  The context of this call.
     * @param patients The list of Community Members requesting the alerts.
     * @param callback The listener.
     */
    public static void getAlertsForPatients(final Context context, final List<IWPPatient> patients, final IWPAlertsCallback callback) {
        // Patients without access get onAlertsFailed right away, during this call, and are left
        // out of the request.
        final List<IWPPatient> alertPatients = new LinkedList<>();
        for (IWPPatient patient : patients) {
            WPAccessResult accessResult = accessResultForAlerts(patient);

            if (accessResult == WPAccessResult.ACCESS_ALLOWED) {
                alertPatients.add(patient);
            } else if (accessResult == WPAccessResult.MISSING_SECURITY) {
                callback.onAlertsFailed(patient, new WPError("Invalid security access for patient", WPError.WPErrorType.MISSING_SECURITY));
            } else if (accessResult == WPAccessResult.NOT_AUTHENTICATED) {
                callback.onAlertsFailed(patient, new WPError("User not authenticated", WPError.WPErrorType.NOT_AUTHENTICATED));
            } else {
                callback.onAlertsFailed(patient, new WPError("Invalid access for patient", WPError.WPErrorType.GENERIC_FAILURE));
            }
        }

        // If no patient passes the access check, nothing is requested and onAlertsReceived is
        // never called.
        if (!alertPatients.isEmpty()) {

            AlertsManager.IPatientAlertListener alertListener = new AlertsManager.IPatientAlertListener() {
                private boolean _succeed = false;
                // Counts patients that have reported, whether they succeeded or failed. Loading is
                // done when the count equals the number of permitted patients. For example, with 3
                // patients, 2 updates and 1 failure, the third callback finishes the request.
                private final AtomicInteger _totalPatients = new AtomicInteger(0);

                @Override
                public void onAlertsUpdated(final PatientAccess patient, final List<Alert> alerts) {
                    _totalPatients.getAndIncrement();
                    // One successful patient is enough for onAlertsReceived to be called with the
                    // cached alerts of every permitted patient.
                    _succeed = true;
                    checkDoneLoading();
                }

                @Override
                public void onAlertsFailed(final PatientAccess patient) {
                    _totalPatients.getAndIncrement();
                    callback.onAlertsFailed(patient, new WPError("Failed to retrieve alerts", WPError.WPErrorType.GENERIC_FAILURE));
                    checkDoneLoading();
                }

                private void checkDoneLoading() {
                    // If we're done loading, call the callback
                    if (_totalPatients.get() == alertPatients.size()) {
                        // If every patient failed, only the per-patient failures are reported and
                        // onAlertsReceived is not called.
                        if (_succeed) {
                            List<IWPAlert> alerts = new ArrayList<>();
                            for (IWPPatient patient : alertPatients) {
                                // The cast requires each permitted patient to be a PatientAccess;
                                // any other IWPPatient implementation throws ClassCastException
                                // here.
                                alerts.addAll(AlertsManager.getInstance().getCachedAlertsForPatient((PatientAccess) patient));
                            }

                            callback.onAlertsReceived(alerts);
                        }

                        // Unsubscribe now that every patient has reported back
                        AlertsManager.getInstance().unsubscribeToPatientAlerts(this);
                        ALERT_LISTENERS.remove(this);
                    }
                }
            };

            ALERT_LISTENERS.add(alertListener);
            AlertsManager.getInstance().subscribeToPatientsAlerts(alertListener, alertPatients);
            AlertsManager.getInstance().requestUpdate(context, alertListener);
        }
    }

    /**
     * When subscribing for PATIENT_ALERT_INVALIDATED, getPatientFromInvalidateBroadcast will read and return the patient
     * from the broadcast intent.
     *
     * @param intent the intent
     * @return the patient
     */
    public static IWPPatient getPatientFromInvalidateBroadcast(Intent intent) {
        return AlertsManager.getPatientFromBroadcastIntent(intent);

    }

    /**
     * Gets the intent that will open the corresponding screen for the alert.
     *
     * @param context The context of this call
     * @param alert The alert to be opened.
     */
    public static Intent getActivityIntent(Context context, IWPAlert alert) {
        // Only Alert instances can produce an intent; any other IWPAlert implementation yields
        // null.
        if (alert instanceof Alert) {
            return ((Alert) alert).getActivityIntent(context);
        }

        return null;
    }


    /***********************
     * Callback Interfaces
     ***********************/
    public interface IWPAlertsCallback {
        void onAlertsReceived(List<IWPAlert> alerts);
        void onAlertsFailed(IWPPatient patient, WPError error);
    }


}
