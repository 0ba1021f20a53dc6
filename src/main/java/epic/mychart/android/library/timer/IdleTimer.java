/*
 * Keeps one process-wide idle timeout in static state, mostly guarded by IDLE_TIMER_LOCK.
 * startTimer builds a one-shot CountDownTimer of sTimeoutDuration. When it finishes, the extra
 * listeners get onIdleTimeout, then the default listener is called, or sLogout is set if there is
 * none, and finally the extra listeners get onIdleTimeoutComplete. checkIdleTimeout reports a
 * timeout that was flagged or has already elapsed. initialize reads the branding flag once, and
 * when it is false the locked methods do nothing and return false. setTimeoutDuration must come
 * before startTimer, because each new timer captures the duration when it is created.
 */
package epic.mychart.android.library.timer;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;

import java.util.ArrayList;
import java.util.List;

public final class IdleTimer {
    private static final Object IDLE_TIMER_LOCK = new Object();
    private static WPAPIIdleTimer.IWPOnIdleTimeoutListener sDefaultListener;
    private static final List<WPAPIIdleTimer.IWPOnIdleTimeoutListener> EXTRA_LISTENERS = new ArrayList<>();

    /**
     * Only the first initialize call reads the resource; later calls keep that value.
     */
    private static boolean sInitialized = false;
    /**
     * Starts as true, so before initialize the timer behaves as enabled.
     */
    private static boolean sTimerOn = true;
    /**
     * True means no countdown should be counting. startTimer clears it, and stopTimer and
     * resetTimer set it.
     */
    private static boolean sTimerStopped = true;
    /**
     * Records a timeout that fired with no default listener, so the next checkIdleTimeout reports
     * it.
     */
    private static boolean sLogout = false;

    private static long sTimeoutDuration = 0;
    /**
     * Holds the elapsedRealtime of the last start. A value of 0 means the timer was never started,
     * and isTimeout then reports false.
     */
    private static long sTimeReset = 0;

    private static CountDownTimer sCountDownTimer = null;

    private IdleTimer() {
    }

    public static void initialize(Context context) {
        if (!sInitialized) {
            sTimerOn = context.getResources().getBoolean(R.bool.Branding_Enable_Idle_Timer);
            sInitialized = true;
        }
    }

    public static void startTimer() {
        synchronized (IDLE_TIMER_LOCK) {
            if (!sTimerOn) {
                return;
            }

            // A running timer is cancelled and dropped so that a new one is built. After
            // resetTimer, the flag is already true and the cancelled timer is kept, so it is
            // restarted below with its original duration.
            if (!sTimerStopped && sCountDownTimer != null) {
                sCountDownTimer.cancel();
                sCountDownTimer = null;
            }
            if (sCountDownTimer == null) {
                // The tick interval equals the whole duration, so onTick has no work; only
                // onFinish acts.
                sCountDownTimer = new CountDownTimer(sTimeoutDuration, sTimeoutDuration) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        for (WPAPIIdleTimer.IWPOnIdleTimeoutListener listener : EXTRA_LISTENERS) {
                            listener.onIdleTimeout();
                        }

                        if (sDefaultListener != null) {
                            sDefaultListener.onIdleTimeout();
                        } else {
                            // Without a default listener, the timeout is kept for the next
                            // checkIdleTimeout.
                            sLogout = true;
                        }

                        for (WPAPIIdleTimer.IWPOnIdleTimeoutListener listener : EXTRA_LISTENERS) {
                            listener.onIdleTimeoutComplete();
                        }
                    }
                };
            }
            sTimerStopped = false;
            sTimeReset = SystemClock.elapsedRealtime();
            sCountDownTimer.start();
        }
    }

    public static void stopTimer() {
        synchronized (IDLE_TIMER_LOCK) {
            if (!sTimerOn) {
                return;
            }

            sTimerStopped = true;
            if (sCountDownTimer != null) {
                sCountDownTimer.cancel();
                sCountDownTimer = null;
            }
        }
    }

    public static void registerDefaultTimeoutListener(WPAPIIdleTimer.IWPOnIdleTimeoutListener listener) {
        synchronized (IDLE_TIMER_LOCK) {
            if (!sTimerOn) {
                return;
            }

            sDefaultListener = listener;
        }
    }

    public static void unregisterDefaultTimeoutListener() {
        synchronized (IDLE_TIMER_LOCK) {
            if (!sTimerOn) {
                return;
            }

            sDefaultListener = null;
        }
    }

    public static boolean checkIdleTimeout() {
        synchronized (IDLE_TIMER_LOCK) {
            if (!sTimerOn) {
                return false;
            }

            // Example: with a duration of 600000 and a start at elapsed 1000000, a check at
            // 1700000 sees 700000 > 600000 and returns true while the timer is running. sLogout is
            // cleared so that a flagged timeout is reported only once.
            if (sLogout || (!sTimerStopped && isTimeout())) {
                sLogout = false;
                if (sDefaultListener != null) {
                    sDefaultListener.onIdleTimeout();
                }
                return true;
            }
        }

        return false;
    }

    public static boolean addExtraTimeoutListener(WPAPIIdleTimer.IWPOnIdleTimeoutListener listener) {
        synchronized (IDLE_TIMER_LOCK) {
            if (!sTimerOn) {
                return false;
            }

            // Duplicates are rejected by equals and return false.
            if (!EXTRA_LISTENERS.contains(listener)) {
                return EXTRA_LISTENERS.add(listener);
            } else {
                return false;
            }
        }
    }

    public static boolean removeExtraTimeoutListener(WPAPIIdleTimer.IWPOnIdleTimeoutListener listener) {
        synchronized (IDLE_TIMER_LOCK) {
            if (!sTimerOn) {
                return false;
            }

            // Returns false when the listener was not registered.
            return EXTRA_LISTENERS.remove(listener);
        }
    }

    public static void resetTimer() {
        synchronized (IDLE_TIMER_LOCK) {
            if (!sTimerOn) {
                return;
            }

            // A stopped timer stays stopped. Marking it stopped before startTimer makes startTimer
            // reuse the cancelled timer and record a new start time.
            if (!sTimerStopped) {
                if (sCountDownTimer != null) {
                    sCountDownTimer.cancel();
                }
                sTimerStopped = true;
                startTimer();
            }
        }
    }

    public static void setTimeoutDuration(long duration) {
        // Zero or negative values become 0. The call takes no lock, and a timer that is already
        // running keeps its old duration.
        sTimeoutDuration = duration <=0 ? 0 : duration;
    }

    public static boolean isTimeout() {
        // Uses a strict comparison: with a duration of 600000, exactly 600000 ms elapsed is not
        // yet a timeout, but 600001 ms is.
        return sTimeReset != 0 && (SystemClock.elapsedRealtime() - sTimeReset) > sTimeoutDuration;
    }
}
