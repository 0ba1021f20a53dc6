package epic.mychart.android.library.api.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.WPAPIActivity;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.Date;

/**
 * Component for native access to a Community Member's appointments.
 */

public final class WPAPIAppointments {

    private WPAPIAppointments() {}

    /***********************
     * Methods
     ***********************/

    /**
     * Returns a hint toward whether this component can provide access to the user.
     * 
     * @return A hint toward whether this component can provide access to the user.
     */
    public static WPAccessResult accessResultForAppointmentsList() {
        // Login is checked first, then server support, then security; the first failure is
        // returned.
        if(!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if(!BaseFeatureType.APPOINTMENTS_LIST.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if(!BaseFeatureType.APPOINTMENTS_LIST.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * @param context The context.
     * @return An intent toward this component.
     */
    public static Intent makeAppointmentsListIntent(final Context context) {
        // Returns null unless access is ACCESS_ALLOWED.
        if(accessResultForAppointmentsList() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return AppointmentListFragment.makeAppointmentsListComponentActivityIntent(context);
    }

    /**
     * Returns A hint toward whether this component can provide access to the user.
     *
     * @return A hint toward whether this component can provide access to the user.
     */
    public static WPAccessResult accessResultForFutureAppointment() {
        // Only login and security are checked; there is no server-support check for this feature.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.FUTURE_APPOINTMENT.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Create an intent that opens the given appointment.
     * @param context The context.
     * @param csn The identifier of the appointment to open.
     * @return The intent to open the appointment.
     */
    public static Intent makeFutureAppointmentDetailIntent(final Context context,
                                                          final String csn) {
        // A blank or null CSN returns null before any access check runs.
        if(StringUtils.isNullOrWhiteSpace(csn)) {
            return null;
        }

        // When the homepage is available, the detail screen opens through a homepage deep link for
        // the current person. accessResultForFutureAppointment is not checked on this path.
        if(WPAPIHomepage.accessResultForHomepage() == WPAccessResult.ACCESS_ALLOWED) {
            final IPEPerson patient = Session.getCurrentPEPerson();
            return DeepLinkManager.makeIntentForActivity(WPAPIActivity.FutureAppointmentDetails(csn), patient, context);
        }

        // Reached only when the homepage is not available; the standalone screen needs its own
        // access check.
        if(accessResultForFutureAppointment() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(context, csn, false, null, null, false);
    }

    /**
     * Returns a hint toward whether this component can provide access to the user.  The
     * return for this call is independent of other state.
     *
     * @return A hint toward whether this component can provide access to the user.
     */
    public static WPAccessResult accessResultForScheduling() {
        // Native scheduling takes priority, and web scheduling is only a fallback. If both fail,
        // the native reason is returned. For example, native MISSING_SECURITY with web
        // MISSING_SERVER_UPDATE gives MISSING_SECURITY.
        WPAccessResult accessResult = accessResultForNativeScheduling();
        if (accessResult == WPAccessResult.ACCESS_ALLOWED) return accessResult;

        if (accessResultForWebScheduling() == WPAccessResult.ACCESS_ALLOWED) return WPAccessResult.ACCESS_ALLOWED;

        return accessResult;
    }

    private static WPAccessResult accessResultForNativeScheduling() {
        if(!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if(!BaseFeatureType.SCHEDULE_APPOINTMENT.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if(!BaseFeatureType.SCHEDULE_APPOINTMENT.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    private static WPAccessResult accessResultForWebScheduling() {
        if(!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if(!BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if(!BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * @param context The context.
     * @return An intent toward this component.
     */
    public static Intent makeSchedulingIntent(final Context context) {
        // Uses the same precedence as accessResultForScheduling, so this returns non-null exactly
        // when that returns ACCESS_ALLOWED.
        if (accessResultForNativeScheduling() == WPAccessResult.ACCESS_ALLOWED) {
            return ScheduleStartActivity.makeStartIntent(context, ScheduleStartActivity.Origin.LIBRARY);
        } else if (accessResultForWebScheduling() == WPAccessResult.ACCESS_ALLOWED) {
            return new Intent(context, WebSchedulingActivity.class);
        }

        return null;
    }

    /**
      * Returns a hint toward whether this component can provide access to the user.  The
      * return for this call is independent of other state.
      *
      * @return A hint toward whether this component can provide access to the user.
      */
    public static WPAccessResult accessResultForAppointmentCheckIn() {
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN)) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Gets the intent needed to Check in for an appointment being monitored.
     *
     * @param context The context in which we will start our activity
     * @param appointment The appointment we want to check in for.
     * @return The intent to check in for an appointment.
     */
    public static Intent getCheckInIntentForMonitoredAppointment(Context context, IWPAppointment appointment) {
        // appointment must be non-null; it is dereferenced before any check.
        return getCheckInIntentForCSN(context, appointment.getCsn(), appointment.getDisplayTime(), appointment.getPatient(), appointment.getSelfArrivalMechanism());
    }

    /**
     * Gets the intent needed to Check in for an appointment being monitored.
     *
     * @param context The context in which we will start our activity
     * @param appCsn The idCsn for the appointment we wish to check in for.
     * @param appDate the date of the appointment we wish to checkin for.
     * @param patient the patient used to check in against.
     * @param selfArrivalMechanism the type of arrival mechanism used to get position.
     * @return An intent to check-in for an appointment.
     */
    public static Intent getCheckInIntentForCSN(Context context, String appCsn, Date appDate, IWPPatient patient, WPAppointmentSelfArrivalMechanism selfArrivalMechanism) {
        // Any other mechanism, including null, leaves both flags false.
        boolean isBluetoothBeacons = selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
        boolean isUserInitiated = selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.USER_INITIATED;
        return getCheckInIntentForCSNInternal(context, appCsn, appDate, patient, isBluetoothBeacons, isUserInitiated);
    }

    private static Intent getCheckInIntentForCSNInternal(Context context, String appCsn, Date appDate, IWPPatient patient, boolean isBluetoothBeacons, boolean isUserInitiated) {
        // The access check runs before argument validation. A failed access check, a blank CSN, a
        // null date or a null patient each return null.
        if (accessResultForAppointmentCheckIn() != WPAccessResult.ACCESS_ALLOWED ||
                StringUtils.isNullOrWhiteSpace(appCsn) ||
                appDate == null ||
                patient == null) {
            return null;
        }

        // patient must be a PatientAccess instance, or the cast throws ClassCastException.
        return AppointmentLocationManager.getArrivalIntent(context, appCsn, appDate, (PatientAccess)patient, isBluetoothBeacons, isUserInitiated);
    }

    /**
     * Returns a hint toward whether this component can provide access to the user.  The
     * return for this call is independent of other state.
     *
     * @return A hint toward whether this component can provide access to the user.
     */
    public static WPAccessResult accessResultForECheckIn() {
        if(!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if(!WebPageService.isMobileOptimizedFeatureAvailable()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if(!Session.isFeatureEnabled("ECHECKIN")) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Create an intent that opens the E-Check-In flow for the given appointment.
     * @param context The context.
     * @param csn The CSN of the appointment to check in to.
     * @param performCheckIn Whether to perform the check-in.
     * @return The intent to open the E-Check-In flow.
     */
    public static Intent makeECheckInIntent(final Context context,final String csn,final boolean performCheckIn) {
        if(StringUtils.isNullOrWhiteSpace(csn)) {
            return null;
        }

        // Go through the homepage when it is available
        if(WPAPIHomepage.accessResultForHomepage() == WPAccessResult.ACCESS_ALLOWED) {
            final IPEPerson patient = Session.getCurrentPEPerson();
            return DeepLinkManager.makeIntentForActivity(WPAPIActivity.ECheckIn(csn,performCheckIn), patient, context);
        }

        // Reached only when the homepage is not available.
        if(accessResultForECheckIn() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return WebCheckInOnlineActivity.makeCheckInOnlineIntent(context, csn, new OrganizationInfo(false), null, performCheckIn, false);
    }

    /**
     * Create an intent that opens the E-Check-In flow for the given appointment.
     * @param context The context.
     * @param appointment The appointment the user is checking in to
     * @return The intent to open the E-Check-In flow.
     */
   public static Intent makeECheckInIntent(final Context context, IWPAppointment appointment) {
        // A null appointment returns null. This overload never performs the check-in, because
        // performCheckIn is always false.
        if(appointment == null) {
            return null;
        }
        return makeECheckInIntent(context, appointment.getCsn(), false);
    }

    /**
     * Returns a hint toward whether this component can provide access to the user.  The
     * return for this call is independent of other state.
     *
     * @return A hint toward whether this component can provide access to the user.
     */
    public static WPAccessResult accessResultForOnDemandVideoVisit() {
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.QUICKSCHEDULE.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.QUICKSCHEDULE.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * @param context The context.
     * @return An intent toward this component.
     */
    public static Intent makeOnDemandVideoVisitIntent(final Context context) {
        if (accessResultForOnDemandVideoVisit() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The activity class comes from the QUICKSCHEDULE feature, which also adjusts the intent
        // before it is returned.
        Intent quickScheduleIntent = new Intent(context, BaseFeatureType.QUICKSCHEDULE.getActivityClass());
        BaseFeatureType.QUICKSCHEDULE.modifyIntent(quickScheduleIntent);

        return quickScheduleIntent;
    }

    /**
     * Returns a hint toward whether this component can provide access to the user.  The
     * return for this call is independent of other state.
     *
     * @return A hint toward whether this component can provide access to the user.
     */
    public static WPAccessResult accessResultForAppointmentAVS() {
        // AVS access depends on PAST_APPOINTMENT security; there is no server-support check.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.PAST_APPOINTMENT.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * @param context The context.
     * @param appointmentCsn The appointment CSN we want to load an AVS for
     * @return An intent toward this component.
     */
    public static Intent makeAppointmentAVSIntent(final Context context, final String appointmentCsn) {
        // A blank or null CSN returns null before any access check runs.
        if(StringUtils.isNullOrWhiteSpace(appointmentCsn)) {
            return null;
        }

        // When the homepage is available, the AVS opens through the homepage deep link and
        // accessResultForAppointmentAVS is not checked.
        if(WPAPIHomepage.accessResultForHomepage() == WPAccessResult.ACCESS_ALLOWED) {
            final IPEPerson patient = Session.getCurrentPEPerson();
            return DeepLinkManager.makeIntentForActivity(WPAPIActivity.AppointmentAVS(appointmentCsn), patient, context);
        }

        if (accessResultForAppointmentAVS() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return AppointmentAfterVisitSummaryActivity.makeIntent(context, appointmentCsn);
    }
}
