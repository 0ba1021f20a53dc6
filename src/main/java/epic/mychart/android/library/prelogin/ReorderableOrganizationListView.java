package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IOnDragListener;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * A ListView that allows re-ordering of a single element in the list.
 */
public class ReorderableOrganizationListView extends ListView {
    /**
     * The first auto-scroll step is 30 px, applied at once; after a 500 ms pause the runnable
     * repeats 20 px steps every 50 ms.
     */
    private final int _initScrollingDistance = 30;
    private final int _initScrollingDelay = 500;

    private boolean _scrollingUp = false;
    private boolean _scrollingDown = false;

    private int _startPosition = INVALID_POSITION;
    private int _hoveringPosition = 0;
    private int _pointerId = -1;
    private int _offsetFromTopOfItem;
    private int _headerHeight;

    private MotionEvent _latestEvent;
    private int _latestIndex;

    private IOnDragListener _listener;
    private ImageView _dragView;

    private boolean _editMode;

    private final Handler _handler = new Handler();
    /**
     * Reposts itself only while one direction flag is set and scrollBy succeeds, so clearing the
     * flags or running out of children ends the chain.
     */
    private final Runnable _scroll = new Runnable() {
        public void run() {
            if (_scrollingUp) {
                if (!scrollBy(-20)) {
                    return;
                }

                // Passes true so the runnable does not start or stop scrolling itself; the finger
                // has not moved, but the content under it has, so the hovered position is
                // recomputed from the last event.
                keepDragging(_latestIndex, _latestEvent, true);

                _handler.postDelayed(this, 50);
            }
            else if (_scrollingDown) {
                if (!scrollBy(20)) {
                    return;
                }

                keepDragging(_latestIndex, _latestEvent, true);

                _handler.postDelayed(this, 50);
            }
        }
    };

    public ReorderableOrganizationListView(Context context) {
        super(context);
    }

    public ReorderableOrganizationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReorderableOrganizationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set whether the ListView should be in edit mode. In edit mode, clicking and dragging the
     * drag handle will re-order the listview items. Only one list item can be edited at a time; any
     * further drag events on other items will be ignored while this object is in edit mode.
     * @param editMode The flag to set edit mode on or off.
     */
    public void setEditMode(boolean editMode) {
        _editMode = editMode;
    }

