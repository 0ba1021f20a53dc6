package epic.mychart.android.library.location.models;

/**
 * The state of appointment arrival monitoring on this device. The names match the host API's
 * WPAppointmentArrivalFeatureStatus, which converts to it by name.
 */
public enum AppointmentArrivalFeatureStatus {
    /** Setup is complete and monitoring can run. */
    ENABLED,
    /** The onboarding screens have not been shown yet. */
    ONBOARDING_NOT_SHOWN,
    /** The user turned the feature on, but a permission or setting it needs is missing. */
    MISSING_SETUP_REQUIREMENT,
    /** The user turned the feature off. */
    DISABLED
}
