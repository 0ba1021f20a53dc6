/*
 * Opens the premium billing screen through its intent after login. It then checks that the loaded
 * page URL carries the PremiumBilling mode and that the fetched page names the test patient.
 */
package epic.mychart.android.library.premiumbilling;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.premiumbilling.WPAPIPremiumBilling;

public class WebPremiumBillingActivityTest extends FeatureTestCase {

    @Test
    public void premiumBillingOpensItsPage() {
        startAppAndLogin();
        Activity activity = open(WPAPIPremiumBilling.makePremiumBillingIntent(app()));
        String url = loadedPage(activity);
        // The URL is the assertion message, so a failure shows which page was loaded.
        assertTrue(url, url.contains("mode=PremiumBilling"));
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
