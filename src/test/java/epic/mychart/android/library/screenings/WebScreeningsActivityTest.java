/*
 * Opens the health summary through an http deep link built for the immunizations target and waits
 * for the screening entry. It then presses the entry's action button and follows the activity it
 * started. The screening page must load with the screeningdetails mode in its URL, and its fetched
 * content must contain an answer text area.
 */
package epic.mychart.android.library.screenings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DeepLinkManager;

public class WebScreeningsActivityTest extends FeatureTestCase {

    @Test
    public void screeningFromTheHealthSummaryOpensItsDetailsPage() {
        startAppAndLogin();
        Activity summary = open(DeepLinkManager.makeIntentForEpicHttpDeepLink(app(),
                DeepLinkManager.constructEpicHttpDeepLinkUrl("immunizations", null)));
        waitForText(summary, "Tuberculosis screening");
        find(summary.findViewById(R.id.wp_screening_action_button), Button.class).performClick();
        Activity screening = open(startedFrom(summary));
        String url = loadedPage(screening);
        assertTrue(url, url.contains("mode=screeningdetails"));
        assertTrue(fetch(url).contains("<textarea name=\"answer\">"));
    }
}
