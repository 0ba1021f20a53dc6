/*
 * Callback for a double tap at the given x and y coordinates.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

public interface IOnTapListener {
    void onDoubleTap(float x, float y);
}
