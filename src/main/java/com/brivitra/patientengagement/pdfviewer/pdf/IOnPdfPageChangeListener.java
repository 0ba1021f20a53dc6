package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told which page is shown in the middle of the view after the document scrolls.
 */
public interface IOnPdfPageChangeListener {
    void atPage(int indexZeroBased, int totalPageCount);
}
