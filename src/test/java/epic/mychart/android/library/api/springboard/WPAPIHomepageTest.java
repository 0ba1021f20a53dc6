/*
 * Checks that the home page access result moves from NOT_AUTHENTICATED to ACCESS_ALLOWED once the
 * patient logs in. It also checks that the Intent then targets ComponentActivity.
 */
package epic.mychart.android.library.api.springboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.components.ComponentActivity;
import testsupport.AppTestCase;

/** The home page the host opens after login: a component screen, refused before login. */
public class WPAPIHomepageTest extends AppTestCase {

    @Test
    public void homepageNeedsALoginAndThenOpensInAComponentScreen() {
        startApp();
        assertEquals(WPAccessResult.NOT_AUTHENTICATED, WPAPIHomepage.accessResultForHomepage());
        // Logging in within the same running app lets one test compare the result before and
        // after; the succeeded flag must be true.
        assertTrue(loginToPortal("patient", "Passw0rd!").getBoolean("succeeded"));
        assertEquals(WPAccessResult.ACCESS_ALLOWED, WPAPIHomepage.accessResultForHomepage());
        Intent home = WPAPIHomepage.makeHomepageIntent(app());
        assertEquals(ComponentActivity.class.getName(), home.getComponent().getClassName());
    }
}
