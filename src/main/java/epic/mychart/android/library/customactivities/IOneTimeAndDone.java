package epic.mychart.android.library.customactivities;

/**
 * Marks an Activity as one that does not need to be on an activity stack and should be finished in
 * onPause.
 */
interface IOneTimeAndDone {
    /**
     * Marks an Activity as one that does not need to be on an activity stack and should be finished
     * in onPause.
     */
    void markAsDone();
}
