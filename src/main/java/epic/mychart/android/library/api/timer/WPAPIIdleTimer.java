package epic.mychart.android.library.api.timer;

import epic.mychart.android.library.timer.IdleTimer;

/**
 * Class for interacting with the IdleTimer.
 */
@SuppressWarnings("unused")
public final class WPAPIIdleTimer {
    /**
     * Only static members; construction is blocked.
     */
    private WPAPIIdleTimer() {
    }

    //--------------------------------
    // Public Methods
    //--------------------------------
    /**
     * Starts the timer.
     */
    public static void startTimer() {
        // While IdleTimer reports a timeout, WPAPIUserManager.getAuthenticationStatus returns
        // NOT_AUTHENTICATED, so timer state also gates the test result features.
        IdleTimer.startTimer();
    }

    /**
     * Stops the timer.
     */
    public static void stopTimer() {
        IdleTimer.stopTimer();
    }

    /**
     * Resets the timer.
     */
    @SuppressWarnings({"SameReturnValue", "WeakerAccess"})
    public static void resetTimer() {
        IdleTimer.resetTimer();
    }

    /**
     * Adds a listener for when an idle timeout occurs.
     *
     * @param listener The listener for when an idle timeout occurs.
     * @return True if the listener was added successfully, or false if it was not.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean addTimeoutListener(IWPOnIdleTimeoutListener listener){
        // Listeners added here go to the timer's extra listener list, and the returned flag comes
        // straight from IdleTimer.
        return IdleTimer.addExtraTimeoutListener(listener);
    }

    /**
     * Removes a listener for when an idle timeout occurs.
     *
     * @param listener The listener for when an idle timeout occurs.
     * @return True if the listener was removed successfully, or false if it was not.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean removeTimeoutListener(IWPOnIdleTimeoutListener listener){
        return IdleTimer.removeExtraTimeoutListener(listener);
    }

    /**
     * Interface used for callbacks related to the Idle Timer.
     */
    @SuppressWarnings("WeakerAccess")
    public interface IWPOnIdleTimeoutListener {
        /**
         * Allows for modifying behavior when an idle timeout occurred.
         */
        void onIdleTimeout();

        /**
         * Allows for modifying behavior after an idle timeout has completed.
         */
        void onIdleTimeoutComplete();
    }
}
