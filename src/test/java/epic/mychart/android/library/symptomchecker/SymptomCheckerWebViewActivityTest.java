/*
 * Opens the symptom checker screen through its intent after login. It then checks that the loaded
 * URL has the symptomchecker mode and that the fetched page names the test patient.
 */
package epic.mychart.android.library.symptomchecker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.symptomchecker.WPAPISymptomChecker;

public class SymptomCheckerWebViewActivityTest extends FeatureTestCase {

    @Test
    public void symptomCheckerOpensItsPage() {
        startAppAndLogin();
        Activity activity = open(WPAPISymptomChecker.makeSymptomCheckerIntent(app()));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=symptomchecker"));
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
