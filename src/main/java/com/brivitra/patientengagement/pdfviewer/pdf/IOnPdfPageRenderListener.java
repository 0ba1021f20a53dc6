/*
 * Callback that receives one or more rendered page bitmaps.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

import android.graphics.Bitmap;

public interface IOnPdfPageRenderListener {
    void onRendered(Bitmap... bitmaps);
}
