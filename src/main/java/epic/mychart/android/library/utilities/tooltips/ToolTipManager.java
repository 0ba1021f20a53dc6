/*
 * Keeps one shared set of state for draggable floating debug views: an on/off flag for each tool,
 * the tool names shown to the user, and the last dragged position for each view class. A view is
 * attached by walking up from the activity's content view to the nearest FrameLayout ancestor,
 * raised above its siblings, and then given its onSetUpLayout hook. Each ToolTipView listens to
 * its context's lifecycle when that context is a LifecycleOwner. It restores its stored position
 * when its layout is inflated and on every resume, and records a new position while it is dragged.
 */
package epic.mychart.android.library.utilities.tooltips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.HashMap;

/**
 * Floating window manager for developer tools.
 */

public class ToolTipManager {
    /**
     * Created eagerly; every static method and every ToolTipView reads or writes the fields of
     * this one instance.
     */
    private static ToolTipManager _instance = new ToolTipManager();
    private ToolTip[] toolTips = new ToolTip[] {new WebSessionManagerToolTip()};
    /**
     * One flag per tool name, matched by position: index 0 here pairs with index 0 of getToolTips.
     * The selector dialog writes to it by list position.
     */
    private boolean[] toolTipsEnabled = new boolean[] {false};
    /**
     * Keyed by the concrete view class rather than the instance, so a new view of the same class,
     * for example in another activity, reappears where the last one was dropped.
     */
    private HashMap<Class<? extends ToolTipView>, Point> toolPoint = new HashMap<>();

    private ToolTipManager() { }

    public static void createToolTips(Activity activity) {
    }

    static void setToolTipActive(int index, boolean enabled) {
        // The index is not checked, so any value other than 0 throws
        // ArrayIndexOutOfBoundsException with the current single-entry array.
        _instance.toolTipsEnabled[index] = enabled;
    }

    static boolean[] getActiveToolTips() {
        // Returns the live array rather than a copy, so any write to it by a caller changes the
        // manager's state.
        return _instance.toolTipsEnabled;
    }

    static CharSequence[] getToolTips() {
        return new CharSequence[]{"Web Session Manager"};
    }

    private static void addToolView(Activity activity, ToolTipView view) {
        // The search starts from the content view's parent, so the content view itself is never
        // chosen. If no FrameLayout is found, the view is silently not added and onSetUpLayout
        // never runs.
        FrameLayout parentFramelayout = getParentFramelayout(activity.findViewById(android.R.id.content));
        if (parentFramelayout != null) {
            parentFramelayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Elevation 24 draws the view above siblings with lower elevation. bringToFront also
            // makes it the last child, and onSetUpLayout runs only after the view is attached.
            view.setElevation(24F);
            view.bringToFront();
            view.onSetUpLayout();
        }
    }

    /**
     * Recurses up the hierarchy and stops with null when a parent is missing or is not a View, as
     * happens above the window's root view.
     */
    private static FrameLayout getParentFramelayout(View view) {
        if (view != null && view.getParent() != null && view.getParent() instanceof View) {
            View parentView = (View)view.getParent();
            if (parentView instanceof FrameLayout) {
                return (FrameLayout) parentView;
            } else {
                return getParentFramelayout(parentView);
            }
        }
        return null;
    }

    public interface ToolTip {
        ToolTipView getToolView(Context context);
    }

    public static abstract class ToolTipView extends FrameLayout implements LifecycleObserver {
        /**
         * Offset from the finger's raw screen position to the view's position, captured on
         * ACTION_DOWN and reused on each ACTION_MOVE.
         */
        float dX, dY;

        public ToolTipView(Context context) {
            super(context);
            // Only LifecycleOwner contexts deliver the ON_RESUME and ON_DESTROY callbacks below;
            // other contexts never trigger them.
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner)context).getLifecycle().addObserver(this);
            }
        }

        protected void setLayout(int resource) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's XML layout params are ignored and replaced
            // by WRAP_CONTENT in both directions.
            View layout = inflater.inflate(resource, null, false);
            addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setToLastPoint();
        }

        abstract void onSetUpLayout();

        private void setToLastPoint() {
            // If nothing has been recorded for this class yet, the view stays where its parent
            // places it.
            Point point = _instance.toolPoint.get(this.getClass());
            if (point != null) {
                setPoint(point.x, point.y);
            }
        }

        @SuppressWarnings("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void startCamera() {
            // Reapplies the stored point on resume, so a position dragged on one screen carries
            // over when another screen comes back.
            setToLastPoint();
        }

        @SuppressWarnings("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestory() {

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
             // Returning true on ACTION_DOWN is what makes later ACTION_MOVE events arrive for
             // this view.
             switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Example: the view is at x=100 and the finger at raw x=250, so dX=-150. When
                    // the finger moves to raw x=300, newX is 300 + (-150) = 150, which keeps the
                    // grab point under the finger.
                    dX = getX() - event.getRawX();
                    dY = getY() - event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float newX= event.getRawX() + dX;
                    float newY = event.getRawY() + dY;
                    setPoint(newX, newY);
                    // Records the truncated integer position on every move, so setToLastPoint
                    // restores the last drag location.
                    _instance.toolPoint.remove(this.getClass());
                    _instance.toolPoint.put(this.getClass(), new Point((int)newX, (int)newY));
                    break;

                default:
                    // ACTION_UP, ACTION_CANCEL and every other action are reported as not handled.
                    return false;
            }
            return true;
        }

        private void setPoint(float x, float y) {
            // A zero-duration animation sets x and y at once through the view's property animator.
            animate()
                    .x(x)
                    .y(y)
                    .setDuration(0)
                    .start();
        }
    }

}
