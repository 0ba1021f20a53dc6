/*
 * Confirms that logout ends the session on the server as well as in the app. The session ticket is
 * captured and shown to pass a keep-alive with 200. After WPAPIAuthentication.logout, the same
 * ticket is polled until the server answers 401. keepAlive sends one request to UpdateTicket with
 * the ticket in the Authorization header and returns the status code.
 */
package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;

import com.bradenex.mybswhealth.MainActivity;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DataConnector;
import epic.mychart.android.library.utilities.GenericUtil;
import testsupport.AppTestCase;

public class LogoutManagerTest extends AppTestCase {

    /** The status the server answers a keep-alive with this ticket. */
    private static int keepAlive(String url, String ticket) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "MyChart " + ticket);
            // getResponseCode returns an error status such as 401 instead of throwing, which lets
            // the poll observe it.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (java.io.IOException e) {
            // I/O failures become AssertionError, so the test fails with the cause and the helper
            // need not declare IOException.
            throw new AssertionError(e);
        }
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() {
        MainActivity activity = startAppAndLogin();
        String url = MyChartManager.getUrlForWebServices() + CustomAsyncTask.Namespace.MyChart_2018_Service.get() + "/UpdateTicket";
        // The ticket is captured before logout so the same one can be replayed afterwards.
        String ticket = DataConnector.getAuthHeader();
        assertEquals(200, keepAlive(url, ticket));

        WPAPIAuthentication.logout(activity);
        waitFor("the logout", () -> !GenericUtil.isLoggedIn());
        // The server may end the session after the app reports being logged out, so the check is
        // polled rather than made once.
        waitFor("the server's logout", () -> keepAlive(url, ticket) == 401);
    }
}
