package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told when a PDF has been opened for display, or why it could not be shown.
 */
public interface IOnPdfLoadListener {

    /**
     * Why a PDF could not be shown.
     */
    enum PdfErrorCode {
        /**
         * The device's Android version has no PDF renderer.
         */
        VERSION_NOT_SUPPORTED,
        /**
         * The file could not be opened as a PDF.
         */
        INVALID_FILE
    }

    void onLoaded();

    void onError(PdfErrorCode error);
}
