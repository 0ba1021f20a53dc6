package epic.mychart.android.library.healthadvisories;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.healthreminders.WPAPIHealthReminders;

public class HealthAdvisoriesActivityTest extends FeatureTestCase {

    @Test
    public void remindersListShowsDueReminders() {
        startAppAndLogin();
        Activity activity = open(WPAPIHealthReminders.makeHealthRemindersIntent(app()));
        waitForText(activity, "Influenza Vaccine");
    }
}
