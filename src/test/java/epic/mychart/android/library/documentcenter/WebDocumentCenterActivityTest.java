/*
 * Opens the document center through its public intent and checks two things. The loaded URL must
 * carry mode=documentcenter, and fetching that URL must return a page naming the patient.
 */
package epic.mychart.android.library.documentcenter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.documentcenter.WPAPIDocumentCenter;

public class WebDocumentCenterActivityTest extends FeatureTestCase {

    @Test
    public void documentCenterOpensItsPage() {
        startAppAndLogin();
        Activity activity = open(WPAPIDocumentCenter.makeDocumentCenterIntent(app()));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=documentcenter"));
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
