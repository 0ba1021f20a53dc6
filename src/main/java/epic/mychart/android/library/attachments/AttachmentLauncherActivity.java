/*
 * Opens a document named by a deep link whose Intent carries a "queryparameters" list holding the
 * id, an optional extension and an optional organization id. While a loading view shows,
 * DocumentService fetches the document. On success the data is stored, the viewing is audited and
 * the attachment goes to MessagesUtil.openAttachment; on failure an OK dialog closes the activity.
 * The loading view's visibility marks that a load is still awaited, and finish() hides it. A
 * save-file result comes back through onPostLoginActivityResult, which writes the loaded bytes to
 * the chosen Uri.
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

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.documentcenter.DocumentService;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.MessagesUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class AttachmentLauncherActivity extends TitledMyChartActivity {

    /**
     * Set to this in onCreate so the anonymous listeners can pass the activity to dialogs and
     * openAttachment.
     */
    private Context context;
    private static final String ATTACHMENT_DCS_ID = "dcsId";
    private static final String ATTACHMENT_DCS_EXTENSION = "dcsExt";
    private static final String ATTACHMENT_ORG = "org";
    /**
     * Kept from onDocumentLoaded so a later save-file result can write its bytes; null until a
     * load succeeds.
     */
    private Attachment _currentlyLoadedAttachment;
    /**
     * Set once openAttachment reports success; a later successful file write then closes the
     * activity.
     */
    private boolean _shouldCloseAfterDownload;
    private View _loadingView;
    /**
     * Filled from the Intent's query parameters; each stays empty when its parameter is absent.
     */
    private String _dcsId = "";
    private String _dcsExt = "";
    private String _orgID = "";

    @Override
    protected int layoutID() {
        // onCreate replaces this with the loading layout through setContentView.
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
        // Without an Intent no parameters are read and no load starts.
        if (this.getIntent() != null) {
            context = this;
            ArrayList<Parameter> queryParameters = getIntent().getParcelableArrayListExtra("queryparameters");
            // With no parameter list there is nothing to open, so the activity closes at once.
            if (queryParameters == null) {
                finish();
                return;
            }
            // Names match case-insensitively, and a repeated name keeps its last value; for
            // example, "DCSID" with value "a b" gives _dcsId "a+b".
            for (Parameter param : queryParameters) {
                if (ATTACHMENT_DCS_ID.equalsIgnoreCase(param.getName())) {
                    _dcsId = param.getValue();
                    //if the DCS id string contains a space, we need to replace it with a +. This needs to be done
                    //because if the deep-link url string goes through another deeplink, it replaces plus with spaces
                    _dcsId = _dcsId.replaceAll(" ", "+");
                } else if (ATTACHMENT_DCS_EXTENSION.equalsIgnoreCase(param.getName())) {
                    _dcsExt = param.getValue();
                } else if (ATTACHMENT_ORG.equalsIgnoreCase(param.getName())) {
                    _orgID = param.getValue();
                }
            }
            // A null, empty or whitespace-only id cannot be loaded, so the activity closes.
            if (StringUtils.isNullOrWhiteSpace(_dcsId)) {
                finish();
                return;
            }

            // Both callbacks act only while this view is still visible, and finish() hides it, so
            // a result that arrives after the activity has closed is ignored.
            _loadingView.setVisibility(View.VISIBLE);
            DocumentService service = new DocumentService();
            service.loadDocument(_dcsId, _orgID, new DocumentService.IOnGetDocumentListener() {
                @Override
                public void onDocumentLoaded(Attachment attachment) {
                    _currentlyLoadedAttachment = attachment;

                    // Set the extension if not set, otherwise it won't be viewable
                    if (StringUtil.isNullOrEmpty(attachment.getExtension()) && !StringUtil.isNullOrEmpty(_dcsExt)) {
                        attachment.setExtension(_dcsExt);
                    }

                    // Stored whether or not the screen is still waiting, before the visibility
                    // check.
                    attachment.storeData(getApplicationContext());
                    if (_loadingView.getVisibility() == View.VISIBLE) {
                        GenericUtil.auditDocumentViewed(attachment.getDcsId());

                        MessagesUtil.openAttachment(attachment, context, new MessagesUtil.IMyChartFileOpenedListener() {
                            @Override
                            public void onOpen(boolean successful) {
                                // On success the activity stays open so a following save-file
                                // result can close it; on failure it closes right away.
                                if (successful) {
                                    _shouldCloseAfterDownload = true;
                                } else {
                                    finish();
                                }
                            }
                        });
                        // Hidden only after openAttachment has been called, so the loading screen
                        // covers the hand-off.
                        _loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onDocumentNotLoaded(WebServiceFailedException e) {
                    if (_loadingView.getVisibility() == View.VISIBLE) {
                        // OK and dismissal both close the activity, so no path leaves the empty
                        // loading screen open.
                        DialogUtil.showOkDialog(context, null,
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
                        // FileNotFoundException, which is caught below and shown as an error
                        // toast.
                        ParcelFileDescriptor out = getContentResolver().openFileDescriptor(targetUri, "w");

                        DeviceUtil.writeDataToFile(out, _currentlyLoadedAttachment.getData());
                        ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();

                        // Show the notification
                        NotificationUtil.postGeneralNotificationWithIntent(this, getString(R.string.app_name),
                                                                           getString(R.string.wp_file_download_success_message),
                                                                           NotificationUtil.NOTIFICATION_ID_DOWNLOAD_SUCCESS,
                                                                           new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                                                                           PendingIntent.FLAG_UPDATE_CURRENT);

                        // Closes only when openAttachment had reported success; otherwise the
                        // activity stays after the write.
                        if (_shouldCloseAfterDownload) {
                            finish();
                        }

                    } catch (FileNotFoundException e) {
                        ToastUtil.makeErrorText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The null check covers calls made before onCreate has assigned the loading view.
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }
    }
}
