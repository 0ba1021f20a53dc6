package epic.mychart.android.library.utilities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

import java.util.Calendar;
import java.util.Date;

/**
 * Util class for helping with location-based functionality
 */
public class LocationUtil
{
    /**
     * @return true if the device supports Bluetooth, false otherwise.
     */
    public static boolean isBluetoothSupportedOnDevice()
    {
        // getDefaultAdapter returns null when the device has no Bluetooth hardware, so the null
        // test alone decides support.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * @return True if the device supports Bluetooth and Bluetooth is turned on, false otherwise
     */
    public static boolean isBluetoothSupportedOnDeviceAndEnabled()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The null check comes first so isEnabled is never called on a device without Bluetooth.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * @return true if location services are enabled, false otherwise
     */
    public static boolean areLocationServicesEnabled(Context context)
    {
        // OFF is the fallback getInt returns when the setting can't be read, so an unreadable
        // setting counts as disabled. On P and later this value is never used.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        // LocationManager.isLocationEnabled exists only from API 28, so older versions must fall
        // through to reading the setting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        }

        // Older SDK levels: read the location mode setting instead
        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, locationMode);
        // Any mode other than OFF, such as sensors only or battery saving, counts as enabled.
        return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * @return true when appointment arrival will use Bluetooth beacons to trigger arrival for the given {@code appointment}
     */
    public static boolean willUseBluetoothBeaconAppointmentArrival(Appointment appointment)
    {
        // To use beacons for arrival, the appointment can't be excluded and the iBeacon UUID needs
        // to exist
        return !appointment.isBeaconsAppointmentArrivalExcluded()
                && !StringUtil.isNullOrEmpty(appointment.getPrimaryDepartment().getIBeaconUUID());
    }

    /**
     * @return true when appointment arrival will use geolocation to trigger arrival for the given {@code appointment}
     */
    public static boolean willUseGeolocationAppointmentArrival(Appointment appointment)
    {
        // To use geolocation for arrival, the appointment can't be excluded and the arrival
        // coordinates need to exist and aren't when both longitude and latitude are 0
        return !appointment.isGeolocationAppointmentArrivalExcluded()
                && (appointment.getArrivalCoordinates() != null
                && (appointment.getArrivalCoordinates().longitude != 0
                || appointment.getArrivalCoordinates().latitude != 0));
    }

    /**
     * @return true when appointment arrival will use Bluetooth beacons to trigger arrival for the given {@code appointment}
     */
    public static boolean willUseBluetoothBeaconAppointmentArrival(MonitoredForArrivalAppointment appointment)
    {
        // Only the UUID decides here. No exclusion flag is consulted, unlike the Appointment
        // overload, so any non-empty UUID makes a monitored appointment beacon-based.
        return !StringUtil.isNullOrEmpty(appointment.getIBeaconUUID());
    }

    /**
     * @return true when appointment arrival will use geolocation to trigger arrival for the given {@code appointment}
     */
    public static boolean willUseGeolocationAppointmentArrival(MonitoredForArrivalAppointment appointment)
    {
        // To use geolocation for arrival, the appointment arrival coordinates need to exist and
        // aren't when both longitude and latitude are 0
        return appointment.getMyChartGeofence() != null
                && appointment.getMyChartGeofence().getCoordinates() != null
                && (appointment.getMyChartGeofence().getLat() != 0
                || appointment.getMyChartGeofence().getLong() != 0);
    }

    /**
     * @return true when the appointment is eligible to use the patient appointment arrival check-in feature.
     */
    public static boolean isEligibleAppointment(Appointment appointment)
    {
        // Do not include composite appointments
        if (appointment.isCompositeAppointment())
        {
            return false;
        }

        // Don't include any appointments that disable appointment arrival entirely
        if (appointment.isAppointmentArrivalDisabled())
        {
            return false;
        }

        // Don't include anything that doesn't have a default arrival status
        if (appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT)
        {
            return false;
        }

        // Do not include telemedicine appointments
        if (appointment.isTelemedicine())
        {
            return false;
        }

        // Don't include any external appointments when H2G is enabled
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && appointment.getOrganizationInfo().isExternal())
        {
            // The organization info is read only when H2G is available, because the &&
            // short-circuits.
            return false;
        }

        // Don't include any NOT SPECIFIED or untimed appointment
        if(appointment.isTimeTbd() || appointment.isTimeNull())
        {
            return false;
        }

        // Make sure the appointment uses a configured appointment arrival method
        boolean canUseGeolocation = willUseGeolocationAppointmentArrival(appointment);
        // If we can't use geolocation, check if beacons will be used
        if(!canUseGeolocation)
        {
            // Beacons are tried only when geolocation can't be used. Either method alone is enough
            // for eligibility.
            boolean canUseBeaconArrival = willUseBluetoothBeaconAppointmentArrival(appointment);
            if(!canUseBeaconArrival)
            {
                return false;
            }
        }

        // Don't include appointments with a null date
        if(appointment.getDate() == null)
        {
            // This null check must stay ahead of the two date comparisons below, which call before
            // on the date.
            return false;
        }

        // Don't include any case or appointment that is in the past
        Calendar calendar = Calendar.getInstance();
        // The current instant is used, not midnight, so an appointment earlier today whose time
        // has passed is excluded. One at exactly this instant is kept.
        Date today = calendar.getTime();
        if(appointment.getDate().before(today))
        {
            return false;
        }

        Date futureSoonEndDate = AppointmentService.getFutureSoonEndDate();
        // The window is half-open because before is strict. For an end date E, an appointment at
        // exactly E is excluded.
        if(appointment.getDate().before(futureSoonEndDate))
        {
            return true;
        }
        // The appointment is not in the future soon window
        return false;
    }

