package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom RecyclerView that is preconfigured to include scroll listeners.
 */
public class GrowableRecyclerView extends RecyclerView {
    private IOnScrollToTopBottomListener _callback;

    private int _firstVisibleItem, _visibleItemCount, _totalItemCount;
    /**
     * The number of items before the end at which onScrollToBottom fires.
     */
    private final int _visibleThreshold = 5;
    private int _previousTotal = 0;
    /**
     * Starts true, so the first bottom event waits until the item count exceeds _previousTotal
     * (0).
     */
    private boolean _loading = true;
    private LinearLayoutManager _linearLayoutManager;
    private Context _context;

    public GrowableRecyclerView(Context context) {
        super(context);
        _context = context;
        init();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        init();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        init();
    }

    /**
     * Initialize the view, add the LinearLayoutManager, set up the OnScroll listeners
     */
    private void init() {
        // The scroll logic reads positions from this field, so it relies on this manager staying
        // the installed one.
        _linearLayoutManager = new LinearLayoutManager(_context);
        setLayoutManager(_linearLayoutManager);

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With no callback set, no top or bottom state is tracked.
                if (_callback == null)
                    return;

                _firstVisibleItem = _linearLayoutManager.findFirstVisibleItemPosition();

                // findFirstVisibleItemPosition returns -1 for an empty list, which is reported as
                // not on top.
                if (_firstVisibleItem == 0) {
                    _callback.onTop();
                } else {
                    _callback.notOnTop();
                }

                // If they're scrolling up, don't need to fire the event that they've reached the bottom
                if (dy <= 0) {
                    return;
                }

                _visibleItemCount = recyclerView.getChildCount();
                _totalItemCount = _linearLayoutManager.getItemCount();

                if (_loading) {
                    // A larger item count is taken to mean the previous load finished, which
                    // re-arms the bottom event.
                    if (_totalItemCount > _previousTotal) {
                        _loading = false;
                        _previousTotal = _totalItemCount;
                    }
                }

                // Example: first visible 12 + 8 visible + threshold 5 = 25. With 25 items in total
                // this fires.
                if(!_loading && (_firstVisibleItem + _visibleItemCount + _visibleThreshold) >= _totalItemCount) {
                    _callback.onScrollToBottom();
                    // This fires once per load. If a load adds no items, it will not fire again
                    // until resetStatus.
                    _loading = true;
                }
            }
        });
    }

    /**
     * Sets the callback for handling when the RecyclerView scrolls to the top or near the bottom.
     * @param t The callback.
     */
    public void addOnScrollToTopBottomListener(IOnScrollToTopBottomListener t) {
        // Replaces any previous callback; only one is held.
        _callback = t;
    }

    /**
     * Removes callback for handling when the RecyclerView scrolls to the bottom.
     */
    public void removeOnScrollToBottomListener() {
        _callback = null;
    }

    /**
     * Resets the variables retaining if the RecyclerView is loading, and if it's not certain number of items left to scroll
     */
    public void resetStatus() {
        // Call after replacing the data with fewer items. Otherwise the total must exceed the old
        // count before another bottom event fires.
        _previousTotal = 0;
        _loading = true;
    }

    /**
     * Interface for attaching a callback for when the RecyclerView scrolls to the top or the bottom.
     */
    public interface IOnScrollToTopBottomListener {
        void notOnTop();
        void onTop();
        void onScrollToBottom();
    }

    /**
     * Empty ViewHolder used to create a blank section in the RecyclerView
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ViewHolder used for a loading section in the RecyclerView
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }


}
