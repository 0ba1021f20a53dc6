/*
 * Fetches one billing statement's PDF from the server and shows it in a child PDF viewer fragment.
 * onViewCreated reads the statement from the arguments, titles the activity with its date and
 * calls loadPdf, which posts an XML request. The decoded bytes reach onPdfLoaded, which writes
 * them to a temporary file and passes control to showPdfFile and then load. The viewer reports
 * back through onLoaded and onError. The temp file is deleted after a successful load and again in
 * onDestroy. If the PDF version is unsupported, the user is offered a download, which may first
 * need the storage-write permission answered in onRequestPermissionsResult.
 */
package epic.mychart.android.library.billing;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BillingStatementPdfFragment extends MyChartFragment implements IOnPdfLoadListener {

    /**
     * Puts the statement in the arguments under the key that onViewCreated reads back; for a null
     * statement the bundle stays empty, so later no title is set and loadPdf sends no request.
     */
    static BillingStatementPdfFragment getNewInstance(Statement statement) {
        BillingStatementPdfFragment fragment = new BillingStatementPdfFragment();
        Bundle bundle = new Bundle();
        if (statement != null) {
            bundle.putParcelable("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement", statement);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Optional host callback: onAttach keeps it only when the context implements it, and
     * showPdfFile calls it every time it runs.
     */
    public interface PdfViewListener {
        void OnViewedSuccessful();
    }

    private static final String LOADED_PDF_KEY = "epic.mychart.loaded_pdf";
    private static final String TAG_PDF_VIEWER = "BillingStatementPdfFragment#PDFVIEWER";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_PERMISSIONS_CODE_WRITE_STORAGE = 100;

    private View _loadingView;
    private String _billingAccountID;
    private BillSummary.BillingAccountType _billingAccountType;
    private Statement _billingStatement;
    /**
     * Guards load so the child viewer is added or reloaded at most once per instance of this
     * fragment.
     */
    private boolean _isDataDisplayed;
    /**
     * Temporary file holding the downloaded bytes; onPdfLoaded creates it on first use and reuses
     * it after that.
     */
    private File _sourceFile;
    /**
     * Set once a response arrives and saved in onSaveInstanceState so a recreated fragment knows a
     * load already happened.
     */
    private boolean _loadedPdf;

    private PdfViewListener _pdfViewListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PdfViewListener) {
            _pdfViewListener = (PdfViewListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_pdf_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _loadingView = view.findViewById(R.id.wp_pdf_display_loading);

        Bundle extras = getArguments();
        if (extras != null) {
            _billingStatement = extras.getParcelable("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement");
            if (_billingStatement != null) {
                _billingAccountID = _billingStatement.getAccountId();
                _billingAccountType = _billingStatement.getAccountType();
            }
        }

        if (_billingStatement != null && getActivity() != null) {
            String mTitleDate = DateUtil.dateToString(getActivity(), _billingStatement.getDate());
            getActivity().setTitle(mTitleDate);
        }
        // After recreation the flag comes back as true, but _sourceFile is a new null field, so
        // the inner else fetches the statement again; showPdfFile runs directly only while this
        // instance still holds a file reference.
        if (savedInstanceState != null) {
            _loadedPdf = savedInstanceState.getBoolean(LOADED_PDF_KEY, false);
        }
        if (!_loadedPdf) {
            loadPdf();
        }
        else {
            if (_sourceFile != null) {
                showPdfFile();
            }
            else {
                loadPdf();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOADED_PDF_KEY, _loadedPdf);
    }

    @Override
    public void onDestroy() {
        // Removes the temp file when the fragment goes away; deleteFile does nothing for a null or
        // already deleted file.
        deleteFile(_sourceFile);
        super.onDestroy();
    }

    private void onPdfLoaded(byte[] pdf) {
        // The flag and the hidden spinner are set before the write, so they hold even when writing
        // fails and an alert is shown instead.
        _loadedPdf = true;
        _loadingView.setVisibility(View.GONE);
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates an existing file, so reusing the earlier file replaces
            // its old contents with the new bytes.
            if (_sourceFile == null) {
                _sourceFile = PdfViewerActivity.initializeTempFile();
            }
            //Writing the source file.
            fos = new FileOutputStream(_sourceFile);
            fos.write(pdf);

            // The bytes are written before showPdfFile hands the file to the viewer; the stream is
            // closed in finally on every path.
            fos.flush();

            showPdfFile();
        } catch (OutOfMemoryError e) {
            displayOkAlertForFragment(R.string.wp_billing_insufficientmemoryerror, 0, true);
        } catch (Exception ex) {
            displayOkAlertForFragment(R.string.wp_billing_statementloadingerror, 0, true);
        } finally {
            GenericUtil.closeCloseable(fos);
        }
    }

    /**
     * Notifies the listener each time, but only the first call adds or reloads the viewer.
     */
    private void showPdfFile() {
        if(_pdfViewListener != null) {
            _pdfViewListener.OnViewedSuccessful();
        }
        if (!_isDataDisplayed) {
            load();
            _isDataDisplayed = true;
        }
    }

    private void load() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Looking the viewer up by tag reuses one that the child FragmentManager restored after
        // recreation instead of adding a second copy; a viewer that is already added is told to
        // reload the file URI.
        PdfViewerFragment pdfViewerFragment = (PdfViewerFragment) fragmentManager.findFragmentByTag(TAG_PDF_VIEWER);
        if (pdfViewerFragment == null) {
            pdfViewerFragment = PdfViewerFragment.newInstance(Uri.fromFile(_sourceFile));
        }

        if (!pdfViewerFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.wp_pdf_viewer, pdfViewerFragment, TAG_PDF_VIEWER)
                    .commit();
        } else {
            pdfViewerFragment.reloadPdfFile(Uri.fromFile(_sourceFile));
        }
    }

    private void deleteFile(File sourceFile) {
        if (sourceFile != null && sourceFile.exists()) {
            sourceFile.delete();
        }
    }

    @Override
    public void onLoaded() {
        deleteFile(_sourceFile);
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        View view = getView();
        if (view != null) {
            // The snackbar is shown only while the view exists and stays until dismissed. An
            // unsupported version gets its own message and also the download offer below.
            if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED) {
                Snackbar.make(view, com.brivitra.patientengagement.pdfviewer.R.string.wp_pdf_viewer_version_error, Snackbar.LENGTH_INDEFINITE).show();
            } else {
                Snackbar.make(view, com.brivitra.patientengagement.pdfviewer.R.string.wp_pdf_viewer_load_error, Snackbar.LENGTH_INDEFINITE).show();
            }
        }
        if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED) {
            if (_sourceFile != null) {
                AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(getContext(),
                        ContextProvider.get().getContext(),
                        getString(com.brivitra.patientengagement.core.R.string.wp_pdf_download_title),
                        getString(com.brivitra.patientengagement.core.R.string.wp_pdf_download_message, ContextProvider.get().getContext().getOrganization().getMyChartBrandName()),
                        true);
                // Permission is checked when the button is tapped. If it is missing, the save
                // continues in onRequestPermissionsResult after the user answers; otherwise the
                // file is saved to downloads right away.
                alert.addPositiveButton(getString(com.brivitra.patientengagement.core.R.string.wp_pdf_yes_download), ((dialog, which) -> {
                    // Check if user has given permission to write to external storage
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Ask the user for permission to write to external storage
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE_WRITE_STORAGE);
                    } else {
                        // If permission has been granted, call the function to download the PDF
                        DeviceUtil.savePdfToDownloads(getContext(), _sourceFile);
                    }
                }));
                alert.addNegativeButton(getString(com.brivitra.patientengagement.core.R.string.wp_generic_cancel), (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                });
                alert.show(getFragmentManager(), null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result pair is examined; empty arrays, which Android
        // delivers when the request is interrupted, are ignored.
        if (requestCode == REQUEST_PERMISSIONS_CODE_WRITE_STORAGE && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted, call the function to download the PDF
                DeviceUtil.savePdfToDownloads(getContext(), _sourceFile);
            } else {
                // Permission was denied, show an error message to the user
                ToastUtil.makeErrorText(getContext(), com.brivitra.patientengagement.core.R.string.wp_pdf_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadPdf(){
        // Does nothing without a statement or when the host is not the activity type the async
        // task needs.
        if (_billingStatement != null &&
                getActivity() instanceof MyChartActivity) {
            CustomAsyncTask<String> statementRequest = new CustomAsyncTask<>((MyChartActivity) getActivity(),
                    new IAsyncListener<String>() {
                        @Override
                        public void onTaskCompleted(String statementXmlResponse) {
                            // The response XML is parsed under the BillingStatementResponse root;
                            // a missing StatementBlob leaves getBlob null, which ends in the
                            // generic error alert in onPdfLoaded.
                            BillingStatementResponse statementResponse = XmlUtil.parseObject(statementXmlResponse, "BillingStatementResponse", BillingStatementResponse.class);
                            onPdfLoaded(statementResponse.getBlob());
                        }

                        @Override
                        public void onTaskFailed(CallInformation callInformation) {
                            // Failures are passed to the host activity's handler, but only if the
                            // fragment is still attached to an activity of that type.
                            if (getActivity() instanceof MyChartActivity) {
                                ((MyChartActivity) getActivity()).handleFailedTask(callInformation, true);
                            }
                        }
                    });
            statementRequest.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
            String statementBody = buildStatementRequestBody(_billingStatement);
            // The patient, when sent, is identified inside the body built by
            // buildStatementRequestBody rather than by this call's index argument.
            statementRequest.post("billing/statement", statementBody, CustomAsyncTask.NO_PATIENT_INDEX);
        }
    }

    /**
     * Account ID and type come from fields set in onViewCreated and the bill number from the
     * argument, so it must run after onViewCreated has read a statement.
     */
    private String buildStatementRequestBody(Statement statement) {
        String body = "";
        try {
            CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2012_Service);
            serializer.startDocument();
            serializer.startTag("BillingStatementRequest");
            serializer.writeTag("BillingAccountID", _billingAccountID);
            // The type is sent as its enum ordinal, so the constant declared second becomes "1";
            // reordering the enum changes the value the server receives.
            serializer.writeTag("BillingAccountType", Integer.toString(_billingAccountType.ordinal()));
            // The patient index tag is written empty when Session.isNPP() is true.
            String patIndex = (Session.isNPP() ? "" : Integer.toString(Session.getPatientIndex()));
            serializer.writeTag("BillingPatientIndex", patIndex);
            serializer.writeTag("BillNumber", statement.getBillNumber());
            serializer.endTag("BillingStatementRequest");
            serializer.endDocument();
            body = serializer.toString();
        } catch (IOException e) {
            // Do nothing.
        }
        // If serialization throws an IOException, an empty string is returned and loadPdf still
        // posts it.
        return body;
    }

}
