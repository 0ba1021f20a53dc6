/*
 * Holds shared constant values used across the library: SharedPreferences file and key names,
 * intent-extra keys, message type codes and option names for web services, request and result
 * codes, identifiers for fragments and activities, keystore aliases, passcode limits and unit
 * sizes. All values are compile-time constants, so every use site inlines the literal and a sender
 * and receiver agree only by referencing the same field. The class is final with a private
 * constructor, so it serves only as a namespace and is never instantiated.
 */
package epic.mychart.android.library.utilities;

public final class Constants {

    //General
    public static final String ANDROID_SCHEMA_URL = "http://schemas.android.com/apk/res/android";
    /**
     * Zero is used as the no-resource value because Android never assigns 0 as a valid resource
     * id.
     */
    public static final int NO_RESOURCE = 0;
    /**
     * Request code for the appointment confirm-or-cancel flow, paired with RESULT_CODE_CANCELAPPT
     * as the result code for a cancel.
     */
    public static final int REQUEST_CODE_APPT_CONFIRMCANCEL = 2;
    public static final int RESULT_CODE_CANCELAPPT = 101;
    /**
     * Name of a SharedPreferences file and key strings stored in preferences; changing any value
     * makes previously saved entries unreachable.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String PREF_ICON_URI = "iconUri";
    public static final String PREF_USER_COLOR = "userColor";
    public static final String PREF_IS_CUSTOM = "Custom_Preference";
    public static final String LOGIN_ONBOARDING_SHOWN = "login_onboarding_shown";
    public static final String SWITCH_ORGANIZATION_CLICKED = "switch_organization_clicked";
    /**
     * Keys for values passed in intent extras bundles or otherwise tagged.
     */
    public static final String EXTRAS_MESSAGE_INFO = "extras_encmsginfo";
    /**
     * Intent extra keys are plain strings, so the activity putting an extra and the one reading it
     * must use the same constant.
     */
    public static final String EXTRAS_MESSAGETYPE = "extras_messagetype";
    public static final String EXTRAS_ORIGINAL_MESSAGE_TYPE = "extras_original_message_type";
    public static final String EXTRAS_TO_NAME = "extras_to_name";
    public static final String EXTRAS_SUBJECT = "extras_subject";
    public static final String EXTRAS_BODY = "extras_body";
    public static final String EXTRAS_DATESENT = "extras_datesent";
    public static final String EXTRAS_ORIGINALID = "extras_original";
    public static final String EXTRAS_ALLOW_ATTACHMENTS = "extras_allow_attachments";
    public static final String EXTRAS_CANCELLED_APPTS = "extras_canceled_appts";
    public static final String EXTRAS_DIR_CANCEL = "isDirCancel";
    public static final String EXTRAS_FROM_ACTIVITY = "fromActivity";
    public static final String EXTRAS_APPOINTMENT = "appointment";
    public static final String EXTRAS_COMPANION_PERSONALIZE_GROUP = "group";
    public static final String EXTRAS_VIEWERS = "extras_viewers";
    public static final String EXTRAS_PROVIDERS = "extras_providers";
    public static final String EXTRAS_MESSAGE_ORGANIZATION = "extras_msgOrganization";
    /**
     * These four keys use bare camel-case values without the extras_ prefix that most keys above
     * have.
     */
    public static final String EXTRAS_PAPERLESS_STATUS = "PaperlessStatus";
    public static final String EXTRAS_PAPERLESS_UPDATE_SUCCESS = "PaperlessUpdateSuccess";
    public static final String EXTRAS_STATEMENT_READ = "StatementRead";
    public static final String EXTRAS_ACCOUNT_PAYMENT_MADE = "AccountPaymentMade";
    //Used to indicate that the webview should be refreshed
    public static final String EXTRAS_MESSAGE_SHOULD_REFRESH_WEBVIEW = "extras_msgShouldRefreshWebview";
    public static final String EXTRAS_LOGGINGOUT = "extras_loggingout";
    /**
     * Webservice constants.
     */
    public static final String TYPEREPLY = "-1";
    /**
     * Message type codes are kept as strings so they can be sent as-is; the reply type uses -1.
     */
    public static final String TYPEMEDICALADVICE = "11";
    public static final String TYPECUSTOMERSERVICE = "14";
    /**
     * Names of the web service options for allowed languages, default language and formatter
     * locale.
     */
    public static final String WS_OPTIONS_ALLOWEDLANGUAGES = "ALLOWEDLANGUAGES";
    public static final String WS_OPTIONS_DEFAULTLANGUAGE = "DEFAULTLANGUAGE";
    public static final String WS_OPTIONS_FORMATTERLOCALE = "FORMATTERLOCALE";
    /**
     * Values passed in intent extras bundles from other Activities
     */
    public static final String EXTRAS_MESSAGE_VIEWERS_USER_WPR = "extras_viewers_userwpr";
    /**
     * Keys for the viewer user and patient ids carried between activities.
     */
    public static final String EXTRAS_MESSAGE_VIEWERS_PATIENT_WPR = "extras_viewers_patientwpr";
    //Constants for request codes for request method calls to Activities
    public static final int PERMISSION_REQUEST_PERMISSION_REQUEST = 1;
    /**
     * Identifiers for fragments and activities.
     */
    public static final int FRAGMENT_CARETEAM = 3;
    public static final int ACTIVITY_TEST_DETAILS = 2;
    public static final int ACTIVITY_TODO = 4;
    public static final int ACTIVITY_MESSAGE_DETAILS = 1;
    public static final String DEPRECATE_API_MESSAGE = "This method has been deprecated.";
    /**
     * Keystore aliases
     */
    public static final String KEYSTORE_TOKEN_KEY_ALIAS = "MyChart_TokenKey";
    public static final String KEYSTORE_FINGERPRINT_ALIAS = "MyChart_FingerprintKey#";
    /**
     * Connection constants
     */
    public static final int CONNECTION_TEST_TIMEOUT = 500;
    /**
     * For app color
     */
    public static final int FULL_ALPHA = 0xFF000000;
    /**
     * SAML login
     */
    public static final String IS_SAML_LOGIN = "isSamlLogin";
    //Appointment arrival preference constants
    public static final String PREF_APPOINTMENT_ARRIVAL_ENABLED = "appointment_arrival_enabled";
    /**
     * The Android Q arrival setting and its onboarding state use separate keys from the general
     * arrival ones.
     */
    public static final String PREF_APPOINTMENT_ARRIVAL_ANDROID_Q_ONBOARDING_SHOWN = "appointment_arrival_android_Q_onboarding_shown";
    public static final String PREF_APPOINTMENT_ARRIVAL_ONBOARDING_SHOWN = "appointment_arrival_onboarding_shown";
    /**
     * Package-private, unlike the other arrival keys, so only classes in this package can
     * reference it.
     */
    static final String PREF_APPOINTMENT_ARRIVAL_ANDROID_Q_ENABLED = "appointment_arrival_android_Q_enabled";
    public static final String PREF_DOWNLOAD_WARNING_SHOWN = "download_warning_shown";
    /**
     * The number of bytes in a kilobyte.
     */
    public static final int KILOBYTES_IN_BYTES = 1024;
    /**
     * Types of content being passed to WebView.
     */
    public static final String MIME_CONTENT_TYPE_HTML = "text/html";
    /**
     * Login passcode constants
     */
    public static final int PASSCODE_MAX_LENGTH = 4;
    /**
     * Maximum and restricted passcode lengths are both 4, and the try limit is 5.
     */
    public static final int PASSCODE_RESTRICT_LENGTH = 4;
    public static final int PASSCODE_MAX_TRY_TIME = 5;
    /**
     * The number of milliseconds in an hour.
     */
    public static final long PHONEBOOK_OFFSET_IN_MILLI = 60 * 60 * 1000;
    //Report service
    public static final String EPIC_REPORT_SERVICE = "https://reports.example/web/Report";

    //String encoding
    public static final String UTF_8_NAME = "UTF-8";

    /**
     * Private constructor prevents instantiation, leaving the class as a holder of constants only.
     */
    private Constants() {
    }
}
