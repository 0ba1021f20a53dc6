package epic.mychart.android.library.custominterfaces;

/**
 * Defines a callback for when loading has finished.
 */
public interface ILoadingListener {
    // Called when the loading has finished.
    void finishedLoading();
}
