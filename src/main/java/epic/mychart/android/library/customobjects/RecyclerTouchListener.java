/*
 * Feeds every intercepted touch to a GestureDetector whose callbacks look up the RecyclerView
 * child under the event's coordinates and report it with its adapter position. Taps are reported
 * from onInterceptTouchEvent, while presses and long presses are reported from inside the
 * detector's callbacks.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.custominterfaces.IOnClickListener;

/**
 * Reports taps, long presses and presses on the items of a RecyclerView to an {@link IOnClickListener},
 * with the tapped child view and its adapter position. Touches outside any item are not reported.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Keeps timing state between events, so it must see the whole down-to-up sequence of each
     * touch.
     */
    private final GestureDetector _gestureDetector;
    private final IOnClickListener _listener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final IOnClickListener listener) {
        _listener = listener;
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the up event of
                // a tap, which is what triggers onClick below.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                // Fires after a short hold without movement. Unlike onClick, the position is
                // passed on unchecked, so it can be RecyclerView.NO_POSITION.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && _listener != null) {
                    _listener.onPress(child, recyclerView.getChildAdapterPosition(child));
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Fires after a longer hold. The position is not checked here either.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && _listener != null) {
                    _listener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Looked up before the detector runs, so a tap reports the child under the finger at
        // release.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (_gestureDetector.onTouchEvent(e) && child != null && _listener != null) {
            int position = recyclerView.getChildAdapterPosition(child);
            // Skips a child that is still on screen but no longer bound to an adapter item.
            if (position != RecyclerView.NO_POSITION) {
                _listener.onClick(child, position);
            }
        }
        // The touch is never consumed, so the item's own views still receive it.
        return false;
    }

    /**
     * Never called, since onInterceptTouchEvent always returns false.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
