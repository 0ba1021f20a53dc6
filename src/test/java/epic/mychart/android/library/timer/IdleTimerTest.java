/*
 * Checks the idle timeout and ticket renewal by moving the main looper's clock forward in whole
 * minutes. One test idles past the timeout and expects a logout, followed by a started
 * MainActivity. The other keeps resetting the timer, and expects the session to survive while the
 * auth header changes.
 */
package epic.mychart.android.library.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bradenex.mybswhealth.MainActivity;

import org.junit.Test;

import java.time.Duration;

import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.utilities.DataConnector;
import epic.mychart.android.library.utilities.GenericUtil;
import testsupport.AppTestCase;

/** The portal's idle timeout (15 minutes in the data file) and the ticket kept alive meanwhile (20 minutes). */
public class IdleTimerTest extends AppTestCase {

    /**
     * idleFor runs every main looper task that falls due within the span, so timers posted there
     * fire as if the minutes had passed.
     */
    private static void idle(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void idleTimeoutLogsOutToTheAppsTimeoutScreen() {
        MainActivity activity = startAppAndLogin();
        // Sixteen minutes is one past the 15 minute timeout.
        idle(16);
        waitFor("the idle logout", () -> !GenericUtil.isLoggedIn());
        Intent[] next = new Intent[1];
        waitFor("the timeout screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void activityKeepsTheSessionAndTheTicketIsRenewed() {
        startAppAndLogin();
        String ticket = DataConnector.getAuthHeader();
        // Five rounds of five minutes make 25 minutes, which is past the 20 minute ticket life. No
        // gap between resets reaches the 15 minute timeout.
        for (int i = 0; i < 5; i++) {
            idle(5);
            WPAPIIdleTimer.resetTimer();
            // The condition holds at once; the call is only there to let queued work go ahead.
            waitFor("pending work", () -> true);
        }
        assertTrue(GenericUtil.isLoggedIn());
        waitFor("a renewed ticket", () -> !ticket.equals(DataConnector.getAuthHeader()));
        assertNotEquals(ticket, DataConnector.getAuthHeader());
    }
}
