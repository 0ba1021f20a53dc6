/*
 * Opens the e-visit screen through its public intent and checks two things. The loaded URL must
 * carry mode=evisit, and fetching it must return the patient's page.
 */
package epic.mychart.android.library.evisit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.evisit.WPAPIEVisit;

public class EVisitWebViewActivityTest extends FeatureTestCase {

    @Test
    public void eVisitOpensItsQuestionnairePage() {
        startAppAndLogin();
        Activity activity = open(WPAPIEVisit.makeEvisitIntent(app()));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=evisit"));
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
