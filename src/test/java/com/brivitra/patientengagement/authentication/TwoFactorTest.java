/*
 * Drives the two-factor screens of the authentication component through the API registered under
 * ComponentAPIKey.Authentication, tapping views and entering codes as a user would. Codes come
 * from the server's recorded twoFactorCodes list, and the user's twoFactorStatus and
 * twoFactor.IsOptedIn fields on the server show what each flow changed. Flows that end with an
 * animation or background work are awaited by idling the main looper inside waitFor. The login
 * tests set the user's status before starting the app so that logging in opens enrollment.
 */
package com.brivitra.patientengagement.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bradenex.mybswhealth.MainActivity;
import com.bradenex.mybswhealth.reactnative.SignInManager;
import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliverySelectionFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorMissingContactInfoFragment;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.ITwoFactorInformation;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.api.accountsettings.WPAPIAccountSettings;
import epic.mychart.android.library.utilities.Session;

public class TwoFactorTest extends PETestCase {

    /**
     * Looks up the registered authentication API on each call instead of holding it between tests.
     */
    private static IAuthenticationComponentAPI auth() {
        return api(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
    }

    /** Opens the code screen for e-mail delivery and returns the code the server sent. */
    private String openCodeScreen(Activity[] opened) {
        startAppAndLogin();
        // The one-element array hands the opened screen back to the caller, because the method's
        // return value is the code.
        opened[0] = open(auth().getIntentForTwoFactorAuthentication(app(), Session.getCurrentUserContext(), new String[]{"1", "2"}, true));
        // with two ways to deliver it, the user chooses e-mail and the code is sent
        tap(opened[0].findViewById(R.id.wp_send_code_email_button));
        // Waits for the server to record the sent code, since the code is what the caller needs.
        waitFor("a code sent", () -> !server.store().recorded("twoFactorCodes").isEmpty());
        // Takes the second colon-separated field of the first recorded entry, so an entry of the
        // form x:123456 gives 123456.
        return server.store().recorded("twoFactorCodes").get(0).getAsString().split(":")[1];
    }

    private static void submit(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.wp_code_edit_text)).setText(code);
        // The text is set before the tap because the authenticate button submits whatever the
        // field holds.
        tap(activity.findViewById(R.id.wp_authenticate_code_button));
    }

    @Test
    public void theSentCodeCompletesTheSecondFactor() {
        Activity[] activity = new Activity[1];
        String code = openCodeScreen(activity);
        submit(activity[0], code);
        waitFor("the screen to finish", () -> {
            // the success animation plays before the screen reports back
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity[0].isFinishing();
        });
        // The finished screen reports this result code back to whatever started it.
        assertEquals(10000, shadowOf(activity[0]).getResultCode());
    }

    @Test
    public void aWrongCodeIsRefused() {
        Activity[] activity = new Activity[1];
        String code = openCodeScreen(activity);
        // Picks a code certain to differ from the one sent: 000000, or 111111 when 000000 was the
        // code sent.
        submit(activity[0], code.equals("000000") ? "111111" : "000000");
        String wrong = app().getString(R.string.wp_two_factor_error_wrong_code);
        waitFor("the wrong-code message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the screen open for another try.
        assertTrue(!activity[0].isFinishing());
    }

    @Test
    public void enrollmentAndOptInOpenTheirScreens() {
        startAppAndLogin();
        AtomicReference<ITwoFactorInformation> info = new AtomicReference<>();
        // The answer arrives through the callback into the reference, which waitFor then polls;
        // the error callback throws an AssertionError.
        auth().loadTwoFactorInformation(Session.getCurrentUserContext(), info::set, e -> { throw new AssertionError(e); });
        waitFor("the two-factor information", () -> info.get() != null);
        assertTrue(info.get().allowOptIn());

        // The opt-in screen is a fragment, so it is hosted in a ComponentActivity, while
        // enrollment comes as an intent and opens directly.
        Activity optIn = host(auth().getFragmentForTwoFactorOptIn(Session.getCurrentUserContext(), info.get()));
        waitForText(optIn, app().getString(R.string.wp_two_factor_verify_info_instructions_password_only));
        Activity enrollment = open(auth().getIntentForTwoFactorEnrollment(app(), Session.getCurrentUserContext(), info.get()));
        waitForText(enrollment, app().getString(R.string.wp_two_factor_enrollment_title));
    }

    @Test
    public void theDeliveryMethodsChooseTheFirstScreen() {
        startAppAndLogin();
        // Two delivery methods lead to choosing between them, while method 9 alone leads to the
        // missing-contact screen.
        assertEquals(TwoFactorDeliverySelectionFragment.class, firstScreen(new String[]{"1", "2"}));
        assertEquals(TwoFactorMissingContactInfoFragment.class, firstScreen(new String[]{"9"}));
        // Neither first screen sends a code by itself.
        assertTrue(server.store().recorded("twoFactorCodes").isEmpty());
    }

    private static Class<?> firstScreen(String[] deliveryMethods) {
        FragmentActivity activity = open(auth().getIntentForTwoFactorAuthentication(app(), Session.getCurrentUserContext(), deliveryMethods, true));
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on screen.
        return shown.get(shown.size() - 1).getClass();
    }

    private JsonObject user() {
        // The first user in the server's users array, whose two-factor fields these tests change
        // and read.
        return server.store().root().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private boolean optedIn() {
        // Reads under the store's lock and treats a missing twoFactor object or flag as not opted
        // in.
        synchronized (server.store()) {
            JsonObject twoFactor = user().getAsJsonObject("twoFactor");
            return twoFactor != null && twoFactor.has("IsOptedIn") && twoFactor.get("IsOptedIn").getAsBoolean();
        }
    }

    private String lastCode() {
        List<com.google.gson.JsonElement> codes = server.store().recorded("twoFactorCodes");
        // Uses the same entry format as openCodeScreen but takes the newest entry, because a flow
        // may have sent several codes.
        return codes.get(codes.size() - 1).getAsString().split(":")[1];
    }

    @Test
    public void enrollmentAtLoginConfirmsTheContactAndEnrollsWithTheCode() {
        // Set before the app starts so that the login below goes into enrollment.
        user().addProperty("twoFactorStatus", "EnrollmentRequired");
        // a user who may change demographics confirms the contact on file first
        server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("_enabledFeatures").add("ADDRESSCHANGE");
        MainActivity main = startApp();
        Promise login = new Promise();
        ((SignInManager) module("SignInManager")).loginToMyChart("patient", "Passw0rd!", login);
        // The login call starts the enrollment screen from the main activity instead of resolving
        // right away.
        Activity enrollment = open(startedFrom(main));
        waitForText(enrollment, app().getString(R.string.wp_two_factor_enrollment_title));
        // Beginning enrollment leads to confirming the contact on file, and continuing from there
        // sends the code.
        tap(enrollment.findViewById(R.id.wp_begin_enrollment_button));
        waitForText(enrollment, app().getString(R.string.wp_two_factor_verify_info_instructions));
        tap(enrollment.findViewById(R.id.wp_continue_button));
        waitFor("a code sent", () -> !server.store().recorded("twoFactorCodes").isEmpty());
        waitFor("the code screen", () -> enrollment.findViewById(R.id.wp_code_edit_text) != null);
        submit(enrollment, lastCode());
        // Idles the looper in 100 ms steps so the animation and the completion of the login can
        // run.
        waitFor("the login to finish", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return login.isResolved();
        });
        assertTrue(((ReadableMap) login.getValue()).getBoolean("succeeded"));
        assertEquals(10000, shadowOf(enrollment).getResultCode());
        // Enrolling clears the status on the server and opts the user in.
        assertFalse(user().has("twoFactorStatus"));
        assertTrue(optedIn());
    }

    @Test
    public void skippingEnrollmentAtLoginLeavesTwoFactorOff() {
        user().addProperty("twoFactorStatus", "EnrollmentRequired");
        MainActivity main = startApp();
        Promise login = new Promise();
        ((SignInManager) module("SignInManager")).loginToMyChart("patient", "Passw0rd!", login);
        Activity enrollment = open(startedFrom(main));
        waitForText(enrollment, app().getString(R.string.wp_two_factor_enrollment_skip_button));
        // Skipping asks for confirmation, and the negative button of that dialog is the one that
        // goes on with the skip.
        tap(enrollment.findViewById(R.id.wp_skip_enrollment_button));
        waitFor("the skip warning", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The server status clears even though the user never opted in.
        waitFor("the enrollment settled", () -> !user().has("twoFactorStatus"));
        assertFalse(optedIn());
        // A finish button appears after the skip, and tapping it is what lets the login resolve.
        waitFor("the confirmation", () -> enrollment.findViewById(R.id.wp_finish_button) != null);
        tap(enrollment.findViewById(R.id.wp_finish_button));
        waitFor("the login to finish", login::isResolved);
        assertTrue(((ReadableMap) login.getValue()).getBoolean("succeeded"));
        assertEquals(10000, shadowOf(enrollment).getResultCode());
    }

    @Test
    public void theSettingsSwitchTurnsTwoFactorOnAndOff() {
        startAppAndLogin();
        Activity settings = open(WPAPIAccountSettings.makeAccountSettingsIntent(app()));
        // Both passes use the same settings screen, so turning two-factor off depends on the state
        // the first pass left.
        switchTwoFactor(settings, true);
        switchTwoFactor(settings, false);
    }

    /** Taps the settings row, confirms the password and a code (sent again once), and sees the switch follow the server. */
    private void switchTwoFactor(Activity settings, boolean on) {
        waitFor("the two-factor row", () -> settings.findViewById(R.id.wp_two_factor_opt_in_setting_container) != null);
        tap(settings.findViewById(R.id.wp_two_factor_opt_in_setting_container));
        Intent started = startedFrom(settings);
        Activity optIn = open(started);
        // Counts the codes already recorded so the checks below see exactly one new code per send:
        // one after continuing and a second after the resend.
        int sent = server.store().recorded("twoFactorCodes").size();
        ((EditText) optIn.findViewById(R.id.wp_password_edit_text)).setText("Passw0rd!");
        tap(optIn.findViewById(R.id.wp_continue_button));
        waitFor("a code sent", () -> server.store().recorded("twoFactorCodes").size() == sent + 1);
        waitFor("the code screen", () -> optIn.findViewById(R.id.wp_resend_code_button) != null);
        // Takes the toast count beforehand so the wait sees the resend's toast and not an older
        // one.
        int toasts = ShadowToast.shownToastCount();
        tap(optIn.findViewById(R.id.wp_resend_code_button));
        waitFor("the resend message", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app().getString(R.string.wp_two_factor_resend_code_confirmation_email), ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 2, server.store().recorded("twoFactorCodes").size());
        submit(optIn, lastCode());
        waitForText(optIn, app().getString(R.string.wp_two_factor_opt_in_finish_button));
        // Waits until the server's opt-in flag matches the direction being switched, on or off.
        waitFor("the opt-in status saved", () -> optedIn() == on);
        tap(optIn.findViewById(R.id.wp_finish_button));
        assertTrue(optIn.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the opt-in
        // screen's result is delivered to settings here so its switch can update.
        shadowOf(settings).receiveResult(started, shadowOf(optIn).getResultCode(), null);
        waitFor("the switch to follow", () -> {
            CompoundButton shown = settings.findViewById(R.id.wp_two_factor_opt_in_setting_switch);
            return shown != null && shown.isChecked() == on;
        });
    }
}
