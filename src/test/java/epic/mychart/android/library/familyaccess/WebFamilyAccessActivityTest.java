/*
 * Opens family access through its public intent. It checks that the loaded URL sits under the
 * server's web root, carries mode=familyaccess and a login token, and serves the patient's page.
 */
package epic.mychart.android.library.familyaccess;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.familyaccess.WPAPIFamilyAccess;

public class WebFamilyAccessActivityTest extends FeatureTestCase {

    @Test
    public void familyAccessOpensTheSignedInUsersPageWithALoginToken() {
        startAppAndLogin();
        String url = loadedPage(open(WPAPIFamilyAccess.makeFamilyAccessIntent(app())));
        assertTrue(url, url.startsWith(server.webServerUrl()) && url.contains("mode=familyaccess") && url.contains("token="));
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
