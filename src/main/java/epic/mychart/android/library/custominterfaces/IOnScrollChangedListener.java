package epic.mychart.android.library.custominterfaces;

/**
 * Listener for changes to a scroll view's scroll position.
 */
public interface IOnScrollChangedListener
{
    /**
     * Informs the listener that a scroll has occurred.
     *
     * @param currentX The new X position
     * @param currentY The new Y position
     * @param oldX The old X position
     * @param oldY The old Y position
     */
    void onScrollChanged(int currentX, int currentY, int oldX, int oldY);
}
