/*
 * Drives the mark-complete flow from end to end. The reminders list opens the mark-complete
 * screen, and the test presses its accept button. It then polls the server's JSON store until the
 * influenza advisory reads satisfied and the screen is finishing.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.healthreminders.WPAPIHealthReminders;

public class HealthAdvisoryMarkCompleteActivityTest extends FeatureTestCase {

    @Test
    public void markingAReminderCompleteSatisfiesItOnTheServer() {
        startAppAndLogin();
        Activity list = open(WPAPIHealthReminders.makeHealthRemindersIntent(app()));
        waitForText(list, "Influenza Vaccine");
        list.findViewById(R.id.wp_advisory_mark_complete_root).performClick();
        // Clicking the row starts the next screen by intent, and that intent is opened here so the
        // test can drive it.
        Activity markComplete = open(startedFrom(list));
        waitForText(markComplete, "Influenza Vaccine");
        markComplete.findViewById(R.id.wp_advisory_accept_button).performClick();
        waitFor("the reminder done on the server", () -> "700_SATISFIED".equals(influenza().get("Status").getAsString()));
        waitFor("the screen to close", markComplete::isFinishing);
    }

    /**
     * Reads the first advisory of patient Z100 straight from the server's store; the test counts
     * on the influenza reminder being at index 0.
     */
    private JsonObject influenza() {
        JsonObject patient = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
        return patient.getAsJsonArray("healthAdvisories").get(0).getAsJsonObject();
    }
}
