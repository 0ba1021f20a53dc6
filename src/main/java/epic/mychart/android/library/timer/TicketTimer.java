package epic.mychart.android.library.timer;

import android.os.CountDownTimer;
import android.os.SystemClock;

import epic.mychart.android.library.api.timer.WPAPIIdleTimer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class for managing the timer that maintains the user's MyChart login ticket.
 * This ticket is needed to make service calls and maintain a valid session with the
 * MyChart server.
 */
public final class TicketTimer {
    /**
     * The number of milliseconds that should elapse before the ticket is automatically
     * refreshed (5 minutes).
     */
    private static final long TICKET_REFRESH_INTERVAL = 5 * 60 * 1000;

    /**
     * Prevents overlapping refresh requests. It is cleared when a refresh completes or the timer
     * stops.
     */
    private static final AtomicBoolean REFRESHING_TICKET = new AtomicBoolean(false);
    private static final IOnTicketRefreshListener REFRESH_TICKET_CALLBACK = new IOnTicketRefreshListener() {
        @Override
        public void onTicketRefreshed() {
            // A completed refresh that was not cancelled by stopTimer starts a full interval,
            // which also records a new start time.
            if (REFRESHING_TICKET.getAndSet(false)) {
                startTimer();
            }
        }
    };

    private static long sTimeoutDuration = 0;

    private static CountDownTimer sCountDownTimer = null;

    private static long sTimeOfLastTimerStart;

    private TicketTimer() {}

    private static void startTimer(long timerLength) {
        if (sCountDownTimer != null) {
            sCountDownTimer.cancel();
        }

        sCountDownTimer = new CountDownTimer(timerLength, timerLength) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                refreshTicket();
            }
        };

        sCountDownTimer.start();

        if (timerLength == getTicketTimerInterval()) {
            // only record last refresh time if going the full timer interval.
            // chopped down intervals on app resume should not count as refresh times
            sTimeOfLastTimerStart = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Starts the timer for the full ticket refresh interval.
     */
    public static void startTimer() {
        startTimer(getTicketTimerInterval());
    }

    /**
     * Zeroing the start time makes checkTicketTimeout return early until startTimer runs again.
     */
    public static void stopTimer() {
        if (sCountDownTimer != null) {
            sCountDownTimer.cancel();
            sCountDownTimer = null;
            REFRESHING_TICKET.set(false);
        }

        sTimeOfLastTimerStart = 0;
    }

    /**
     * Sets the duration of the timeout that is used by the MyChart server for the ticket.
     *
     * @param duration
     *      The number of milliseconds that the timeout will occur after last contact with the
     *      server.
     */
    public static void setTimeoutDuration(long duration) {
        sTimeoutDuration = duration <=0 ? 0 : duration;
    }

    /**
     * Check if timer has expired for a given ticket, and either logout, start new timer, or update ticket
     */
    public static void checkTicketTimeout(WPAPIIdleTimer.IWPOnIdleTimeoutListener listener) {
        // Does nothing unless a full interval was started and the timer has not been stopped.
        if (!isTicketTimerRunning()) {
            return;
        }
        if (!isTicketValid()) {
            listener.onIdleTimeout();
            sTimeOfLastTimerStart = 0;
        } else {
            // Example: with a 300000 ms interval started 120000 ms ago, the timer restarts for the
            // remaining 180000 ms. At 300000 ms or more, the ticket is refreshed at once.
            long timeUntilRefresh = getTicketTimerInterval() - (SystemClock.elapsedRealtime() - sTimeOfLastTimerStart);

            if (timeUntilRefresh > 0) {
                startTimer(timeUntilRefresh);
            } else {
                refreshTicket();
            }
        }
    }

    /**
     * Indicates how long a given ticket is valid from last refresh:
     * one minute less than the server timeout, but at least half of it.
     */
    private static long getTimeoutDuration() {
        // Example: a server timeout of 1800000 gives 1740000, 90000 gives max(30000, 45000) =
        // 45000, and 0 gives 0.
        return Math.max(sTimeoutDuration - (1000 * 60), sTimeoutDuration / 2);
    }

    private static void refreshTicket() {
        if (!REFRESHING_TICKET.getAndSet(true)) {
            TicketTimerService.refreshTicket(REFRESH_TICKET_CALLBACK);
        }
    }

    public static boolean isTicketValid() {
        // With no server timeout set the limit is 0, so a check made any time after the start
        // counts as expired.
        return (SystemClock.elapsedRealtime() - sTimeOfLastTimerStart) <= getTimeoutDuration();
    }

    private static boolean isTicketTimerRunning() {
        return sCountDownTimer != null && sTimeOfLastTimerStart != 0;
    }

    private static long getTicketTimerInterval() {
        return TICKET_REFRESH_INTERVAL;
    }

    /**
     * Notified when a ticket refresh has completed.
     */
    interface IOnTicketRefreshListener {
        void onTicketRefreshed();
    }
}
