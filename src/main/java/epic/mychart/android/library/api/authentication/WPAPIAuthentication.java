package epic.mychart.android.library.api.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.Constants;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.ThisDevice;

/**
 * Class used by WPAPI to initiate login through the MyChart Mobile Framework
 */
public final class WPAPIAuthentication {
    public static int WP_RESULT_CONTINUE_LOGIN = 10000;
    /**
     * Only one logout listener is held, shared by the whole process. Setting a new one replaces
     * the old one, and it is null until set or after removeOnLogoutListener.
     */
    private static WPAPIAuthentication.IWPOnLogoutListener sOnLogoutListener = null;

    private WPAPIAuthentication() {
        // Private constructor means this class cannot be instantiated.
    }

    /**
     * Interface required for logging in.
     */
    public interface IWPOnLoginListener {
        /**
         * Returns the fragment manager.
         */
        FragmentManager getSupportFragmentManager();

        /**
         * Returns the context.
         */
        Context getContext();

        /**
         * Starts Intents
         */
        void startActivityForResult(Intent intent, int requestCode);

        /**
         * Processes the activity result.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

    }

    /**
     * Returns true if SAML logout is complete.
     */
    public static boolean isSAMLLogoutComplete(){
        // Delegates directly to GenericUtil and keeps no state in this class.
        return GenericUtil.isSAMLLogoutComplete();
    }

    /**
     * Initiates login.
     *
     * @param onLoginListener The IWPOnLoginListener implementation.
     * @param userName        The username.
     * @param password        The password.
     * @param requestIdentifier The request ID.
     */
    public static AsyncTask login(IWPOnLoginListener onLoginListener, String userName, String password, int requestIdentifier) {
        // Same call as loginWithToken except for the fourth argument, which is true here and false
        // there.
        return AuthenticationService.libraryLogin(getLoginListenerWrapper(onLoginListener), userName, password, true, requestIdentifier);
    }

    /**
     * Initiates a token login.
     *
     * @param onLoginListener The IWPOnLoginListener implementation.
     * @param usernameOrIdentifier The user name or identifier.
     * @param token The token.
     * @param requestIdentifier The request ID.
     */
    public static AsyncTask loginWithToken(IWPOnLoginListener onLoginListener, String usernameOrIdentifier, String token,  int requestIdentifier){
        // Passes false where login passes true. Otherwise the token goes through the same
        // libraryLogin path as a password.
        return AuthenticationService.libraryLogin(getLoginListenerWrapper(onLoginListener), usernameOrIdentifier, token, false,requestIdentifier);
    }

    /**
     * Returns true if the user is enrolled in Passcode.
     *
     * @param context The current Context.
     */
    public static boolean isPasscodeEnabled(Context context){
        // A new branded WebServer is built from the context on every call, so nothing is cached
        // between checks.
        WebServer webServer = WebServer.createBrandedServerItem(context);
        return DeviceService.isPasscodeEnabled(webServer);
    }

    /**
     * Returns true if the user is enrolled in Fingerprint.
     *
     * @param context The current Context.
     */
    public static boolean isFingerprintEnabled(Context context){
        // Unlike the passcode check, the fingerprint check also needs the context.
        WebServer webServer = WebServer.createBrandedServerItem(context);
        return DeviceService.isFingerprintEnabled(context, webServer);
    }

    /**
     * Returns the username for Passcode or Fingerprint logins, or an empty string if neither is enabled.
     *
     * @param context The current Context.
     */
    public static String getUsernameForSecondaryLogin(Context context){
        WebServer webServer = WebServer.createBrandedServerItem(context);
        String username = "";
        // Each check builds its own WebServer from the context. The username is read only if at
        // least one is enabled, and is otherwise the empty string.
        if(isPasscodeEnabled(context) || isFingerprintEnabled(context)){
           // The stored username is looked up by the org ID of the branded server, not by anything
           // the caller passes.
           username = ThisDevice.readUsername(webServer.getOrgId());
        }
        return username;
    }

    /**
     * Initiates Passcode authentication.
     *
     * @param onLoginListener     The IWPOnLoginListener implementation.
     * @param passcode            The Passcode.
     * @param requestIdentifier   The request ID.
     * @return                    AsyncTask
     */
    public static AsyncTask loginWithPasscode(IWPOnLoginListener onLoginListener, String passcode, int requestIdentifier){
        // Returns the task started by the service, so the caller can hold or cancel it.
        return AuthenticationService.libraryPasscodeLogin(getLoginListenerWrapper(onLoginListener), passcode, requestIdentifier);
    }

    /**
     * Initiates Fingerprint authentication.
     *
     * @param onLoginListener     The IWPOnLoginListener implementation.
     * @param requestIdentifier   The request ID.
     */
    public static void loginWithFingerprint(IWPOnLoginListener onLoginListener, int requestIdentifier){
        // Unlike loginWithPasscode, no task is returned, so the caller has no handle on this
        // attempt.
        AuthenticationService.libraryFingerprintLogin(getLoginListenerWrapper(onLoginListener), requestIdentifier);
    }

