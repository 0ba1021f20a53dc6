package com.brivitra.patientengagement.pdfviewer.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A PDF file opened with the platform's {@link PdfRenderer}. Pages are rendered one at a time on a
 * background thread and handed back on the main thread.
 */
public class PdfFile {

    private final File _file;
    private ExecutorService _renderExecutor = Executors.newSingleThreadExecutor();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private ParcelFileDescriptor _descriptor;
    private PdfRenderer _renderer;
    /**
     * Width and height of each page, in points.
     */
    private volatile int[][] _pageSizes = new int[0][];

    public PdfFile(File file) {
        _file = file;
    }

    /**
     * Opens the file if it is not open yet.
     *
     * @return {@code true} if the file is a readable PDF with at least one page.
     */
    public synchronized boolean isValid() {
        if (_renderer != null) {
            return _pageSizes.length > 0;
        }
        if (_renderExecutor.isShutdown()) {
            // Opened again after close(), e.g. when the viewer's view is recreated.
            _renderExecutor = Executors.newSingleThreadExecutor();
        }
        try {
            _descriptor = ParcelFileDescriptor.open(_file, ParcelFileDescriptor.MODE_READ_ONLY);
            _renderer = new PdfRenderer(_descriptor);
            int[][] pageSizes = new int[_renderer.getPageCount()][];
            for (int i = 0; i < pageSizes.length; i++) {
                try (PdfRenderer.Page page = _renderer.openPage(i)) {
                    pageSizes[i] = new int[]{Math.max(1, page.getWidth()), Math.max(1, page.getHeight())};
                }
            }
            _pageSizes = pageSizes;
            return pageSizes.length > 0;
        } catch (IOException | SecurityException e) {
            // Not a PDF, a damaged one, or one that needs a password.
            close();
            return false;
        }
    }

    public int getPageCount() {
        return _pageSizes.length;
    }

    /**
     * @return The page's height divided by its width.
     */
    public float getPageAspectRatio(int index) {
        return (float) _pageSizes[index][1] / _pageSizes[index][0];
    }

    /**
     * Renders a page at the given width in pixels, keeping its aspect ratio. The listener is called
     * on the main thread, and not at all once the file has been closed.
     */
    public synchronized void renderPage(final int index, final int widthPx, final IOnPdfPageRenderListener listener) {
        if (_renderExecutor.isShutdown()) {
            return;
        }
        _renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = renderPageNow(index, widthPx);
                if (bitmap != null) {
                    _mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRendered(bitmap);
                        }
                    });
                }
            }
        });
    }

    private synchronized Bitmap renderPageNow(int index, int widthPx) {
        if (_renderer == null || index < 0 || index >= _pageSizes.length || widthPx <= 0) {
            return null;
        }
        int heightPx = Math.max(1, Math.round(widthPx * getPageAspectRatio(index)));
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        // Pages are drawn over white, since a PDF page's background is transparent.
        bitmap.eraseColor(Color.WHITE);
        try (PdfRenderer.Page page = _renderer.openPage(index)) {
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
        return bitmap;
    }

    /**
     * Closes the file. Pages can no longer be rendered afterwards.
     */
    public synchronized void close() {
        _renderExecutor.shutdown();
        if (_renderer != null) {
            _renderer.close();
            _renderer = null;
        }
        if (_descriptor != null) {
            try {
                _descriptor.close();
            } catch (IOException e) {
                // Nothing is left to release.
            }
            _descriptor = null;
        }
    }
}
