/*
 * Drives the account settings and contact preference screens against the local server. It checks
 * both what the screens show and what reaches the server's stored patient record. patient() reads
 * patient Z100 straight from the server store, so each save is confirmed on the server side rather
 * than on screen.
 */
package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.accountsettings.WPAPIAccountSettings;

public class AccountSettingsActivityTest extends FeatureTestCase {

    /**
     * Looked up again on every call, so a condition that is re-evaluated while waiting reads the
     * record afresh instead of a value captured earlier.
     */
    private JsonObject patient() {
        return server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
    }

    @Test
    public void settingsShowTheContactDetailsOnFile() {
        startAppAndLogin();
        Activity settings = open(WPAPIAccountSettings.makeAccountSettingsIntent(app()));
        waitForText(settings, "jamie@example.org");
        waitForText(settings, app().getString(R.string.wp_settings_password_change_title));
    }

    @Test
    public void contactPreferencesAreSavedAndAnInvalidEmailIsRefused() {
        startAppAndLogin();
        Activity prefs = open(NotificationPreferencesActivity.makeIntent(app(), "jamie@example.org", "555-555-0101"));
        EditText email = prefs.findViewById(R.id.wp_email_edittext);
        email.setText("not an address");
        prefs.findViewById(R.id.wp_notification_savebutton).performClick();
        // A refused address leaves a dialog showing and the stored Email unchanged, which tells a
        // refusal apart from a save that has not finished yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("jamie@example.org", patient().get("Email").getAsString());

        ShadowDialog.getLatestDialog().dismiss();
        email.setText("jamie.rivera@example.org");
        prefs.findViewById(R.id.wp_notification_savebutton).performClick();
        // The test waits for the server record first and only then for the screen to finish; the
        // result Intent must carry the new address back under EMAIL_INTENT_KEY.
        waitFor("the saved address", () -> "jamie.rivera@example.org".equals(patient().get("Email").getAsString()));
        waitFor("the screen to close", prefs::isFinishing);
        assertEquals("jamie.rivera@example.org", shadowOf(prefs).getResultIntent().getStringExtra(NotificationPreferencesActivity.EMAIL_INTENT_KEY));
    }
}
