package epic.mychart.android.library.api.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPAppointmentArrivalFeatureStatus;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A class for interacting with Appointment Arrival Check-In.
 */
public class WPAPIAppointmentLocationManager {
    /**
     * This is the action of the local broadcast sent by disableAppointmentArrivalFeature.
     * Receivers must register with LocalBroadcastManager to get it.
     */
    public static final String APPOINTMENT_ARRIVAL_SETTING_CHANGED = "APPOINTMENT_ARRIVAL_SETTING_CHANGED";

    /**
     * Private constructor for class with only static methods
     */
    private WPAPIAppointmentLocationManager() {}

    /**
     * Gets the access result for monitoring for arrivals for appointments.
     *
     * @param context Context from an activity in the hosting app
     *
     * @return The access result for appointment monitoring
     */
    public static WPAccessResult accessResultForAppointmentMonitoring(final Context context) {
        // Each check returns the first problem found, so a logged-out user always gets
        // NOT_AUTHENTICATED regardless of server, security or permissions.
        if(!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        if (!Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN)) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        // Bluetooth support matters only when the session uses beacons. Otherwise devices without
        // Bluetooth pass this check.
        if (Session.isUsingBluetoothBeacons() && !LocationUtil.isBluetoothSupportedOnDevice()) {
            return WPAccessResult.DEVICE_VERSION_NOT_SUPPORTED;
        }

        if (!LocationUtil.isAppointmentArrivalSecurityPresent()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        // Access is allowed until the user has seen the onboarding
        if (!LocationUtil.hasSeenAppointmentArrivalOnboarding()) {
            return WPAccessResult.ACCESS_ALLOWED;
        }

        // The user setting and permissions are checked only after onboarding has been seen. Before
        // that, a device without location permission still gets ACCESS_ALLOWED.
        if (!LocationUtil.isAppointmentArrivalFeatureEnabledByUser()) {
            return WPAccessResult.FEATURE_SETTING_DISABLED;
        }

        // Location services being off and a missing fine-location permission both map to
        // MISSING_APP_PERMISSION, so callers cannot tell them apart from this result.
        if (!LocationUtil.areLocationServicesEnabled(context)) {
            return WPAccessResult.MISSING_APP_PERMISSION;
        }

        if (!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return WPAccessResult.MISSING_APP_PERMISSION;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Requests an update of the upcoming appointment for the currently selected organization,
     * along with the monitoring regions for the appointment location
     *
     * @param context The context for where this request is being made
     * @param callbackListener The callback listener to receive the appointment once the update finishes
     */
    public static void requestUpdateForMonitoredAppointment(Context context, final IWPMonitoredAppointmentUpdateCallback callbackListener) {
        // When access is not allowed, the callback is never invoked, so callers must not wait on
        // it.
        if (accessResultForAppointmentMonitoring(context) != WPAccessResult.ACCESS_ALLOWED) {
            return;
        }

        AppointmentLocationManager.updateRegion(context, new AppointmentLocationManager.IOnMonitoredAppointmentUpdatedListener() {
            @Override
            public void didFinishUpdate(IWPAppointment appointment) {
                callbackListener.didFinishUpdate(appointment);
            }
        });
    }

    /**
     * Gets the current appointment arrival feature status to identify what action needs to be take on the feature
     * on the device.
     *
     * @param context The context for where this request is being made
     *
     * @return The status of the appointment arrival on this device
     *
     * @see WPAppointmentArrivalFeatureStatus
     */
    public static WPAppointmentArrivalFeatureStatus getAppointmentArrivalFeatureStatus(Context context) {
        // Maps by constant name, so both enums must keep matching names. A name missing from
        // WPAppointmentArrivalFeatureStatus makes valueOf throw IllegalArgumentException.
        return WPAppointmentArrivalFeatureStatus.valueOf(AppointmentLocationManager.getAppointmentArrivalFeatureStatus(context).name());
    }

    /**
     * Gets the appointment that is currently being monitored for check-in when the user arrives.
     *
     * @param context The context for where this request is being made
     *
     * @return The appointment that is being monitored, or null if no appointment is currently being monitored
     */
    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        return AppointmentArrivalMonitoringManager.getMonitoredAppointmentForCurrentOrg(context);
    }

    /**
     * Callback interface for requests for updating an upcoming appointment and the regions
     * being monitored for that appointment location
     */
    public interface IWPMonitoredAppointmentUpdateCallback {
        /**
         * Called once the update of an appointment and its regions being monitored has finished
         *
         * @param newArrivalsAppointment The upcoming appointment if found, or null otherwise
         */
        void didFinishUpdate(IWPAppointment newArrivalsAppointment);
    }

    /**
     * The user setting is saved and monitoring stopped before the broadcast, so receivers already
     * see the feature as off.
     */
    public static void disableAppointmentArrivalFeature(Context context) {
        LocationUtil.setAppointmentArrivalFeatureEnabledByUser(false);

        AppointmentArrivalMonitoringManager.stopMonitoringAllAppointments(context);

        // Broadcast the change so any interested components are notified
        Intent settingChangedIntent = new Intent(APPOINTMENT_ARRIVAL_SETTING_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(settingChangedIntent);
    }

    public static void setAppointmentArrivalCheckInListener(final IWPAppointmentArrivalCheckInListener listener) {
        // The listener is wrapped in an adapter that forwards both calls unchanged. Unlike
        // setDeepLinkActionListener, null is not treated as removal; use
        // removeAppointmentArrivalCheckInListener for that.
        AppointmentLocationManager.setAppointmentArrivalCheckInListener(new AppointmentLocationManager.IAppointmentArrivalCheckInListener() {
            @Override
            public void didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus arrivalStatus) {
                listener.didFinishCheckInWorkflow(arrivalStatus);
            }

            @Override
            public void didCancelCheckInWorkflow() {
                listener.didCancelCheckInWorkflow();
            }
        });
    }

    public static void removeAppointmentArrivalCheckInListener() {
        AppointmentLocationManager.removeAppointmentArrivalCheckInListener();
    }

    public interface IWPAppointmentArrivalCheckInListener {
        /**
         * This will get called back after a user has completed the Appointment Arrival workflow.
         *
         * @param arrivalStatus an enum of the statuses from the workflow
         */
        void didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus arrivalStatus);

        /**
         * This will get called back if the user dismisses the arrival flow without completing it.
         */
        void didCancelCheckInWorkflow();
    }

    /**
     * Callback interface for handling interactions where an arrival notification is being displayed
     * for an {@link IWPAppointment} that is being monitored
     */
    public interface IWPAppointmentArrivalCallback {
        /**
         * Called when an {@link IWPAppointment} is being monitored and the device has arrived at that appointment's location
         *
         * @param context The context from where this is being triggered
         * @param appointmentArrived The appointment that was arrived for
         */
        void didArriveForMonitoredAppointment(Context context, IWPAppointment appointmentArrived);
    }
}
