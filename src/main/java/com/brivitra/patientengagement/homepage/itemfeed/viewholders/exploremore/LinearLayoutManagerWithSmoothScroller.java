package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager that contains snap to start smooth scroller
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    /**
     * The last scroller is kept so updateXOffset can change a scroll that is already running.
     */
    private TopSnappedSmoothScroller _smoothScroller;
    private int _xOffset = 0;

    LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // Each request gets a new scroller that carries the current offset.
        _smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        _smoothScroller._xOffset = _xOffset;
        _smoothScroller.setTargetPosition(position);
        startSmoothScroll(_smoothScroller);
    }

    /**
     * The offset in pixels from the list start where the target tile should land. It applies to
     * the running scroll and to later ones.
     */
    public void updateXOffset(int xOffset) {
        _xOffset = xOffset;
        if (_smoothScroller != null) _smoothScroller._xOffset = _xOffset;
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        private int _xOffset = 0;

        private TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Moving viewStart back by _xOffset makes the snap stop _xOffset inside the start. For
         * example, (800-700-16)/2 = 42 px centers a 700 px tile.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
            // viewStart is the xPosition of the view being smooth-scrolled to, and we want it to be the distance from the start of the recyclerview to be _xOffset
            // For this purpose, _xOffset should be (linearLayoutManager.getWidth() - cellWidth - padding) / 2
            return super.calculateDtToFit(viewStart - _xOffset, viewEnd, boxStart, boxEnd, snapPreference);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // Snapping to the start lets the offset alone decide where the tile lands.
            return SNAP_TO_START;
        }
    }
}
