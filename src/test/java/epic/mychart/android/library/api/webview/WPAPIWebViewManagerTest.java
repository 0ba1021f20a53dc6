/*
 * Asks the web view manager for a signed-in portal address for a mode, then checks that answer and
 * two refusals. Answer records whichever callback fires and sets done either way, so a wait can
 * end on either outcome.
 */
package epic.mychart.android.library.api.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

import epic.mychart.android.library.api.general.WPError;
import testsupport.AppTestCase;

public class WPAPIWebViewManagerTest extends AppTestCase {

    /**
     * Both callbacks set done; url and error stay null unless their own callback ran.
     */
    private static final class Answer implements WPAPIWebViewManager.IWPCreateMyChartUrlCallback {
        String url;
        WPError error;
        boolean done;

        @Override
        public void onUrlCreated(WPAPIWebViewManager.IWPMyChartUrlResponse response) {
            url = response.getMyChartUrl();
            done = true;
        }

        @Override
        public void onUrlCreationFailed(WPError failure) {
            error = failure;
            done = true;
        }
    }

    @Test
    public void hostGetsASignedInAddressForAMode() {
        startAppAndLogin();
        Answer answer = new Answer();
        WPAPIWebViewManager.createCustomMyChartUrlForMode(app(), "billing", Collections.emptyMap(), answer);
        waitFor("the address", () -> answer.done);
        assertNull(answer.error);
        // The address must begin with the server's web server URL and name the requested mode.
        assertTrue(answer.url, answer.url.startsWith(server.webServerUrl()) && answer.url.contains("billing"));
    }

    @Test
    public void addressNeedsAModeAndALogin() {
        startApp();
        Answer noLogin = new Answer();
        // These refusals are read at once without waiting, so the test relies on them being
        // delivered before the call returns.
        WPAPIWebViewManager.createCustomMyChartUrlForMode(app(), "billing", null, noLogin);
        assertEquals(WPError.WPErrorType.NOT_AUTHENTICATED, noLogin.error.getErrorType());

        Answer noMode = new Answer();
        // A mode of one space counts as no mode and yields GENERIC_FAILURE even though there is no
        // login either, so the mode is checked before the login.
        WPAPIWebViewManager.createCustomMyChartUrlForMode(app(), " ", null, noMode);
        assertEquals(WPError.WPErrorType.GENERIC_FAILURE, noMode.error.getErrorType());
    }
}