    /**
     * Returns the result of a login attempt.
     */
    public static WPLoginResult getLoginResult(Intent intent) {
        // Reads the internal result from the intent and converts it with
        // WPLoginResult.getLoginResult. Unlisted internal results come back as SERVER_ERROR.
        return WPLoginResult.getLoginResult(AuthenticationService.getLoginResult(intent));
    }

    /**
     * Logs the user out of the current MyChart account.
     */
    public static void logout(Activity activity) {
        // Delegates the whole logout sequence to GenericUtil with both flags false.
        GenericUtil.doLogoutSequence(activity, false, false);
    }

    /**
     * May return null when no listener has been set or after removeOnLogoutListener.
     */
    public static WPAPIAuthentication.IWPOnLogoutListener getOnLogoutListener() {
        return sOnLogoutListener;
    }

    public static void setOnLogoutListener(WPAPIAuthentication.IWPOnLogoutListener sOnLogoutListener) {
        // The parameter shadows the static field, so the class-qualified name is needed to assign
        // the field rather than the parameter.
        WPAPIAuthentication.sOnLogoutListener = sOnLogoutListener;
    }

    /**
     * Removes the IWPOnLogoutListener implementation.
     */
    public static void removeOnLogoutListener() {
        WPAPIAuthentication.sOnLogoutListener = null;
    }

    /**
     * Creates the Login Intent that can be used when logging in to MyChart.
     *
     * @param context The current Context.
     * @return The login Intent
     */
    public static Intent makeLoginIntent(Context context){
        // Explicit intent for LoginActivity with no extras added here.
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Adapts the public listener to the internal AuthenticationService interface by forwarding
     * each call unchanged. The listener is not checked, so a null one fails only when the service
     * first calls one of these methods.
     */
    private static AuthenticationService.IOnLoginListener getLoginListenerWrapper(final IWPOnLoginListener onLoginListener){
        return new AuthenticationService.IOnLoginListener() {

            @Override
            public FragmentManager getSupportFragmentManager() {
                return onLoginListener.getSupportFragmentManager();
            }

            @Override
            public Context getContext() {
                return onLoginListener.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestIdentifier) {
                onLoginListener.startActivityForResult(intent, requestIdentifier);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                onLoginListener.onActivityResult(requestCode, resultCode, data);
            }
        };
    }

    /**
     * The result of a login attempt.
     */

    public enum WPLoginResult {
        /**
         * Login succeeded. This could happen as the result of calling {@link WPAPIAuthentication#login(IWPOnLoginListener, String, String, int)},
         * {@link WPAPIAuthentication#loginWithPasscode(IWPOnLoginListener, String, int)}, or {@link WPAPIAuthentication#loginWithFingerprint(IWPOnLoginListener, int)}.
         */
        SUCCESS {
            // The first group of constants takes its text from the matching
            // AuthenticationService.LoginResult value. Later constants build their text from
            // string resources directly.
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.Success.getErrorMessage(context);
            }
        },

        /**
         * A problem occurred and login could not succeed.
         */
        FAILED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.Failed.getErrorMessage(context);
            }
        },

