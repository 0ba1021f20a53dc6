/*
 * Opens a custom web mode jump for the billing mode. It checks that the loaded URL carries both
 * the mode and a token parameter, and that the fetched page shows the account's amount due.
 */
package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;

public class CustomWebModeJumpActivityTest extends FeatureTestCase {

    @Test
    public void customModeShowsThatModesPageForThePatient() {
        startAppAndLogin();
        String url = loadedPage(open(CustomWebModeJumpActivity.MakeCustomModeIntent(app(), "Billing", "billing")));
        assertTrue(url, url.contains("mode=billing") && url.contains("token="));
        assertTrue(fetch(url).contains("Account BA100: $125.50 due"));
    }
}
