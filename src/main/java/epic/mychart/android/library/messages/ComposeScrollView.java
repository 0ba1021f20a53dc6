/*
 * Wraps a ScrollView so that it takes over a touch gesture from its children only when both the
 * normal scroll-view check and a gesture detector agree. The detector's listener counts a scroll
 * step as vertical when its vertical distance is larger than its horizontal one, so mostly
 * sideways drags stay with the child views.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Custom scroll view used in the compose messages activity, which only intercepts
 * touch events when the user scrolls mostly vertically.
 */
public class ComposeScrollView extends ScrollView {
    private final GestureDetector gestureDetector;
    /**
     * onScroll returns true only when the vertical step is larger in magnitude; for distanceX 3
     * and distanceY -8, 8 > 3 so it counts as vertical, while equal distances do not.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return (Math.abs(distanceY) > Math.abs(distanceX)); //magnitude of vertical scroll > horizontal scroll
        }
    }

    public ComposeScrollView(Context context) {
        super(context);
        this.gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    public ComposeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    public ComposeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, the detector is fed this event only when the ScrollView's own
        // check has already returned true.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }
}