        /**
         * User cancelled the login.
         */
        USER_CANCELED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.UserCanceled.getErrorMessage(context);
            }
        },

        /**
         * The user's password has expired and must be reset.
         */
        PASSWORD_EXPIRED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.PasswordExpired.getErrorMessage(context);
            }
        },

        /**
         * The user's login is inactive and cannot be used to log in.
         */
        ACCOUNT_INACTIVE {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.LoginInactive.getErrorMessage(context);
            }
        },

        /**
         * The user's login has been deleted and cannot be used to log in.
         */
        ACCOUNT_DELETED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.LoginDeleted.getErrorMessage(context);
            }
        },

        /**
         * The user's login has expired and cannot be used to log in.
         */
        ACCOUNT_EXPIRED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.LoginExpired.getErrorMessage(context);
            }
        },

        /**
         * The user's login has been locked due to too many failed login attempts.
         */
        MAX_ATTEMPTS_EXCEEDED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.MaxAttemptsExceeded.getErrorMessage(context);
            }
        },

        /**
         * The server has indicated that this app version is out of date and must be upgraded in order to log in.
         */
        APP_VERSION_TOO_LOW {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.AppVersionTooLow.getErrorMessage(context);
            }
        },

        /**
         * Server communication failed because the proxy server couldn't find the core application server.
         */
        PROXY_ONLY {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.ProxyOnly.getErrorMessage(context);
            }
        },

        /**
         * The server sent a bad response, causing this SDK to not work.
         */
        SERVER_ERROR {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.LoginServerError.getErrorMessage(context);
            }
        },

        /**
         * The attempted action was not allowed because the app is in read-only mode.
         */
        READ_ONLY_SERVER {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.ReadOnlyServer.getErrorMessage(context);
            }
        },

        /**
         * The user has logged into MyChart but cannot access information or take actions for any patient.
         */
        NO_PATIENT_ACCESS {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.NoPatientAccess.getErrorMessage(context);
            }
        },

        /**
         * The user lacks access to take a specific action.
         */
        SECURITY_EXCEPTION {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.SecurityException.getErrorMessage(context);
            }
        },

        /**
         * An error occurred when retrieving the list of patients on the user's account after logging in.
         */
        PATIENTS_LOAD_FAILED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.PatientsLoadFailed.getErrorMessage(context);
            }
        },

        /**
         * The user declined agreement to the Terms & Conditions.
         */
        TERMS_CONDITIONS_DECLINED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.TermsConditionsDeclined.getErrorMessage(context);
            }
        },

        /**
         * An error occurred when retrieving the Terms & Conditions page after logging in.
         */
        TERMS_CONDITIONS_LOAD_FAILED {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.TermsConditionsLoadFailed.getErrorMessage(context);
            }
        },

        /**
         *
         * The user's auth token became invalid and they need to reenter their password.
         */
        SECONDARY_LOGIN_INVALID_AUTH_TOKEN{
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.SecondaryLoginInvalidAuthToken.getErrorMessage(context);
            }
        },

        /**
         * The patient's password was changed.
         */
        SECONDARY_LOGIN_PASSWORD_CHANGE {
            @Override
            public String getErrorMessage(Context context) {
                return AuthenticationService.LoginResult.SecondaryLoginPasswordChanged.getErrorMessage(context);
            }
        },

        /*
         * The user entered an incorrect passcode.
         */
        SECONDARY_LOGIN_WRONG_PASSCODE {
            @Override
            public String getErrorMessage(Context context) {
                // Remaining attempts are computed as 5 minus the stored passcode attempts for the
                // org from CustomStrings.getOrgId(), not from the context. For example, 3 attempts
                // used gives 2 remaining and the plural message, and 4 used gives 1 and the
                // singular message. Any other count, including 0 or below, also uses the plural
                // form with that number.
                int remainingAttempts = Constants.PASSCODE_MAX_TRY_TIME - ThisDevice.getPasscodeAttempts(CustomStrings.getOrgId());
                if (remainingAttempts == 1) {
                    return context.getString(R.string.wp_login_alert_passcode_wrong_can_try);
                } else {
                    return context.getString(R.string.wp_login_wrongpasscode_attempts_remaining, String.valueOf(remainingAttempts));
                }
            }
        },

        /**
         * The passcode was entered incorrectly and passcode login has been disabled.
         */
        SECONDARY_LOGIN_PASSCODE_NOT_SET {
            // Always returns the same fixed message and does not read the attempt count.
            @Override
            public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alert_passcode_wrong_no_try);
            }
        },

        /**
         * The fingerprint sensor did not recognize the fingerprint.
         */
        SECONDARY_LOGIN_FINGERPRINT_FAILED {
            // Returns an empty string instead of a message, so a caller showing getErrorMessage
            // should check for empty text.
            @Override
            public String getErrorMessage(Context context) { return ""; }
        },

        /**
         * Fingerprint login is not available.
         */
        SECONDARY_LOGIN_FINGERPRINT_NOT_AVAILABLE {
            @Override
            public String getErrorMessage(Context context) {
                // Fixed message with no format arguments.
                return context.getString(R.string.wp_login_alert_disabled_error);
            }
        },

        /**
         * The user's password has expired and must be reset using Secondary login methods.
         */
        SECONDARY_LOGIN_PASSWORD_EXPIRED{
            @Override
            public String getErrorMessage(Context context) {
                // The login ID label and the password label are passed in this order, which must
                // match the placeholders in the string resource.
                return context.getString(R.string.wp_login_alertpasswordexpired_secondarylogin, MyChartManager.getLoginIdLabel(), MyChartManager.getLoginPasswordLabel());
            }
        },

        /**
         * The user's login is locked from incorrect password attempts but can be unlocked by resetting the password.
         */

        MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD {
            @Override
            public String getErrorMessage(Context context) {
                // Fixed message with no format arguments, unlike the cannot-reset variant.
                return context.getString(R.string.wp_login_max_attempts_exceeded_canresetpassword);
            }
        },

        /**
         * The user's login is locked from incorrect password attempts and cannot be unlocked by resetting the password.
         */

        MAX_ATTEMPTS_EXCEEDED_CANNOT_RESET_PASSWORD {
            @Override
            public String getErrorMessage(Context context) {return context.getString(R.string.wp_login_max_attempts_exceeded_cannotresetpassword,
                    MyChartManager.getLoginPasswordLabel());
            }
        },

        /**
         * The user entered an incorrect password and cannot reset it.
         */
        INCORRECT_PASSWORD_CANNOT_RESET_PASSWORD {
            // The argument order, login ID label then password label, must match the placeholders
            // in the string resource.
            @Override
            public String getErrorMessage(Context context) {return context.getString(R.string.wp_login_wrong_password_cannotresetpassword,
                    MyChartManager.getLoginIdLabel(), MyChartManager.getLoginPasswordLabel());
            }
        },

        /**
         * Login failed because the server is under heavy load.
         */
        SERVER_OVERLOAD {
            @Override
            public String getErrorMessage(Context context) {
                // Fixed message with no format arguments.
                return context.getString(R.string.wp_login_alert_server_overload);
            }
        };

        /**
         * Gets the message to be displayed to a user if the login failed.
         *
         * @param context the app context
         * @return the error message for the {@link WPLoginResult}
         */
        public abstract String getErrorMessage(Context context);

        /**
         * Maps the internal LoginResult to the public enum. The message text itself comes from
         * each constant's getErrorMessage.
         */
        static WPLoginResult getLoginResult(AuthenticationService.LoginResult result) {
            // Switching on a null enum throws NullPointerException, so result must not be null.
            switch (result) {
                case Success:
                    return SUCCESS;
                case Failed:
                    return FAILED;
                case PasswordExpired:
                    return PASSWORD_EXPIRED;
                case LoginInactive:
                    return ACCOUNT_INACTIVE;
                case LoginDeleted:
                    return ACCOUNT_DELETED;
                case LoginExpired:
                    return ACCOUNT_EXPIRED;
                case MaxAttemptsExceeded:
                    return MAX_ATTEMPTS_EXCEEDED;
                case ProxyOnly:
                    return PROXY_ONLY;
                case AppVersionTooLow:
                    return APP_VERSION_TOO_LOW;
                case ReadOnlyServer:
                    return READ_ONLY_SERVER;
                case NoPatientAccess:
                    return NO_PATIENT_ACCESS;
                case SecurityException:
                    return SECURITY_EXCEPTION;
                // LibraryExpired falls through to UserCanceled, so callers see USER_CANCELED for
                // it and cannot tell the two apart.
                case LibraryExpired:
                case UserCanceled:
                    return USER_CANCELED;
                case PatientsLoadFailed:
                    return PATIENTS_LOAD_FAILED;
                case TermsConditionsDeclined:
                    return TERMS_CONDITIONS_DECLINED;
                case TermsConditionsLoadFailed:
                    return TERMS_CONDITIONS_LOAD_FAILED;
                case SecondaryLoginPasswordChanged:
                    return SECONDARY_LOGIN_PASSWORD_CHANGE;
                // The device inactive, device not found and invalid token cases all become
                // SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
                case SecondaryLoginDeviceInActive:
                case SecondaryLoginDeviceNotFound:
                case SecondaryLoginInvalidAuthToken:
                    return SECONDARY_LOGIN_INVALID_AUTH_TOKEN;
                case SecondaryLoginPasswordExpired:
                    return SECONDARY_LOGIN_PASSWORD_EXPIRED;
                case SecondaryLoginIncorrectPasscode:
                    return SECONDARY_LOGIN_WRONG_PASSCODE;
                case SecondaryLoginIncorrectPasscodeDisabled:
                    return SECONDARY_LOGIN_PASSCODE_NOT_SET;
                case SecondaryLoginIncorrectFingerprint:
                    return SECONDARY_LOGIN_FINGERPRINT_FAILED;
                case SecondaryLoginIncorrectFingerprintDisabled:
                    return SECONDARY_LOGIN_FINGERPRINT_NOT_AVAILABLE;
                case MaxAttemptsExceededCanResetPassword:
                    return MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD;
                case MaxAttemptsExceededCannotResetPassword:
                    return MAX_ATTEMPTS_EXCEEDED_CANNOT_RESET_PASSWORD;
                case IncorrectPasswordCannotResetPassword:
                    return INCORRECT_PASSWORD_CANNOT_RESET_PASSWORD;
                case ServerOverload:
                    return SERVER_OVERLOAD;
                // Every LoginResult not listed above becomes SERVER_ERROR. This includes
                // LoginServerError and any value added to LoginResult later, so a new value needs
                // its own case to surface as anything else.
                default:
                    return SERVER_ERROR;
            }
        }
    }

    /**
     * Interface for handling logout events.
     */
    public interface IWPOnLogoutListener {
        boolean shouldUseCustomUI();

        void canDismissUI();

        void onLogoutStarted(Activity contextContainer);
        void onLogoutFinished(Activity contextContainer);
    }
}
