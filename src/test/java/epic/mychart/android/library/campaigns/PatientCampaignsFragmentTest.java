/*
 * Obtains the campaigns fragment from the public API and hosts it in a ComponentActivity. It then
 * checks the card text, that dismissing the card reaches the server, and that the info link opens
 * a detail page. openCampaigns holds the shared setup: the fragment arrives through a listener
 * callback, so it is captured in a one-element array and polled for. The dismissal test registers
 * an event listener on the hosted fragment. It waits until that listener has fired and patient
 * Z100's campaigns array on the server is empty.
 */
package epic.mychart.android.library.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.campaigns.WPAPICampaigns;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.api.general.WPError;

public class PatientCampaignsFragmentTest extends FeatureTestCase {

    private Activity openCampaigns() {
        startAppAndLogin();
        // A one-element array lets the anonymous listener write back a value, since it may only
        // capture effectively final locals. waitFor polls the array until the callback fills it.
        Fragment[] created = new Fragment[1];
        WPAPICampaigns.getCampaignsController(new WPAPICampaigns.IWPCreateCampaignsFragmentListener() {
            @Override
            public void onCreated(Fragment campaignsFragment) {
                created[0] = campaignsFragment;
            }

            @Override
            public void onFailed(WPError error) {
                // An API failure throws with the error's message rather than leaving created[0]
                // null.
                throw new AssertionError(error.getMessage());
            }
        });
        waitFor("the campaigns", () -> created[0] != null);
        Activity activity = open(ComponentActivity.makeIntent(app(), created[0]));
        // Waiting for the card title means callers start from a screen that has loaded its
        // campaigns.
        waitForText(activity, "Get your flu shot");
        return activity;
    }

    @Test
    public void campaignCardIsShownAndDismissedOnTheServer() {
        Activity activity = openCampaigns();
        assertTrue(screenText(activity).contains("Flu shots are available at all clinics."));
        boolean[] allDismissed = new boolean[1];
        Fragment hosted = null;
        // Keeps the last PatientCampaignsFragment among the activity's fragments. hosted stays
        // null if none is found.
        for (Fragment f : ((ComponentActivity) activity).getSupportFragmentManager().getFragments()) {
            hosted = f instanceof PatientCampaignsFragment ? f : hosted;
        }
        WPAPICampaigns.setCampaignsEventListener(hosted, () -> allDismissed[0] = true);
        activity.findViewById(R.id.wp_campaigncardlistitem_dismiss).performClick();
        // Both conditions must hold. The flag shows the app reported every card dismissed, and the
        // empty array shows the server recorded it.
        waitFor("the dismissal", () -> allDismissed[0]
                && server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("campaigns").size() == 0);
    }

    @Test
    public void infoLinkOpensTheCampaignDetail() {
        Activity activity = openCampaigns();
        activity.findViewById(R.id.wp_campaigncardlistitem_infoLink).performClick();
        // The info link starts another activity; startedFrom reads that intent so open can launch
        // the detail screen.
        Activity detail = open(startedFrom(activity));
        waitFor("the campaign detail", () -> {
            WebView web = find(detail.getWindow().getDecorView(), WebView.class);
            // Polls until a WebView exists and has received content through loadDataWithBaseURL,
            // since the detail is loaded as data rather than by URL.
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
        });
        WebView web = find(detail.getWindow().getDecorView(), WebView.class);
        // The data handed to the WebView must equal the campaign's detail text exactly.
        assertEquals("Walk in any weekday between 8 AM and 5 PM.", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
