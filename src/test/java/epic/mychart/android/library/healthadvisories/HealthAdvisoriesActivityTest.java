/*
 * Checks that the health reminders screen, opened through its public intent after sign-in, shows
 * the due influenza reminder. It checks this on first load and again after the activity is
 * recreated, as on rotation. Each check waits for the text to appear rather than asserting it at
 * once.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.healthreminders.WPAPIHealthReminders;

public class HealthAdvisoriesActivityTest extends FeatureTestCase {

    @Test
    public void remindersListShowsDueReminders() {
        startAppAndLogin();
        Activity activity = open(WPAPIHealthReminders.makeHealthRemindersIntent(app()));
        waitForText(activity, "Influenza Vaccine");
    }

    @Test
    public void rotatedRemindersListStillShowsTheReminders() {
        startAppAndLogin();
        ActivityController<HealthAdvisoriesActivity> controller = Robolectric.buildActivity(
                HealthAdvisoriesActivity.class, WPAPIHealthReminders.makeHealthRemindersIntent(app())).setup();
        waitForText(controller.get(), "Influenza Vaccine");
        // recreate() destroys and rebuilds the activity, so the second wait checks that the
        // reminder list survives a configuration change.
        controller.recreate();
        waitForText(controller.get(), "Influenza Vaccine");
    }
}
