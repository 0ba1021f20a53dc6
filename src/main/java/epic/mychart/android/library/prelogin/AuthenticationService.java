/*
 * Runs the sign-in flow for a patient account and reports each outcome to an IOnLoginListener as
 * an activity result that carries a LoginResult name. The public entry points (password, one-time
 * token, secondary token, branded library, passcode and fingerprint logins) all lead into doLogin,
 * which stores the chosen server's settings and starts a CustomAsyncTask through execLoginTask. On
 * success, onExecLoginSucceeded sets up the session and then chains optional steps before
 * onLoginComplete and RESULT_OK: two-factor authentication, an expired-password change, loading
 * patient accesses, terms and conditions, push-notification deep links and, for library logins,
 * home-page menus. Steps that open another activity wait for a local broadcast caught by one of
 * three static receivers, and each receiver is replaced on reuse and unregistered after its first
 * broadcast. Failures go through onExecLoginFailed, which cleans the session and reports
 * RESULT_CANCELED.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuthenticatePasswordRequest;
import epic.mychart.android.library.general.AuthenticateRequest;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.pushnotifications.DeepLinkDataHolder;
import epic.mychart.android.library.pushnotifications.PushNotification;
import epic.mychart.android.library.pushnotifications.PushNotificationService;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.TicketTimer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Constants;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.LibraryService;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.LogUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.WebSessionManagerMyChartHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public final class AuthenticationService {
    /**
     * Extra key under which createLoginResultIntent stores a LoginResult constant name and
     * getLoginResult reads it back, so both sides must use this same key.
     */
    private static final String KEY_LOGIN_RESULT = "epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT";

    /**
     * Receivers for the local broadcasts sent when the password-change, two-factor and terms
     * activities finish. They are static so that starting a workflow again can first unregister
     * the previous receiver, which leaves at most one registered per workflow.
     */
    private static BroadcastReceiver passwordChangeBroadcastReceiver;
    private static BroadcastReceiver twoFactorBroadcastReceiver;
    private static BroadcastReceiver termsConditionsBroadcastReceiver;

    /**
     * Holds only static members and is never instantiated.
     */
    private AuthenticationService() {

    }

    /**
     * Decodes what createLoginResultIntent wrote by comparing the extra with each constant's name.
     * A null intent, a missing or empty extra, or a name that matches no constant all give
     * UserCanceled. For example, an extra of "Success" gives Success, while unknown text gives
     * UserCanceled. Successful logins report a null data intent, so callers must check RESULT_OK
     * rather than decode it.
     */
    public static LoginResult getLoginResult(Intent intent) {
        if (intent == null) {
            return LoginResult.UserCanceled;
        }

        String loginResultName = intent.getStringExtra(KEY_LOGIN_RESULT);

        if (StringUtil.isNullOrEmpty(loginResultName)) {
            return LoginResult.UserCanceled;
        }

        LoginResult[] loginResults = LoginResult.values();

        for (LoginResult result : loginResults) {
            if (result.name().equals(loginResultName)) {
                return result;
            }
        }

        return LoginResult.UserCanceled;
    }

    /**
     * Lists the results that mean the stored secondary token or device can no longer be used. When
     * a secondary login returns one of these, doLogin removes both the passcode and the
     * fingerprint methods. The argument must not be null, because switching on a null enum throws
     * NullPointerException.
     */
    public static boolean isLoginResultSecondaryLoginFailure(LoginResult loginResult) {
        switch (loginResult) {
            case SecondaryLoginUnknownError:
            case SecondaryLoginInvalidAuthToken:
            case SecondaryLoginPasswordChanged:
            case SecondaryLoginDeviceInActive:
            case SecondaryLoginDeviceNotFound:
                return true;
            default:
                return false;
        }
    }

    /**
     * Primary login with a password the user typed: usePassword is true, this is not a library
     * login and no secondary method is set, so execLoginTask sends the plain login request.
     */
    public static AsyncTask login(IOnLoginListener onLoginListener, String loginId, String password, WebServer webServer, int requestCode) {
        return doLogin(onLoginListener, loginId, password, true, webServer, false, null, requestCode);
    }

    /**
     * The method is passed through, but only FINGERPRINT or PASSCODE makes doLogin treat the call
     * as secondary and send the secondary-token request. With any other method, including null,
     * usePassword is false and the call falls through to the one-time-token request.
     */
    public static AsyncTask loginWithSecondaryToken(IOnLoginListener onLoginListener, String loginId, String password, WebServer webServer, LoginActivity.SecondaryLoginMethod secondaryLoginMethod, int requestCode) {
        return doLogin(onLoginListener, loginId, password, false, webServer, false, secondaryLoginMethod, requestCode);
    }

    /**
     * Sends the password argument as a one-time login token. isUsernameEncrypted reaches a request
     * only on this path.
     */
    public static AsyncTask loginWithOneTimeToken(IOnLoginListener onLoginListener, String loginId, String password, WebServer webServer, int requestCode, boolean isUsernameEncrypted) {
        return doLogin(onLoginListener, loginId, password, false, webServer, false, null, requestCode, isUsernameEncrypted);
    }

    /**
     * Library login against the branded server built from the listener's context. usePassword is
     * forwarded to the library request, and AssertionError is thrown when no branded server item
     * can be created.
     */
    public static AsyncTask libraryLogin(IOnLoginListener onLoginListener, String loginId, String password, boolean usePassword, int requestCode) {
        WebServer webServerItem = WebServer.createBrandedServerItem(onLoginListener.getContext());

        if (webServerItem == null) {
            throw new AssertionError("The method libraryLogin must be called in a branded app.");
        }

        return doLogin(onLoginListener, loginId, password, usePassword, webServerItem, true, null, requestCode);
    }

    /**
     * Checks a typed passcode locally before any network call, then logs in with the remembered
     * username and the stored token. Local failures go straight to the listener with
     * RESULT_CANCELED and the method returns null, so callers must handle a null task.
     */
    public static AsyncTask libraryPasscodeLogin(final IOnLoginListener onLoginListener, String passcode, int requestCode) {
        Context context = onLoginListener.getContext();
        WebServer webServerItem = WebServer.createBrandedServerItem(context);

        if (webServerItem == null) {
            throw new AssertionError("The method libraryPasscodeLogin must be called in a branded app.");
        }

        // If secondary login is disabled, no passcode is stored, or the remembered username is missing, bail.
        String orgId = webServerItem.getOrgId();
        String rememberedId = ThisDevice.readUsername(orgId);
        if (webServerItem.isSecondaryLoginDisabled() || !ThisDevice.isPasscodeStored(orgId) || StringUtil.isNullOrEmpty(rememberedId)) {
            onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(LoginResult.SecondaryLoginInvalidAuthToken));
            return null;
        }

        // A passcode of the wrong length, or one that differs from the stored passcode (ignoring
        // case), counts as a failed attempt. The per-organization counter is incremented and
        // saved. When it reaches exactly PASSCODE_MAX_TRY_TIME, the passcode method is removed and
        // the result reports passcode login as disabled. For example, with a saved count one below
        // that limit, this attempt reaches the limit and disables the passcode.
        if (passcode.length() != Constants.PASSCODE_RESTRICT_LENGTH || !StringUtil.equalIgnoreCase(passcode, ThisDevice.readPasscode(orgId))) {
            // doLogin, which normally sets the organization for custom strings, is not reached on
            // this path, so it is set here instead.
            CustomStrings.setOrgId(orgId);
            int attempts = ThisDevice.getPasscodeAttempts(orgId) + 1;
            ThisDevice.setPasscodeAttempts(attempts, orgId);

            final Intent result;

            if (attempts == Constants.PASSCODE_MAX_TRY_TIME) {
                result = createLoginResultIntent(LoginResult.SecondaryLoginIncorrectPasscodeDisabled);
                ThisDevice.removePasscodeLoginMethod(context, orgId);
            } else {
                result = createLoginResultIntent(LoginResult.SecondaryLoginIncorrectPasscode);
            }

            onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, result);
            return null;
        }

        // A correct passcode resets the attempt counter before the network login;
        // onExecLoginSucceeded resets it again after success.
        ThisDevice.setPasscodeAttempts(0, orgId);

        // The stored token is sent as the password in place of the passcode, and the PASSCODE
        // method makes doLogin treat this as a secondary login.
        return doLogin(onLoginListener, rememberedId, ThisDevice.readToken(orgId), false, webServerItem, true, LoginActivity.SecondaryLoginMethod.PASSCODE, requestCode);
    }

    /**
     * Shows a fingerprint dialog and, once the reader authenticates, logs in with the remembered
     * username and the stored token. Nothing is returned: the login task is started from the
     * dialog callback, and every outcome reaches the listener through onActivityResult.
     */
    public static void libraryFingerprintLogin(final IOnLoginListener loginListener, final int requestCode) {
        Context context = loginListener.getContext();
        final WebServer webServer = WebServer.createBrandedServerItem(context);

        if (webServer == null) {
            throw new AssertionError("The method libraryFingerprintLogin must be called in a branded app.");
        }

        String orgId = webServer.getOrgId();
        final String rememberedId = ThisDevice.readUsername(orgId);
        // If secondary login is disabled for the server, fingerprint login is not enabled, or
        // there is no remembered username, the method reports
        // SecondaryLoginIncorrectFingerprintDisabled without showing the dialog.
        if (webServer.isSecondaryLoginDisabled() || !ThisDevice.readFingerprintEnabled(orgId) || StringUtil.isNullOrEmpty(rememberedId)) {
            loginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(LoginResult.SecondaryLoginIncorrectFingerprintDisabled));
            return;
        }

        final String finalOrgId = orgId;
        FingerprintDialogFragment.IOnFingerprintReadingListener listener = new FingerprintDialogFragment.IOnFingerprintReadingListener() {
            @Override
            public void onFingerprintAuthenticated() {
                // Runs inside the dialog callback; the task returned here is not kept, so it
                // cannot be cancelled from this class.
                doLogin(loginListener, rememberedId, ThisDevice.readToken(finalOrgId), false, webServer, true, LoginActivity.SecondaryLoginMethod.FINGERPRINT, requestCode);
            }

            @Override
            public void onFingerprintDisabled(boolean isOnInitialize) {
                // Whenever the reader reports the fingerprint as disabled, the fingerprint login
                // method is removed, whatever the value of isOnInitialize.
                ThisDevice.removeFingerprintLoginMethod(context, finalOrgId);
                Intent intent = createLoginResultIntent(LoginResult.SecondaryLoginIncorrectFingerprintDisabled);
                loginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent);
            }

            @Override
            public void onFingerprintError() {
                // A failed reading keeps the fingerprint method and reports
                // SecondaryLoginIncorrectFingerprint, unlike the disabled case above.
                Intent intent = createLoginResultIntent(LoginResult.SecondaryLoginIncorrectFingerprint);
                loginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent);
            }

            @Override
            public void onFingerprintCanceled() {
                // Dismissing the dialog is reported as UserCanceled, which carries no error
                // message.
                Intent intent = createLoginResultIntent(LoginResult.UserCanceled);
                loginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent);
            }
        };

        // The dialog is created with a null third argument and attached to the listener's fragment
        // manager under a fixed tag.
        FingerprintDialogFragment fragment = FingerprintDialogFragment.newInstance(context, webServer, null);
        fragment.setListener(listener);
        fragment.show(loginListener.getSupportFragmentManager(), "AuthenticationService#libraryFingerprintLogin");
    }

    /**
     * Stores the constant's name rather than its ordinal, which is what lets getLoginResult find
     * it by name.
     */
    public static Intent createLoginResultIntent(LoginResult loginResult) {
        Intent intent = new Intent();
        intent.putExtra(KEY_LOGIN_RESULT, loginResult.name());

        return intent;
    }

    /**
     * Used by every entry point except the one-time-token login, so usernames are treated as not
     * encrypted.
     */
    private static AsyncTask doLogin(IOnLoginListener onLoginListener, String loginId, String password, boolean usePassword, final WebServer webServer, final boolean isLibraryLogin, LoginActivity.SecondaryLoginMethod secondaryLoginMethod, final int requestCode) {
        return doLogin(onLoginListener, loginId, password, usePassword, webServer, isLibraryLogin, secondaryLoginMethod, requestCode, false);
    }

    private static AsyncTask doLogin(final IOnLoginListener onLoginListener, final String loginId, final String password, final boolean usePassword, final WebServer webServer, final boolean isLibraryLogin, LoginActivity.SecondaryLoginMethod secondaryLoginMethod, final int requestCode, boolean isUsernameEncrypted) {
        // Rejects request codes outside 0 to 65535, the range allowed for codes passed to
        // startActivityForResult from fragment-based activities. The same code is later reused for
        // the two-factor, password-change and terms activities.
        if (requestCode < 0 || requestCode >= 65536) {
            throw new IllegalArgumentException("The request code must be a non-negative integer smaller than 65536");
        }

        final Context context = onLoginListener.getContext();

        // check library expiry
        if (MyChartManager.isBrandedApp() && LibraryService.isTestLibrary() &&
                DateUtil.getEndOfDay(LibraryService.getExpireDate()).before(new Date())) {
            // A branded app on a test library whose expiry day has passed shows a dialog and
            // reports LibraryExpired without contacting the server. getEndOfDay lets the library
            // keep working until the end of the expiry day itself.
            DialogUtil.showOkDialog(context, "Test Library", LibraryService.libraryDidExpireText());
            onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(LoginResult.LibraryExpired));
            return null;
        }

        // Only fingerprint and passcode logins count as secondary logins.
        final boolean isSecondaryLogin = secondaryLoginMethod == LoginActivity.SecondaryLoginMethod.FINGERPRINT || secondaryLoginMethod == LoginActivity.SecondaryLoginMethod.PASSCODE;
        // Records the method so the secondary-login error messages can choose passcode or
        // fingerprint text. Both success and failure clear it again.
        if (isSecondaryLogin) {
            PreLoginUtil.setSecondaryLoginMethod(secondaryLoginMethod);
        }

        // Save settings from server for client-side strings before logging in
        MyChartManager.setServerUrl(webServer.getUrl());
        // These values are saved before the request, so labels, custom strings and locale belong
        // to the chosen server even if the login fails. The login-id and password labels are also
        // used in the error messages of several LoginResult constants.
        MyChartManager.setOrganization(webServer);
        MyChartManager.setLoginIdLabel(webServer.getLoginIdLabel(context));
        MyChartManager.setLoginPasswordLabel(webServer.getLoginPasswordLabel(context));
        CustomStrings.setOrgId(webServer.getOrgId());
        LocaleUtil.setAll(webServer, context.getResources());

        // The callback runs when the task completes. Success continues the flow, and a failure
        // from a secondary login may be remapped before it is reported.
        return execLoginTask(loginId, password, usePassword, webServer, isLibraryLogin, isSecondaryLogin, isUsernameEncrypted, new IOnLoginResultCallback() {
            @Override
            public void onLoginSucceeded() {
                onExecLoginSucceeded(onLoginListener, loginId, webServer, requestCode, isLibraryLogin, isSecondaryLogin);
            }

            @Override
            public void onLoginFailed(LoginResult result) {
                LoginResult failedResult = result;
                if (isSecondaryLogin) {
                    // Check if we failed because of one of the secondary login errors, and if so clear the secondary login methods.
                    if (AuthenticationService.isLoginResultSecondaryLoginFailure(result)) {
                        // Both methods are removed together because passcode and fingerprint
                        // logins send the same token read by readToken.
                        ThisDevice.removePasscodeLoginMethod(context, webServer.getOrgId());
                        ThisDevice.removeFingerprintLoginMethod(context, webServer.getOrgId());
                    }
                    // Worked case: a secondary login whose task result is Success but whose
                    // session status is PasswordExpired arrives here from execLoginTask. With
                    // password services available, it is reported as
                    // SecondaryLoginPasswordExpired. A task result that is already PasswordExpired
                    // stays PasswordExpired.
                    if (result == LoginResult.Success && Session.getLoginStatus() == LoginResult.PasswordExpired && Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES)) {
                        failedResult = LoginResult.SecondaryLoginPasswordExpired;
                    }
                }
                onExecLoginFailed(onLoginListener, failedResult, requestCode);
            }
        });
    }

    /**
     * Builds the task and picks one request type, checked in this order: secondary token, library,
     * password, then one-time token. The listener turns the server result into a success or
     * failure callback, and the task is returned so callers can keep it.
     */
    private static AsyncTask execLoginTask(final String loginId, final String password, final boolean usePassword, final WebServer webServer, final boolean isLibraryLogin, final boolean isSecondaryLogin, boolean isUsernameEncrypted, final IOnLoginResultCallback callback) {
        final CustomAsyncTask<LoginResult> logInTask = new CustomAsyncTask<>(new IAsyncListener<LoginResult>() {
            @Override
            public void onTaskCompleted(LoginResult result) {
                // Success, or PasswordExpired when password services are available, continues the login;
                // any other result is a failure.
                if (result != LoginResult.Success && (result != LoginResult.PasswordExpired || !Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES))) {
                    LogUtil.getInstance().i("execLoginTask result " + result.name());
                    callback.onLoginFailed(result);
                } else {
                    // An expired password during secondary login is reported as a failure.
                    if (Session.getLoginStatus() == LoginResult.PasswordExpired && isSecondaryLogin) {
                        LogUtil.getInstance().i("execLoginTask result " + result.name());
                        callback.onLoginFailed(result);
                        return;
                    }
                    LogUtil.getInstance().i("execLoginTask OK result " + result.name());
                    callback.onLoginSucceeded();
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                LogUtil.getInstance().i(callInformation, "execLoginTask failed");
                // HTTP 429 (too many requests) maps to ServerOverload. Every other transport
                // failure, whatever its status code, becomes LoginServerError.
                if (callInformation.getStatusCode() == 429) {
                    callback.onLoginFailed(LoginResult.ServerOverload);
                } else {
                    callback.onLoginFailed(LoginResult.LoginServerError);
                }
            }
        });


        if (isSecondaryLogin) {
            // Secondary logins send the remembered username and the stored token. This branch is
            // checked before the library branch, so library passcode and fingerprint logins also
            // take it.
            logInTask.secondaryTokenLogin(loginId, password, webServer.getOrgId(), webServer.getWebsiteName());
        } else if (isLibraryLogin) {
            logInTask.libraryLogin(loginId, password, usePassword, webServer.getOrgId(), webServer.getWebsiteName());
        } else {
            // Password and OneTimeLoginToken require us to do a WebServices"Login" call here
            if (usePassword) {
                logInTask.login(loginId, password, webServer.getOrgId(), webServer.getWebsiteName());
            } else {
                // Reached for one-time tokens, and for non-library calls whose secondary method is
                // neither FINGERPRINT nor PASSCODE.
                logInTask.loginWithOneTimeLoginToken(loginId, password, webServer.getOrgId(), webServer.getWebsiteName(), isUsernameEncrypted);
            }
        }
        return logInTask;
    }

    /**
     * Completes a successful credential check. It stores server and user data in the session and
     * the providers. It then either starts a workflow that continues later through a broadcast
     * (two-factor or password change) and returns, or loads patient accesses and moves on to terms
     * and conditions. The two-factor step runs before the expired-password step, and neither of
     * them loads patients here.
     */
    private static void onExecLoginSucceeded(final IOnLoginListener onLoginListener, final String loginId, final WebServer webServer, final int requestCode, final boolean isLibraryLogin, final boolean isSecondaryLogin) {
        final Context context = onLoginListener.getContext();

        // Toast the expiry
        if (MyChartManager.isSelfSubmittedApp() && LibraryService.isTestLibrary()) {
            // Self-submitted apps running on a test library warn about the coming expiry after
            // each successful login.
            Toast.makeText(context, LibraryService.libraryWillExpireText(), Toast.LENGTH_LONG).show();
        }

        // Secondary logins reset the passcode attempt counter. Only primary logins save the
        // entered login id, because secondary logins already used the remembered one.
        if (isSecondaryLogin) {
            ThisDevice.setPasscodeAttempts(0, webServer.getOrgId());
        } else {
            webServer.saveUsername(loginId);
        }

        // The secondary method is cleared once the credentials succeed; onExecLoginFailed clears
        // it again for failures in the later steps.
        PreLoginUtil.clearSecondaryLoginMethod();
        // May be null. Only the allowed-hosts step below and the user update in
        // updateContextProvider check for that.
        final AuthenticateResponse user = Session.getUser();

        // Store organization data returned from web services
        if (user != null) {
            webServer.setOrganizationAllowedHosts(user.getOrganizationAllowedHosts());
        }

        // Order matters: setServerDefaults makes the server current in the session,
        // updateContextProvider registers the organization and the user, and updateUrlProvider
        // reads the web-services URL from the manager that doLogin gave the server URL.
        setServerDefaults(context, webServer);
        updateContextProvider(webServer, user);
        updateUrlProvider();

        // Set the affiliate branding website when the 2019 feature is available
        if (Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.H2GAffiliateBranding)) {
            // The request is sent without waiting for a reply, and the flow continues at once.
            setAffiliateBrandingWebsiteInSession();
        }

        // Handle the two-factor authentication status of the current user
        AuthenticateResponse.TwoFactorAuthenticationStatus twoFactorStatus = Session.getTwoFactorLoginStatus();
        // A null status skips this block, and Disabled and NotRequired continue to the checks
        // below.
        if (twoFactorStatus != null) {
            switch (twoFactorStatus) {
                case Disabled:
                case NotRequired: break;
                case Unknown: {
                    // If the status is unknown but destinations were provided, the login fails.
                    if (Session.getTwoFactorDestinations() != null) {
                        // This failure returns before patient accesses are loaded, and
                        // onExecLoginFailed cleans the session.
                        onExecLoginFailed(onLoginListener, LoginResult.LoginServerError, requestCode);
                        return;
                    }
                    break;
                }
                default: {
                    // Start 2FA auth or enrollment if enabled for current user
                    final boolean enrollmentRequired = twoFactorStatus == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired;
                    beginTwoFactorWorkflow(context, onLoginListener, requestCode, enrollmentRequired, isLibraryLogin);
                    return;
                }
            }
        }

        // An expired password with password services available launches the password change workflow.
        if (shouldHandleExpiredPassword()) {
            // The flow resumes in onPasswordChangeWorkflowFinished, which goes straight to terms
            // and conditions without loading patient accesses.
            beginPasswordChangeWorkflow(context, onLoginListener, requestCode, isLibraryLogin);
            return;
        }

        // Patients load before the terms check, and a load failure ends the login with the result
        // it reports.
        getPatientAccesses(new IOnGetPatientsListener() {
            @Override
            public void onSucceeded() {
                checkTermsAndConditions(context, onLoginListener, requestCode, isLibraryLogin);
            }

            @Override
            public void onFailed(LoginResult result) {
                onExecLoginFailed(onLoginListener, result, requestCode);
            }
        });
    }

    /**
     * If terms are required, opens the terms activity and waits for its "termsConditionsFinished"
     * broadcast. Otherwise it first fetches push-notification details and then finishes as if the
     * terms workflow had completed. The deep link passed to onComplete is not used here, because
     * getPushNotificationDetails has already stored any URL in the deep-link holder.
     */
    private static void checkTermsAndConditions(final Context context, final IOnLoginListener onLoginListener, final int requestCode, final boolean isLibraryLogin) {
        if (PreLoginUtil.isTermsAndConditionsRequired()) {
            Intent intent = new Intent(context, TermsConditionsActivity.class);
            IntentFilter filter = new IntentFilter();
            filter.addAction("termsConditionsFinished");
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            // A receiver left from an earlier run is unregistered first, so at most one terms
            // receiver is registered and the earlier login's listener is not called again.
            if (null != termsConditionsBroadcastReceiver) {
                localBroadcastManager.unregisterReceiver(termsConditionsBroadcastReceiver);
            }
            termsConditionsBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without the extra counts as not completed.
                    boolean isCompleted = intent.getBooleanExtra("termsConditionsWorkflowComplete", false);
                    onTermsConditionsWorkflowFinished(context, isCompleted, onLoginListener, requestCode, isLibraryLogin);
                    // Unregisters itself after the first broadcast, so one terms run finishes the
                    // login at most once.
                    localBroadcastManager.unregisterReceiver(this);
                }
            };
            localBroadcastManager.registerReceiver(termsConditionsBroadcastReceiver, filter);
            // The receiver is registered before the activity starts, so a broadcast sent as soon
            // as the activity finishes is not missed.
            onLoginListener.startActivityForResult(intent, requestCode);
        } else {
            getPushNotificationDetails(new IOnGetPushNotificationDetailsListener() {
                @Override
                public void onComplete(String deepLinkUrl) {
                    onTermsConditionsWorkflowFinished(context, true, onLoginListener, requestCode, isLibraryLogin);
                }
            });
        }
    }

    /**
     * Ends the login after the terms step. An incomplete workflow returns without reporting
     * anything here. Completion either loads home-page menus first (library logins only) or
     * reports RESULT_OK at once.
     */
    private static void onTermsConditionsWorkflowFinished(final Context context, boolean isCompleted, final IOnLoginListener onLoginListener, final int requestCode, final boolean isLibraryLogin) {
        if (!isCompleted) {
            return;
        }

        final UserContext userContext = Session.getCurrentUserContext();
        // Library logins need a user context for the home-page and menu checks; without one, the
        // login fails with LoginServerError.
        if (isLibraryLogin && userContext == null) {
            onExecLoginFailed(onLoginListener, LoginResult.LoginServerError, requestCode);
            return;
        }

        final IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // Access counts only when the home-page component is registered and returns ACCESS_ALLOWED
        // for this user context.
        final boolean hasHomePageAccess = homePageComponentAPI != null && homePageComponentAPI.hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED;
        // The session must hold a server, and that server must ask for home-page menus.
        final boolean canLoadMenus = (Session.getServer() != null && Session.getServer().shouldLoadHomepageMenus());

        if (isLibraryLogin && hasHomePageAccess && canLoadMenus) {
            // Success is reported only after the menus load, and a menu failure fails the whole
            // login and cleans the session.
            MenusLiveModel menusLiveModel = new MenusLiveModel() {
                @Override
                public void onMenuLoadSucceeded() {
                    onLoginComplete(context);
                    onLoginListener.onActivityResult(requestCode, Activity.RESULT_OK, null);
                }

                @Override
                public void onMenuLoadFailed() {
                    onExecLoginFailed(onLoginListener, LoginResult.LoginServerError, requestCode);
                }
            };
            menusLiveModel.getMenus(context, userContext);
            return;
        }
        // onLoginComplete runs before the listener sees RESULT_OK, so the session is fully set up
        // when the caller reacts. The data intent is null.
        onLoginComplete(context);
        onLoginListener.onActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    /**
     * Final session setup at the end of the login flow: push notifications, a web session for the
     * current patient index, the fully-authenticated flag and both timers. Session.getUser() must
     * be non-null here, or the flag update throws NullPointerException.
     */
    public static void onLoginComplete(Context context) {
        DeviceService.initForPushNotifications(context, false, null);
        WebSessionManagerMyChartHelper.onUserLogInSetUpSession(context, Session.getPatientIndex());
        Session.getUser().setIsFullyAuthenticated(true); //Mark this login as fully authenticated
        IdleTimer.startTimer();
        TicketTimer.startTimer();
    }

    /**
     * Starts the two-factor activity. Enrollment first loads the data it needs asynchronously and
     * fails the login with LoginServerError if that call fails. Authentication builds its intent
     * at once from the destinations stored in the session.
     */
    private static void beginTwoFactorWorkflow(final Context context, final IOnLoginListener onLoginListener, final int requestCode, boolean enrollmentRequired, final boolean isLibraryLogin) {
        // Start Two Factor Service for registration or authentication
        final IAuthenticationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // The user context is built from the server and user that onExecLoginSucceeded stored, so
        // this must run after setServerDefaults.
        final UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        final Intent intent;

        if (enrollmentRequired) {
            // Load information required to perform registration
            componentAPI.loadTwoFactorInformation(userContext, new OnWebServiceCompleteListener<IAuthenticationComponentAPI.ITwoFactorInformation>() {
                @Override
                public void onWebServiceComplete(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
                    Intent intent = componentAPI.getIntentForTwoFactorEnrollment(context, userContext, twoFactorInformation);
                    launchActivityForTwoFactorWorkflow(context, intent, onLoginListener, requestCode, isLibraryLogin);
                }
            }, new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException webServiceException) {
                    onExecLoginFailed(onLoginListener, LoginResult.LoginServerError, requestCode);
                }
            });
        } else {
            // If a second factor is required or previously configured, user should already have destinations stored in their session
            String[] destinations = Session.getTwoFactorDestinations().split(Pattern.quote(","));
            intent = componentAPI.getIntentForTwoFactorAuthentication(context, userContext, destinations, (Session.isAllowTrustedDevice() && !shouldHandleExpiredPassword()));
            launchActivityForTwoFactorWorkflow(context, intent, onLoginListener, requestCode, isLibraryLogin);
        }
    }

    /**
     * Registers the "twoFactorFinished" receiver, replacing any earlier one, then opens the
     * two-factor activity with the caller's request code and starts the idle timer.
     */
    private static void launchActivityForTwoFactorWorkflow(final Context context, Intent intent, final IOnLoginListener onLoginListener, final int requestCode, final boolean isLibraryLogin) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("twoFactorFinished");
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (null != twoFactorBroadcastReceiver) {
            localBroadcastManager.unregisterReceiver(twoFactorBroadcastReceiver);
        }
        twoFactorBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isCompleted = intent.getBooleanExtra("twoFactorWorkflowComplete", false);
                onTwoFactorWorkflowFinished(context, isCompleted, onLoginListener, requestCode, isLibraryLogin);
                localBroadcastManager.unregisterReceiver(this);
            }
        };
        localBroadcastManager.registerReceiver(twoFactorBroadcastReceiver, filter);
        onLoginListener.startActivityForResult(intent, requestCode);
        // The idle timer starts as soon as the activity opens, and onLoginComplete starts it again
        // at the end of the flow.
        IdleTimer.startTimer();
    }

    /**
     * Continues after two-factor completes: an expired password is handled first; otherwise
     * patients load and terms are checked. When the workflow did not complete, nothing is reported
     * from here.
     */
    private static void onTwoFactorWorkflowFinished(final Context context, Boolean isCompleted, final IOnLoginListener onLoginListener, final int requestCode, final boolean isLibraryLogin) {
        if (isCompleted) {
            if (shouldHandleExpiredPassword()) {
                // If their password expired, let's take care of that now that we've verified their
                // registration or identity.
                beginPasswordChangeWorkflow(context, onLoginListener, requestCode, isLibraryLogin);
                return;
            }
            getPatientAccesses(new IOnGetPatientsListener() {
                @Override
                public void onSucceeded() {
                    checkTermsAndConditions(context, onLoginListener, requestCode, isLibraryLogin);
                }

                @Override
                public void onFailed(LoginResult result) {
                    onExecLoginFailed(onLoginListener, result, requestCode);
                }
            });
        }
    }

    /**
     * True only when the session's login status is PasswordExpired and the password services
     * feature is available; if either is missing, the expired password is not handled through the
     * change workflow.
     */
    private static boolean shouldHandleExpiredPassword() {
        final boolean passwordExpired = Session.getLoginStatus() == LoginResult.PasswordExpired;
        final boolean shouldHandleExpiredPassword = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES);
        return passwordExpired && shouldHandleExpiredPassword;
    }

    /**
     * Opens the password-change screen for an expired password and waits for
     * "passwordChangeFinished", replacing any earlier receiver before registering the new one.
     */
    private static void beginPasswordChangeWorkflow(final Context context, final IOnLoginListener onLoginListener, final int requestCode, final boolean isLibraryLogin) {
        Intent intent = PasswordChangeActivity.makePasswordChangeIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordExpiry);
        IntentFilter filter = new IntentFilter();
        filter.addAction("passwordChangeFinished");
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (null != passwordChangeBroadcastReceiver) {
            localBroadcastManager.unregisterReceiver(passwordChangeBroadcastReceiver);
        }
        passwordChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isCompleted = intent.getBooleanExtra("passwordChangeWorkflowComplete", false);
                onPasswordChangeWorkflowFinished(context, isCompleted, onLoginListener, requestCode, isLibraryLogin);
                localBroadcastManager.unregisterReceiver(this);
            }
        };
        localBroadcastManager.registerReceiver(passwordChangeBroadcastReceiver, filter);
        onLoginListener.startActivityForResult(intent, requestCode);
    }

    /**
     * After a completed password change the flow goes straight to terms, and an incomplete change
     * reports nothing from here.
     */
    private static void onPasswordChangeWorkflowFinished(final Context context, Boolean isCompleted, final IOnLoginListener onLoginListener, final int requestCode, final boolean isLibraryLogin) {
        if (isCompleted) {
            checkTermsAndConditions(context, onLoginListener, requestCode, isLibraryLogin);
        }
    }

    /**
     * Shared failure exit. The session is cleaned before the listener receives RESULT_CANCELED
     * with the result. The secondary login method is cleared only afterwards, so messages that
     * switch on that method can still read it while the listener handles the result.
     */
    private static void onExecLoginFailed(IOnLoginListener onLoginListener, LoginResult result, int requestCode) {
        GenericUtil.cleanupSession(onLoginListener.getContext());
        onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(result));
        PreLoginUtil.clearSecondaryLoginMethod();
    }

    /**
     * Fetches the terms text, or the proxy disclaimer when isProxy is true. A null result or empty
     * terms counts as a failure. A null listener is allowed, and the task still runs.
     */
    static AsyncTask getTermsAndConditions(boolean isProxy, final IOnGetTermsAndConditionsListener listener) {
        CustomAsyncTask<TermsConditions> getTermsConditionsTask = new CustomAsyncTask<>(new IAsyncListener<TermsConditions>() {
            @Override
            public void onTaskCompleted(TermsConditions result) {
                if (result != null && !StringUtil.isNullOrEmpty(result.getTerms())) {
                    if (listener != null) {
                        listener.onSucceeded(result);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
        // The language list is sent only when several locales are allowed, and then with a
        // different service namespace; otherwise null is passed.
        String[] languageList = null;
        if (LocaleUtil.getMultipleLocalesAllowed()) {
            languageList = new String[]{LocaleUtil.getLanguageString()};
            getTermsConditionsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        }

        String resourceToGet = (isProxy) ? "proxyDisclaimer" : "termsConditions";
        getTermsConditionsTask.getObject(resourceToGet, languageList, TermsConditions.class, "string", CustomAsyncTask.NO_PATIENT_INDEX);
        return getTermsConditionsTask;
    }

    /**
     * Accepts the terms. Success is decided by searching the raw response for the text >true<,
     * that is, an element whose whole content is true. Anything else, or a transport failure,
     * calls onFailed.
     */
    static AsyncTask acceptTermsAndConditions(final IOnAcceptTermsAndConditionsListener listener) {
        CustomAsyncTask<String> acceptTermsConditionsTask = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String resultContent) {
                if (resultContent.contains(">true<")) {
                    if (listener != null) {
                        listener.onSucceeded();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
        acceptTermsConditionsTask.get("acceptTermsConditions", CustomAsyncTask.NO_PATIENT_INDEX);
        return acceptTermsConditionsTask;
    }

    /**
     * Loads the patients the user may access. Success calls onSucceeded, any other parsed result
     * is passed on unchanged, and a transport failure becomes PatientsLoadFailed. The listener may
     * be null.
     */
    public static AsyncTask getPatientAccesses(final IOnGetPatientsListener listener) {
        CustomAsyncTask<LoginResult> patientAccessesTask = new CustomAsyncTask<>(new IAsyncListener<LoginResult>() {
            @Override
            public void onTaskCompleted(LoginResult result) {
                if (result == LoginResult.Success) {
                    LogUtil.getInstance().i("getPatientAccesses OK!");
                    if (listener != null) {
                        listener.onSucceeded();
                    }
                } else { // Error parsing response or other errors
                    LogUtil.getInstance().i("getPatientAccesses result " + result.name());
                    if (listener != null) {
                        listener.onFailed(result);
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                LogUtil.getInstance().i(callInformation, "getPatientAccesses failed");
                if (listener != null) {
                    listener.onFailed(LoginResult.PatientsLoadFailed);
                }
            }
        });

        patientAccessesTask.getPatientAccesses();
        return patientAccessesTask;
    }

    /**
     * Turns a pending push notification into a deep link. A request is made only for a stored
     * notification id whose organization matches the current server. Otherwise an existing
     * deep-link URL is kept, the deep-link data is cleared when there is none, and the listener
     * gets an empty string at once.
     */
    static void getPushNotificationDetails(final IOnGetPushNotificationDetailsListener listener) {

        String pushNotificationId = DeepLinkDataHolder.getInstance().getPushNotificationId();
        String pushNotificationOrgId = DeepLinkDataHolder.getInstance().getOrgId();

        if (!StringUtil.isNullOrEmpty(pushNotificationId)
                && PushNotificationService.pushNotificationOrgIdMatchCurrentServer(pushNotificationOrgId)) {

            PushNotificationService.getPushNotificationDetails(pushNotificationId, new PushNotificationService.IOnGetPushNotificationDetailsListener() {
                @Override
                public void onComplete(PushNotification notification) {

                    LogUtil.getInstance().i("getPushNotificationDetails OK!");
                    // A null notification gives an empty string, and a URL that is null or empty
                    // leaves the stored deep link unchanged; either way the same value goes to the
                    // listener.
                    String deepLinkUrl = (notification == null) ? "" : notification.getDeepLinkUrl();

                    if (!StringUtil.isNullOrEmpty(deepLinkUrl)) {
                        DeepLinkDataHolder.getInstance().setEpicMyChartUrl(deepLinkUrl);
                    }

                    // The push notification has been handled, so remove its id
                    DeepLinkDataHolder.getInstance().removePushNotificationId();

                    if (listener != null) {
                        listener.onComplete(deepLinkUrl);
                    }
                }
            });
        } else {

            String deeplinkUrl = DeepLinkDataHolder.getInstance().getEpicMyChartUrl();

            if (StringUtil.isNullOrEmpty(deeplinkUrl)) {
                DeepLinkDataHolder.getInstance().clearDeepLinkInfo();
            }

            if (listener != null) {
                listener.onComplete("");
            }
        }
    }

    /**
     * Checks a password against the server without starting a session. The response XML is parsed
     * as AuthenticateResponse, and its status decides success. A transport failure, or an
     * IOException while building or posting the request, reports LoginServerError. The website
     * name comes from the session's server and is null when no server is set.
     */
    public static AsyncTask verifyPassword(String loginId, String password, final IOnPasswordAuthenticatedListener listener) {
        CustomAsyncTask<String> authenticateTask = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String resultContent) {
                AuthenticateResponse authenticateResponse = XmlUtil.parseObject(resultContent, "AuthenticateResponse", AuthenticateResponse.class);

                if (authenticateResponse.getStatus() == AuthenticationService.LoginResult.Success) {
                    if (listener != null) {
                        listener.onSucceeded();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(authenticateResponse.getStatus());
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                if (listener != null) {
                    listener.onFailed(LoginResult.LoginServerError);
                }
            }
        });

        String websiteName = null;
        if (Session.getServer() != null) {
            websiteName = Session.getServer().getWebsiteName();
        }
        AuthenticateRequest authenticateRequest = new AuthenticatePasswordRequest(loginId, password, websiteName);

        try {
            authenticateTask.post("authenticate", authenticateRequest.getXml(CustomAsyncTask.Namespace.MyChart_2010_Service));
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailed(LoginResult.LoginServerError);
            }
        }

        return authenticateTask;
    }

    /**
     * Failure exit for activities in the flow: cleans the session, sets RESULT_CANCELED with the
     * encoded result and finishes the activity, so its caller can read the result with
     * getLoginResult.
     */
    public static void setFailureResult(Activity activity, AuthenticationService.LoginResult loginResult) {
        GenericUtil.cleanupSession(activity);
        activity.setResult(Activity.RESULT_CANCELED, AuthenticationService.createLoginResultIntent(loginResult));
        activity.finish();
    }

    /**
     * Copies branding and website values into the session under keep_ keys, then makes the server
     * the session's current server and organization and applies its theme color.
     */
    private static void setServerDefaults(Context context, WebServer webServer) {
        Session.add("keep_defaultcolor", webServer.getDefaultColor());
        Session.add("keep_mychartbrandname", webServer.getMyChartBrandName());
        Session.add("keep_websitename", webServer.getWebsiteName());
        Session.add("keep_secondarylogindisabled", webServer.isSecondaryLoginDisabled());

        Session.setServer(context, webServer);
        ContextProvider.get().updateOrganization(webServer);
        MyChartBrandingConfiguration.setThemeColor(webServer.getThemeColor());
    }

    /**
     * A null organization does nothing, and a null user updates only the organization. With a
     * user, the list passed to updateUser holds only that user. The optional component looked up
     * by its key, if present, is told the patient context changed, and its shown flag for the
     * current patient is reset to false.
     */
    private static void updateContextProvider(IPEOrganization organization, IPEUser user) {
        if (organization == null) {
            return;
        }
        ContextProvider.get().updateOrganization(organization);

        if (user == null) {
            return;
        }
        List<IPEUser> users = new ArrayList<>();
        users.add(user);
        ContextProvider.get().updateUser(organization, users);

        IMyChartNowComponentAPI myChartNowComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponent != null) {
            myChartNowComponent.onPatientContextChanged();
            myChartNowComponent.setMyChartNowHasShownForCurrPatient(false);
        }
    }

    /**
     * Registers the current web-services URL under its UrlType, so later web-service calls go to
     * the server chosen for this login.
     */
    private static void updateUrlProvider() {
        String url = MyChartManager.getUrlForWebServices();

        UrlProvider.getInstance().setUrl(UrlType.Interconnect, url);
    }

    // Sends the current website name to the server as the affiliate branding website
    public static void setAffiliateBrandingWebsiteInSession() {
        // Both callbacks are empty, so the reply and any task failure are ignored.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
            }
        });

        try {
            // Builds a SetAffiliateBrandingWebsiteRequest holding the session's website name in
            // the service namespace and posts it with that namespace set on the task. Any
            // exception while building or posting is caught and dropped, so the login continues.
            CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2019_Service);
            serializer.startDocument();
            serializer.startTag("SetAffiliateBrandingWebsiteRequest");
            serializer.writeTag("WebsiteName", Session.getWebsiteName());
            serializer.endTag("SetAffiliateBrandingWebsiteRequest");
            serializer.endDocument();
            String requestXml = serializer.toString();
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            task.post("setaffiliatebranding", requestXml);
        } catch (Exception ex) {

        }
    }

    // Listeners ////////////////////////////////////////////////////////////////////////////////////

    public interface IOnLoginListener {
        /**
         * Implemented by the screen that drives the login. onActivityResult receives every final
         * outcome, and startActivityForResult opens the intermediate screens with the caller's
         * request code.
         */
        Context getContext();

        FragmentManager getSupportFragmentManager();

        void startActivityForResult(Intent intent, int requestCode);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Callback for getPatientAccesses; onFailed receives the server result or PatientsLoadFailed.
     */
    public interface IOnGetPatientsListener {
        void onSucceeded();

        void onFailed(LoginResult result);
    }

    /**
     * Receives the deep-link URL found for a pending push notification, or an empty string when
     * nothing was fetched.
     */
    public interface IOnGetPushNotificationDetailsListener {
        void onComplete(String deepLinkUrl);
    }

    /**
     * Callback for verifyPassword; onFailed receives the server status or LoginServerError.
     */
    public interface IOnPasswordAuthenticatedListener {
        void onSucceeded();

        void onFailed(AuthenticationService.LoginResult result);
    }

    /**
     * Callback for getTermsAndConditions; onSucceeded is called only with terms whose text is
     * non-empty.
     */
    interface IOnGetTermsAndConditionsListener {
        void onSucceeded(TermsConditions terms);

        void onFailed();
    }

    interface IOnAcceptTermsAndConditionsListener {
        void onSucceeded();

        void onFailed();
    }

    /**
     * Internal bridge from execLoginTask to doLogin, which adds the secondary-login handling
     * before the shared success and failure steps.
     */
    interface IOnLoginResultCallback {
        void onLoginSucceeded();
        void onLoginFailed(LoginResult result);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Enum of login result status
     */
    public enum LoginResult {
        /**
         * Constants are encoded by name in result intents, so renaming one changes what
         * getLoginResult decodes from intents that were already built. An empty message, as here,
         * means there is no error text to show.
         */
        Success {
            @Override public String getErrorMessage(Context context) {
                return "";
            }
        },
        Failed {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alertloginfailed);
            }
        },
        PasswordExpired {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alertpasswordexpired);
            }
        },
        LoginInactive {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alertlogininactive);
            }
        },
        LoginDeleted {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alert_login_deleted_error);
            }
        },
        LoginExpired {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alert_login_expired_error);
            }
        },
        /**
         * This group of server statuses has no text of its own and reuses the LoginServerError
         * message.
         */
        UnauthorizedWebsite {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        NonHomeAccess {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        ReHomeOrMergeInProgress {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        RemotelyAuthorized {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        RemoteAuthorizationFailed {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        RemoteProxyLogin {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        RemoteProxySelfLogin {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        PointerMisMatch {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        ProxyOnly {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alert_proxy_account_only_error);
            }
        },
        MaxAttemptsExceeded {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alert_maximum_attampts_exceeded_error);
            }
        },
        RedirectToHome {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        LoginServerError {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_generic_alert_servererror);
            }
        },
        AppVersionTooLow {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_customersetminversionerror);
            }

            // The only constant with its own error title; all others use the empty default.
            @Override public String getErrorTitle(Context context) {
                return context.getString(R.string.wp_login_phonebookminversiontitle);
            }
        },
        /**
         * Delegates to SecondaryLoginInvalidAuthToken, so its text also depends on the secondary
         * login method. DeviceInActive and DeviceNotFound delegate here in turn, so all of them
         * end in the same method-based message.
         */
        SecondaryLoginUnknownError {
            @Override public String getErrorMessage(Context context) {
                return SecondaryLoginInvalidAuthToken.getErrorMessage(context);
            }
        },
        SecondaryLoginInvalidAuthToken {
            @Override public String getErrorMessage(Context context) {
                // Chooses passcode or fingerprint text from the method saved in PreLoginUtil, and
                // any other method gets the general message. This relies on onExecLoginFailed
                // calling the listener before it clears the method.
                switch (PreLoginUtil.getSecondaryLoginMethod()) {
                    case PASSCODE:
                        return context.getString(R.string.wp_login_alert_passcode_error);
                    case FINGERPRINT:
                        return context.getString(R.string.wp_login_alert_fingerprint_error);
                    default:
                        return context.getString(R.string.wp_login_alertgeneral);
                }
            }
        },
        SecondaryLoginPasswordChanged {
            @Override public String getErrorMessage(Context context) {
                switch (PreLoginUtil.getSecondaryLoginMethod()) {
                    case PASSCODE:
                        // Both variants fill in the server's login-id and password labels that
                        // were saved during doLogin.
                        return context.getString(R.string.wp_login_alertpasswordchanged_passcode, MyChartManager.getLoginIdLabel(), MyChartManager.getLoginPasswordLabel());
                    case FINGERPRINT:
                        return context.getString(R.string.wp_login_alertpasswordchanged_fingerprint, MyChartManager.getLoginIdLabel(), MyChartManager.getLoginPasswordLabel());
                    default:
                        return context.getString(R.string.wp_login_alertgeneral);
                }
            }
        },
        SecondaryLoginDeviceInActive{
            @Override public String getErrorMessage(Context context) {
                return SecondaryLoginUnknownError.getErrorMessage(context);
            }
        },
        SecondaryLoginDeviceNotFound{
            @Override public String getErrorMessage(Context context){
                return SecondaryLoginUnknownError.getErrorMessage(context);
            }
        },
        ServerOverload {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alert_server_overload);
            }
        },
        NoPatientAccess {
            @Override public String getErrorMessage(Context context) {
                // The text comes from the organization's custom strings, whose orgId doLogin sets
                // before the request.
                return CustomStrings.get(context, CustomStrings.StringType.NoPatientAccess);
            }
        },
        ReadOnlyServer {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alertreadonly);
            }
        },
        SecurityException {
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_generic_badsecurityerror);
            }
        },
        /**
         * Also the fallback from getLoginResult for missing or unknown results, so it has no
         * message.
         */
        UserCanceled {
            @Override public String getErrorMessage(Context context) {
                return "";
            }
        },
        PatientsLoadFailed {
            @Override public String getErrorMessage(Context context) {
                return LoginServerError.getErrorMessage(context);
            }
        },
        TermsConditionsDeclined {
            @Override public String getErrorMessage(Context context) {
                return "";
            }
        },
        TermsConditionsLoadFailed {
            // There is no @Override annotation here, but this still implements the abstract
            // method.
            public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_termsconditions_couldnotload);
            }
        },
        LibraryExpired {
            public String getErrorMessage(Context context) {
                return "";
            }
        },
        /**
         * These passcode and fingerprint results are produced locally, before any request, and
         * carry no text.
         */
        SecondaryLoginIncorrectPasscode {
            public String getErrorMessage(Context context) {
                return "";
            }
        },
        SecondaryLoginIncorrectPasscodeDisabled {
            public String getErrorMessage(Context context) {
                return "";
            }
        },
        SecondaryLoginIncorrectFingerprintDisabled {
            public String getErrorMessage(Context context) {
                return "";
            }
        },
        SecondaryLoginIncorrectFingerprint {
            public String getErrorMessage(Context context) {
                return "";
            }
        },
        /**
         * Produced by doLogin when a secondary login meets an expired password while password
         * services are available.
         */
        SecondaryLoginPasswordExpired {
            public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_alertpasswordexpired_secondarylogin, MyChartManager.getLoginIdLabel(), MyChartManager.getLoginPasswordLabel());
            }
        },
        MaxAttemptsExceededCanResetPassword { //Max login attempts exceeded for the given user account and the user can reset their password.
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_max_attempts_exceeded_canresetpassword);
            }
        },
        MaxAttemptsExceededCannotResetPassword { //Max login attempts exceeded for the given user account, but the user cannot reset their password.
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_max_attempts_exceeded_cannotresetpassword, MyChartManager.getLoginPasswordLabel());
            }
        },
        IncorrectPasswordCannotResetPassword { //The password was incorrect, and the user cannot reset their password.
            @Override public String getErrorMessage(Context context) {
                return context.getString(R.string.wp_login_wrong_password_cannotresetpassword, MyChartManager.getLoginIdLabel(), MyChartManager.getLoginPasswordLabel());
            }
        };

        /**
         * Each constant must supply its own message, so a constant added without one does not
         * compile.
         */
        public abstract String getErrorMessage(Context context);
        public String getErrorTitle(Context context) { return ""; } //Default to no title.
    }
}
