package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF passed in through a temporary file. data holds the file's bytes and is what gets
 * saved when download is allowed.
 */
public class PdfViewerActivity extends MediaDownloadActivity {

    private PdfFragment _pdfFragment;
    private String _pdfName;
    private boolean _allowDownload;
    private boolean _isPatientDocument;
    private String _dcsId;
    private static final String PDF_PREFIX = "PDF_";
    private static final String EXTRAS_PDF_FILE_URI = "pdfURIExtra";
    private static final String EXTRAS_PDF_NAME = "pdfNameExtra";
    private static final String EXTRAS_ALLOW_DOWNLOAD = "allowDownloadExtra";
    private static final String EXTRAS_IS_PATIENT_DOCUMENT = "isPatientDocumentExtra";
    private static final String EXTRAS_DCS_ID = "dcsIdExtra";

    /**
     * Creates an explicit Intent for the PDF Viewer Activity
     *
     * @param fileContext the Context to base this Intent on
     * @param pdf         the in-memory array containing the PDF
     * @param name        the name of the PDF - goes in the Title bar title
     * @param allowDownload boolean that indicates whether or not to allow the user to download this resource
     * @param isPatientDocument boolean that indicates whether or not we're looking at a patient document (Whether or not to audit events on this file)
     * @param dcsId the dcsid of the file we're viewing (only gets used for auditing)
     * @return an explicit Intent you can use to launch this Activity via startActivity
     */
    public static Intent makeIntent(Context fileContext, byte[] pdf, String name, boolean allowDownload, boolean isPatientDocument, String dcsId) {

        // The explicit Intent to return
        Intent pdfViewerIntent = new Intent(fileContext, PdfViewerActivity.class);

        // Make a temporary file with the given in-memory pdf to show the user
        if(pdf != null){
            // Only the URI of the temp file travels in the Intent, not the byte array itself.
            Uri pdfUri = GenericUtil.byteArrayToTempFile(pdf);
            // Save the file's URI to the extras
            pdfViewerIntent.putExtra(EXTRAS_PDF_FILE_URI, pdfUri);
        }

        pdfViewerIntent.putExtra(EXTRAS_PDF_NAME, name);
        pdfViewerIntent.putExtra(EXTRAS_ALLOW_DOWNLOAD, allowDownload);
        pdfViewerIntent.putExtra(EXTRAS_IS_PATIENT_DOCUMENT, isPatientDocument);
        pdfViewerIntent.putExtra(EXTRAS_DCS_ID, dcsId);

        return pdfViewerIntent;
    }

    /**
     * Call {@link #addFragment(Uri)} and set variables.
     */
    @Override
    protected void onCreateInitialize(Bundle savedInstanceState) {
        super.onCreateInitialize(savedInstanceState);

        if(getIntent() != null) {
            Uri fileUri = getIntent().getParcelableExtra(EXTRAS_PDF_FILE_URI);
            //Fill the byte array
            try {
                // A read failure leaves data null, which makes downloadFile do nothing.
                if (fileUri != null)
                    data = DeviceUtil.fileToByteArray(new File(fileUri.getPath()));
            } catch (IOException e){
            }

            _pdfName = getIntent().getStringExtra(EXTRAS_PDF_NAME);
            _allowDownload = getIntent().getBooleanExtra(EXTRAS_ALLOW_DOWNLOAD, false);

            // Download is forced off when PDF support is missing, whatever the extra says.
            if (!PdfViewerFragment.hasPDFSupport()) {
                _allowDownload = false;
            }

            _isPatientDocument = getIntent().getBooleanExtra(EXTRAS_IS_PATIENT_DOCUMENT, false);
            _dcsId = getIntent().getStringExtra(EXTRAS_DCS_ID);

            // Reuses the fragment already in wp_frame after recreation instead of adding another.
            addFragment(fileUri);

            // A blank name leaves the activity's default title in place.
            if (!StringUtils.isNullOrWhiteSpace(_pdfName)) {
                this.setTitle(_pdfName);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Skips inflating when download is off or the save item already exists, so repeated menu
        // creation never adds a second save item.
        if (!_allowDownload || menu.findItem(R.id.wp_menu_save) != null) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wp_save_option, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_save) {
            downloadFile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (_pdfFragment != null) {
            // Called only for changes the activity handles without being recreated, so the
            // fragment is told directly.
            _pdfFragment.onRetainedConfigurationChange();
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_pdf_viewer_activity;
    }

    /**
     * Adds and displays the {@link PdfFragment}.
     */
    private void addFragment(Uri fileURI) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // After recreation the fragment manager may already hold the fragment. Reusing it avoids
        // two PdfFragments in the same frame.
        _pdfFragment = (PdfFragment) fm.findFragmentById(R.id.wp_frame);
        if (_pdfFragment == null) {
            _pdfFragment = PdfFragment.newInstance(fileURI, null, false);
        }

        if (!_pdfFragment.isAdded()) {
            transaction.add(R.id.wp_frame, _pdfFragment);
        }

        if (!transaction.isEmpty()) {
            // Applied synchronously, so _pdfFragment is attached before onCreateInitialize
            // returns. An empty transaction is skipped.
            transaction.commitNow();
        }
    }

    @Override
    protected void downloadFile() {
        // Nothing is offered for saving when the file could not be read.
        if(data != null)
        DeviceUtil.tryDownloadFileWithPermissionCheck(this, _pdfName, "pdf", data,
                new DeviceUtil.IOnDownloadFileListener() {
                    @Override
                    public void onSuccess() {
                        onDownloaded();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.makeErrorText(PdfViewerActivity.this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNoClicked() {
                        // Don't do anything.
                    }
                });
    }

    protected void onDownloaded() {
        // Only patient documents are audited, keyed by _dcsId, and only after a successful save.
        if (_isPatientDocument)
            GenericUtil.auditDocumentDownload(_dcsId);
    }

    /**
     * Creates a temporary pdf file.
     *
     * @return Returns the temporary pdf file.
     */
    public static File initializeTempFile() throws IOException {
        // A null suffix makes File.createTempFile use ".tmp" in the default temp directory.
        return File.createTempFile(PDF_PREFIX, null);
    }
}
