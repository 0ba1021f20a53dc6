package epic.mychart.android.library.api.prelogin;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * WPAPIPrelogin allows creation of intents to trigger the pre-sign-in flows allowed by the user's organization.
 */
public class WPAPIPrelogin {

    /**
     * Creates an intent to launch the WebViewActivity to the account signup page for the branded MyChart server.
     * @return An intent to launch the signup page.
     */
    public static Intent makeSignUpIntent(Context context) {
        // A new branded server item is built from the context on every call. No login is checked,
        // so this works before sign-in.
        return AccountManagementWebViewActivity.makeAccountManagementIntent(context,
                WebServer.createBrandedServerItem(context),
                AccountManagementWebViewActivity.AcctManagementType.SignUp);
    }

    /**
     * Creates an intent to launch the WebViewActivity to the password recovery page for the branded MyChart server.
     * @return An intent to launch the password recovery page.
     */
    public static Intent makeRecoverPasswordIntent(Context context) {
        // Uses the same branded server as sign-up. Only the management type differs, and that type
        // selects the page.
        return AccountManagementWebViewActivity.makeAccountManagementIntent(context,
                WebServer.createBrandedServerItem(context),
                AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery);
    }

    /**
     * Creates an intent to launch the WebViewActivity to the username recovery page for the branded MyChart server.
     * @return An intent to launch the username recovery page.
     */
    public static Intent makeRecoverUsernameIntent(Context context) {
        // Differs from the other builders only in the management type passed.
        return AccountManagementWebViewActivity.makeAccountManagementIntent(context,
                WebServer.createBrandedServerItem(context),
                AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery);
    }

    /**
     * Creates an intent to launch the WebViewActivity to the Reset Password on Max Password Attempts Exceeded page for the branded MyChart server.
     * @return An intent to launch the Reset Password on Max Password Attempts Exceeded page.
     */

    public static Intent makeResetPasswordOnMaxPasswordAttemptsExceededIntent(Context context) {
        // No session or attempt count is checked here. The type alone selects this reset page.
        return AccountManagementWebViewActivity.makeAccountManagementIntent(context,
                WebServer.createBrandedServerItem(context),
                AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded);
    }

}
