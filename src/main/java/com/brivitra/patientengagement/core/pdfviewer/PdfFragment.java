/*
 * Shows a PDF inside this fragment by hosting a PdfViewerFragment child in a plain FrameLayout,
 * passing it a file Uri kept in the fragment arguments. Callers either pass a Uri directly or pass
 * bytes, which are first written to a new temp file under the cache's pdf directory; a failed
 * write leaves the Uri null, and the viewer still gets built with it. onViewCreated adds the
 * viewer once, onResume hands the title to the nearest IComponentHost or the activity, and
 * onDestroy deletes the file when asked to and the fragment is really closing.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows a PDF file, or PDF bytes written to a file in the app's cache, in a
 * {@link PdfViewerFragment}, so it can be hosted as a component fragment.
 */
public class PdfFragment extends Fragment implements IComponentFragment {

    private static final String KEY_FILE_URI = "PdfFragment.KEY_FILE_URI";
    private static final String KEY_TITLE = "PdfFragment.KEY_TITLE";
    private static final String KEY_DELETE_FILE = "PdfFragment.KEY_DELETE_FILE";
    /**
     * Tag shared by onViewCreated and onRetainedConfigurationChange so both find the same child
     * viewer, including one restored by the child fragment manager.
     */
    private static final String TAG_PDF_VIEWER = "PdfFragment#PDF_VIEWER";
    private static final String PDF_DIRECTORY = "pdf";

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * state lives in the arguments Bundle set by newInstance.
     */
    public PdfFragment() {
    }

    /**
     * @param title the title for the host, or null to keep the host's
     * @param deleteFileWhenClosed whether the file is deleted once the fragment is closed
     */
    public static PdfFragment newInstance(Uri fileUri, String title, boolean deleteFileWhenClosed) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FILE_URI, fileUri);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_DELETE_FILE, deleteFileWhenClosed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the PDF bytes to a new file in the app's cache and shows that file.
     *
     * @param deleteFileWhenClosed whether the written file is deleted once the fragment is closed
     */
    public static PdfFragment newInstance(Context context, byte[] pdfData, String title, boolean deleteFileWhenClosed) {
        // If writeToCache returns null, the fragment is still created, and the viewer receives a
        // null Uri.
        return newInstance(writeToCache(context, pdfData), title, deleteFileWhenClosed);
    }

    private static Uri writeToCache(Context context, byte[] pdfData) {
        // Failures at any step return null instead of throwing, so the factory above never fails
        // on bad input.
        if (context == null || pdfData == null) {
            return null;
        }
        File directory = new File(context.getCacheDir(), PDF_DIRECTORY);
        // mkdirs is tried only when the directory is missing; if it still cannot be created, null
        // is returned.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        try {
            // createTempFile puts a unique part between "document" and ".pdf", so repeated calls
            // never overwrite an earlier file in the directory.
            File file = File.createTempFile("document", ".pdf", directory);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(pdfData);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The container needs a real view id, because the child transaction in onViewCreated adds
        // the viewer by view.getId().
        frame.setId(android.R.id.content);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager restores the viewer itself, so this check keeps a
        // second copy from being added.
        if (getChildFragmentManager().findFragmentByTag(TAG_PDF_VIEWER) == null) {
            Uri fileUri = getArguments() != null ? getArguments().getParcelable(KEY_FILE_URI) : null;
            getChildFragmentManager().beginTransaction()
                    .add(view.getId(), PdfViewerFragment.newInstance(fileUri), TAG_PDF_VIEWER)
                    .commitNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
        // A null or blank title leaves the host's current title untouched.
        if (!StringUtils.isNullOrWhiteSpace(title)) {
            // Order of preference is a host parent fragment, then a host activity, then the plain
            // activity title.
            if (getParentFragment() instanceof IComponentHost) {
                ((IComponentHost) getParentFragment()).setComponentTitle(title);
            } else if (getActivity() instanceof IComponentHost) {
                ((IComponentHost) getActivity()).setComponentTitle(title);
            } else if (getActivity() != null) {
                getActivity().setTitle(title);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bundle args = getArguments();
        // A destroy caused only by a configuration change is neither removing nor finishing, so
        // the file survives for the recreated fragment.
        boolean closing = isRemoving() || (getActivity() != null && getActivity().isFinishing());
        if (closing && args != null && args.getBoolean(KEY_DELETE_FILE)) {
            Uri fileUri = args.getParcelable(KEY_FILE_URI);
            // The Uri's path is used as a file path, which fits file Uris such as those from
            // Uri.fromFile; the result of delete is not checked.
            if (fileUri != null && fileUri.getPath() != null) {
                new File(fileUri.getPath()).delete();
            }
        }
    }

    @Override
    public boolean handleBackNavigation() {
        // Returning false leaves back navigation to the host.
        return false;
    }

    /**
     * Redraws the PDF for the new screen size.
     */
    @Override
    public void onRetainedConfigurationChange() {
        Fragment viewer = getChildFragmentManager().findFragmentByTag(TAG_PDF_VIEWER);
        // The refresh runs only while the viewer has a view to redraw.
        if (viewer instanceof PdfViewerFragment && viewer.getView() != null) {
            ((PdfViewerFragment) viewer).refreshView();
        }
    }
}
