package epic.mychart.android.library.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentListResult;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.models.AppointmentArrivalFeatureStatus;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.pushnotifications.PushNotificationService;
import epic.mychart.android.library.utilities.IntentUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParserException;

public final class AppointmentLocationManager {

    /**
     * Private constructor to make this class uninstantiable.
     */
    private AppointmentLocationManager() {

    }

    /**
     * Broadcast intent that is fired when the appointment arrival setting changes.
     */
    public static final String APPOINTMENT_ARRIVAL_SETTING_CHANGED =
            "APPOINTMENT_ARRIVAL_SETTING_CHANGED";

    /**
     * Broadcast intent that is fired when we have determined the monitoring that we will conduct for arriving for scheduled appointments.
     * At times we will not have a monitored appointment.
     */
    public static final String APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED =
            "APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED";

    /**
     * Notification id for all appointment arrival notifications.  Only one will appear at a time.
     */
    public static final int APPOINTMENT_ARRIVAL_NOTIFICATION_ID = 199;

    /**
     * Used in the app to keep track of if the app knows about the latest appointment arrival info (i.e. are we monitoring for the right appointment)
     */
    protected static final AtomicBoolean APPOINTMENT_ARRIVAL_INFO_UP_TO_DATE = new AtomicBoolean(false);
    //Indicates that the specific area of code that does the work of updating the appointment arrival Geofence config is in the middle of updating.
    private static final AtomicBoolean UPDATE_IN_PROGRESS = new AtomicBoolean(false);

    /**
     * A listener that can be hooked into an AppointmentLocationManager.  When an update of the monitored Appointment
     * is complete, the callback will be called with the new (or null) appointment.
     */
    public interface IOnMonitoredAppointmentUpdatedListener {
        /**
         * Called after an update finishes. When the new appointment is monitored (even if it didn't change), and when the monitored appointment is nullified this method will be called.
         * @param appt the monitored appointment, or null
         */
        void didFinishUpdate(IWPAppointment appt);
    }

    /**
     * Starts as a no-op and is reset to a fresh no-op after every update. The null checks below
     * still guard it.
     */
    private static IOnMonitoredAppointmentUpdatedListener sAppointmentArrivalUpdateCallback = getDefaultAppointmentArrivalUpdateListener();

    /**
     * A listener that can be hooked into an AppointmentLocationManager.  When an arrival at a scheduled appointment is registered,
     * the callback will be called with the monitored appointment.  A custom callback replaces the default behavior.
     */
    public interface IOnArrivedForAppointmentListener {

        void didArriveForMonitoredAppointment(Context context, MonitoredForArrivalAppointment monitoredAppointment);
    }

    private static IOnArrivedForAppointmentListener sAppointmentArrivalCustomCallback = null;
    private static IOnArrivedForAppointmentListener sAppointmentArrivalCallback = new IOnArrivedForAppointmentListener() {
        @Override
        public void didArriveForMonitoredAppointment(Context context, MonitoredForArrivalAppointment monitoredAppointment) {
            if (monitoredAppointment != null) {
                handleArrival(context, monitoredAppointment);
            }
        }
    };

    private static MonitoredForArrivalAppointment arrivedAppointment;

    public static final int REQUEST_CODE_LOCATION_REQUEST = 999;

    /**
     * Stops monitoring the arrived appointment and prompts the user about the arrival.
     */
    public static void handleArrival(Context context, MonitoredForArrivalAppointment monitoredAppointment) {
        // Stopping monitoring first keeps the same region from triggering another arrival while
        // the user is being prompted.
        if (monitoredAppointment == null) {
            return;
        }
        AppointmentArrivalMonitoringManager.stopMonitoringAppointment(context, monitoredAppointment);
        promptUserAfterArrival(context, monitoredAppointment);
    }

