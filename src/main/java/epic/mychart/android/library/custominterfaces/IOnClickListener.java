package epic.mychart.android.library.custominterfaces;

import android.view.View;

/**
 * An interface for a listener for listviews or recycler views
 * Supports click, long click and press events for an item position
 */

public interface IOnClickListener {
    /**
     * Each callback receives the view acted on and the position of its item.
     */
    public void onClick(View view, int position);
    public void onLongClick(View view, int position);
    public void onPress(View view, int position);
}
