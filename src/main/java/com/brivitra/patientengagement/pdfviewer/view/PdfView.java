/*
 * Draws the pages of an open PdfFile as one vertical column, with each page as wide as the view
 * minus spacing on both sides, times the zoom. Its state is the zoom and two scroll offsets into
 * that column, which are clamped after each change. Drawing, scrolling and page tracking all find
 * page positions by summing page heights. A page with no cached bitmap is drawn white while a
 * background render is requested; the result is cached and triggers a redraw. Gestures end in
 * scrollContentTo or zoomTo, which also report the page at the vertical centre of the view.
 */
package com.brivitra.patientengagement.pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.brivitra.patientengagement.pdfviewer.gesture.GestureManager;
import com.brivitra.patientengagement.pdfviewer.gesture.IOnScaleListener;
import com.brivitra.patientengagement.pdfviewer.gesture.IOnScrollListener;
import com.brivitra.patientengagement.pdfviewer.gesture.IOnTapListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageRenderListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;
import com.brivitra.patientengagement.pdfviewer.utilities.BitmapCache;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the pages of a {@link PdfFile} one below the other, fitted to the view's width. The pages
 * scroll and fling with a drag, zoom with a pinch, and a double tap switches between the fitted
 * width and twice that.
 */
public class PdfView extends View implements IOnScrollListener, IOnScaleListener, IOnTapListener {

    private static final float MIN_ZOOM = 1.f;
    private static final float MAX_ZOOM = 4.f;
    private static final float DOUBLE_TAP_ZOOM = 2.f;
    /**
     * Bitmaps are rendered at most this many pixels wide, and wider pages stretch that bitmap. For
     * example, at zoom 4 on a 1080 px view with 21 px spacing, the page is 4152 px wide but is
     * rendered at 2048.
     */
    private static final int MAX_RENDER_WIDTH = 2048;

    private final BitmapCache _bitmapCache = new BitmapCache();
    /**
     * Holds the cache keys of renders in flight, so repeated onDraw calls while a page is still
     * blank do not queue the same render again.
     */
    private final Set<String> _pendingRenders = new HashSet<>();
    private final Paint _pagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint _blankPagePaint = new Paint();
    private final RectF _pageRect = new RectF();

    private GestureManager _gestureManager;
    private GestureDetector _gestureDetector;
    private ScaleGestureDetector _scaleGestureDetector;

    private PdfFile _pdfFile;
    private IOnPdfLoadListener _onPdfLoadListener;
    private IOnPdfPageChangeListener _onPdfPageChangeListener;

    private float _zoom = MIN_ZOOM;
    private float _offsetX;
    private float _offsetY;
    /**
     * Starts at -1 so the first updateCurrentPage always reports a page to the listener.
     */
    private int _currentPage = -1;
    /**
     * A page waiting for the first layout before it can be jumped to; -1 means none.
     */
    private int _pendingJumpPage = -1;
    private int _pageSpacing;
    /**
     * Shared by all instances. Each setPdfFile takes the next number, so cache keys made for a new
     * document never match bitmaps cached for an earlier one, even when the same file is set
     * again.
     */
    private static int _documentCounter;
    private int _documentId;

    public PdfView(Context context) {
        super(context);
        init();
    }

