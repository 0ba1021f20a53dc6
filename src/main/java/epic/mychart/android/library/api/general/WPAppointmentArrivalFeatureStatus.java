package epic.mychart.android.library.api.general;

/**
 * Public form of the appointment arrival feature's status; the names match
 * location.models.AppointmentArrivalFeatureStatus, which is converted by name.
 */
public enum WPAppointmentArrivalFeatureStatus {
    ENABLED,
    DISABLED,
    MISSING_SETUP_REQUIREMENT,
    ONBOARDING_NOT_SHOWN
}
