/*
 * Keeps a vertical list on its own linear layout manager and watches scrolling to tell one
 * listener whether the first item is visible, and when a downward scroll comes within five items
 * of the end. A loading flag and the last seen item count gate the bottom signal so it fires once
 * per growth of the list, and resetStatus clears both.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GrowableRecyclerView extends RecyclerView {

    private Context _context;
    private LinearLayoutManager _linearLayoutManager;

    private IOnScrollToTopBottomListener _callback;

    /**
     * Number of items still below the visible window that already counts as reaching the bottom.
     */
    private final int _visibleThreshold = 5;
    private int _firstVisibleItem;
    private int _visibleItemCount;
    private int _totalItemCount;
    private int _previousTotal = 0;

    /**
     * Starts true so the first bottom signal waits until the item count rises above
     * _previousTotal, which starts at zero.
     */
    private boolean _loading = true;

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

    private void init() {
        _linearLayoutManager = new LinearLayoutManager(_context);
        setLayoutManager(_linearLayoutManager);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With no listener set, the counts are not updated either.
                if (_callback == null) {
                    return;
                }

                _firstVisibleItem = _linearLayoutManager.findFirstVisibleItemPosition();

                // Checked on every scroll event, so onTop or notOnTop may be sent many times in a
                // row.
                if (_firstVisibleItem == 0) {
                    _callback.onTop();
                } else {
                    _callback.notOnTop();
                }

                // Upward or zero scrolls skip the bottom check.
                if (dy <= 0) {
                    return; //Top scrolling
                }

                _visibleItemCount = recyclerView.getChildCount();
                _totalItemCount = _linearLayoutManager.getItemCount();

                // New items have arrived since the last signal, so unlock it and remember the
                // count; for example, with 20 items loaded, 20 > 0 unlocks it and stores 20.
                if (_loading && _totalItemCount > _previousTotal) {
                    _loading = false;
                    _previousTotal = _totalItemCount;
                }

                // Example: first visible 10, 6 children, threshold 5 gives 21 >= 20, so it fires,
                // and loading then blocks it until the total passes 20.
                if (!_loading && (_firstVisibleItem + _visibleItemCount + _visibleThreshold) >= _totalItemCount) {
                    _callback.onScrollToBottom();
                    _loading = true;
                }
            }
        });
    }

    public void addOnScrollToTopBottomListener(IOnScrollToTopBottomListener callback) {
        _callback = callback;
    }

    public void removeOnScrollToBottomListener() {
        _callback = null;
    }

    /**
     * Call when the list is replaced, so a smaller new item count can unlock the bottom signal
     * again.
     */
    public void resetStatus() {
        _previousTotal = 0;
        _loading = true;
    }

    public static class EmptyViewHolder extends ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class LoadingViewHolder extends ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    interface IOnScrollToTopBottomListener {
        void onTop();
        void notOnTop();
        void onScrollToBottom();
    }
}