    public PdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PdfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Converts 8 dp to pixels, for example 21 at density 2.625.
        _pageSpacing = Math.round(8 * getResources().getDisplayMetrics().density);
        _blankPagePaint.setColor(Color.WHITE);
        setBackgroundColor(Color.LTGRAY);
        _gestureManager = new GestureManager(getContext(), this);
        _gestureDetector = new GestureDetector(getContext(), _gestureManager);
        // Double taps are routed through a separate listener so that onDoubleTap receives the tap
        // point.
        _gestureDetector.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                PdfView.this.onDoubleTap(e.getX(), e.getY());
                return true;
            }
        });
        _scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PdfView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnPdfLoadListener(IOnPdfLoadListener listener) {
        _onPdfLoadListener = listener;
    }

    public void setOnPdfPageChangeListener(IOnPdfPageChangeListener listener) {
        _onPdfPageChangeListener = listener;
    }

    /**
     * Shows the given file, which must already be open ({@link PdfFile#isValid()}), from its first page.
     */
    public void setPdfFile(PdfFile pdfFile) {
        // The previous file is closed only when a different one replaces it; setting the same file
        // again leaves it open.
        if (_pdfFile != null && _pdfFile != pdfFile) {
            _pdfFile.close();
        }
        _pdfFile = pdfFile;
        _documentId = ++_documentCounter;
        _pendingRenders.clear();
        _zoom = MIN_ZOOM;
        _offsetX = 0;
        _offsetY = 0;
        _currentPage = -1;
        invalidate();
        if (_onPdfLoadListener != null) {
            _onPdfLoadListener.onLoaded();
        }
        updateCurrentPage();
    }

    /**
     * Scrolls so the top of the given page is at the top of the view.
     */
    public void jumpToPage(int indexZeroBased) {
        if (_pdfFile == null || indexZeroBased < 0 || indexZeroBased >= _pdfFile.getPageCount()) {
            return;
        }
        if (getWidth() == 0) {
            // Not laid out yet: the page tops are known only once the width is.
            _pendingJumpPage = indexZeroBased;
            return;
        }
        // Near the end of the document the clamp stops the offset at the content height minus the
        // view height, so the last pages may not reach the top.
        _offsetY = getPageTop(indexZeroBased);
        clampOffsets();
        invalidate();
        updateCurrentPage();
    }

    /**
     * Lays the pages out again for the current size and renders them anew.
     */
    public void refresh() {
        _pendingRenders.clear();
        clampOffsets();
        invalidate();
        updateCurrentPage();
    }

    //region Layout

    private float getPageWidth() {
        // Example: a 1080 px view with 21 px spacing gives 1038 at zoom 1 and 2076 at zoom 2.
        return (getWidth() - 2 * _pageSpacing) * _zoom;
    }

    private float getPageHeight(int index) {
        return getPageWidth() * _pdfFile.getPageAspectRatio(index);
    }

    /**
     * Adds one spacing before each page, so index 0 gives just the spacing. An index equal to the
     * page count gives the full content height, which getContentHeight relies on.
     */
    private float getPageTop(int index) {
        float top = _pageSpacing;
        for (int i = 0; i < index; i++) {
            top += getPageHeight(i) + _pageSpacing;
        }
        return top;
    }

    private float getContentWidth() {
        return getPageWidth() + 2 * _pageSpacing;
    }

    private float getContentHeight() {
        return _pdfFile == null ? 0 : getPageTop(_pdfFile.getPageCount());
    }

    private void clampOffsets() {
        // The max with 0 is applied after the min, so content smaller than the view pins the
        // offset to 0 instead of going negative.
        _offsetX = Math.max(0, Math.min(_offsetX, getContentWidth() - getWidth()));
        _offsetY = Math.max(0, Math.min(_offsetY, getContentHeight() - getHeight()));
    }

    private void updateCurrentPage() {
        if (_pdfFile == null || getWidth() == 0) {
            return;
        }
        // The current page is the last one whose top is at or above the view's centre in content
        // coordinates. Example: offset 0, height 1800 gives centre 900; page 0 starts at 21 and at
        // 1343 px tall the next top is 1385, which is past 900, so page 0 is current.
        float center = _offsetY + getHeight() / 2.f;
        int page = 0;
        float top = _pageSpacing;
        for (int i = 0; i < _pdfFile.getPageCount(); i++) {
            if (top > center) {
                break;
            }
            page = i;
            top += getPageHeight(i) + _pageSpacing;
        }
        if (page != _currentPage) {
            _currentPage = page;
            if (_onPdfPageChangeListener != null) {
                _onPdfPageChangeListener.atPage(page, _pdfFile.getPageCount());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Render widths depend on the view width, so pending keys from the old size are dropped.
        _pendingRenders.clear();
        // The deferred jump runs now that the width is known. jumpToPage clamps and updates the
        // page itself, so the else branch is not needed for it.
        if (_pendingJumpPage >= 0 && w > 0) {
            int page = _pendingJumpPage;
            _pendingJumpPage = -1;
            jumpToPage(page);
        } else {
            clampOffsets();
            updateCurrentPage();
        }
    }

    //endregion

    //region Drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_pdfFile == null || getWidth() == 0) {
            return;
        }
        // The render width follows the zoomed page width, so each zoom level has its own cache key
        // and bitmap.
        int renderWidth = Math.min(Math.round(getPageWidth()), MAX_RENDER_WIDTH);
        // Page tops are in view coordinates. Pages wholly above the view are skipped but still
        // advance top, and the loop ends at the first page starting below the bottom.
        float top = _pageSpacing - _offsetY;
        for (int i = 0; i < _pdfFile.getPageCount() && top < getHeight(); i++) {
            float height = getPageHeight(i);
            if (top + height > 0) {
                _pageRect.set(_pageSpacing - _offsetX, top, _pageSpacing - _offsetX + getPageWidth(), top + height);
                Bitmap bitmap = _bitmapCache.getBitmapFromMemCache(getCacheKey(i, renderWidth));
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, _pageRect, _pagePaint);
                } else {
                    canvas.drawRect(_pageRect, _blankPagePaint);
                    // The white placeholder stays until the render's callback caches a bitmap and
                    // redraws the view.
                    requestRender(i, renderWidth);
                }
            }
            top += height + _pageSpacing;
        }
    }

    private String getCacheKey(int pageIndex, int renderWidth) {
        return _documentId + ":" + pageIndex + ":" + renderWidth;
    }

    private void requestRender(final int pageIndex, final int renderWidth) {
        final String key = getCacheKey(pageIndex, renderWidth);
        // Set.add returns false when the key is already pending, so only one render per key is in
        // flight.
        if (!_pendingRenders.add(key)) {
            return;
        }
        // Captures the file at request time. The callback drops its result once another file is
        // shown, or once detaching has set the file to null.
        final PdfFile pdfFile = _pdfFile;
        pdfFile.renderPage(pageIndex, renderWidth, new IOnPdfPageRenderListener() {
            @Override
            public void onRendered(Bitmap... bitmaps) {
                // The key is removed before any check, so a dropped result can be requested again
                // on the next draw.
                _pendingRenders.remove(key);
                if (pdfFile != _pdfFile || bitmaps.length == 0) {
                    return;
                }
                _bitmapCache.addBitmapToMemoryCache(key, bitmaps[0]);
                invalidate();
            }
        });
    }

    //endregion

    //region Gestures

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_pdfFile == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event; the tap and drag detector only sees events while no
        // pinch is in progress, so a pinch is not also read as a drag.
        boolean handled = _scaleGestureDetector.onTouchEvent(event);
        if (!_scaleGestureDetector.isInProgress()) {
            handled = _gestureDetector.onTouchEvent(event) || handled;
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // GestureManager advances a running fling here on each frame, reporting positions through
        // onFling.
        _gestureManager.computeScroll();
    }

    @Override
    public void onDrag(float distanceX, float distanceY) {
        scrollContentTo(_offsetX + distanceX, _offsetY + distanceY);
    }

    @Override
    public void onFling(float currX, float currY, float finalX, float finalY) {
        scrollContentTo(currX, currY);
        // Asks for another frame while the fling has not reached its final position.
        if (currX != finalX || currY != finalY) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onFlingPaused() {
        updateCurrentPage();
    }

    @Override
    public int getFlingStartX() {
        return Math.round(_offsetX);
    }

    @Override
    public int getFlingStartY() {
        return Math.round(_offsetY);
    }

    @Override
    public int getFlingMinX() {
        return 0;
    }

    @Override
    public int getFlingMaxX() {
        return Math.max(0, Math.round(getContentWidth() - getWidth()));
    }

    @Override
    public int getFlingMinY() {
        return 0;
    }

    @Override
    public int getFlingMaxY() {
        // Uses the same bounds as clampOffsets, rounded to whole pixels.
        return Math.max(0, Math.round(getContentHeight() - getHeight()));
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        zoomTo(_zoom * scaleFactor, focusX, focusY);
    }

    @Override
    public void onDoubleTap(float x, float y) {
        // Any zoom above the minimum returns to the fitted width; at the fitted width the zoom
        // goes to twice that.
        zoomTo(_zoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM, x, y);
    }

    /**
     * Zooms keeping the content point under the focus where it is on screen.
     */
    private void zoomTo(float zoom, float focusX, float focusY) {
        // The zoom is clamped first so the ratio reflects the real change. At the maximum, a
        // further pinch gives a ratio of 1 and the offsets stay the same.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        float ratio = newZoom / _zoom;
        _zoom = newZoom;
        // Keeps the content point under the focus fixed on screen. Example: going from zoom 1 to 2
        // with offsetY 100 and focusY 500 gives (100+500)*2-500 = 700, so content point 1200 minus
        // 700 lands back at 500.
        scrollContentTo((_offsetX + focusX) * ratio - focusX, (_offsetY + focusY) * ratio - focusY);
    }

    private void scrollContentTo(float x, float y) {
        _offsetX = x;
        _offsetY = y;
        clampOffsets();
        invalidate();
        updateCurrentPage();
    }

    //endregion

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After close, queued renders produce no bitmap, and the null file stops any late callback
        // from caching one.
        if (_pdfFile != null) {
            _pdfFile.close();
            _pdfFile = null;
        }
    }
}
