/*
 * Checks that the letters feature loads the server's web page in Letters mode and that this page
 * belongs to the signed-in patient.
 */
package epic.mychart.android.library.letters;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.letters.WPAPILetters;

public class WebLettersActivityTest extends FeatureTestCase {

    @Test
    public void lettersOpenTheServersLettersPageForThePatient() {
        startAppAndLogin();
        Activity activity = open(WPAPILetters.makeLettersIntent(app()));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=Letters"));
        // Fetching the URL again outside the WebView shows what the server serves at that address
        // for this patient.
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
