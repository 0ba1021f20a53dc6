package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.homepage.R;

/**
 * Listener that manages the scroll state of the explore more recycler view.
 */
public class ExploreMoreHorizontalScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerView _recyclerView;
    private int _cellWidth;
    private int _padding;
    private IOnPageChangeListener _listener;
    /**
     * -1 means the width has not been read yet. It is read on the first scroll event and then
     * kept, and a resize gets a new listener from setScroll.
     */
    private int _containerWidth = -1;

    public ExploreMoreHorizontalScrollListener(RecyclerView recyclerView, IOnPageChangeListener listener, int cellWidth) {
        super();
        _recyclerView = recyclerView;
        _listener = listener;
        _cellWidth = cellWidth;
        _padding = _recyclerView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        if ((linearLayoutManager != null) && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
            // The page is the view center divided by the tile stride. With container 800, cell 700
            // and padding 16: offset 0 gives (400+0+8)/716 = 0, and offset 716 gives 1124/716 = 1.
            if (_containerWidth < 0) _containerWidth = _recyclerView.getWidth();
            // After the user finishes scrolling, this method will reliably get the view in the middle of the screen from the recyclerview's adapter position
            int currentPage = (_containerWidth / 2 + _recyclerView.computeHorizontalScrollOffset() + _padding / 2) / (_cellWidth + _padding);
            // On right-to-left languages the pages need to be in the reverse order, so we get the index of the current page from right to left
            if (recyclerView.getContext().getResources().getBoolean(R.bool.wp_is_right_to_left) && recyclerView.getAdapter() != null) {
                // Mirrors the index for right-to-left layouts. For example, with 3 items page 0
                // becomes 2.
                currentPage = recyclerView.getAdapter().getItemCount() - 1 - currentPage;
            }
            // To ensure that the current page is really centered, get the x offset needed and pass it to the layout manager to perform the final snap in the correct position
            if (linearLayoutManager instanceof LinearLayoutManagerWithSmoothScroller)
                ((LinearLayoutManagerWithSmoothScroller) linearLayoutManager).updateXOffset((_containerWidth - _cellWidth - _padding) / 2);
            // Smoothly scroll to the page that corresponds to the "current_page" we got earlier
            recyclerView.smoothScrollToPosition(currentPage);
            // The target page is reported as soon as the snap starts, before it finishes.
            _listener.onPageChanged(currentPage);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        if (linearLayoutManager != null) {
            if (_containerWidth < 0) _containerWidth = _recyclerView.getWidth();
            // Get the page currently in the middle of the recyclerview
            int currentPage = (_containerWidth / 2 + _recyclerView.computeHorizontalScrollOffset() + _padding / 2) / (_cellWidth + _padding);
            // On right-to-left languages the pages need to be in the right order, so we get the index of the current page from right to left
            if (recyclerView.getContext().getResources().getBoolean(R.bool.wp_is_right_to_left) && recyclerView.getAdapter() != null) {
                currentPage = recyclerView.getAdapter().getItemCount() - 1 - currentPage;
            }
            // This is called on every scroll frame. The receiver must ignore repeats of the same
            // page.
            _listener.onPageChanged(currentPage);
        }
    }
}
