/*
 * Receives drags and fling positions, and supplies the start point and bounds that limit a fling.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

public interface IOnScrollListener {
    void onDrag(float distanceX, float distanceY);

    void onFling(float currX, float currY, float finalX, float finalY);
    void onFlingPaused();
    int getFlingStartX();
    int getFlingStartY();
    int getFlingMinX();
    int getFlingMaxX();
    int getFlingMinY();
    int getFlingMaxY();
}
