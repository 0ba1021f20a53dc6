/*
 * Offers a choice between downloading and previewing a document named by a deep link. The id and
 * optional organization id come from the Intent's "queryparameters" list, and the activity closes
 * when the list or the id is missing. Download fetches the document through DocumentService,
 * stores it and passes its bytes to DeviceUtil.tryDownloadFileWithPermissionCheck, auditing on
 * success. Preview builds a "previewtiff" deep link with the same parameters, starts the generic
 * jump component and closes. A save-file result returns through onPostLoginActivityResult, which
 * writes the loaded bytes to the chosen Uri.
 */
package epic.mychart.android.library.attachments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.documentcenter.DocumentService;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class TiffLauncherActivity extends TitledMyChartActivity {
    /**
     * Set to this in onCreate; the anonymous listeners use it for dialogs and toasts, and
     * downloadTiff casts it to the base activity type the download helper expects.
     */
    private Context _context;
    private static final String ATTACHMENT_DCS_ID = "dcsId";
    private static final String ATTACHMENT_ORG = "org";
    /**
     * Kept from onDocumentLoaded so a later save-file result can write its bytes; null until a
     * load succeeds.
     */
    private Attachment _currentlyLoadedAttachment;
    /**
     * Set by the download helper's success callback; a later successful file write then closes the
     * activity.
     */
    private boolean _shouldCloseAfterDownload;
    private View _loadingView;
    /**
     * Filled from the Intent's query parameters; the id and organization stay empty when their
     * parameters are absent.
     */
    private String _dcsId = "";
    private String _dcsExt = "";
    private String _orgId = "";

    @Override
    protected int layoutID() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void setupBasicLayout() {
        // no-op
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        // no-op
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        // no-op
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //must be after superclass' onCreate() call in order to override the mychart
        //default of using the contentView parameter
        setContentView(R.layout.wp_loading_dialog);
        _loadingView = findViewById(R.id.Loading_Container);

        TextView loadingMessage = findViewById(R.id.wp_loading_message);
        loadingMessage.setText(R.string.wp_document_loading_title);
        if (this.getIntent() != null) {
            _context = this;
            ArrayList<Parameter> queryParameters = getIntent().getParcelableArrayListExtra("queryparameters");
            // With no parameter list there is nothing to download or preview, so the activity
            // closes at once.
            if (queryParameters == null) {
                finish();
                return;
            }
            // Names match case-insensitively and a repeated name keeps its last value; for
            // example, a "dcsid" value "x y" becomes "x+y".
            for (Parameter param : queryParameters) {
                if (ATTACHMENT_DCS_ID.equalsIgnoreCase(param.getName())) {
                    _dcsId = param.getValue();
                    //if the DCS id string contains a space, we need to replace it with a +. This needs to be done
                    //because if the deep-link url string goes through another deeplink, it replaces plus with spaces
                    _dcsId = _dcsId.replaceAll(" ", "+");
                } else if (ATTACHMENT_ORG.equalsIgnoreCase(param.getName())) {
                    _orgId = param.getValue();
                }
            }
            // A null, empty or whitespace-only id cannot be used by either option, so the activity
            // closes before asking.
            if (StringUtils.isNullOrWhiteSpace(_dcsId)) {
                finish();
                return;
            }

            // The loading view stays visible behind the choice dialog; onDocumentNotLoaded later
            // reports errors only while it is still visible.
            _loadingView.setVisibility(View.VISIBLE);
            //show action buttons
            DialogUtil.showYesNoDialog(this, "",
                    getString(R.string.wp_generic_preview_or_download_document, getString(R.string.wp_generic_download).toLowerCase()),
                    getString(R.string.wp_generic_download),
                    getString(R.string.wp_generic_preview),
                    false,
                    new DialogUtil.IOnTwoButtonClickListener() {
                        // The yes button carries the download label, so it starts downloadTiff.
                        @Override
                        public void onYesClick(DialogInterface dialog, int which) {
                            downloadTiff();
                        }

                        // The no button carries the preview label, so it starts previewTiff.
                        @Override
                        public void onNoClick(DialogInterface dialog, int which) {
                            previewTiff();
                        }

                        // Dismissing the dialog starts neither option and leaves the activity
                        // open.
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // no-op
                        }
                    });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Hiding the view after closing makes the visibility-gated error callback ignore results
        // that arrive later.
        _loadingView.setVisibility(View.GONE);
    }

    /**
     * Fetches the document and, once it is loaded, offers its bytes to the permission-checked
     * download helper under the attachment's label and extension.
     */
    private void downloadTiff() {
        // Shown for the fetch so that a failure arriving while it is still visible produces the
        // error dialog.
        _loadingView.setVisibility(View.VISIBLE);
        DocumentService service = new DocumentService();
        service.loadDocument(_dcsId, _orgId, new DocumentService.IOnGetDocumentListener() {
            @Override
            public void onDocumentLoaded(Attachment attachment) {
                _currentlyLoadedAttachment = attachment;

                // Set the extension if not set, otherwise it won't be viewable
                if (StringUtil.isNullOrEmpty(attachment.getExtension()) && !StringUtil.isNullOrEmpty(_dcsExt)) {
                    attachment.setExtension(_dcsExt);
                }

                // The data is stored and the loading view is hidden before the download helper
                // runs.
                attachment.storeData(getApplicationContext());
                if (_loadingView.getVisibility() == View.VISIBLE) {
                    _loadingView.setVisibility(View.GONE);
                }
                // Not gated on the loading view, so a load that finishes late still offers the
                // download.
                DeviceUtil.tryDownloadFileWithPermissionCheck(((MyChartActivity) _context), attachment.getLabel(),
                        attachment.getExtension(), attachment.getData(), new DeviceUtil.IOnDownloadFileListener() {
                            // Success is audited and sets the flag that lets a later save-file
                            // result close the activity.
                            @Override
                            public void onSuccess() {
                                GenericUtil.auditDocumentDownload(attachment.getDcsId());
                                _shouldCloseAfterDownload = true;
                            }

                            // Failure shows a toast and leaves the activity open.
                            @Override
                            public void onFailure() {
                                ToastUtil.makeText(_context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNoClicked() {
                                finish();
                            }
                        });
            }

            @Override
            public void onDocumentNotLoaded(WebServiceFailedException e) {
                // OK and dismissal both close the activity; nothing happens if the view was
                // already hidden.
                if (_loadingView.getVisibility() == View.VISIBLE) {
                    DialogUtil.showOkDialog(_context, null,
                            getString(R.string.wp_document_center_load_Failed, Session.getMyChartBrandName()),
                            getString(R.string.wp_generic_ok),
                            new DialogUtil.IOnOneButtonClickListener() {
                                @Override
                                public void onOkClick(DialogInterface dialog, int which) {
                                    finish();
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                    _loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a deep link that carries the id and, when it is not blank, the organization; for
     * example, id "a+b" with an empty organization gives the parameters {dcsId=a+b}. It then opens
     * the link in the generic jump component and closes this activity.
     */
    private void previewTiff() {
        HashMap<String, String> params = new HashMap<>();
        //add base params
        PatientContext context = Session.getCurrentPatientContext();
        params.put(ATTACHMENT_DCS_ID, _dcsId);
        if (!StringUtils.isNullOrWhiteSpace(_orgId)) {
            params.put(ATTACHMENT_ORG, _orgId);
        }

        String deepLink = DeepLinkManager.constructEpicHttpDeepLinkUrl("previewtiff", params);
        // The current patient context is passed with this activity to build the component Intent.
        final Intent intent = BaseFeatureType.GENERIC_MO_JUMP.getComponentIntent(_context, context);
        // The deep link travels as the fragment parameter KEY_GENERIC_LINK for the launched
        // component to read.
        ComponentActivity.addToFragmentParameters(intent, "KEY_GENERIC_LINK", deepLink);

        if (_loadingView.getVisibility() == View.VISIBLE) {
            _loadingView.setVisibility(View.GONE);
        }
        startActivity(intent);

        // Finishing right after startActivity takes this launcher out of the back stack, so
        // returning from the preview skips it.
        finish();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        super.onPostLoginActivityResult(requestCode, resultCode, data);
        // Only results for DeviceUtil.DOWNLOAD_FILE_REQUEST_CODE with RESULT_OK are handled here. Any other result goes
        // only to the superclass.
        if (requestCode == DeviceUtil.DOWNLOAD_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri targetUri = null;
                if (data != null) {
                    targetUri = data.getData();
                }

                // Nothing is written unless a target Uri came back and a loaded attachment with
                // data exists; otherwise the result is dropped without a message.
                if (targetUri != null && _currentlyLoadedAttachment != null && _currentlyLoadedAttachment.getData() != null) {
                    try {
                        // Opened for writing; a target that cannot be opened throws
                        // FileNotFoundException, which is caught below and shown as a toast.
                        ParcelFileDescriptor out = getContentResolver().openFileDescriptor(targetUri, "w");

                        DeviceUtil.writeDataToFile(out, _currentlyLoadedAttachment.getData());
                        ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();

                        // Show the notification
                        NotificationUtil.postGeneralNotificationWithIntent(this, getString(R.string.app_name),
                                getString(R.string.wp_file_download_success_message),
                                NotificationUtil.NOTIFICATION_ID_DOWNLOAD_SUCCESS,
                                new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // Closes only when the download helper had reported success; otherwise the
                        // activity stays after the write.
                        if (_shouldCloseAfterDownload) {
                            finish();
                        }

                    } catch (FileNotFoundException e) {
                        ToastUtil.makeText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
