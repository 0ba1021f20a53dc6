package com.brivitra.patientengagement.pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.pdfviewer.R;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;
import com.brivitra.patientengagement.pdfviewer.view.PdfView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Fragment} which is used to display a PDF. The PDF is displayed using the {@link PdfView} view in this
 * Fragment's view hierarchy.
 *
 * Note that the Fragment requires a Uri referring to the corresponding file which is passed in through
 * {@link #newInstance(Uri)} and should be retrieved with {@link #getArguments()}.
 */
public class PdfViewerFragment extends Fragment implements IOnPdfLoadListener, IOnPdfPageChangeListener {

    /**
     * Keys carry the class name so they don't clash with other entries in the same Bundle.
     */
    private static final String KEY_PDF_FILE = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_FILE";
    private static final String KEY_PDF_PAGE_NUMBER = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_PAGE_NUMBER";

    private PdfView _pdfView;
    private PdfFile _pdfFile;

    private IOnPdfLoadListener _onPdfLoadListener;

    private AlphaAnimation _pageNumberAnimation;
    private TextView _pageNumberView;
    private int _currentPageNumber;

    public PdfViewerFragment() {}

    /**
     * Use this factory method to create a new instance of this fragment.
     * @param pdfFileUri A {@code Uri} which refers to the file that will be used by this fragment.
     * @return A new instance of fragment PdfViewerFragment.
     */
    public static PdfViewerFragment newInstance(Uri pdfFileUri) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_FILE, pdfFileUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Prioritize the parent fragment as the listener
        if (getParentFragment() instanceof  IOnPdfLoadListener) {
            _onPdfLoadListener = (IOnPdfLoadListener) getParentFragment();
        } else if(context instanceof IOnPdfLoadListener){
            // If neither the parent fragment nor the host is a listener, load results are not
            // forwarded.
            _onPdfLoadListener = (IOnPdfLoadListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            Uri pdfFileUri = args.getParcelable(KEY_PDF_FILE);

            File pdfFile;
            // With a missing Uri, a missing path or a nonexistent file, _pdfFile stays null.
            // loadPdfFile then shows nothing and reports no error.
            if (pdfFileUri != null && pdfFileUri.getPath() != null) {
                pdfFile = new File(pdfFileUri.getPath());
                if (pdfFile.exists()) {
                    _pdfFile = new PdfFile(pdfFile);
                }
            }
        }
        if (savedInstanceState != null) {
            // This is a zero-based page index. onLoaded jumps to it once the document is loaded.
            _currentPageNumber = savedInstanceState.getInt(KEY_PDF_PAGE_NUMBER ,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_pdf_viewer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _pdfView = view.findViewById(R.id.pdf_view);
        _pageNumberView = view.findViewById(R.id.pdf_page_number);

        // _pdfView must be found before loading, because loadPdfFile uses it.
        loadPdfFile();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PDF_PAGE_NUMBER ,_currentPageNumber);
    }
    /**
     * Reloads this fragment with a new PDF file, or finishes the activity if the file doesn't exist.
     *
     * @param pdfFileUri Uri referring to the new PDF file.
     */
    public void reloadPdfFile(Uri pdfFileUri) {
        // The Uri must have a path. A file that no longer exists closes the host activity instead
        // of showing an error.
        File pdfFile = new File(pdfFileUri.getPath());
        if (pdfFile.exists()) {
            _pdfFile = new PdfFile(pdfFile);
            loadPdfFile();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private void loadPdfFile() {
        // The version check comes first. On older devices the error is reported even when no file
        // was given.
        if (!hasPDFSupport()) {
            _pdfView.setVisibility(View.GONE);
            onError(PdfErrorCode.VERSION_NOT_SUPPORTED);
        }
        else if (_pdfFile != null) {
            if (_pdfFile.isValid()) {
                // Listeners are set before setPdfFile, so callbacks from this load reach the
                // fragment.
                _pdfView.setOnPdfPageChangeListener(this);
                _pdfView.setOnPdfLoadListener(this);
                _pdfView.setPdfFile(_pdfFile);
            }
            else {
                onError(PdfErrorCode.INVALID_FILE);
            }
        }
    }

    /**
     * PDF viewing is only supported in Android 8.0+
     * @return {@code true} if this device runs Android 8.0 or later.
     */
    public static boolean hasPDFSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public void onLoaded() {
        // Index 0 is the first page, so a jump is needed only for a restored later page.
        if (_currentPageNumber != 0) {
            _pdfView.jumpToPage(_currentPageNumber);
        }
        if (_onPdfLoadListener != null) {
            _onPdfLoadListener.onLoaded();
        }
    }

    @Override
    public void onError(PdfErrorCode error) {
        // With no view yet, or none left, the Snackbar is skipped but the listener is still told
        // about the error.
        View root = getView();
        if (root != null) {
            if (error == PdfErrorCode.VERSION_NOT_SUPPORTED) {
                // An indefinite Snackbar stays on screen until it is dismissed.
                Snackbar.make(root, R.string.wp_pdf_viewer_version_error, Snackbar.LENGTH_INDEFINITE).show();
            }
            else {
                Snackbar.make(root, R.string.wp_pdf_viewer_load_error, Snackbar.LENGTH_INDEFINITE).show();
            }
        }
        if (_onPdfLoadListener != null) {
            _onPdfLoadListener.onError(error);
        }
    }

    /**
     * Forces the {@link PdfView} to refresh its rendering and UI.
     */
    public void refreshView() {
        // This may only be called after onViewCreated, because _pdfView is set there.
        _pdfView.refresh();
    }

    @Override
    public void atPage(int indexZeroBased, int totalPageCount) {
        // Cancelling the running fade lets each page change start again from full opacity.
        if (_pageNumberAnimation != null) {
            _pageNumberAnimation.cancel();
            _pageNumberAnimation = null;
        }

        // The index is stored before the context check, so it is still saved if the fragment is
        // detached.
        _currentPageNumber = indexZeroBased;
        Context context = getContext();
        if (context == null)
        {
            return; // fragment isn't attached yet, so the page number text can't be updated
        }

        // Page indices need to be incremented before they are displayed to the user
        String pageNumberDescription = context.getString(
                R.string.wp_pdf_viewer_page_number,
                String.valueOf(_currentPageNumber + 1),
                String.valueOf(totalPageCount));
        _pageNumberView.setText(pageNumberDescription);
        _pageNumberView.setVisibility(View.VISIBLE);

        // The label fades from 1 to 0 over 3000 ms. fillAfter keeps it at alpha 0 afterwards, even
        // though its visibility stays VISIBLE.
        _pageNumberAnimation = new AlphaAnimation(1.0f, 0.0f);
        _pageNumberAnimation.setDuration(TimeUnit.SECONDS.toMillis(3));
        _pageNumberAnimation.setFillAfter(true);
        _pageNumberView.startAnimation(_pageNumberAnimation);
    }
}
