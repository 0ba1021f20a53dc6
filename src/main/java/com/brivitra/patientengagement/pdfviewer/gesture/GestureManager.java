/*
 * Turns touch gestures from a GestureDetector into drag and fling callbacks on an
 * IOnScrollListener. Drags are passed on at once. A fling starts an OverScroller from the
 * listener's start point and bounds, and each later computeScroll call reports the scroller's
 * current and final positions back. A new touch stops any fling that is still running.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

public class GestureManager implements GestureDetector.OnGestureListener {

    private OverScroller _overScroller;
    private IOnScrollListener _onScrollListener;

    public GestureManager(Context context, IOnScrollListener onScrollListener) {
        _overScroller = new OverScroller(context);
        _onScrollListener = onScrollListener;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // The fling is stopped only while one is running, so onFlingPaused does not fire on every
        // plain touch; returning true lets the detector go on to report scrolls and flings.
        if (!_overScroller.isFinished()) {
            _overScroller.forceFinished(true);
            _onScrollListener.onFlingPaused();
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Cancels any earlier fling so the new one starts cleanly from the listener's current
        // position.
        _overScroller.forceFinished(true);

        int startX = _onScrollListener.getFlingStartX();
        int startY = _onScrollListener.getFlingStartY();
        int minX = _onScrollListener.getFlingMinX();
        int maxX = _onScrollListener.getFlingMaxX();
        int minY = _onScrollListener.getFlingMinY();
        int maxY = _onScrollListener.getFlingMaxY();

        //We have reversed velocityX & velocityY. This is because onFling gives us the finger points but we want the opposite behaviour: where the rendered view moves in the same direction as the gesture.
        _overScroller.fling(startX, startY, (int) -velocityX, (int) -velocityY, minX, maxX, minY, maxY);

        // Reports the first fling position at once; later positions come only from further
        // computeScroll calls.
        computeScroll();

        return true;
    }

    @Override public boolean onSingleTapUp(MotionEvent motionEvent) { return true; }
    @Override public void onShowPress(MotionEvent motionEvent) { }



    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives the distance moved since the last scroll event, and it is passed
        // on unchanged.
        _onScrollListener.onDrag(distanceX, distanceY);
        return true;
    }
    @Override public void onLongPress(MotionEvent motionEvent) { }

    public void computeScroll() {
        // computeScrollOffset returns false once the fling has ended, so nothing is reported after
        // that.
        if(_overScroller.computeScrollOffset()) {
            _onScrollListener.onFling(_overScroller.getCurrX(), _overScroller.getCurrY(), _overScroller.getFinalX(), _overScroller.getFinalY());
        }
    }

}
