package epic.mychart.android.library.custominterfaces;

/**
 * An interface for dragging in a listview or recyclerview
 */

public interface IOnDragListener {
    /**
     * Positions are item positions; onEndDrag gets the drag's start and end.
     */
    boolean onStartDrag(int position);
    void onEndDrag(int fromPosition, int toPosition);
    void onKeepDragging(int newPosition);
}
