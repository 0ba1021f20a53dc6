/*
 * Callback for one pinch zoom step, with its scale factor and focal point.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

public interface IOnScaleListener {
    void onScale(float scaleFactor, float focusX, float focusY);
}
