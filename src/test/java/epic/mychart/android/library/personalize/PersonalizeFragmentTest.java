/*
 * Tests the personalize screen against the test server. One test edits the nickname, saves it from
 * the menu, and polls the stored record for patient Z100 until DisplayName reads "Jay". The other
 * test clears bit 0x2 of the Available2019Features mask before logging in, then expects the
 * personalize intent to open LegacyPersonalizeActivity and to list both people.
 */
package epic.mychart.android.library.personalize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.personalize.WPAPIPersonalize;

public class PersonalizeFragmentTest extends FeatureTestCase {

    @Test
    public void nicknameEditedOnThePersonalizeScreenIsSaved() {
        startAppAndLogin();
        Activity screen = open(WPAPIPersonalize.makePersonalizeIntent(app()));
        // Waits until the patient's name is shown, so the nickname field has loaded before it is
        // overwritten.
        waitForText(screen, "Jamie Rivera");
        ((EditText) screen.findViewById(R.id.wp_nickname_edit_text)).setText("Jay");
        shadowOf(screen).clickMenuItem(R.id.wp_menu_personalize_save);
        JsonObject patient = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
        // The save reaches the server asynchronously, so the test polls the patient object taken
        // from the store until the new name appears.
        waitFor("the nickname on the server", () -> patient.has("DisplayName") && "Jay".equals(patient.get("DisplayName").getAsString()));
        assertEquals("Jay", patient.get("DisplayName").getAsString());
    }

    @Test
    public void withoutTheHomePageTheLegacyScreenListsEachPerson() {
        JsonObject features = server.store().root().getAsJsonObject("features");
        // The mask is stored as a decimal string. It is parsed, bit 0x2 is cleared, and it is
        // written back before login so the app reads the reduced mask. For example, "3" becomes
        // "1".
        features.addProperty("Available2019Features", String.valueOf(Long.parseLong(features.get("Available2019Features").getAsString()) & ~0x2L));
        startAppAndLogin();
        Activity screen = open(WPAPIPersonalize.makePersonalizeIntent(app()));
        assertEquals(LegacyPersonalizeActivity.class, screen.getClass());
        waitForText(screen, "Jamie Rivera");
        waitForText(screen, "Sam Rivera");
    }
}