    public static void promptUserAfterArrival(Context context, MonitoredForArrivalAppointment monitoredAppointment) {
        // Any pending arrival is cleared here, so updateRegion will not deliver it a second time.
        setArrivedAppointment(null);
        boolean isLoggedIn = WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED;
        boolean appInForeground = MyChartManager.isAppInForeground();
        String orgID = monitoredAppointment.getOrgID();
        String appointmentUserID = monitoredAppointment.getFirstUserID();

        //Signed out - post a notification
        if (!isLoggedIn) {
            // Signed out users get the normal arrival message, never the wrong-provider one.
            postArrivalNotificationIntent(context, monitoredAppointment, orgID, false);
            return;
        }

        String currentUserID = null;
        // Only the first user of the current context is compared with the appointment's first
        // user.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getUsers() != null && ContextProvider.get().getContext().getUsers().get(0) != null)
            currentUserID = ContextProvider.get().getContext().getUsers().get(0).getIdentifier();
        boolean idsMatched = !StringUtil.isNullOrEmpty(orgID) && PushNotificationService.pushNotificationOrgIdMatchCurrentServer(orgID);
        // The match ignores case. A null or empty id on either side counts as no match.
        boolean userIdsMatched = !StringUtil.isNullOrEmpty(currentUserID) && !StringUtil.isNullOrEmpty(appointmentUserID) && currentUserID.equalsIgnoreCase(appointmentUserID);

        // When the org matches but the user does not, no branch runs and the arrival is dropped
        // without a notification.
        if (!idsMatched) {
            //The appointment belongs to another organization than the current one
            postArrivalNotificationIntent(context, monitoredAppointment, orgID, true);
        } else if (userIdsMatched) {
            if (!appInForeground) {
                postArrivalNotificationIntent(context, monitoredAppointment, orgID, false);
            } else if (context instanceof AppCompatActivity || context instanceof Activity) {
                WPAppointmentSelfArrivalMechanism selfArrivalMechanism = monitoredAppointment.getSelfArrivalMechanism();
                // The beacon flag is true only for BLUETOOTH_BEACONS, the next flag only for
                // USER_INITIATED, and department info is always skipped on this path.
                Intent arrivalIntent = getArrivalIntent(context, monitoredAppointment.getCsn(), monitoredAppointment.getDisplayTime(), monitoredAppointment.getPatient(),
                        selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS,
                        selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.USER_INITIATED, true, monitoredAppointment);
                if (arrivalIntent != null) {
                    context.startActivity(arrivalIntent);
                }
            } else {
                //No activity to launch from, so let a receiver handle the arrival
                Intent intent = new Intent("epic.mychart.android.library.location.ARRIVED");
                // The receiver gets the appointment only as its encrypted info string under the
                // "appt" extra.
                intent.putExtra("appt", monitoredAppointment.getEncryptedInfoString());
                context.sendOrderedBroadcast(intent, null);
            }
        }
    }

    private static void postArrivalNotificationIntent(Context context, MonitoredForArrivalAppointment monitoredAppointment, String orgID, boolean isWrongProvider) {
        String title = context.getString(R.string.app_name);
        String message = context.getString(isWrongProvider ? R.string.wp_geofence_wrong_provider_error : R.string.wp_geofence_correct_time_dwell_message);
        Intent notificationIntent = IntentUtil.getNotificationIntent(context, orgID, "");
        notificationIntent.putExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt", monitoredAppointment.getEncryptedInfoString());
        // All arrival notifications share id 199, so a new one replaces the one already shown.
        NotificationUtil.postGeneralNotificationWithIntent(context, title, message, APPOINTMENT_ARRIVAL_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Marking the info stale makes the next update re-evaluate which appointment to monitor.
        setAppointmentArrivalInfoUpToDate(false);
    }

    /**
     * Allows users to inject a callback for arrival notifications, otherwise defaults to starting the check in flow
     * @param callback Callback to use when the user arrives for an appointment
     */
    public static void registerCustomArrivalCallback(IOnArrivedForAppointmentListener callback) {
        sAppointmentArrivalCustomCallback = callback;
    }

    public static void updateRegion(final Context context) {
        updateRegion(context, sAppointmentArrivalUpdateCallback);
    }

    public static void updateRegion(final Context context, IOnMonitoredAppointmentUpdatedListener callback) {
        // Only the caller that flips UPDATE_IN_PROGRESS from false to true continues. A caller
        // that loses returns at once, and the callback it passed is never called. Every later exit
        // must reach onLeavingUpdateRegionFlow, or the flag stays true and every future
        // updateRegion returns here.
        if (!compareSetAppointmentArrivalInfoInProgress()) {
            //We don't have to check for feature enablement or anything because the only place
            // UPDATE_IN_PROGRESS is turned to true is when we are already
            // covering doing that.
            return;
        }

        // The listener is stored before the early exits, so every exit below reports to callback.
        sAppointmentArrivalUpdateCallback = callback;

        //Signed out cleanup
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED) {
            // Ending signed out reports null but leaves any existing monitoring in place.
            onLeavingUpdateRegionFlow(context, null);
            return;
        }

        //No patients selected
        if (Session.getPatientCount() == 0) {
            // No monitoring is changed. The appointment already monitored for this org is reported
            // as the result.
            onLeavingUpdateRegionFlow(context, AppointmentArrivalMonitoringManager.getMonitoredAppointmentForCurrentOrg(context));
            return;
        }

        // Access to the appointment monitoring capabilities has not been allowed
        if (WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context) != WPAccessResult.ACCESS_ALLOWED) {
            onLeavingUpdateRegionFlow(context, AppointmentArrivalMonitoringManager.getMonitoredAppointmentForCurrentOrg(context));
            //User reset permissions. Don't snooze anymore.
            AppointmentArrivalMonitoringManager.cancelSnoozeAlarm(context);
            return;
        }

