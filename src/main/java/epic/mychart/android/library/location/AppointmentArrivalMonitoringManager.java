package epic.mychart.android.library.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.services.AppointmentArrivalService;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives alarm broadcasts, and its static methods start and stop arrival monitoring. Storage
 * holds at most one appointment per organization, so monitoring a new one replaces the previous
 * one for that org.
 */
public class AppointmentArrivalMonitoringManager extends BroadcastReceiver {
    public static final String APPT_INTENT_KEY = "appt";
    public static final String APPT_INTENT_STOP_KEY = "apptstop";
    public static final String APPT_INTENT_SNOOZED_KEY = "apptsnooze";
    public static final String STOP_MONITORING_APPT_INTENT_ACTION = "epic.mychart.android.library.location.stopMonitoringAppointment";
    /**
     * 2 * 60 * 1000 = 120000 ms.
     */
    public static final int SNOOZE_TIME_MILLIS = 2 * 60 * 1000; // 2min
    /**
     * One fixed request code, so only one snooze alarm can exist at a time, and a new snooze
     * replaces the old one.
     */
    public static final int SNOOZE_PENDING_INTENT_IDENTIFIER = 766693;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String encodedAppt = intent.getStringExtra(APPT_INTENT_KEY);
        if (!StringUtil.isNullOrEmpty(encodedAppt)) {
            // Only snooze alarms carry this flag as true. Regular alarms start the arrival service
            // instead.
            if (intent.getBooleanExtra(APPT_INTENT_SNOOZED_KEY, false)) { // if the alarm was from snooze, just prompt user
                AppointmentLocationManager.promptUserAfterArrival(context, new MonitoredForArrivalAppointment(encodedAppt));
            } else { // under normal operation: an appointment requires monitoring -- add it to the ArrivalService
                startServiceForAppointment(context, encodedAppt);
            }
        }
    }

    /*
     * Gives space to start monitoring for a new appointment. The appointment will either be put into AlarmManager to start
     * monitoring or the appointment will be passed to the AppointmentArrivalService if we are currently within the
     * timeframe to start monitoring the appointment for arrival.
     */
    public static void startMonitoringAppointment(Context context, MonitoredForArrivalAppointment appt) {
        MonitoredForArrivalAppointment.MonitoringPhase phase = appt.getMonitoringPhase();
        // The appointment is saved for every phase, but it is scheduled only when it is waiting
        // for its window or already inside it.
        AppointmentArrivalStore.getInstance().saveApptToStorage(context, appt);
        if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER) {
            // if still need to wait for the arrival monitoring period to start
            setAlarm(context, appt);
        } else if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
            // if already inside the arrival monitoring period for the appointment
            insertAppointmentIntoAppointmentArrivalService(context, appt);
        }
    }

    /*
     * Removes a specific appointment completely from monitoring
     * Removing from the AppointmentArrivalService, cancelling an AlarmManager alarm, and removing from SharedPreferences.
     */
    public static void stopMonitoringAppointment(Context context, MonitoredForArrivalAppointment appt) {
        AppointmentArrivalStore.getInstance().removeApptFromStorage(context, appt);
        cancelSingleAlarm(context, appt);
        removeAppointmentFromAppointmentArrivalService(context, appt);
    }

    public static void stopMonitoringAllAppointments(Context context) {
        // The store is already cleared here, so the removal in stopMonitoringAppointment finds
        // nothing. The alarm and service stop steps still run.
        List<MonitoredForArrivalAppointment> appts = AppointmentArrivalStore.getInstance().getAndClearAllAppointments(context);
        for (MonitoredForArrivalAppointment appt : appts) {
            if (appt != null) {
                stopMonitoringAppointment(context, appt);
            }
        }
        // The snooze alarm is shared, so it is cancelled once rather than per appointment.
        cancelSnoozeAlarm(context);
    }

    public static void stopMonitoringAppointmentForCurrentOrg(Context context){
        stopMonitoringAppointmentForCurrentOrg(context, null);
    }

    public static void stopMonitoringAppointmentForCurrentOrg(Context context, String csn) {
        String currentOrgId = getCurrentBaseOrgID();
        if (!StringUtil.isNullOrEmpty(currentOrgId)) {
            stopMonitoringAppointmentForOrg(context, currentOrgId, csn);
        }
        // Runs even when there is no org id or no matching appointment.
        cancelSnoozeAlarm(context);
    }

    private static void stopMonitoringAppointmentForOrg(Context context, String baseOrgId, String csn) {
        MonitoredForArrivalAppointment appt = AppointmentArrivalStore.getInstance().getAppointmentForOrg(context, baseOrgId, false);
        // A null or blank csn matches any appointment for the org. Otherwise the CSN must match
        // exactly.
        if ((appt != null) && (StringUtils.isNullOrWhiteSpace(csn) || appt.getCsn().equals(csn))) {
            stopMonitoringAppointment(context, appt);
        }
    }

    public static List<MonitoredForArrivalAppointment> getAllMonitoredAppointments(Context context) {
        List<MonitoredForArrivalAppointment> appts = AppointmentArrivalStore.getInstance().getAllAppointments(context);
        List<MonitoredForArrivalAppointment> monitoringAppts = new ArrayList<>();
        for (MonitoredForArrivalAppointment appt : appts) {
            if (appt != null && (appt.getMonitoringPhase() == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER
                    || appt.getMonitoringPhase() == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW)) {
                monitoringAppts.add(appt);
            }
        }
        return monitoringAppts;
    }

    public static MonitoredForArrivalAppointment getMonitoredAppointmentForCurrentOrg(Context context) {
        String currentOrgId = getCurrentBaseOrgID();
        if (StringUtil.isNullOrEmpty(currentOrgId)) {
            return null;
        }
        // Passes the plain org id, so the store encrypts it before the lookup.
        return getMonitoredAppointmentForOrg(context, currentOrgId, false);
    }

    // Strips the suffix after the first '-' from the current organization identifier
    public static String getCurrentBaseOrgID() {
        String baseOrgId = null;
        if(null != ContextProvider.get().getContext() && null != ContextProvider.get().getContext().getOrganization()
                && null != ContextProvider.get().getContext().getOrganization().getIdentifier()){
            baseOrgId =  ContextProvider.get().getContext().getOrganization().getIdentifier();
        }
        if (!StringUtil.isNullOrEmpty(baseOrgId)) {
            String[] splitId = baseOrgId.split("-");
            return splitId[0];
        }
        return baseOrgId;
    }

    public static MonitoredForArrivalAppointment getMonitoredAppointmentForOrg(Context context, String baseOrgId, boolean treatAsEncrypted) {
        MonitoredForArrivalAppointment appt = AppointmentArrivalStore.getInstance().getAppointmentForOrg(context, baseOrgId, treatAsEncrypted);
        if (appt == null) {
            return null;
        }
        MonitoredForArrivalAppointment.MonitoringPhase phase = appt.getMonitoringPhase();
        if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER
                || phase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
            return appt;
        } else {
            return null;
        }
    }

    public static void reconstructAllMonitoring(Context context){
        // Every entry is cleared first, and only entries still waiting or inside their window are
        // saved again. Appointments in any other phase are dropped.
        List<MonitoredForArrivalAppointment> appts = AppointmentArrivalStore.getInstance().getAndClearAllAppointments(context);
        for (MonitoredForArrivalAppointment appt : appts) {
            MonitoredForArrivalAppointment.MonitoringPhase phase = appt.getMonitoringPhase();
            if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER) {
                // if still need to wait for the arrival monitoring period to start
                AppointmentArrivalStore.getInstance().saveApptToStorage(context, appt);
                setAlarm(context, appt);
            } else if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
                // if already inside the arrival monitoring period for the appointment
                AppointmentArrivalStore.getInstance().saveApptToStorage(context, appt);
                insertAppointmentIntoAppointmentArrivalService(context, appt);
            }
        }
    }

    private static PendingIntent getAlarmPendingIntent(Context context, MonitoredForArrivalAppointment appt) {
        Intent receiverIntent = new Intent(context, AppointmentArrivalMonitoringManager.class);
        receiverIntent.putExtra(APPT_INTENT_KEY, appt.getEncryptedInfoString());
        receiverIntent.setAction(AppointmentArrivalMonitoringManager.class.getName() + "." + appt.getCsn());

        // The action carries the CSN, so each appointment's alarm is distinct, alarms don't overwrite
        // each other and cancelSingleAlarm rebuilds the same PendingIntent. The cast happens before %, so the
        // long is cut to its low 32 bits first. For example, CSN 4294967297 gives 1. A CSN that
        // isn't numeric throws.
        int apptUniqueInt = (int) Long.parseLong(appt.getCsn()) % Integer.MAX_VALUE;
        // FLAG_CANCEL_CURRENT replaces any earlier intent with this code, so the extras are always
        // current.
        return PendingIntent.getBroadcast(context, apptUniqueInt, receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // AlarmManager starts arrival monitoring period at start of location monitoring period
    private static void setAlarm(Context context, MonitoredForArrivalAppointment appt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getAlarmPendingIntent(context, appt);
        // Wall-clock time that wakes the device at the start of the arrival window.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, appt.getArrivalWindowBeginMillis(), pendingIntent);
    }

    private static void cancelSingleAlarm(Context context, MonitoredForArrivalAppointment appt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getAlarmPendingIntent(context, appt);
        alarmManager.cancel(pendingIntent);
    }

    public static void setSnoozeAlarm(Context context, MonitoredForArrivalAppointment appt) {
        if (appt == null) {
            return;
        }

        long timeToSet = System.currentTimeMillis() + SNOOZE_TIME_MILLIS;
        // With now + 120000 ms past the appointment start, no snooze is set.
        if (appt.getAppointmentStartDateMillis() < timeToSet) {
            return; // don't snooze if starting the alarm after the appt would start
        }

        // Set before the snooze intent reads the encrypted info string.
        appt.setIsSnoozedAppt(true);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getSnoozePendingIntent(context, appt);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeToSet, pendingIntent);
    }

    public static void cancelSnoozeAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getSnoozePendingIntent(context, null);
        // The matching also compares the receiver class and action. Extras such as the appointment
        // are ignored, so null is enough here.
        alarmManager.cancel(pendingIntent); // In order to cancel we just need PendingIntent with the same requestCode
    }

    private static PendingIntent getSnoozePendingIntent(Context context, MonitoredForArrivalAppointment appt) {
        Intent receiverIntent = new Intent(context, AppointmentArrivalMonitoringManager.class);
        if (appt != null) {
            receiverIntent.putExtra(APPT_INTENT_KEY, appt.getEncryptedInfoString());
        }
        receiverIntent.putExtra(APPT_INTENT_SNOOZED_KEY, true);
        return PendingIntent.getBroadcast(context, SNOOZE_PENDING_INTENT_IDENTIFIER, receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Boundary function to the AppointmentArrivalService
    private static void insertAppointmentIntoAppointmentArrivalService(Context context, MonitoredForArrivalAppointment appt) {
        String encodedAppt = appt.getEncryptedInfoString();
        if (!StringUtil.isNullOrEmpty(encodedAppt)) {
            startServiceForAppointment(context, encodedAppt);
        }
    }

    // Boundary function to the AppointmentArrivalService
    private static void removeAppointmentFromAppointmentArrivalService(Context context, MonitoredForArrivalAppointment appt) {
        // An implicit broadcast with the action only. The receiver identifies the appointment from
        // the stop extra.
        Intent intent = new Intent();
        intent.putExtra(APPT_INTENT_STOP_KEY, appt.getEncryptedInfoString());
        intent.setAction(STOP_MONITORING_APPT_INTENT_ACTION);
        context.sendBroadcast(intent);
    }

    private static void startServiceForAppointment(Context context, String encodedAppt) {
        if (StringUtil.isNullOrEmpty(encodedAppt)) {
            return;
        }
        MonitoredForArrivalAppointment monitoredAppt = new MonitoredForArrivalAppointment(encodedAppt);
        if (monitoredAppt.getAppointmentStartDateMillis() < System.currentTimeMillis()) {
            // Don't start location monitoring for appointments that are in the past
            return;
        }
        Intent arrivalServiceIntent = new Intent(context, AppointmentArrivalService.class);
        arrivalServiceIntent.putExtra(APPT_INTENT_KEY, encodedAppt);

        // From Android O, starting a service from the background requires startForegroundService,
        // and the service must then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(arrivalServiceIntent);
        } else {
            context.startService(arrivalServiceIntent);
        }
    }
}