    /**
     * @return true when the given appointment is the one currently being monitored for arrival.
     */
    public static boolean isMonitoringAppointment(Appointment appointment, Context context)
    {
        // Composite appointments are never monitored
        if(appointment.isCompositeAppointment())
        {
            return false;
        }

        // Compare against the appointment currently monitored for this organization
        MonitoredForArrivalAppointment monitoredAppointmentForCurrentOrg = AppointmentArrivalMonitoringManager.getMonitoredAppointmentForCurrentOrg(context);
        // When nothing is monitored for the current organization, no appointment can match.
        if(monitoredAppointmentForCurrentOrg == null)
        {
            return false;
        }

        // Wrapping the appointment with the current patient index lets its CSN, start time,
        // geofence and beacon values be compared in the same form as the monitored one.
        MonitoredForArrivalAppointment monitoredForAppointmentArrivalAppointment = new MonitoredForArrivalAppointment(appointment, Session.getPatientIndex());

        // CSN and start time must both match before the arrival method is compared. equals is
        // called on the monitored side's values.
        if(!monitoredAppointmentForCurrentOrg.getCsn().equals(monitoredForAppointmentArrivalAppointment.getCsn()))
        {
            return false;
        }

        if(!monitoredAppointmentForCurrentOrg.getAppointmentStartTime().equals(monitoredForAppointmentArrivalAppointment.getAppointmentStartTime()))
        {
            return false;
        }

        // The monitored appointment's configuration picks the method, and geolocation wins over
        // beacons, the same order isEligibleAppointment uses.
        if(willUseGeolocationAppointmentArrival(monitoredAppointmentForCurrentOrg))
        {
            // A given appointment without a geofence can't match a geofence-monitored one.
            if(monitoredForAppointmentArrivalAppointment.getMyChartGeofence() == null
                || monitoredAppointmentForCurrentOrg.getMyChartGeofence() == null)
            {
                return false;
            }

            double monitoredAppointmentLat = monitoredAppointmentForCurrentOrg.getMyChartGeofence().getLat();
            double monitoredAppointmentLong = monitoredAppointmentForCurrentOrg.getMyChartGeofence().getLong();
            double appointLat = monitoredForAppointmentArrivalAppointment.getMyChartGeofence().getLat();
            double appointLong = monitoredForAppointmentArrivalAppointment.getMyChartGeofence().getLong();
            // This is an exact double comparison. Any difference in either coordinate, however
            // small, means a different appointment.
            if(monitoredAppointmentLat == appointLat
                    && monitoredAppointmentLong == appointLong)
            {
                return true;
            }

            return false;
        }
        else if(willUseBluetoothBeaconAppointmentArrival(monitoredAppointmentForCurrentOrg))
        {
            String monitoredAppointmentUUID = monitoredAppointmentForCurrentOrg.getIBeaconUUID();
            String appointmentUUID = monitoredForAppointmentArrivalAppointment.getIBeaconUUID();
            if(StringUtil.isNullOrEmpty(monitoredAppointmentUUID))
            {
                return false;
            }
            if(StringUtil.isNullOrEmpty(appointmentUUID))
            {
                return false;
            }
            // UUIDs are compared ignoring case, so upper-case and lower-case forms of the same
            // UUID are equal.
            if(!monitoredAppointmentUUID.equalsIgnoreCase(appointmentUUID))
            {
                return false;
            }

            String monitoredAppointmentMajor = monitoredAppointmentForCurrentOrg.getIBeaconMajorValue();
            String appointmentMajor = monitoredForAppointmentArrivalAppointment.getIBeaconMajorValue();

            // Major rules: both empty matches at once without looking at minor. Monitored set but
            // given empty fails. Monitored empty matches any given major. Both set must be equal,
            // ignoring case, before minor is checked.
            if(StringUtil.isNullOrEmpty(monitoredAppointmentMajor) && StringUtil.isNullOrEmpty(appointmentMajor))
            {
                // We are specifying any BLE entry point here
                return true;
            }
            else if(!StringUtil.isNullOrEmpty(monitoredAppointmentMajor) && StringUtil.isNullOrEmpty(appointmentMajor))
            {
                // We're monitoring a more specific entry point than can pick up the given appointment,
                // not the same appointment
                return false;
            }
            else if(StringUtil.isNullOrEmpty(monitoredAppointmentMajor) && !StringUtil.isNullOrEmpty(appointmentMajor))
            {
                // We are specifying any BLE entry point here
                return true;
            }
            else if(!monitoredAppointmentMajor.equalsIgnoreCase(appointmentMajor))
            {
                // We're trying to monitor major values that aren't the same, not the same appointment
                return false;
            }

            String monitoredAppointmentMinor = monitoredAppointmentForCurrentOrg.getIBeaconMinorValue();
            String appointmentMinor = monitoredForAppointmentArrivalAppointment.getIBeaconMinorValue();

            // Minor follows the same rules, except that an empty monitored minor with a set given
            // minor falls through to the final true instead of returning here.
            if(StringUtil.isNullOrEmpty(monitoredAppointmentMinor) && StringUtil.isNullOrEmpty(appointmentMinor))
            {
                // We are specifying a general BLE entry point that can pick up this appointment
                // and monitored one
                return true;
            }
            else if(!StringUtil.isNullOrEmpty(monitoredAppointmentMinor) && StringUtil.isNullOrEmpty(appointmentMinor))
            {
                // We're monitoring a more specific entry point than can pick up the given appointment,
                // not the same appointment
                return false;
            }
            else if(StringUtil.isNullOrEmpty(monitoredAppointmentMinor) && !StringUtil.isNullOrEmpty(appointmentMinor))
            {
                // We are specifying any BLE entry point here
            }
            else if(!monitoredAppointmentMinor.equalsIgnoreCase(appointmentMinor))
            {
                // We're trying to monitor minor values that aren't the same, not the same appointment
                return false;
            }

            // If they have the same major and minor, yes they're the same appointment
            return true;
        }

        // Appointment didn't match anything about this appointment as it's currently configured.
        return false;
    }