        //If they have arrived, don't do anything else.  We will take care of monitoring the next appointment when we next log in.
        if (arrivedAppointment != null) {
            // A pending arrival is delivered only if it belongs to the current org and first user.
            // Otherwise it is discarded and a normal update runs.
            String orgID = arrivedAppointment.getOrgID();
            String appointmentUserID = arrivedAppointment.getFirstUserID();
            String currentUserID = null;
            if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getUsers() != null && ContextProvider.get().getContext().getUsers().get(0) != null)
                currentUserID = ContextProvider.get().getContext().getUsers().get(0).getIdentifier();
            boolean idsMatched = !StringUtil.isNullOrEmpty(orgID) && PushNotificationService.pushNotificationOrgIdMatchCurrentServer(orgID);
            boolean userIdsMatched = !StringUtil.isNullOrEmpty(currentUserID) && !StringUtil.isNullOrEmpty(appointmentUserID) && currentUserID.equalsIgnoreCase(appointmentUserID);
            if (idsMatched && userIdsMatched) {
                getAppointmentArrivalCallback().didArriveForMonitoredAppointment(context, arrivedAppointment);
                // Cleared after the callback as well, because a custom callback might not clear it
                // itself.
                setArrivedAppointment(null);
                onLeavingUpdateRegionFlow(context, null);
                return;
            }
            setArrivedAppointment(null);
        }

        //Check feature enablement
        if (LocationUtil.isAppointmentArrivalBaseSetupEnabled(context)) {
            //Turn on location updates
            LocationGoogleApiBridge.getInstance(context).startUpdatingLocation();
        }

        // The update is still in progress when this returns. The flag is cleared only when the
        // asynchronous loads end in onLeavingUpdateRegionFlow.
        getUpcomingAppointments(context);
    }

    /**
     * Gets upcoming appointments for each patient with appointment arrival security
     * @param context An android context
     */
    private static void getUpcomingAppointments(final Context context) {
        /**
         * Map of patient index to appointments so we can track all calls
         */
        final Map<Integer, ArrayList<Appointment>> upcomingAppointmentMap = new ConcurrentHashMap<>();

        //Initialize the map with the indexes of all eligible patients
        for (int i = 0; i < Session.getPatientCount(); i++) {
            // Patients without arrival security get no request. Their Session index is skipped, so
            // keys keep matching Session indexes, not a dense 0..n range.
            if (LocationUtil.isAppointmentArrivalSecurityPresentForPatient(Session.getPatientAtIndex(i))) {
                upcomingAppointmentMap.put(i, new ArrayList<Appointment>());
            }
        }

        // if we have 1 or more patients
        if (upcomingAppointmentMap.size() > 0) {
            // Counter to track completed API calls
            final AtomicInteger completionCounter = new AtomicInteger(0);
            // Boolean to track if an error occurred loading patients
            final AtomicBoolean hasApiError = new AtomicBoolean(false);
            // For each patient,
            for (final Integer key : upcomingAppointmentMap.keySet()) {
                // We request Appointments
                AppointmentService.loadFutureAppointmentsForHelloPatient(key, new AppointmentService.IOnFutureAppointmentsPostLoadListener() {
                    // If successful
                    @Override
                    public void onFutureAppointmentsLoaded(String responseString) {
                        // A parse error marks the load as failed, like an unsuccessful call.
                        try {
                            // Create a list of appointments from response
                            final AppointmentListResult apptResult = new AppointmentListResult();
                            apptResult.parse(XmlUtil.getParser(responseString), "GetFutureAppointmentsResponse");
                            // The lists were created before any request was sent. Callbacks only
                            // fill an existing list and never add keys, so get never returns null
                            // and size() stays fixed.
                            ArrayList<Appointment> upcomingAppointmentsList = upcomingAppointmentMap.get(key);
                            // Add the completed appointment list for the patient to the map
                            upcomingAppointmentsList.addAll(apptResult.getAppointments());
                        } catch (XmlPullParserException | IOException ignored) {
                            hasApiError.set(true);
                        }
                        //Update the completion counter
                        int currentCompletionCounter = completionCounter.incrementAndGet();
                        //If all patient-specific requests have completed
                        if (currentCompletionCounter == upcomingAppointmentMap.size()) {
                            // A failing call sets hasApiError before it increments the counter.
                            // Whichever call completes last therefore sees any earlier failure.
                            // With 3 patients, the call that reaches 3 decides between success and
                            // failure.
                            if (!hasApiError.get()) {
                                // Fire onFutureAppointmentsLoaded
                                didLoadUpcomingAppointments(context, upcomingAppointmentMap);
                            } else {
                                // Fire onAppointmentLoadFailed
                                onAppointmentLoadFailed(context);
                            }
                        }
                    }

                    /// If unsuccessful set failed case.  The method will not return an appointment, and because of hasApiError, it will fall to onAppointmentLoadFailed
                    @Override
                    public void onFutureAppointmentsNotLoaded(CallInformation callInfo) {
                        // Set before incrementing so the last completer, whichever path it takes,
                        // reads the error.
                        hasApiError.set(true);
                        // Update the completion counter
                        int currentCompletionCounter = completionCounter.incrementAndGet();
                        // If all patient-specific requests have completed
                        if (currentCompletionCounter == upcomingAppointmentMap.size()) {
                            // Fire onAppointmentLoadFailed
                            onAppointmentLoadFailed(context);
                        }
                    }
                });
            }
        } else {
            //No eligible patients - we can't monitor for anything so handle it as if no appointment is eligible.
            AppointmentArrivalMonitoringManager.stopMonitoringAppointmentForCurrentOrg(context);
            // With no eligible patient nothing can be monitored, so the result is null as if no
            // appointment qualified.
            onLeavingUpdateRegionFlow(context, null);
        }
    }

    /**
     * When appointments have been loaded, we continue processing the list of appointments loaded
     * @param context               android context
     * @param upcomingAppointmentMap map of patient index to appointment list
     */
    private static void didLoadUpcomingAppointments(final Context context, Map<Integer, ArrayList<Appointment>> upcomingAppointmentMap) {
        //Blacklisted appointments won't enable the model for arrival monitoring
        Set<String> blackListedCsns = Storage.getApplicationHashSet("wp_arrival_blacklist");

        //First-eligible - will always be chronologically first.
        Appointment firstEligible = null;
        //newPatientIndex tracks which patient the first-eligible appointment came from
        int newPatientIndex = -1;

        // Only blacklisted CSNs actually visited are kept. Any blacklisted CSN not seen in this
        // pass, including ones after a patient's first eligible appointment, drops out of the
        // stored set.
        Set<String> updatedBlackListedCsns = new HashSet<>();

        for (Integer patientIndex : upcomingAppointmentMap.keySet()) {
            // Each patient's list is read only up to its first eligible appointment. Blacklisted
            // CSNs are skipped with continue, not counted as eligible.
            for (Appointment appt : upcomingAppointmentMap.get(patientIndex)) {
                //Check for blacklisted appointment CSNs
                if (blackListedCsns.contains(appt.getCsn())) {
                    //In this case we add the appointment to blackListed list so that the set holding blacklisted appointments does not have stale CSNs
                    updatedBlackListedCsns.add(appt.getCsn());
                    continue;
                }

                //Check for arrival status and permissions
                if (LocationUtil.isEligibleAppointment(appt)) {
                    //At this point, we have found the first non-blacklisted appointment for this patient.
                    if (firstEligible == null || appt.getDate().before(firstEligible.getDate())) {
                        //We also track which patient index it was in.
                        newPatientIndex = patientIndex;
                        // Across patients the earliest date wins. Because before() is strict, a
                        // tie keeps the appointment from the patient iterated first. If nothing is
                        // eligible, firstEligible stays null and the index stays -1.
                        firstEligible = appt;
                    }
                    //We've found the first eligible appointment for this patient, so we move to the next patient.
                    break;
                }
            }
        }

        //Update list of blackListed appointments to the new latest list
        Storage.setApplicationStringSet("wp_arrival_blacklist", updatedBlackListedCsns);

        // Continue flow
        checkArrivalStatusAndPermissions(context, firstEligible, newPatientIndex);
    }

    /**
     * Last step of logic checks for first-eligible appointment to report it to the Appointment
     * Arrival Manager
     *
     * @param context      android context
     * @param appt         appointment we got
     * @param patientIndex patient index we got the appointment under
     */
    public static void checkArrivalStatusAndPermissions(final Context context, Appointment appt, int patientIndex) {
        // Existing monitoring for this org is removed before deciding, so every branch below
        // starts with no region registered.
        AppointmentArrivalMonitoringManager.stopMonitoringAppointmentForCurrentOrg(context);

        // If the user has not seen the onboarding for this feature, this is a good time to show it.
        boolean isFirstTime = !LocationUtil.hasSeenAppointmentArrivalOnboarding() && context instanceof Activity;

        if (appt == null) {
            onLeavingUpdateRegionFlow(context, null);
        } else if (isFirstTime) {
            // This branch does not call onLeavingUpdateRegionFlow, so UPDATE_IN_PROGRESS stays
            // true and the listener is not called here.
            Intent intent = AppointmentArrivalSetupActivity.makeIntent(context, ContextProvider.get().getContext(Session.getServer(), Session.getUser()), appt, patientIndex);
            context.startActivity(intent);
        } else if (!LocationUtil.isAppointmentArrivalBaseSetupEnabled(context)) {
            //We already have an event arrival appointment, but the user has explicitly denied permission or have not granted all
            //necessary permissions required to monitor for event arrival.
            onLeavingUpdateRegionFlow(context, null);
        } else {
            setUpMonitoringForValidAppointment(context, appt, patientIndex);
        }
    }

    public static void setUpMonitoringForValidAppointment(final Context context, Appointment appt, int patientIndex) {
        //Everything is good, set up monitoring for this appointment and report the arrival if the current time is within the window.
        MonitoredForArrivalAppointment monitoredAppointment = new MonitoredForArrivalAppointment(appt, patientIndex);

        //At this point the update is complete.
        onLeavingUpdateRegionFlow(context, monitoredAppointment);

        //If the current location is known to be inside the geofence for the appointment at that time, we can skip the region monitoring
        if (LocationUtil.willUseGeolocationAppointmentArrival(monitoredAppointment) && monitoredAppointment.doesGeofenceContainLocation(LocationGoogleApiBridge.getInstance(context).getLastKnownLocation())
                && monitoredAppointment.isCurrentTimeDuringArrivalWindow()) {
            // Arrival is reported immediately only when geolocation is used, the last known
            // location is inside the geofence and now is in the arrival window. Otherwise region
            // monitoring is started.
            getAppointmentArrivalCallback().didArriveForMonitoredAppointment(context, monitoredAppointment);
        } else {
            AppointmentArrivalMonitoringManager.startMonitoringAppointment(context, monitoredAppointment);
        }
    }

    /**
     * A custom callback replaces the default completely. handleArrival, and with it stopping the
     * monitoring, runs only if the custom callback does it.
     */
    public static IOnArrivedForAppointmentListener getAppointmentArrivalCallback () {

        // Return custom appointment arrival callback if set.
        if (sAppointmentArrivalCustomCallback != null) {
            return sAppointmentArrivalCustomCallback;
        }

        return sAppointmentArrivalCallback;
    }

    public static Intent getArrivalIntent(Context context, String encounterCsn, Date appointmentTime, PatientAccess patient, boolean beaconArrival, boolean isFirstTimeTodayNudge) {
        return getArrivalIntent(context, encounterCsn, appointmentTime, patient, beaconArrival, isFirstTimeTodayNudge, false, null );
    }

    public static Intent getArrivalIntent(Context context, String encounterCsn, Date appointmentTime, PatientAccess patient, boolean beaconArrival, boolean isFirstTimeTodayNudge, boolean skipDeparmentInfo, MonitoredForArrivalAppointment monitoredAppointment) {
        return AppointmentArrivalCheckInActivity.makeIntent(context, ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient),
                new CheckInData(encounterCsn, appointmentTime, patient, beaconArrival, isFirstTimeTodayNudge, skipDeparmentInfo, monitoredAppointment));
    }

    /**
     * Cancels the snooze alarm, blacklists the given appointment and looks for another appointment to monitor.
     * @param context      android context
     * @param encounterCsn CSN of the appointment to blacklist
     */
    public static void cancelSnoozingForPatient(Context context, String encounterCsn) {
        // Cancel the alarm for the corresponding PendingIntent.
        AppointmentArrivalMonitoringManager.cancelSnoozeAlarm(context);

        //Add current appointment to black list
        Set<String> blacklisted = Storage.getApplicationHashSet("wp_arrival_blacklist");
        // If an update is already running, updateRegion below returns early and the new blacklist
        // applies only on the next update. The entry is pruned once its CSN stops appearing among
        // visited appointments.
        blacklisted.add(encounterCsn);
        Storage.setApplicationStringSet("wp_arrival_blacklist", blacklisted);

        //Try right now to look for another monitored appointment using regular update criteria
        updateRegion(context);
    }

    private static void onAppointmentLoadFailed(Context context) {
        AppointmentArrivalMonitoringManager.stopMonitoringAppointmentForCurrentOrg(context);
        onLeavingUpdateRegionFlow(context, null);
        //Only toast when they are not fully authenticated
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED) {
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
        }
    }

    public static void onLeavingUpdateRegionFlow(Context context, MonitoredForArrivalAppointment appointment) {
        // Order matters. The in-progress flag is cleared before the listener runs, so the listener
        // can start another update. The listener is then swapped for the no-op default, so each
        // passed listener serves one update.
        Intent broadcastLaunch = new Intent(APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastLaunch);
        setAppointmentArrivalUpdateInProgress(false);

        if (sAppointmentArrivalUpdateCallback != null) {
            sAppointmentArrivalUpdateCallback.didFinishUpdate(appointment);
        }

        //Reset the callback to Default
        sAppointmentArrivalUpdateCallback = getDefaultAppointmentArrivalUpdateListener();
    }

    /**
     * Cleans up listeners and watchers
     */
    public static synchronized void cleanupOnLogout(Context context) {
        if (sAppointmentArrivalUpdateCallback != null) {
            // A pending listener is completed with the appointment still monitored for this org,
            // so callers waiting on an update are not left hanging at logout.
            sAppointmentArrivalUpdateCallback.didFinishUpdate(AppointmentArrivalMonitoringManager.getMonitoredAppointmentForCurrentOrg(context));
        }
        //Reset the callback to Default
        sAppointmentArrivalUpdateCallback = getDefaultAppointmentArrivalUpdateListener();
        //Reset the alert flags
        sArrivalAlertShown = false;
        sNextStepAlertShown = false;
        AppointmentLocationManager.setAppointmentArrivalInfoUpToDate(false);
        // Clearing both flags lets the first update after the next login run, even if an update
        // was still loading here.
        AppointmentLocationManager.setAppointmentArrivalUpdateInProgress(false);
    }

    /**
     * Marks the appointment arrival info as up to date.
     * @return Whether the appointment arrival info was already up to date
     */
    public static boolean getSetAppointmentArrivalInfoUpToDate() {
        // Returns the previous value. After setAppointmentArrivalInfoUpToDate(false), the first
        // call returns false and later calls return true until it is reset again.
        return APPOINTMENT_ARRIVAL_INFO_UP_TO_DATE.getAndSet(true);
    }

    //A basic setter for the local class's knowledge of whether appt arrival info is up to date
    public static void setAppointmentArrivalInfoUpToDate(boolean upToDate) {
        APPOINTMENT_ARRIVAL_INFO_UP_TO_DATE.set(upToDate);
    }

    public static void setArrivedAppointment(MonitoredForArrivalAppointment monitoredAppointment) {
        arrivedAppointment = monitoredAppointment;
    }

    /**
     * Sets whether the monitored appointment is being updated or not.
     * @param isInProgress If the latest triggered appointment update is running or not
     */
    public static void setAppointmentArrivalUpdateInProgress(boolean isInProgress) {
        UPDATE_IN_PROGRESS.set(isInProgress);
    }

    public static boolean compareSetAppointmentArrivalInfoInProgress() {
        // True only for the one caller that changes false to true. Concurrent callers get false.
        return UPDATE_IN_PROGRESS.compareAndSet(false, true);
    }

    private static IOnMonitoredAppointmentUpdatedListener getDefaultAppointmentArrivalUpdateListener() {
        return new IOnMonitoredAppointmentUpdatedListener() {
            @Override
            public void didFinishUpdate(IWPAppointment appt) {
                //Do nothing
            }
        };
    }

    public static AppointmentArrivalFeatureStatus getAppointmentArrivalFeatureStatus(Context context) {
        // Checks are ordered. A completed base setup reports ENABLED even if onboarding was never
        // shown. MISSING_SETUP_REQUIREMENT means onboarding was seen and the user turned the
        // feature on, but base setup is incomplete.
        if (LocationUtil.isAppointmentArrivalBaseSetupEnabled(context)) {
            return AppointmentArrivalFeatureStatus.ENABLED;
        }
        if (!LocationUtil.hasSeenAppointmentArrivalOnboarding()) {
            return AppointmentArrivalFeatureStatus.ONBOARDING_NOT_SHOWN;
        }
        if (LocationUtil.isAppointmentArrivalFeatureEnabledByUser()) {
            return AppointmentArrivalFeatureStatus.MISSING_SETUP_REQUIREMENT;
        }
        return AppointmentArrivalFeatureStatus.DISABLED;
    }

    private static IAppointmentArrivalCheckInListener sAppointmentArrivalCheckInListener;
    private static boolean sArrivalAlertShown;
    private static boolean sNextStepAlertShown;

    /**
     * Sets the listener that is notified when the arrival check in workflow finishes or is cancelled.
     * @param listener implementing IAppointmentArrivalCheckInListener
     */
    public static void setAppointmentArrivalCheckInListener(IAppointmentArrivalCheckInListener listener) {
        sAppointmentArrivalCheckInListener = listener;
    }

    public static void removeAppointmentArrivalCheckInListener() {
        sAppointmentArrivalCheckInListener = null;
    }

    public static IAppointmentArrivalCheckInListener getAppointmentArrivalCheckInListener() {
        return sAppointmentArrivalCheckInListener;
    }

    public enum SelfArrivalMechanism {

        /**
         * getValue is not the ordinal. GEOLOCATION has ordinal 0 but value 1.
         */
        GEOLOCATION(1),
        BLUETOOTH_BEACON(2),
        USER_INITIATED_SELF_ARRIVAL(3);

        private int _value;

        SelfArrivalMechanism(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }

    }

    public interface IAppointmentArrivalCheckInListener {
        void didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus status);
        void didCancelCheckInWorkflow();
    }
}
