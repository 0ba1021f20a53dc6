/*
 * Tests the screens before sign-in. The splash screen moves on to the login screen after its
 * configured delay. The login form signs the user in and opens a screen from the library's
 * package. An empty or a wrong password raises an alert and leaves the user signed out.
 * nextStarted waits for the activity that the screen under test starts, text gathers the visible
 * text of a view tree for the dialog checks, and typeAndLogIn fills the two fields and presses the
 * button.
 */
package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.utilities.GenericUtil;

public class LoginActivityTest extends FeatureTestCase {

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each started intent
     * is seen once. The assignment inside the condition keeps the non-null intent that ended the
     * wait.
     */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Walks the view tree depth first and joins the text of each TextView, each followed by a
     * newline. Buttons and fields are TextViews, so their text is included. Any other view that is
     * not a group adds nothing.
     */
    private static String text(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The login page gives its fields fresh ids; they are found under their row and by focus order. */
    private static void typeAndLogIn(Activity login, String user, String password) {
        waitFor("the login form", () -> login.findViewById(R.id.wp_LoginItem_UsernameRoot) != null);
        // The username row holds the user field at index 0 and the password field at index 1. The
        // login button is reached as the password field's next-focus-down target.
        ViewGroup fields = login.findViewById(R.id.wp_LoginItem_UsernameRoot);
        ((EditText) fields.getChildAt(0)).setText(user);
        ((EditText) fields.getChildAt(1)).setText(password);
        login.findViewById(fields.getChildAt(1).getNextFocusDownId()).performClick();
    }

    @Test
    public void splashOpensTheLoginScreenForTheBrandedOrganization() {
        startApp();
        Activity splash = open(new Intent(app(), SplashActivity.class));
        // Advances the main looper by exactly the configured splash delay, so the splash's delayed
        // step has run before the test looks for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app().getResources().getInteger(R.integer.wp_splash_delay_millis)));
        Intent login = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(screenText(open(login)).contains(app().getString(R.string.Branding_OrganizationName)));
    }

    @Test
    public void loginScreenSignsInAndOpensTheHomeScreen() {
        startApp();
        Activity login = open(WPAPIAuthentication.makeLoginIntent(app()));
        typeAndLogIn(login, "patient", "Passw0rd!");
        Intent home = nextStarted(login);
        assertTrue(GenericUtil.isLoggedIn());
        assertTrue(login.isFinishing());
        assertTrue(home.getComponent().getClassName(), home.getComponent().getClassName().startsWith("epic.mychart.android.library"));
    }

    @Test
    public void emptyOrWrongPasswordShowsTheProblemAndStaysSignedOut() {
        startApp();
        Activity login = open(WPAPIAuthentication.makeLoginIntent(app()));
        // The empty-field alert is read at once, without a wait, so it must already be showing
        // when the button click returns.
        typeAndLogIn(login, "patient", "");
        Dialog empty = ShadowDialog.getLatestDialog();
        String named = text(empty.getWindow().getDecorView());
        // The alert names the empty field by the organization's label for it.
        assertTrue(named, named.contains("Password"));
        // The check for the failure alert accepts any showing latest dialog. Dismissing the first
        // alert keeps that check from passing on the old one.
        empty.dismiss();

        typeAndLogIn(login, "patient", "wrong");
        waitFor("the failure alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        String shown = text(alert.getWindow().getDecorView());
        // The alert must contain the same message that the failed login result produces for this
        // activity.
        assertTrue(shown, shown.contains(AuthenticationService.LoginResult.Failed.getErrorMessage(login)));
        assertTrue(!GenericUtil.isLoggedIn());
    }
}
