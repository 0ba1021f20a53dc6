/*
 * Checks that the health summary screen, opened through its public intent after sign-in, shows the
 * patient's penicillin allergy.
 */
package epic.mychart.android.library.healthsummary;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.healthsummary.WPAPIHealthSummary;

public class HealthSummaryActivityTest extends FeatureTestCase {

    @Test
    public void healthSummaryOpensOnTheAllergies() {
        startAppAndLogin();
        Activity activity = open(WPAPIHealthSummary.makeHealthSummaryIntent(app()));
        waitForText(activity, "Penicillins");
    }
}
