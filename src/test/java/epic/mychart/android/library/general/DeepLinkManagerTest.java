/*
 * Checks how the homepage API handles epichttp links for the current person. A known link is
 * allowed, and its intent opens a screen with the preventive-care title and a page from the test
 * server. An unknown link is refused and gets no intent. The third test queues an epicmychart
 * logout link, built from the session's org id and patient account id, in DeepLinkDataHolder. It
 * then launches that link and waits for the app to report being logged out.
 */
package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.api.shared.WPAPIPersonManager;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.pushnotifications.DeepLinkDataHolder;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/** The epichttp:// links the host opens through the homepage API (as its menu does for health advisories, in a component screen). */
public class DeepLinkManagerTest extends FeatureTestCase {

    @Test
    public void linkOpensTheFeatureForTheCurrentPerson() {
        startAppAndLogin();
        IWPPerson person = WPAPIPersonManager.getCurrentPerson();
        // The access check and the intent builder receive the same link and person; the test
        // expects them to agree.
        assertEquals(WPAccessResult.ACCESS_ALLOWED, WPAPIHomepage.accessResultForActivity("epichttp://HealthAdvisories", person));
        Intent intent = WPAPIHomepage.makeIntentForActivity("epichttp://HealthAdvisories", person, app());
        Activity screen = open(intent);
        // The screen is recognised by the wp_preventivecare_title string.
        waitForText(screen, app().getString(R.string.wp_preventivecare_title));
        String page = loadedPage(screen);
        // startsWith ties the embedded page to the test server's web root.
        assertTrue(page, page.startsWith(server.webServerUrl()));
    }

    @Test
    public void linkToNoKnownFeatureGivesNoIntent() {
        startAppAndLogin();
        IWPPerson person = WPAPIPersonManager.getCurrentPerson();
        // Only "not allowed" is asserted, so any refusal result passes.
        assertNotEquals(WPAccessResult.ACCESS_ALLOWED, WPAPIHomepage.accessResultForActivity("epichttp://nosuchfeature", person));
        assertNull(WPAPIHomepage.makeIntentForActivity("epichttp://nosuchfeature", person, app()));
    }

    @Test
    public void pendingLogoutLinkLogsOut() {
        Activity activity = startAppAndLogin();
        // orgid and wprid are read from the live session, so the queued link names the logged-in
        // account.
        DeepLinkDataHolder.getInstance().setEpicMyChartUrl("epicmychart://logout?orgid=" + Session.getServer().getOrgId()
                + "&wprid=" + Session.getCurrentPatient().getAccountId());
        // LaunchSuccess is reported when the link is launched, while the logout itself completes
        // later; that is why the test polls afterwards.
        assertEquals(DeepLinkManager.DeepLinkLaunchResult.LaunchSuccess, DeepLinkManager.launchActivityForEpicMyChartDeepLink(activity, true));
        waitFor("the logout", () -> !GenericUtil.isLoggedIn());
    }
}
