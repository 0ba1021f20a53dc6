package epic.mychart.android.library.api.general;

/**
 * The outcome of a host's access check for a library feature (the accessResultFor... calls).
 */
public enum WPAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    MISSING_CLIENT_COMPONENT,
    MISSING_APP_PERMISSION,
    MENUS_NOT_LOADED,
    FEATURE_SETTING_DISABLED,
    FEATURE_DEPRECATED,
    DEVICE_VERSION_NOT_SUPPORTED,
    UNKNOWN_ERROR
}
