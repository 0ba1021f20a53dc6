package epic.mychart.android.library.trackmyhealth;

/**
 * Listener told whether syncing with Google Fit is allowed.
 */
public interface IOnHasNewGoogleFitRows {

    /**
     * Each outcome has its own callback: this one when syncing is allowed, the next when it is
     * not.
     */
    void onAllowSyncing();
    void onNotAllowSyncing();
}
