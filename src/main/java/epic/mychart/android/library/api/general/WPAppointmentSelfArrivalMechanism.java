package epic.mychart.android.library.api.general;

/**
 * How an appointment arrival was started: by location, by a Bluetooth beacon or by the user.
 */
public enum WPAppointmentSelfArrivalMechanism {
    GEOLOCATION,
    BLUETOOTH_BEACONS,
    USER_INITIATED
}