    /**
     * Set the OnDragListener to use when dragging objects in this list.
     * @param listener The object to delegate IDragListener calls to.
     */
    public void setOnDragListener(IOnDragListener listener) {
        _listener = listener;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without edit mode or a listener the list behaves as a plain ListView.
        if (!_editMode || _listener == null) {
            return super.onTouchEvent(e);
        }

        final int action = e.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // While a drag is active (_pointerId >= 0), further presses are ignored.
                if (_pointerId >= 0) {
                    break;
                }
                for (int i = 0; i < e.getPointerCount(); i++) {
                    int x = Math.round(e.getX(i));
                    int y = Math.round(e.getY(i));
                    _startPosition = pointToPosition(x, y);
                    _hoveringPosition = _startPosition;
                    if (_startPosition != INVALID_POSITION) {
                        // getChildAt counts from the first visible row, not from the adapter
                        // start.
                        final View item = getChildAt(_startPosition - getFirstVisiblePosition());
                        final View v = item.findViewById(R.id.ListItem_Draggable);
                        // A press counts as grabbing the handle only if x is left of the handle's
                        // right edge plus 5 px.
                        if (v != null && x < (v.getRight() + 5)) {
                            _latestEvent = e;
                            _latestIndex = i;
                            startDragging(i, e, item);
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    if (e.getPointerId(i) == _pointerId) {
                        _latestEvent = e;
                        _latestIndex = i;
                        keepDragging(i, e, false);
                        return true;
                    }
                }
                break;
            // Only the pointer that owns the drag ends it; other pointers fall through to the
            // ListView.
            case MotionEvent.ACTION_POINTER_UP:
                if (e.getPointerId(e.getActionIndex()) == _pointerId) {
                    _latestEvent = null;
                    _latestIndex = -1;
                    stopDragging(e.getActionIndex(), e);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    if (e.getPointerId(i) == _pointerId) {
                        _latestEvent = null;
                        _latestIndex = -1;
                        stopDragging(i, e);
                        return true;
                    }
                }
                break;
        }

        return super.onTouchEvent(e);
    }

    /**
     * Start the visual drag of the drag view and pass to the interface that the view is being dragged.
     * @param index The pointer index that initiated the drag.
     * @param e The motion event containing the new location of the pointer represented by 'index'.
     * @param draggedItem The item in the list that is being dragged.
     */
    private void startDragging(int index, MotionEvent e, View draggedItem) {
        // tell the delegate to start drag, if it's not ready to do so, then stop here.
        if (draggedItem == null || !_listener.onStartDrag(_startPosition)) {
            return;
        }

        // Keeps the grab point fixed in the floating image: a touch at y 140 on an item whose top
        // is 120 gives an offset of 20.
        _offsetFromTopOfItem = Math.round(e.getY(index)) - draggedItem.getTop();
        // Distance from the screen top to the list top, used to turn list coordinates into window
        // coordinates; rawY 400 and y 140 give 260.
        _headerHeight = Math.round(e.getRawY() - e.getY(index));

        _pointerId = e.getPointerId(0);

        // The drawing cache must be enabled before getDrawingCache can return the item's bitmap.
        draggedItem.setDrawingCacheEnabled(true);
        // The real row is hidden so the floating copy appears to be the item itself.
        draggedItem.setVisibility(INVISIBLE);

        Bitmap bitmap = draggedItem.getDrawingCache();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP;
        params.x = 0;
        // With the numbers above, 140 - 20 + 260 places the image top at 380.
        params.y = Math.round(e.getY()) - _offsetFromTopOfItem + _headerHeight;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // Not touchable and not focusable so touches keep reaching the list; no limits lets the
        // image sit anywhere on screen.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        Context context = getContext();
        _dragView = new ImageView(context);
        _dragView.setImageBitmap(bitmap);
        // 192 of 255 leaves the image about three quarters opaque.
        _dragView.setImageAlpha(192);

        WindowManager mgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        //noinspection ConstantConditions
        mgr.addView(_dragView, params);

        // Positions the image and notifies the listener right away, before any move event.
        keepDragging(0, e, false);
    }

    /**
     * Previously prepared the item to be dragged, so now update the image over the item to
     * correspond to its new location and notify the delegate object.
     * @param index The pointer index that initiated the drag.
     * @param e The motion event containing the new location of the pointer represented by 'index'.
     * @param fromScroll Whether or not this is called from the scroll runnable portion.
     */
    private void keepDragging(int index, MotionEvent e, boolean fromScroll) {
        // Does nothing when the listener declined the drag or after the drop.
        if (_dragView != null && _pointerId >= 0 && e != null && index >= 0) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) _dragView.getLayoutParams();
            params.x = 0;
            params.y = Math.round(e.getY(index)) - _offsetFromTopOfItem + _headerHeight;

            Context context = getContext();
            WindowManager mgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            //noinspection ConstantConditions
            mgr.updateViewLayout(_dragView, params);

            int position = positionFromPoint(index, e);
            if (position != INVALID_POSITION) {
                _listener.onKeepDragging(position);
            }

            if (!fromScroll) {
                // The top and bottom fifths start auto-scroll; with a height of 1000, y below 200
                // scrolls up and y above 800 scrolls down.
                if (e.getY(index) < (getHeight() / 5)) {
                    startScrollUp();
                } else if (e.getY(index) > (getHeight() * 4 / 5)) {
                    startScrollDown();
                } else {
                    stopScroll();
                }
            }
        }
    }

    /**
     * Ends the drag event.
     * @param index The pointer index that initiated the drag.
     * @param e The motion event containing the new location of the pointer represented by 'index'.
     */
    private void stopDragging(int index, MotionEvent e) {
        stopScroll();

        if (_dragView != null) {
            // If the child in the first slot is already visible, the next child is revealed
            // instead.
            int childIndex = _hoveringPosition - getFirstVisiblePosition();
            View item = getChildAt(childIndex);
            if (childIndex == 0 && item.getVisibility() == View.VISIBLE) {
                item = getChildAt(1);
            }
            if (item != null) {
                item.setVisibility(VISIBLE);
            }

            // Must run before _hoveringPosition is reset, since positionFromPoint falls back on
            // it.
            int position = positionFromPoint(index, e);

            _hoveringPosition = 0;

            if (position != INVALID_POSITION) {
                _listener.onEndDrag(_startPosition, position);
            }

            _dragView.setVisibility(GONE);
            _dragView.setImageBitmap(null);

            Context context = getContext();
            WindowManager mgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            //noinspection ConstantConditions
            mgr.removeView(_dragView);

            _dragView = null;
        }

        // Reset even without a drag view, so the next press can start a drag.
        _pointerId = -1;
    }

    /**
     * Gets the list position of the item that would be under the drag view if it were placed there.
     * @param index The pointer index that initiated the drag.
     * @param e The motion event containing the new location of the pointer represented by 'index'.
     * @return The position of the item that would be under the drag view if it were placed there.
     */
    private int positionFromPoint(int index, MotionEvent e) {
        final int x = Math.round(e.getX(index));
        int y = Math.round(e.getY(index));
        int position = pointToPosition(x, y);

        if (position == INVALID_POSITION) {
            // A pointer above or below the list snaps to the first or last visible row.
            if (y <= 0) {
                position = getFirstVisiblePosition();
            }
            else if (y >= getHeight()) {
                // account for the footer
                position = getLastVisiblePosition();
            }
            else {
                // A separator line between views gives an invalid position,
                // so try again 2 pixels higher.
                y -= 2;
                position = pointToPosition(x, y);
                if (position == INVALID_POSITION) {
                    // Fall back to the last hovered position.
                    if (_hoveringPosition >= 0) {
                        position = _hoveringPosition;
                    }
                }
            }
        }

        // Don't switch to the first item for the branded app.
        if (MyChartManager.isBrandedApp() && position == 0) {
            position = 1;
        }

        // Don't switch to the footer item, it always stays in the same location
        int footers = getFooterViewsCount();
        // Only the first footer slot is checked; with 10 rows and 1 footer, position 9 becomes 8.
        if (position == (getCount() - footers)) {
            position -= footers;
        }

        // Remembered as the fallback for a missed point and for revealing the hidden row on drop.
        _hoveringPosition = position;
        return position;
    }

    /**
     * Start a scroll up event.  Handler used so updates are done continuously while the user is in the scroll area.
     */
    private void startScrollUp() {
        if (_scrollingDown) {
            stopScroll();
        }

        if (!_scrollingUp) {
            _scrollingUp = true;
            _scrollingDown = false;
            // Removing pending callbacks first keeps only one repeat chain running.
            _handler.removeCallbacks(_scroll);
            _handler.postDelayed(_scroll, _initScrollingDelay);
            scrollBy(-_initScrollingDistance);
        }
    }

    /**
     * Start a scroll down event.  Handler used so updates are done continuously while the user is in the scroll area.
     */
    private void startScrollDown() {
        if (_scrollingUp) {
            stopScroll();
        }

        if (!_scrollingDown) {
            _scrollingDown = true;
            _scrollingUp = false;
            _handler.removeCallbacks(_scroll);
            _handler.postDelayed(_scroll, _initScrollingDelay);
            scrollBy(_initScrollingDistance);
        }
    }

    /**
     * Stop scrolling in any direction.
     */
    private void stopScroll() {
        _scrollingUp = false;
        _scrollingDown = false;
        _handler.removeCallbacks(_scroll);
    }

    /**
     * Main scroll method.  Delegates down to ListView which does most of the work.
     * @param offset The pixel offset to scroll by.
     * @return True if successfully scrolled, otherwise false.
     */
    private boolean scrollBy(int offset) {
        // The second child is the anchor: putting it at its top minus offset moves the content by
        // offset. A child top of 80 and offset 20 places it at 60. Fewer than two children returns
        // false and stops the repeat.
        View subView = getChildAt(1);
        if (subView != null) {
            setSelectionFromTop(getFirstVisiblePosition() + 1, subView.getTop() - offset);
            return true;
        }
        return false;
    }
}