    /**
     * Sets the patient setting selected by the user for having appointment arrival filter into the app or not
     */
    public static void setAppointmentArrivalFeatureEnabledByUser(boolean isEnabled)
    {
        // Android Q and later use their own key. isAppointmentArrivalFeatureEnabledByUser must
        // choose the key by the same version test, or a stored choice would be read from the wrong
        // key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            Storage.setApplicationBoolean(GenericUtil.patientAppointmentArrivalAndroidQEnabledKey(), isEnabled);
        }
        else
        {
            Storage.setApplicationBoolean(GenericUtil.patientAppointmentArrivalEnabledKey(), isEnabled);
        }
    }

    /**
     * @return True if the patient has enabled appointment arrival as a feature, false if not.
     */
    public static boolean isAppointmentArrivalFeatureEnabledByUser()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // A value that was never set reads as false, so the feature stays off until the
            // patient turns it on.
            return Storage.getApplicationBoolean(GenericUtil.patientAppointmentArrivalAndroidQEnabledKey(), false);
        }
        else
        {
            return Storage.getApplicationBoolean(GenericUtil.patientAppointmentArrivalEnabledKey(), false);
        }
    }

    /**
     * @return If the device is set up properly for appointment arrival non-events
     */
    public static boolean isAppointmentArrivalBaseSetupEnabled(Context context)
    {
        // A null context returns false here, before areLocationServicesEnabled would dereference
        // it.
        if(context == null)
        {
            return false;
        }

        // From Q, background location needs ACCESS_BACKGROUND_LOCATION as a separate grant. Before
        // Q, fine location covers it. The user setting is checked first, so the system is queried
        // only when it is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return isAppointmentArrivalFeatureEnabledByUser()
                    && areLocationServicesEnabled(context)
                    && PermissionUtil.checkPermission(context, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        else
        {
            return isAppointmentArrivalFeatureEnabledByUser()
                    && areLocationServicesEnabled(context)
                    && PermissionUtil.checkPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Marks the appointment arrival onboarding modal as seen by the user
     */
    public static void setAppointmentArrivalOnboardingSeen()
    {
        // This uses the same Q split as the enabled flag. hasSeenAppointmentArrivalOnboarding must
        // test the same version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            Storage.setApplicationBoolean(GenericUtil.patientAppointmentArrivalAndroidQOnboardingShownKey(), true);
        }
        else
        {
            Storage.setApplicationBoolean(GenericUtil.patientAppointmentArrivalOnboardingShownKey(), true);
        }
    }

    /**
     * @return True if the patient has seen the onboarding experience for appointment arrival.
     */
    public static boolean hasSeenAppointmentArrivalOnboarding()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // A value that was never set reads as false, so onboarding counts as unseen until it
            // is marked.
            return Storage.getApplicationBoolean(GenericUtil.patientAppointmentArrivalAndroidQOnboardingShownKey(), false);
        }
        else
        {
            return Storage.getApplicationBoolean(GenericUtil.patientAppointmentArrivalOnboardingShownKey(), false);
        }
    }

    /**
     * @return True if at least one of the patients in the session has appointment arrival features enabled
     */
    public static boolean isAppointmentArrivalSecurityPresent()
    {
        // An empty patient list gives false. The loop stops at the first patient that qualifies.
        for(PatientAccess access : Session.getPatientList())
        {
            if(isAppointmentArrivalSecurityPresentForPatient(access))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * @param patient The {@link PatientAccess} we want to validate appointment arrival security for
     *
     * @return True if the {@code patient} supports appointment arrival, false if not
     */
    public static boolean isAppointmentArrivalSecurityPresentForPatient(PatientAccess patient)
    {
        if(patient == null)
        {
            return false;
        }
        // Both feature flags are required for the patient's index. Either one alone is not enough.
        return Session.isFeatureEnabled("GEOLOCATIONSELFARRIVAL", patient.getPatientIndex())
                && Session.isFeatureEnabled("APPTREVIEW", patient.getPatientIndex());
    }
}
