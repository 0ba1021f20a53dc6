package epic.mychart.android.library.googlefit;

/**
 * The outcome of sending Google Fit readings to the server.
 */
public enum GoogleFitSyncResult {
    /** The server stored the readings. */
    SUCCESS,
    /** The server did not answer in time. */
    TIMEOUT,
    /** The server no longer has this device's link, e.g. it was disconnected from another device. */
    DISCONNECTED,
    /** Any other failure. */
    FAILED
}
