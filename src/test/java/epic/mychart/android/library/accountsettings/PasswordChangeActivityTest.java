/*
 * Exercises the password change screen in three situations: a voluntary change after login, a
 * forced change when logging in with an expired password, and a change tried on a session the
 * server has already ended. It also checks that Enter on the confirm field submits. Each outcome
 * is read from the server's users array, where index 0 is the account that logs in with Passw0rd!
 * and index 2 is the expired one. A refused change is proven by the old password staying in place.
 */
package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.bradenex.mybswhealth.reactnative.SignInManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DataConnector;
import epic.mychart.android.library.prelogin.WebServerListActivity;

public class PasswordChangeActivityTest extends FeatureTestCase {

    /**
     * Fetches a stored user by position in the server's users array; the tests depend on that
     * order, so reordering the array breaks them.
     */
    private JsonObject user(int index) {
        return server.store().root().getAsJsonArray("users").get(index).getAsJsonObject();
    }

    /**
     * Fills all three password fields and presses submit; an empty old password is passed through
     * as-is, as the expired-login test does.
     */
    private static void submit(Activity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.wp_old_password_edittext)).setText(old);
        ((EditText) screen.findViewById(R.id.wp_new_password_edittext)).setText(fresh);
        ((EditText) screen.findViewById(R.id.wp_confirm_password_edittext)).setText(confirm);
        screen.findViewById(R.id.wp_password_change_submit_button).performClick();
    }

    @Test
    public void passwordChangeStoresTheNewPasswordAndRefusesAWrongCurrentOne() {
        startAppAndLogin();
        Activity screen = open(PasswordChangeActivity.makePasswordChangeIntent(app(), PasswordChangeActivity.PasswordChangeType.PasswordReset));
        submit(screen, "not-my-password", "N3wPassw0rd!", "N3wPassw0rd!");
        // A refusal has no distinct end event, so the test waits until the screen is still open
        // and the password_loading view is no longer visible. It then checks that the server kept
        // the old password.
        waitFor("the refusal", () -> !screen.isFinishing() && screen.findViewById(R.id.password_loading).getVisibility() != android.view.View.VISIBLE);
        assertEquals("Passw0rd!", user(0).get("password").getAsString());

        // The same screen is reused for the correct attempt, so a refused submit must leave it
        // usable.
        submit(screen, "Passw0rd!", "N3wPassw0rd!", "N3wPassw0rd!");
        waitFor("the new password on the server", () -> "N3wPassw0rd!".equals(user(0).get("password").getAsString()));
        waitFor("the screen to close", screen::isFinishing);
    }

    @Test
    public void expiredPasswordIsReplacedDuringLogin() {
        Activity main = startApp();
        Promise promise = new Promise();
        ((SignInManager) module("SignInManager")).loginToMyChart("expired", "OldPass1!", promise);
        Intent next = startedFrom(main);
        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = open(next);
        // The old password is submitted empty, yet the login must still succeed and user 2's
        // stored password must become Fr3shPass!.
        submit(screen, "", "Fr3shPass!", "Fr3shPass!");
        waitFor("the login answer", promise::isResolved);
        assertTrue(((ReadableMap) promise.getValue()).getBoolean("succeeded"));
        assertEquals("Fr3shPass!", user(2).get("password").getAsString());
    }

    /** The server ends the session (as when it times the ticket out) while the app still holds it. */
    private static void endSessionOnTheServer() {
        try {
            // Builds the logout address from the same web-services base and namespace the app
            // uses. It sends the app's current auth header so that the server ends the session the
            // app still holds.
            String url = MyChartManager.getUrlForWebServices() + CustomAsyncTask.Namespace.MyChart_2010_Service.get() + "/logout";
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "MyChart " + DataConnector.getAuthHeader());
            // Any status but 200 means the session was not ended and the later error path would
            // not be tested, so the test fails here.
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            // The IOException is wrapped in an AssertionError so the helper needs no throws clause
            // and a network failure fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void rejectedSessionOffersAnErrorReportSentToTheDirectorysReportAddress() {
        startApp();
        // Stores the server's phonebook URL as the custom server with commit(), which writes
        // synchronously, so the server list opened next reads it. Seeing Springfield there
        // confirms that the directory loaded.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.wp_key_preferences_custom_server), server.phonebookUrl()).commit();
        waitForText(open(new Intent(app(), WebServerListActivity.class)), "Springfield");
        // The login must succeed before the session is ended, so the later failure comes from the
        // rejected session and not from a wrong password.
        assertTrue(loginToPortal("patient", "Passw0rd!").getBoolean("succeeded"));
        endSessionOnTheServer();

        Activity screen = open(PasswordChangeActivity.makePasswordChangeIntent(app(), PasswordChangeActivity.PasswordChangeType.PasswordReset));
        submit(screen, "Passw0rd!", "N3wPassw0rd!", "N3wPassw0rd!");
        // Submitting on the ended session must raise an AlertDialog. Its positive button sends the
        // report that the server records under errorReport, while the stored password stays
        // unchanged.
        waitFor("the error alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the report", () -> !server.store().recorded("errorReport").isEmpty());
        assertEquals("Passw0rd!", user(0).get("password").getAsString());
    }

    @Test
    public void enterOnTheConfirmFieldSubmitsTheChange() {
        startAppAndLogin();
        Activity screen = open(PasswordChangeActivity.makePasswordChangeIntent(app(), PasswordChangeActivity.PasswordChangeType.PasswordReset));
        ((EditText) screen.findViewById(R.id.wp_old_password_edittext)).setText("Passw0rd!");
        ((EditText) screen.findViewById(R.id.wp_new_password_edittext)).setText("N3wPassw0rd!");
        EditText confirm = screen.findViewById(R.id.wp_confirm_password_edittext);
        confirm.setText("N3wPassw0rd!");
        // Both key down and key up of Enter are dispatched on the confirm field and the submit
        // button is never clicked, so the change reaching the server can only come from the Enter
        // handling.
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("the new password on the server", () -> "N3wPassw0rd!".equals(user(0).get("password").getAsString()));
    }
}
