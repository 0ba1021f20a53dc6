/*
 * Composes and sends a patient message: a new medical advice request, a customer service request,
 * a reply to an earlier message, or a question about a test result. Static makeIntent builders put
 * extras on an Intent, and doLoad reads the "fromActivity" number or the message type to pick one
 * asynchronous settings request. Each request's callback fills the recipients, subjects, topics
 * and attachment settings, sets _dataLoaded and calls displayData, which builds the dropdowns,
 * input filters and attachment strip. Sending runs through onOptionsItemSelected, doSend and
 * canSend, then posts either a plain SendMessage XML body or a data stream that calls back into
 * writeToOuputStream to embed attachments. Attachments are picked in onUserChoseType, come back in
 * onPostLoginActivityResult, are checked and converted, and end in addAttachment;
 * packInstanceState and unpackInstanceState carry the whole form across recreation.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.IOnMediaConvertedToFileListener;
import epic.mychart.android.library.custominterfaces.IServiceStreamWriter;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ExternalFile;
import epic.mychart.android.library.customobjects.MediaFile;
import epic.mychart.android.library.customviews.CustomHorizontalScrollView;
import epic.mychart.android.library.customviews.NoDefaultDropdown;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.AttachmentDialogFragment;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientDisplayManager;
import epic.mychart.android.library.images.ImageService;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.FileSignatureUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.IntentUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own file chooser listener (onUserChoseType), as the stream writer that
 * postDataStream calls to write the attachment request (writeToOuputStream), and as the callback
 * for the viewer popup (handleSelectedViewers).
 */
public class ComposeActivity extends TitledMyChartActivity
        implements FileUtil.FileChooserTypeSelectionListener, IServiceStreamWriter,
        MessageViewersPopupFragment.IOnMessageViewersSelected {
    /**
     * Action of the local broadcast sent when the user dismisses the "message sent" dialog, just
     * before the activity finishes.
     */
    static final String MESSAGE_SENT = "epic.mychart.android.library.messages.ComposeActivity#MESSAGE_SENT";

    /**
     * Records which control held focus when state was saved, so handleFocus can give it back after
     * recreation; RegardingBox stands for the topic dropdown and ViewerBox for the viewers button.
     */
    private enum FocusOn {
        ProviderSelection,
        SubjectSelection,
        RegardingBox,
        SubjectBox,
        ViewerBox,
        MessageBox,
        Nothing
    }
    /**
     * Typed subjects are capped at this many characters by the ToastingLengthFilter set in
     * doDisplay, and only when the subject is typed rather than picked from the dropdown.
     */
    private static final int SUBJECT_LENGTH_MAX = 100;
    /**
     * Limit on what the user may type; doDisplay adds the length of the appended original or the
     * prefilled blurb, so a 40-character blurb gives the field a cap of 5040 characters.
     */
    private static final int MESSAGE_LENGTH_MAX = 5000;
    /**
     * Cap on attachment labels, applied to the label dialog's text box in buildAlerts.
     */
    private static final int LABEL_LENGTH_MAX = 30;
    private NoDefaultDropdown _subjectButton;
    private NoDefaultDropdown _toButton;
    private TextView _chooseRecipientButton;
    private View _toParent;
    private TextView _toText;
    private EditText _subjectView;
    private EditText _messageView;
    private EditText _editLabelView;
    private AlertDialog _modifyAttachmentAlert;
    private AlertDialog _setLabelAlert;
    /**
     * Index positions matter: the recipient dropdown's selection indexes into this list, and the
     * load callbacks build it as the provider list followed by the pool list.
     */
    private ArrayList<MessageRecipient> _recipients;
    private ArrayList<Category> _subjects;
    private ArrayList<CustomerServiceTopic> _topics;
    /**
     * Every viewer known for the message, taken from the reply intent or, when still empty, from
     * the viewers service response.
     */
    private ArrayList<MessageViewer> _viewers = new ArrayList<>(0);
    /**
     * The subset of _viewers that the viewers popup may show; when it is empty the viewers row
     * stays hidden.
     */
    private ArrayList<MessageViewer> _displayableViewers = new ArrayList<>(0);
    /**
     * Starts as a copy of every displayable viewer, is replaced by the popup's choice, and goes
     * into the Viewers tag of the send request.
     */
    private ArrayList<MessageViewer> _selectedViewers = new ArrayList<>(0);
    private GetMessageViewersResponse.ConfidentialitySetting _confidentiality;
    private GetMessageViewersResponse.MessageViewerSetting _viewerSetting;
    private String _userWPR;
    private String _patientWPR;
    private LinearLayout _composeLinearLayout;
    private RelativeLayout _composeParent;
    private View _loader;
    /**
     * Test-result text placed in front of whatever is in the message box; it is never an
     * empty-string check, so _blurbLength carries its size for the filter and canSend.
     */
    private String _addedBlurb = "";
    private int _blurbLength;
    /**
     * -1 means no choice; the three selections are restored from the saved bundle and pushed back
     * into their dropdowns at the end of displayData.
     */
    private int _selectedRecipient = -1;
    private int _selectedSubject = -1;
    private int _selectedTopic = -1;
    private String _messageText = "";
    private String _subjectText = "";
    private String _originalId = "";
    /**
     * Type of the message being replied to; setAttachmentVariables compares it with the Evisit
     * type to choose which feature flag gates attachments.
     */
    private Message.MessageType _originalMessageType = Message.MessageType.kMessageTypeReply;
    private boolean _originalMessageAllowsReplyAttachments = false;
    private String _originalMessage = "";
    private String _addedOriginal = "";
    /**
     * Length of ORIGINAL_MESSAGE_PREFIX plus the quoted original appended to the end of the
     * message box; it stays 0 when not replying, and getTypedText, canSend and the input filters
     * use it to split typed text from the quote.
     */
    private int _originalLength;
    private String _encMsgInfo;
    /**
     * Set by each load callback just before displayData; send is blocked until it is true.
     */
    private boolean _dataLoaded = false;
    private boolean _dataDisplayed = false;
    private boolean _messageReply = false;
    private boolean _resultQuestion = false;
    private boolean _medAdviceRequest = false;
    /**
     * Cleared after any failed reply send, so later Send taps only show the failure dialog instead
     * of trying again.
     */
    private boolean _msgCanSend = true;
    /**
     * True when the send failed through onTaskFailed or an exception while building XML, false
     * when the server answered without ">true</"; showOptionsForFailedMessage picks its text from
     * it.
     */
    private boolean _sendMsgException = false;
    /**
     * Set by doDisplay when exactly one recipient exists; the recipient is then shown as plain
     * text and index 0 is used instead of the dropdown selection.
     */
    private boolean _oneProvider = false;
    /**
     * True when the subject is typed into _subjectView; false when it is picked from the subjects
     * dropdown, in which case _subjects must hold the picked entry.
     */
    private boolean _customSubject = false;
    private boolean _allowAttachments = false;
    private Message.MessageType _messageType = Message.MessageType.kMessageTypeMedicalAdvice;
    private LinearLayout _attachmentListView;
    private View _attachmentLoadingView;
    private View _attachmentGroup;
    private TextView _attachmentText;
    /**
     * Index into _attachments of the attachment whose thumbnail was last tapped or last added; the
     * modify and label dialogs act on it.
     */
    private int _selectedAttachment;
    private ArrayList<Attachment> _attachments = new ArrayList<>();
    private AttachmentSettings _attachmentSettings;
    private boolean _allowPhotos = false;
    private boolean _allowVideos = false;
    private boolean _allowCapture = false;
    private AttachmentDialogFragment _addAttachmentFragment;
    private CustomHorizontalScrollView _attachmentScrollView;
    private ImageView _leftArrow;
    private ImageView _rightArrow;
    private ProviderImageView _providerImageView;
    private FocusOn _initialFocus = FocusOn.Nothing;
    /**
     * Maps the content URI string of a camera output file to the file, so the result handler and
     * state saving can find the file from the URI kept in application storage.
     */
    private final Map<String, ExternalFile> _uriExternalFileMap = new HashMap<String, ExternalFile>();
    // Organization field is external if header should reflect external org name
    private OrganizationInfo _organization = new OrganizationInfo();
    private LinearLayout _externalDataView;
    private TextView _externalOrgName;
    private ImageView _externalOrgLogo;
    private TextView _header;
    private View _viewerParent;
    private TextView _viewersButton;
    private View _topicParent;
    private TextView _topicText;
    private NoDefaultDropdown<CustomerServiceTopic> _topicButton;
    //Whether the web view should be refreshed on close
    private boolean _shouldRefreshWebviewOnClose;

    //Tag for the viewer selection popup
    private static final String FRAGMENT_VIEWERS = "messages.ViewerFragment";

    // Filter provider from care team if plucked
    private MessageRecipient _providerFromCareTeam;
    /**
     * One-shot flag set for provider-passed messages; displayData narrows the recipients once and
     * then clears it, so a second display keeps the narrowed list.
     */
    private boolean _filterProviderFromCareTeam;

    /**
     * Two newlines that separate the quoted original, and the proxy disclaimer, from the typed
     * text.
     */
    private static final String ORIGINAL_MESSAGE_PREFIX = "\n\n";

    /* Keys for Activity State */
    private static final String PARCEL_SELECTEDRECIPIENT = "PARCEL_SELECTEDPROVIDER";
    private static final String PARCEL_SELECTEDTOPIC = "PARCEL_SELECTEDTOPIC";
    private static final String PARCEL_CUSTOMSUBJECT = "PARCEL_CUSTOMSUBJECT";
    private static final String PARCEL_ALLOW_ATTACHMENTS = "PARCEL_ALLOW_ATTACHMENTS";
    private static final String PARCEL_SELECTEDSUBJECT = "PARCEL_SELECTEDSUBJECT";
    private static final String PARCEL_ORIGINALMESSAGE = "PARCEL_ORIGINALMESSAGE";
    private static final String PARCEL_MESSAGE = "PARCEL_MESSAGE";
    private static final String PARCEL_SUBJECT = "PARCEL_SUBJECT";
    private static final String PARCEL_ORIGINALID = "PARCEL_ORIGINALID";
    private static final String PARCEL_ORIGINALMESSAGETYPE = "PARCEL_ORIGINALMESSAGETYPE";
    private static final String PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS = "PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS";
    private static final String PARCEL_MESSAGETYPE = "PARCEL_MESSAGETYPE";
    private static final String PARCEL_MESSAGEINFO = "PARCEL_MESSAGEINFO";
    private static final String PARCEL_ISMSGREPLY = "PARCEL_ISMSGREPLY";
    private static final String PARCEL_ISRESULTQUESTION = "PARCEL_ISRESULTQUESTION";
    private static final String PARCEL_ISMEDADVICEREQUEST = "PARCEL_ISMEDADVICEREQUEST";
    private static final String PARCEL_ADDEDBLURB = "PARCEL_ADDEDBLURB";
    private static final String PARCEL_BLURBLENGTH = "PARCEL_BLURBLENGTH";
    private static final String PARCEL_CURRENTATTACHMENT = "PARCEL_CURRENTATTACHMENT";
    private static final String PARCEL_PROVIDERS = ".messages.ComposeActivity#providers";
    private static final String PARCEL_SUBJECTS = ".messages.ComposeActivity#subjects";
    private static final String PARCEL_TOPICS = ".messages.ComposeActivity#topics";
    private static final String PARCEL_ATTACHMENTS = ".messages.ComposeActivity#attachments";
    private static final String PARCEL_ALLOWCAPTURE = ".messages.ComposeActivity#allowCapture";
    private static final String PARCEL_ALLOWPHOTOS = ".messages.ComposeActivity#allowPhotos";
    private static final String PARCEL_ALLOWVIDEOS = ".messages.ComposeActivity#allowVideos";
    private static final String PARCEL_ATTACHMENTSETTINGS = ".messages.ComposeActivity#attachmentSettings";
    private static final String PARCEL_TEMPIMAGEKEY = ".messages.ComposeActivity#tempImageKey";
    private static final String PARCEL_TEMPIMAGEFILEPATH = ".messages.ComposeActivity#tempImageFilePath";
    private static final String PARCEL_INITIALFOCUS = ".messages.ComposeActivity#initialFocus";

    /**
     * Bare intent with no extras; the message type then stays at its medical advice default.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, ComposeActivity.class);
    }

    /**
     * The type goes in as its string form and updateMessageType reads it back with valueOf, so the
     * string must be the constant's name.
     */
    public static Intent makeIntent(Context context, Message.MessageType messageType) {
        Intent intent = makeIntent(context);
        intent.putExtra("extras_messagetype", messageType.toString());
        return intent;
    }

    public static Intent makeIntent(Context context, Message.MessageType messageType, OrganizationInfo organization) {
        Intent intent = makeIntent(context);
        intent.putExtra("extras_msgOrganization", organization);
        intent.putExtra("extras_messagetype", messageType.toString());
        return intent;
    }

    /**
     * Customer service form with encrypted message info, which getCustomerServiceSettings sends to
     * the server.
     */
    public static Intent makeIntent(Context context, String sourceEncMsgInfo) {
        Intent intent = makeIntent(context, Message.MessageType.kMessageTypeCustomerService);
        intent.putExtra("extras_encmsginfo", sourceEncMsgInfo);
        return intent;
    }

    /**
     * sourceActivity is stored as "fromActivity"; doLoad acts on the values 1 to 4 and treats any
     * other value as a new request of the stored type.
     */
    public static Intent makeIntent(Context context, String scheduledSubject, int sourceActivity) {
        Intent intent = makeIntent(context);
        return updateIntentForMessageWithSubject(intent, scheduledSubject, sourceActivity);
    }

    /**
     * Turns an existing intent into a medical advice request with a fixed subject; the caller's
     * sourceActivity selects the doLoad branch.
     */
    public static Intent updateIntentForMessageWithSubject(Intent intent, String subject, int sourceActivity) {
        intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
        intent.putExtra("extras_subject", subject);
        intent.putExtra("fromActivity", sourceActivity);
        return intent;
    }

    public static Intent makeIntent(Context context, IMessagesComponentAPI.IMessageProvider provider) {
        Intent intent = makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice);
        return updateIntentForProviderMessage(intent, provider);
    }

    /**
     * A null provider leaves the intent as it was; otherwise the provider becomes the only
     * recipient and fromActivity 3 makes doLoad load the full list and narrow it to this provider.
     */
    public static Intent updateIntentForProviderMessage(Intent intent, IMessagesComponentAPI.IMessageProvider provider) {
        if (provider != null) {
            MessageRecipient recipient = new MessageRecipient(provider);
            ArrayList<MessageRecipient> recipients = new ArrayList<>(1);
            recipients.add(recipient);
            intent.putParcelableArrayListExtra("extras_providers", recipients);
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
            // 3: message to a provider passed in the bundle
            intent.putExtra("fromActivity", 3);
            intent.putExtra("extras_msgOrganization", new OrganizationInfo(provider.getPEOrganizationForMessage()));
        }
        return intent;
    }

    /**
     * Builds a test result question: the subject comes from the result name, and the body template
     * depends on the date. An empty date string uses the no-date text, a result with a null time
     * uses the date-only text, and otherwise date and time are both filled in.
     */
    public static Intent makeIntent(Context context, TestResultDetail result) {
        Intent intent = makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice);
        ArrayList<MessageRecipient> recipients = null;
        if (result.getRecipients() != null) {
            recipients = result.getRecipients().getObjectList();
        }
        String name = result.getName();
        String date = DateUtil.dateToString(context, result.getResultDate());
        String subject = String.format(context.getString(R.string.wp_testdetail_composesubject), name);
        String body;
        if (date.length() == 0) {
            body = context.getString(R.string.wp_testdetail_composebodynodate, name);
        } else if (result.getIsResultTimeNull()) {
            body = context.getString(R.string.wp_testdetail_composebodydateonly, name, date);
        } else {
            String time = DateUtil.dateToString(context, result.getResultDate(), DateUtil.DateFormatType.TIME);
            body = context.getString(R.string.wp_testdetail_composebody, result.getName(), date, time);
        }

        if (recipients != null) {
            intent.putParcelableArrayListExtra("extras_providers", recipients);
        }
        // 2: question about a test result
        intent.putExtra("fromActivity", 2);
        intent.putExtra("extras_body", body);
        intent.putExtra("extras_subject", subject);
        // The result's organization is only passed on when external data actions are allowed,
        // matching the check doLoad makes before reading it.
        if (Session.canTakeActionsOnExternalData()) {
            intent.putExtra("extras_msgOrganization", result.getOrganization());
        }
        return intent;
    }

    /**
     * Checks whether or not the Messaging feature is enabled
     *
     * @return true if it is on, false otherwise
     */
    public static boolean isMessagingOn() {
        return Session.isFeatureEnabled("MEDICALADVICE");
    }

    @Override
    public void handleSelectedViewers(ArrayList<MessageViewer> selectedViewers) {
        _selectedViewers = selectedViewers;
        // update viewer text
        _viewersButton.setText(MessageDisplayManager.getSelectedViewersNamesString(this, _selectedViewers));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        unpackInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (_messageType == Message.MessageType.kMessageTypeReply) {
                GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.Messaging,
                        AuditLogItem.CommandActionType.Get, "reply-cancel"));
            } else if (_messageType == Message.MessageType.kMessageTypeMedicalAdvice) {
                GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest,
                        AuditLogItem.CommandActionType.Get, "Cancel med advice request"));
            } else if (_messageType == Message.MessageType.kMessageTypeCustomerService) {
                GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.CustomerServiceRequest,
                        AuditLogItem.CommandActionType.Get, "Cancel customer service request"));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (_setLabelAlert != null) {
            _setLabelAlert.dismiss();
        }
        if (_modifyAttachmentAlert != null) {
            _modifyAttachmentAlert.dismiss();
        }
        if (isFinishing()) {
            DeviceUtil.deleteExternalFiles(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ComposeActivity activity = this;
        // delayed so the scroll view has its new width before the arrows are updated
        _attachmentScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.updateScrollArrowVisibility();
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions
            , final int[] grantResults) {
        UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());

        if (userContext != null) {
            FileUtil.onRequestPermissionsResultForActivity(requestCode, permissions, grantResults, this, userContext);
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_msg_compose;
    }

    @Override
    public void doLoad() {
        Bundle intentBundle = getIntent().getExtras();

        // The organization is read first because every request built below sends its external flag
        // and ID; a missing extra falls back to a non-external organization.
        if (Session.canTakeActionsOnExternalData()) {
            if (intentBundle != null) {
                _organization = intentBundle.getParcelable("extras_msgOrganization");
            }
            if (_organization == null) {
                _organization = new OrganizationInfo(false);
            }
        }

        //The subject and message are in the bundle
        if (intentBundle != null && intentBundle.getInt("fromActivity") == 1) {
            //Direct reply to a provider message
            _messageReply = true;
            _recipients = intentBundle.getParcelableArrayList("extras_providers");
            String subject = intentBundle.getString("extras_subject");
            // An empty subject becomes the "no subject" text. The reply prefix is added only when
            // missing: with prefix P, "Lab" becomes "P Lab", while "P Lab" stays as it is, so
            // replying to a reply does not stack prefixes.
            if (StringUtil.isNullOrEmpty(subject)) {
                subject = getString(R.string.wp_messages_no_subject);
            }
            String replyString = getString(R.string.wp_compose_replysubject);
            if (!subject.startsWith(replyString)) {
                _subjectText = replyString + " " + subject;
            } else {
                _subjectText = subject;
            }
            _originalId = intentBundle.getString("extras_original");
            // Must run after _recipients is set, because replyifyBody names the sender from the
            // first recipient.
            _originalMessage = replyifyBody(intentBundle);
            _originalMessageType = Message.MessageType.getEnum(intentBundle.getInt("extras_original_message_type"));
            _originalMessageAllowsReplyAttachments = intentBundle.getBoolean("extras_allow_attachments");
            String userWPR = intentBundle.getString("extras_viewers_userwpr");
            String patientWPR = intentBundle.getString("extras_viewers_patientwpr");
            _viewers = intentBundle.getParcelableArrayList("extras_viewers");
            // Sorts the viewers against the user and patient WPR values from the intent;
            // getMessageViewers later keeps this list because it is no longer empty.
            _viewers = GetMessageViewersResponse.sortedViewersArray(_viewers, userWPR, patientWPR);
            getReplySettings();
        } else if (intentBundle != null && intentBundle.getInt("fromActivity") == 2) {
            //Message from a Test Result
            _resultQuestion = true;
            _recipients = intentBundle.getParcelableArrayList("extras_providers");
            _subjectText = intentBundle.getString("extras_subject");
            _addedBlurb = intentBundle.getString("extras_body");
            if (_addedBlurb == null) {
                _addedBlurb = "";
            }
            // The blurb has already been replaced by "" when missing, so this is simply its
            // length, used for the message length cap and the unchanged-blurb check in canSend.
            _blurbLength = _addedBlurb == null ? 0 : _addedBlurb.length();
            getMessageRecipientsAndSubjects();
        } else if (intentBundle != null && intentBundle.getInt("fromActivity") == 3) {
            //Message to a provider passed in the bundle
            _medAdviceRequest = true;
            _filterProviderFromCareTeam = true;
            _recipients = intentBundle.getParcelableArrayList("extras_providers");
            // The first passed recipient is kept as the provider to filter on, and it takes the
            // current organization.
            if (_recipients != null && !_recipients.isEmpty()) {
                _providerFromCareTeam = _recipients.get(0);
                if (_providerFromCareTeam != null) {
                    _providerFromCareTeam.setOrganization(_organization);
                }
            }
            getMessageRecipientsAndSubjects();
        } else if (intentBundle != null && intentBundle.getInt("fromActivity") == 4) {
            //Prefilled subject and body
            _subjectText = intentBundle.getString("extras_subject");
            _messageText = intentBundle.getString("extras_body");
            getMessageRecipients();
        } else if (_messageType == Message.MessageType.kMessageTypeCustomerService) {
            if (intentBundle != null) {
                _encMsgInfo = intentBundle.getString("extras_encmsginfo", "");
            }
            getCustomerServiceSettings();
        } else {
            //New medical advice request: load the recipients and subjects
            getMessageRecipientsAndSubjects();
        }
        // Viewers are fetched only when the server reports the feature; otherwise the viewers row
        // stays hidden and no viewers are sent beyond what the intent gave.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.MESSAGE_VIEWERS)) {
            getMessageViewers();
        }

        // When set, finish broadcasts a refresh request for the web view.
        _shouldRefreshWebviewOnClose = intentBundle != null
                && intentBundle.getBoolean("extras_msgShouldRefreshWebview");
        setupH2GView();
    }

    @Override
    protected void packInstanceState(Bundle outState) {

        //Int to generically keep track of the state of the provider dropdown list
        int selectProvider = _toButton == null ? -1
                : _toButton.getSelected();
        // The topic dropdown only exists when there are several topics; otherwise the stored
        // index, such as 0 for a single topic, is kept.
        int topic = _topicButton == null ? _selectedTopic
                : _topicButton.getSelected();
        outState.putInt(PARCEL_SELECTEDRECIPIENT, selectProvider);
        outState.putInt(PARCEL_SELECTEDTOPIC, topic);
        outState.putBoolean(PARCEL_CUSTOMSUBJECT, _customSubject);
        outState.putBoolean(PARCEL_ALLOW_ATTACHMENTS, _allowAttachments);
        int selectedSubject = _subjectButton == null ? -1
                : _subjectButton.getSelected();
        outState.putInt(PARCEL_SELECTEDSUBJECT, selectedSubject);
        outState.putString(PARCEL_ORIGINALMESSAGE, _originalMessage);
        // Only the typed part is saved. On restore displayData appends it to the box and
        // setupOriginalText appends the quote again, so the quote is not doubled.
        String typedText = getTypedText();
        outState.putString(PARCEL_MESSAGE, typedText);
        String subject = _subjectView == null ? ""
                : _subjectView.getText().toString();
        outState.putString(PARCEL_SUBJECT, subject);
        outState.putString(PARCEL_ORIGINALID, _originalId);
        Message.MessageType type = _originalMessageType == null ? Message.MessageType.kMessageTypeReply
                : _originalMessageType;
        outState.putInt(PARCEL_ORIGINALMESSAGETYPE, type.getValue());
        outState.putBoolean(PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS, _originalMessageAllowsReplyAttachments);
        outState.putInt(PARCEL_MESSAGETYPE, _messageType.getValue());
        outState.putString(PARCEL_MESSAGEINFO, _encMsgInfo);
        outState.putBoolean(PARCEL_ISMSGREPLY, _messageReply);
        outState.putBoolean(PARCEL_ISRESULTQUESTION, _resultQuestion);
        outState.putBoolean(PARCEL_ISMEDADVICEREQUEST, _medAdviceRequest);
        outState.putString(PARCEL_ADDEDBLURB, _addedBlurb);
        outState.putInt(PARCEL_BLURBLENGTH, _blurbLength);
        outState.putInt(PARCEL_CURRENTATTACHMENT, _selectedAttachment);

        outState.putParcelableArrayList(PARCEL_PROVIDERS, _recipients);
        outState.putParcelableArrayList(PARCEL_SUBJECTS, _subjects);
        outState.putParcelableArrayList(PARCEL_TOPICS, _topics);
        outState.putParcelableArrayList(PARCEL_ATTACHMENTS, _attachments);
        outState.putBoolean(PARCEL_ALLOWCAPTURE, _allowCapture);
        outState.putBoolean(PARCEL_ALLOWPHOTOS, _allowPhotos);
        outState.putBoolean(PARCEL_ALLOWVIDEOS, _allowVideos);
        outState.putParcelable(PARCEL_ATTACHMENTSETTINGS, _attachmentSettings);

        // Assumes initViews has built the subject dropdown, subject box, message box and viewers
        // button; the recipient and topic dropdowns may be missing and are null-checked.
        FocusOn focusOn;
        if (_subjectButton.hasFocus()) {
            focusOn = FocusOn.SubjectSelection;
        } else if (_toButton != null && _toButton.hasFocus()) {
            focusOn = FocusOn.ProviderSelection;
        } else if (_subjectView.hasFocus()) {
            focusOn = FocusOn.SubjectBox;
        } else if (_messageView.hasFocus()) {
            focusOn = FocusOn.MessageBox;
        } else if (_viewersButton.hasFocus()) {
            focusOn = FocusOn.ViewerBox;
        } else if (_topicButton != null && _topicButton.hasFocus()) {
            focusOn = FocusOn.RegardingBox;
        } else {
            focusOn = FocusOn.Nothing;
        }
        outState.putString(PARCEL_INITIALFOCUS, focusOn.name());

        // Saving temporary camera file Uri
        String imageUriString = Storage.getApplicationString("imageUri", "");
        if (!StringUtils.isNullOrWhiteSpace(imageUriString)) {
            ExternalFile externalFile = _uriExternalFileMap.get(imageUriString);
            if (externalFile != null) {
                outState.putString(PARCEL_TEMPIMAGEKEY, imageUriString);
                outState.putParcelable(PARCEL_TEMPIMAGEFILEPATH, externalFile);
            }
        }
    }

    @Override
    protected void unpackInstanceState(Bundle bundle) {
        _selectedRecipient = bundle.getInt(PARCEL_SELECTEDRECIPIENT, -1);
        _selectedTopic = bundle.getInt(PARCEL_SELECTEDTOPIC, -1);
        _customSubject = bundle.getBoolean(PARCEL_CUSTOMSUBJECT, false);
        _allowAttachments = bundle.getBoolean(PARCEL_ALLOW_ATTACHMENTS, false);
        _selectedSubject = bundle.getInt(PARCEL_SELECTEDSUBJECT, -1);
        _originalMessage = bundle.getString(PARCEL_ORIGINALMESSAGE);
        // Holds the typed text only; displayData appends it to the message box.
        _messageText = bundle.getString(PARCEL_MESSAGE);
        _messageType = Message.MessageType.getEnum(bundle.getInt(PARCEL_MESSAGETYPE));
        _encMsgInfo = bundle.getString(PARCEL_MESSAGEINFO);
        _subjectText = bundle.getString(PARCEL_SUBJECT);
        _originalId = bundle.getString(PARCEL_ORIGINALID);
        _originalMessageType = Message.MessageType.getEnum(bundle.getInt(PARCEL_ORIGINALMESSAGETYPE));
        _originalMessageAllowsReplyAttachments = bundle.getBoolean(PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS);
        _messageReply = bundle.getBoolean(PARCEL_ISMSGREPLY, false);
        _resultQuestion = bundle.getBoolean(PARCEL_ISRESULTQUESTION, false);
        _medAdviceRequest = bundle.getBoolean(PARCEL_ISMEDADVICEREQUEST, false);
        _addedBlurb = bundle.getString(PARCEL_ADDEDBLURB);
        _blurbLength = bundle.getInt(PARCEL_BLURBLENGTH, 0);
        _selectedAttachment = bundle.getInt(PARCEL_CURRENTATTACHMENT);

        _recipients = bundle.getParcelableArrayList(PARCEL_PROVIDERS);
        _subjects = bundle.getParcelableArrayList(PARCEL_SUBJECTS);
        _topics = bundle.getParcelableArrayList(PARCEL_TOPICS);
        _attachments = bundle.getParcelableArrayList(PARCEL_ATTACHMENTS);
        _allowCapture = bundle.getBoolean(PARCEL_ALLOWCAPTURE);
        _allowPhotos = bundle.getBoolean(PARCEL_ALLOWPHOTOS);
        _allowVideos = bundle.getBoolean(PARCEL_ALLOWVIDEOS);
        _attachmentSettings = bundle.getParcelable(PARCEL_ATTACHMENTSETTINGS);
        // valueOf needs the focus key, which packInstanceState always writes.
        _initialFocus = FocusOn.valueOf(bundle.getString(PARCEL_INITIALFOCUS));

        // Loading temporary camera file Uri
        _uriExternalFileMap.put(bundle.getString(PARCEL_TEMPIMAGEKEY, null), (ExternalFile) bundle.getParcelable(PARCEL_TEMPIMAGEFILEPATH));
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater Inflater = getMenuInflater();

        if (menu.findItem(R.id.ComposeMenu_Send) == null) {
            Inflater.inflate(R.menu.wp_compose, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ComposeMenu_Send) {
            //Once everything has been loaded, then we're cool to rock and roll.
            //Otherwise there's still stuff ongoing ....
            if (_dataLoaded && _msgCanSend) {
                doSend();
            } else showOptionsForFailedMessage();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void setupBasicLayout() {
        _composeParent = (RelativeLayout) findViewById(R.id.Compose_Parent);
        _loader = findViewById(R.id.wp_setting_loading);
        setTitle(R.string.wp_compose_title);
        initViews();
    }

    @Override
    protected void displayData() {
        //Narrow the recipients down to the provider passed in, if any
        if (_filterProviderFromCareTeam) {
            filterProviderFromCareTeam();
            _filterProviderFromCareTeam = false;
        }
        // Appends the restored or prefilled text to whatever the box already holds.
        _messageView.setText(_messageView.getText() + _messageText);
        boolean isCustSvc = _messageType == Message.MessageType.kMessageTypeCustomerService;
        // setupOriginalText must run before doDisplay, because doDisplay sizes the length filter
        // and the uneditable tail from _originalLength.
        if (_messageReply) {
            setupOriginalText();
            doDisplay();
            GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.Messaging,
                    AuditLogItem.CommandActionType.Get, "new reply to message"));
        } else if (_resultQuestion) {
            doDisplay();
            if (_dataLoaded) {
                // The test-result blurb goes in front of any text already in the box, and only
                // after the data has loaded.
                _messageView.setText(_addedBlurb + _messageView.getText());
            }
            GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest,
                    AuditLogItem.CommandActionType.Get, "new test result message"));
        } else if (isCustSvc) {
            doDisplay();
            GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.CustomerServiceRequest,
                    AuditLogItem.CommandActionType.Get, "custsvc-form"));
        } else {
            doDisplay();
            GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest,
                    AuditLogItem.CommandActionType.Get, "medAdvice-form"));
        }

        // Applies the selections restored from the bundle; a typed subject has no dropdown
        // selection to restore.
        if (!_customSubject) {
            _subjectButton.setSelected(_selectedSubject);
        }
        if (!_oneProvider && !isCustSvc) {    //Leave the provider button blank for Customer Service requests
            _toButton.setSelected(_selectedRecipient);
        }
        if (isCustSvc && _topicButton != null) {
            _topicButton.setSelected(_selectedTopic);
        }

        // open the "to" popup if from provider list, etc.
        handleFocus();
        // Update the title along with the subject
        updateTitle();
        // setup accessibility
        setupAccessibility();

        // Tells the base activity the form is up, through isDataDisplayed.
        _dataDisplayed = true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return _dataDisplayed;
    }

    @Override
    protected boolean isDataReady() {
        return _dataLoaded;
    }

    /**
     * Removes the selected attachment and redraws every slot from its index up to one past the
     * end, so the "+" slot moves left. A trailing view is dropped only when the count stays under
     * the limit: with a limit of 4, two attachments and a "+" become one attachment and a "+";
     * with a limit of 3 and three attachments, the third view turns into the "+".
     */
    private void deleteAttachment() {
        _attachments.remove(_selectedAttachment);
        for (int i = _selectedAttachment; i <= _attachments.size(); i++) {
            setThumbnail(i);
        }
        if (_attachments.size() + 1 < _attachmentSettings.getMaxAllowed()) {
            _attachmentListView.removeViewAt(_attachments.size() + 1);
        }
        updateAttachmentViews();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        FileChooserType fileChooserType = FileChooserType.fromValue(requestCode);
        //If the result came back with OK result, put attachment to the managed list
        if (fileChooserType == null || (resultCode != RESULT_OK)) {
            return;
        }
        ExternalFile file;
        // Camera results carry no data; the file is found through the URI stored before launch,
        // and the stored URI is removed so it is used only once.
        if (fileChooserType == FileChooserType.ImageTaker) {
            //Get uri of the camera file
            String imageFileUri = Storage.getApplicationString("imageUri", "");

            if (StringUtil.isNullOrEmpty(imageFileUri)) {
                file = null;
            } else {
                // Getting the file saved before launching intent
                file = _uriExternalFileMap.get(imageFileUri);
                Storage.removeApplicationSetting("imageUri");
            }
        } else if (data != null) {
            // Picked media is copied into a temporary file; a null or uncreated file leads to the
            // not-found snackbar below.
            Uri uri = data.getData();
            file = ExternalFile.copyFromUri(this, ExternalFile.FileType.TEMPORARY, uri);
        } else {
            file = null;
        }

        if (file == null || !file.isCreated()) {
            Snackbar.make(_attachmentScrollView, R.string.wp_attach_filenotfounderror, Snackbar.LENGTH_SHORT).show();
        } else {
            //Create a mediafile object from the selected item
            final MediaFile mediafile = new MediaFile(this, file);

            // Check to make sure the attachment is not too big or not an allowed type
            Attachment.AttachmentType attachmentType;
            boolean valid;
            // Image taker and image chooser results are checked as images; all other chooser types
            // are checked as videos.
            if (fileChooserType == FileChooserType.ImageTaker || fileChooserType == FileChooserType.ImageChooser) {
                attachmentType = Attachment.AttachmentType.IMAGE;
                valid = isImageAttachmentValid(mediafile);
            } else {
                attachmentType = Attachment.AttachmentType.VIDEO;
                valid = isVideoAttachmentValid(mediafile);
            }
            mediafile.setType(attachmentType);

            // First confirm the attachment file size and extension by converting the attachment to a mediafile
            // Then if the media file is valid, convert it into a file in background
            // Then generate an attachment from the mediafile
            // Then add the attachment view.
            if (valid) {
                // Checked after validation so that size and type alerts still show even when
                // storage cannot be written.
                if (!DeviceUtil.isExternalStorageWriteable()) {
                    Snackbar.make(_attachmentScrollView, R.string.wp_generic_toast_extstoragenotavailable, Snackbar.LENGTH_SHORT).show();
                    return;
                }

                showAttachmentLoading(true);
                // Media with no file path is first converted to a file and then turned into an
                // attachment; otherwise the attachment is built on a background thread and added
                // back on the UI thread.
                if (StringUtil.isNullOrEmpty(mediafile.getFilePath())) {
                    convertMediaToFile(mediafile);
                } else {
                    new AsyncTask<MediaFile, Integer, Attachment>() {
                        @Override
                        protected Attachment doInBackground(MediaFile... params) {
                            MediaFile mediaFile = params[0];
                            return generateAttachment(mediaFile);
                        }

                        @Override
                        protected void onPostExecute(Attachment attachment) {
                            addAttachment(attachment);
                        }
                    }.execute(mediafile);
                }
            }
        }
    }

    @Override
    public void finish() {
        //Ask the web view to refresh
        if (_shouldRefreshWebviewOnClose) {
            Intent intent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        super.finish();
    }

    @Override
    public void onUserChoseType(FileChooserType type) {
        if (type == null) {
            return;
        }
        Intent intent = null;
        switch (type) {
            case ImageTaker:
                ExternalFile file = new ExternalFile(this, ExternalFile.FileType.TEMPORARY, "jpg");
                if (!file.isCreated()) {
                    Toast.makeText(this, R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                Uri fileUri = file.contentUri(this);
                final String imageUri = fileUri.toString();
                _uriExternalFileMap.put(imageUri, file);
                Storage.setApplicationString("imageUri", imageUri);

                intent = FileUtil.getImageTakerIntent(this, fileUri);
                break;
            case VideoTaker:
                intent = FileUtil.getVideoTakerIntent();
                break;
            case VideoChooser:
                intent = FileUtil.getVideoChooserIntent(getVideoExtensions());
                break;
            case ImageChooser:
                intent = FileUtil.getImageChooserIntent(getImageExtensions());
                break;
            default:
                break;
        }
        if (intent != null) {
            // The type's value is the request code that FileChooserType.fromValue maps back in the
            // result handler.
            startActivityForResult(intent, type.getValue());
        }
    }

    /**
     * Swaps the attachment strip for the loading view and back.
     */
    private void showAttachmentLoading(boolean isLoading) {
        _attachmentGroup.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        _attachmentLoadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks in order: allowed extension, size in kilobytes against the limit, then that the file
     * signature matches its extension or one of the allowed video extensions. The first failing
     * check shows its alert; for example a 12000 KB file against a 10000 KB limit reports both
     * numbers.
     */
    private boolean isVideoAttachmentValid(MediaFile mediaFile) {
        long fileSize = mediaFile.getKilobytes();
        String extension = mediaFile.getExtension();
        String alertMessage = null;
        if (!_attachmentSettings.isVideoExtensionAllowed(extension)) {
            alertMessage = getString(R.string.wp_attach_wrongvideoextension, extension,
                    formatExtensionList(_attachmentSettings.getAllowedVideoExtensions()));
        } else if (fileSize > _attachmentSettings.getMaxVideoSize()) {
            alertMessage = getString(R.string.wp_attach_videotoolarge,
                    Long.toString(fileSize), Long.toString(_attachmentSettings.getMaxVideoSize()));
        } else if (FileSignatureUtil.DoesFileSignatureMatchExtension(mediaFile) ||
                FileSignatureUtil.IsFileSignatureInAllowedExtensions(mediaFile, _attachmentSettings.getAllowedVideoExtensions())) {
            return true;
        } else {
            alertMessage = getString(R.string.wp_attach_wrongvideosignature, extension,
                    formatExtensionList(_attachmentSettings.getAllowedVideoExtensions()));
        }
        if (!StringUtil.isNullOrEmpty(alertMessage)) {
            displayOkAlert(alertMessage, "", false);
        }
        return false;
    }

    /**
     * Same three checks as for videos, using the image extension list and the image size limit.
     */
    private boolean isImageAttachmentValid(MediaFile mediaFile) {
        long fileSize = mediaFile.getKilobytes();
        String extension = mediaFile.getExtension();
        String alertMessage = null;
        if (!_attachmentSettings.isImageExtensionAllowed(extension)) {
            alertMessage = getString(R.string.wp_attach_wrongimageextension, extension,
                    formatExtensionList(_attachmentSettings.getAllowedImageExtensions()));
        } else if (fileSize > _attachmentSettings.getMaxImageSize()) {
            alertMessage = getString(R.string.wp_attach_imagetoolarge,
                    Long.toString(fileSize), Long.toString(_attachmentSettings.getMaxImageSize()));
        } else if (FileSignatureUtil.DoesFileSignatureMatchExtension(mediaFile) ||
                FileSignatureUtil.IsFileSignatureInAllowedExtensions(mediaFile, _attachmentSettings.getAllowedImageExtensions())) {
            return true;
        } else {
            alertMessage = getString(R.string.wp_attach_wrongimagesignature, extension,
                    formatExtensionList(_attachmentSettings.getAllowedImageExtensions()));
        }

        if (!StringUtil.isNullOrEmpty(alertMessage)) {
            displayOkAlert(alertMessage, "", false);
        }

        return false;
    }

    /**
     * The listener keeps the attachment built in onConverted in a field and adds it in
     * onConvertedOnUi. If onConvertedOnUi runs without the field set, or conversion fails,
     * addAttachment receives null and shows the not-found snackbar.
     */
    private void convertMediaToFile(final MediaFile mediafile) {
        DeviceUtil.convertMediaToFile(this, mediafile, true, new IOnMediaConvertedToFileListener() {
            private Attachment attachment = null;

            @Override
            public void onConvertedOnUi(MediaFile mediaFile) {
                addAttachment(attachment);
            }

            @Override
            public void onConverted(MediaFile mediaFile) {
                attachment = generateAttachment(mediafile);
            }

            @Override
            public void onFailConverted(IOException e) {
                addAttachment(null);
            }
        });
    }

    private Attachment generateAttachment(MediaFile mediaFile) {
        return new Attachment(this, mediaFile);
    }

    /**
     * Adds the attachment to the list, fills the slot that was the "+", and appends a new "+" only
     * while under the limit; with a limit of 3, adding the third attachment leaves no "+". The new
     * attachment becomes selected and the label dialog opens for it.
     */
    private void addAttachment(final Attachment attachment) {
        if (attachment == null) {
            Snackbar.make(_attachmentScrollView, R.string.wp_attach_filenotfounderror, Snackbar.LENGTH_SHORT).show();
        } else {
            _attachments.add(attachment);

            //Update the views to reflect the changes
            setThumbnail(_attachments.size() - 1);
            if (_attachmentSettings.getMaxAllowed() > _attachments.size()) {
                addThumbnailView();
            }
            _selectedAttachment = _attachments.size() - 1;
            updateAttachmentViews();
            //scroll to the final Attachment
            _attachmentScrollView.post(new Runnable() {
                @Override
                public void run() {
                    _attachmentScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });

            setLabelDialogText();

            // show labelling popup
            _setLabelAlert.setTitle(R.string.wp_attach_addlabeltitle);
            _setLabelAlert.show();
        }

        // Runs on both the success and the null path, so the loading view never stays up.
        showAttachmentLoading(false);
    }

    @Override
    public void writeToOuputStream(OutputStream outputStream) throws IOException, OutOfMemoryError {
        // note that we do not close this serializer since it would also close the underlying stream
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2011_Service);
        serializer.setOutput(new OutputStreamWriter(outputStream, "UTF-8"));
        serializer.startDocument();
        serializer.startTag("SendMessageWithAttachments");
        buildXmlBody(serializer);
        serializer.startTag("Attachments");

        // One buffer is reused for every attachment; its length matches the chunk size passed to
        // writeAttachment.
        byte[] base64Buffer = new byte[1023];
        for (int i = 0; i < _attachments.size(); ++i) {
            Attachment attachment = _attachments.get(i);
            serializer.startTag("Attachment");
            serializer.startTag("Base64Data");
            serializer.writeAttachment(getContentResolver(), 1023, base64Buffer, attachment);
            serializer.endTag("Base64Data");
            serializer.writeTag("FileType", attachment.getExtension());
            // A blank label is replaced by the numbered default, such as the second image's
            // default name.
            String label = StringUtils.isNullOrWhiteSpace(attachment.getLabel()) ?
                    getDefaultLabel(i) : attachment.getLabel();
            serializer.writeTag("Label", label);
            serializer.endTag("Attachment");
        }

        serializer.endTag("Attachments");
        // The organization flag and ID come after the attachments, in the same order the plain
        // SendMessage request uses.
        serializer.writeTag("IsExternal", Boolean.toString(_organization.isExternal()));
        serializer.writeTag("OrgID", _organization.getOrganizationID());
        serializer.endTag("SendMessageWithAttachments");
        serializer.endDocument();
        serializer.flush();
    }

    /**
     * For API use only!
     * <p/>
     * <p>
     * Gets the message type string sent to the server ("11", "14" or "-1").
     * </p>
     *
     * @param messageType The message type (not null).
     * @return The message type string.
     */
    public String getMessageTypeStringAPI(Message.MessageType messageType, boolean messageReply) {
        return getMessageTypeString(messageType, messageReply);
    }

    /**
     * For API use only!
     * <p/>
     * <p>
     * Gets the message viewers security string (i.e.: "24").
     * </p>
     *
     * @param messageType The message type (not null).
     * @return The viewer security string
     */
    public String getViewersSecurityStringAPI(Message.MessageType messageType) {
        return getViewersSecurityString(messageType);
    }

    /**
     * Returns the text that the user has typed, without the original message they are replying to.
     */
    private String getTypedText() {
        String type = "";
        if (_messageView != null) {
            type = _messageView.getText().toString();
            int typeLen = type.length() - _originalLength;
            if (typeLen > 0 && (typeLen <= type.length())) {
                //If a reply, keep the typed text plus one character unless it is followed by the original message prefix
                //Also make sure we don't get an exception if the attempt to chop off those characters is out of range
                if (_messageReply) {
                    if ((typeLen + 2) > type.length()) {
                        return "";
                    }
                    String snip = type.substring(0, typeLen + 2);
                    if (snip.endsWith(ORIGINAL_MESSAGE_PREFIX)) {
                        type = type.substring(0, typeLen);
                    } else {
                        type = type.substring(0, typeLen + 1);
                    }
                } else {
                    type = type.substring(0, typeLen);
                }
            } else {
                //Nothing typed beyond the original text
                type = "";
            }
        }
        return type;
    }

    /**
     * Updates the Organization field based on the information in the intent
     */
    private void updateOrganization() {
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            _organization = bundleData.getParcelable("extras_msgOrganization");
            if (_organization == null) {
                _organization = new OrganizationInfo(false);
            }
        }
    }

    /**
     * Updates the message type based on the information in the intent
     */
    private void updateMessageType() {
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            String msgTypeStr = bundleData.getString("extras_messagetype");
            if (!StringUtil.isNullOrEmpty(msgTypeStr)) {
                _messageType = Message.MessageType.valueOf(msgTypeStr);
            }
        }
    }

    //External organizations get a header naming the organization, otherwise the custom header strings are used
    private String getHeaderText(Message.MessageType messageType) {
        // Customer service keeps its own header even for an external organization.
        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            return CustomStrings.get(this, CustomStrings.StringType.CustomerServiceHeader);
        } else if (_organization != null && _organization.isExternal()) {
            String orgName = _organization.getOrganizationName();
            return getString(R.string.wp_compose_h2g_header, orgName);
        }

        return CustomStrings.get(this, CustomStrings.StringType.MedicalAdviceHeader);
    }

    /**
     * Return the actual type string needed for sending the message to the server.
     * If messageReply is set, this returns "-1".
     *
     * @return (null not possible)
     */
    private String getMessageTypeString(Message.MessageType messageType, boolean messageReply) {
        //Get the type of message we're sending - 14 for kMessageTypeCustomerService, otherwise 11
        String messageTypeString = "-1";
        if (!messageReply) {
            boolean isCustSvc = messageType == Message.MessageType.kMessageTypeCustomerService;
            messageTypeString = isCustSvc ? "14" : "11";
        }
        return messageTypeString;
    }

    /**
     * Returns the viewer security string for the given message type.
     *
     * @param messageType The message type (not null)
     * @return The viewer security string
     */
    private String getViewersSecurityString(Message.MessageType messageType) {
        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            return "24";
        } else {
            return "";
        }
    }

    /**
     * Default title, used by updateTitle when no subject has been chosen or typed.
     */
    private String getActivityTitle(Message.MessageType messageType) {
        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            return CustomStrings.get(this, CustomStrings.StringType.CustSvcTitle);
        } else {
            return CustomStrings.get(this, CustomStrings.StringType.MedAdviceTitle);
        }
    }

    /**
     * Restores the focus, reopening the dropdown that had it
     */
    private void handleFocus() {
        switch (_initialFocus) {
            case RegardingBox:
                if (_messageType == Message.MessageType.kMessageTypeCustomerService) {
                    _topicButton.onClick(this, _topicButton.getButton());
                }
                break;
            case MessageBox:
                _messageView.requestFocus();
                break;
            case ProviderSelection:
                _toButton.onClick(this, _toButton.getButton());
                break;
            case SubjectBox:
                _subjectView.requestFocus();
                break;
            case SubjectSelection:
                _subjectButton.onClick(this, _subjectButton.getButton());
                break;
            // Reopens the viewers popup and then, when it exists, the recipient dropdown too.
            case ViewerBox:
                _viewersButton.callOnClick();
                //continue with doing the same as to box below
                if (_toButton != null) {
                    _toButton.onClick(this, _toButton.getButton());
                }
                break;
            case Nothing:
                break;
        }
    }

    /**
     * Appends the prefix and quoted original and colors just the quote. With a 2-character prefix,
     * a 10-character original and 5 typed characters, _originalLength is 12, the text is 17 long,
     * and the color runs from 7 to 17.
     */
    private void setupOriginalText() {
        _addedOriginal = ORIGINAL_MESSAGE_PREFIX + _originalMessage;
        _originalLength = _addedOriginal.length();
        _messageView.setText(_messageView.getText() + _addedOriginal);
        //set the color of the message
        Spannable message = _messageView.getText();
        // The color starts just after ORIGINAL_MESSAGE_PREFIX in the appended original and runs
        // to the end of the text.
        int originalStart = message.length() - _originalLength + ORIGINAL_MESSAGE_PREFIX.length();
        message.setSpan(new ForegroundColorSpan(AndroidApi.getColor(getResources(), R.color.wp_OriginalMessageText)), originalStart, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sets the input filters, shows the form and builds the subject, topic, recipient and
     * attachment sections from the loaded lists.
     */
    private void doDisplay() {
        boolean isCustSvc = _messageType == Message.MessageType.kMessageTypeCustomerService;
        String maxNumMessageChars = Integer.toString(MESSAGE_LENGTH_MAX);

        // In a reply the last _originalLength - 1 characters cannot be edited, and the cap grows
        // by the quote's length so the quote does not use up the 5000 typed characters.
        if (_originalLength > 0) {
            // Bottom uneditable filter keeps the original message from being edited
            _messageView.setFilters(new InputFilter[]{new ToastingLengthFilter(this,
                    MESSAGE_LENGTH_MAX + _originalLength, getString(R.string.wp_compose_maxmessagelength, maxNumMessageChars)),
                    new BottomUneditableFilter(_originalLength - 1), new CharacterSetInputFilter(this)});
        } else {
            _messageView.setFilters(new InputFilter[]{new ToastingLengthFilter(this,
                    MESSAGE_LENGTH_MAX + _blurbLength, getString(R.string.wp_compose_maxmessagelength, maxNumMessageChars)),
                    new CharacterSetInputFilter(this)});
        }

        // now show the items
        _loader.setVisibility(View.GONE);
        _composeParent.setVisibility(View.VISIBLE);
        addEditTextListeners(_messageView, false);

        // Subjects from the server use the dropdown; with none, or for customer service, the
        // subject is typed and prefilled from _subjectText.
        if (_subjects != null && !_subjects.isEmpty() && !isCustSvc) {
            // Subjects to choose from: use the dropdown
            setupSubjectsDropdown(_subjectButton, GenericUtil.getNamesFromCategoryList(_subjects), true);
        } else {
            // Otherwise let the user type a subject
            _customSubject = true;
            _subjectButton.getButton().setVisibility(View.GONE);
            String maxNumChars = Integer.toString(SUBJECT_LENGTH_MAX);
            _subjectView.setFilters(new InputFilter[]{new ToastingLengthFilter(this,
                    SUBJECT_LENGTH_MAX, getString(R.string.wp_compose_maxsubjectlength, maxNumChars)),
                    new CharacterSetInputFilter(this)});
            _subjectView.setText(_subjectText);
            _subjectView.setVisibility(View.VISIBLE);
            addEditTextListeners(_subjectView, true);
        }

        // Several topics use the dropdown created by setupTopicButton; a single topic is shown as
        // text and selected at index 0; with no topics the row stays hidden.
        if (isCustSvc) {
            //CustsvcTypePicker .. AKA Regarding dropdown
            if (_topics.size() > 1) {
                setupTopicDropdown(_topicButton, _topics);
                findViewById(R.id.wp_separator_for_topic).setVisibility(View.VISIBLE);
            } else if (_topics.size() == 1) {
                _topicText.setText(_topics.get(0).getName());
                _selectedTopic = 0;
                findViewById(R.id.wp_separator_for_topic).setVisibility(View.VISIBLE);
            }
        } else if(_recipients.size() > 1) {
            // Get display name for each recipient
            for(MessageRecipient recipient : _recipients) {
                recipient.setDisplayName(this);
            }
            setupMessageRecipientDropdown((MessageRecipientDropdown) _toButton, _recipients);
        } else if(_recipients.size() == 1){
            MessageRecipient recipient = _recipients.get(0);

            _toText.setVisibility(View.VISIBLE);
            _toText.setText(recipient.getFormattedName(this));
            if (ImageService.isProviderPhotosEnabled()) {
                _providerImageView.setVisibility(View.VISIBLE);
                _providerImageView.setProviderImage(recipient, recipient.getFormattedName(this));
            } else {
                _providerImageView.setVisibility(View.GONE);
            }
            _oneProvider = true;
        } else{
            displayOkAlertThenFinish(R.string.wp_compose_alert_noselectableprovider_message,
                    R.string.wp_compose_alert_noselectableprovider_title);
        }

        // The strip is rebuilt from scratch: min(limit, attachments + 1) slots. With a limit of 3,
        // one restored attachment gives a thumbnail and a "+", while three give three thumbnails
        // and no "+".
        if (_allowAttachments) {
            buildAlerts();
            _attachmentListView.removeAllViews();
            int initialThumbnails = Math.min(_attachmentSettings.getMaxAllowed(), _attachments.size() + 1);
            for (int index = 0; index < initialThumbnails; ++index) {
                addThumbnailView();
            }
            // Scrolling updates which arrows are shown.
            _attachmentScrollView.setOnScrollChangedListener((left, top, oldLeft, oldTop) -> updateScrollArrowVisibility());
            updateAttachmentViews();
            _attachmentGroup.setVisibility(View.VISIBLE);
            findViewById(R.id.wp_separator_for_attachement).setVisibility(View.VISIBLE);
        }
    }

    // Setup EditText TextChanged Listeners
    private void addEditTextListeners(EditText editText, final boolean shouldUpdateTitle) {
        if (shouldUpdateTitle) {
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    updateTitle();
                    return false;
                }
            });
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (shouldUpdateTitle) {
                    updateTitle();
                }
                IdleTimer.resetTimer();
            }
        });
    }

    // setup the drop down list for topics
    private void setupTopicDropdown(NoDefaultDropdown<CustomerServiceTopic> topicDropdown,
                                    List<CustomerServiceTopic> topics) {
        topicDropdown.getButton().setVisibility(View.VISIBLE);
        DropdownOnClickListener listener = new DropdownOnClickListener(this, topicDropdown);
        topicDropdown.getButton().setOnClickListener(listener);
        topicDropdown.setItems(topics);
    }

    // setup the drop down list for providers
    private void setupMessageRecipientDropdown(MessageRecipientDropdown dropdown,
                                               List<MessageRecipient> items) {
        dropdown.getButton().setVisibility(View.VISIBLE);
        DropdownOnClickListener listener = new DropdownOnClickListener(this, dropdown);
        dropdown.getButton().setOnClickListener(listener);
        findViewById(R.id.wp_separator_for_recipient).setVisibility(View.VISIBLE);
        // if provider photos enabled
        if(ImageService.isProviderPhotosEnabled()){
            dropdown.getProviderImageView().setVisibility(View.VISIBLE);
            dropdown.getProviderImageView().setOnClickListener(listener);
        }

        dropdown.setItems(items);
    }

    // Sets up a subjects dropdown with the specified list
    private void setupSubjectsDropdown(NoDefaultDropdown dropdown, List<String> items, boolean shouldUpdateTitle) {
        dropdown.getButton().setVisibility(View.VISIBLE);
        DropdownOnClickListener listener = new DropdownOnClickListener(this, dropdown);
        dropdown.getButton().setOnClickListener(listener);
        if (shouldUpdateTitle) {
            dropdown.getButton().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    updateTitle();
                }
            });
            dropdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTitle();
                }
            });
        }
        dropdown.setItems(items);
    }

    // Update the title
    private void updateTitle() {
        String titleText;

        if (_customSubject) {
            titleText = _subjectView.getText().toString();
        } else {
            int position = _subjectButton.getSelected();
            // Assumes _subjects holds the dropdown's entries, which is true whenever the dropdown
            // was set up.
            titleText = position > -1 ? _subjects.get(position).getName() : null;
        }

        if (StringUtils.isNullOrWhiteSpace(titleText)) {
            setTitle(getActivityTitle(_messageType));
        } else {
            setTitle(titleText);
        }
    }

    // setup viewer list
    private void setupViewerButton() {
        if(_displayableViewers.size() == 0){
            // hide viewer button when there's no viewer to let user select
            _viewerParent.setVisibility(View.GONE);
            return;
        } else {
            _viewerParent.setVisibility(View.VISIBLE);
            findViewById(R.id.wp_separator_for_viewers).setVisibility(View.VISIBLE);
        }

        // update viewer text
        _viewersButton.setText(MessageDisplayManager.getSelectedViewersNamesString(this, _selectedViewers));

        // configure viewer button
        _viewersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageViewersPopupFragment viewersPopupFragment =
                        MessageViewersPopupFragment.newInstance(_displayableViewers, _selectedViewers, _confidentiality);
                // The popup is kept across recreation and found again by its tag.
                viewersPopupFragment.setRetainInstance(true);
                viewersPopupFragment.show(getSupportFragmentManager(), FRAGMENT_VIEWERS);
            }
        });
    }

    // setup the drop down list for topics
    private void setupTopicButton() {
        _topicParent.setVisibility(View.VISIBLE);
        _topicButton = new NoDefaultDropdown<>(_topicText, R.string.wp_message_topics);
    }

    /**
     * Formatted recipient names in list order, so an index in the result matches an index in the
     * input.
     */
    private List<String> getNamesFromProviders(List<MessageRecipient> providers) {
        List<String> names = new ArrayList<>(providers.size());
        for (MessageRecipient provider : providers) {
            names.add(provider.getFormattedName(this));
        }
        return names;
    }

    /**
     * Binds the views and hides the optional rows until data arrives. The message type and
     * organization are read from the intent before the header is set, because getHeaderText
     * depends on both.
     */
    private void initViews() {
        // get the fields
        _subjectView = (EditText) findViewById(R.id.Compose_SubjectNone);
        _messageView = (EditText) findViewById(R.id.Compose_Message);
        _composeLinearLayout = (LinearLayout) findViewById(R.id.Compose_LinearLayout);
        _viewersButton = (TextView) findViewById(R.id.Compose_ViewerListLabel);
        _viewerParent = findViewById(R.id.Compose_ViewerParent);
        _viewerParent.setVisibility(View.GONE);
        _topicText = (TextView) findViewById(R.id.Compose_TopicText);
        _topicParent = findViewById(R.id.Compose_TopicParent);
        _topicParent.setVisibility(View.GONE);
        _chooseRecipientButton = (TextView) findViewById(R.id.Compose_ToButton);
        _chooseRecipientButton.setVisibility(View.GONE);
        _toParent = findViewById(R.id.wp_Compose_ToParent);
        _toParent.setVisibility(View.GONE);
        _toText = (TextView) findViewById(R.id.Compose_ToText);
        _providerImageView = (ProviderImageView) findViewById(R.id.wp_provider_image);
        _attachmentGroup = findViewById(R.id.Compose_AttachmentGroup);
        _attachmentGroup.setVisibility(View.GONE);
        _attachmentListView = (LinearLayout) findViewById(R.id.Compose_AttachmentList);
        _attachmentText = (TextView) findViewById(R.id.Compose_AttachmentScrollLabel);
        _attachmentScrollView = (CustomHorizontalScrollView) findViewById(R.id.Compose_AttachmentScrollView);
        _leftArrow = (ImageView) findViewById(R.id.Compose_AttachmentLeftArrow);
        _rightArrow = (ImageView) findViewById(R.id.Compose_AttachmentRightArrow);
        _attachmentLoadingView = findViewById(R.id.wp_compose_attachmentloading);
        _externalDataView = (LinearLayout) findViewById(R.id.Compose_h2g_view);
        _externalOrgName = (TextView) findViewById(R.id.Compose_external_org);
        _externalOrgLogo = (ImageView) findViewById(R.id.Compose_external_data_icon);
        TextView _regardingText = (TextView) findViewById(R.id.Compose_RegardingText);
        _regardingText.setText(Session.getPatientName());
        updateMessageType();
        updateOrganization();
        _header = (TextView) findViewById(R.id.Compose_MessageHeader);
        _header.setText(getHeaderText(_messageType));

        // The header takes the current organization's warning background color when a theme is
        // available.
        IPETheme mainTheme = ContextProvider.getThemeForCurrentOrganization();
        if (mainTheme != null) {
            _header.setBackgroundColor(mainTheme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }

        // Setup the spinner
        TextView spinner = (TextView) findViewById(R.id.Compose_SubjectButton);
        _subjectButton = new NoDefaultDropdown<>(spinner, R.string.wp_compose_subjectspinnerprompt);

        if (_allowAttachments) {
            _attachmentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachmentDialog();
                }
            });
        }
    }

    /**
     * Fills the quote template with the sent date, the first recipient's header name, the "to"
     * name, the subject and the body from the bundle; the recipients list must not be empty.
     */
    private String replyifyBody(Bundle bundle) {
        return getString(R.string.wp_compose_origmsgtemplate,
                bundle.getString("extras_datesent"),
                MessageDisplayManager.getNameForRecipientInMessageHeader(_recipients.get(0)),
                bundle.getString("extras_to_name"),
                bundle.getString("extras_subject"),
                bundle.getString("extras_body"));
    }

    /**
     * Builds the XML body for the message send request. This code is shared between
     * SendMessage and SendMessageWithAttachments.
     *
     * @param serializer The serializer to write to (not null)
     * @throws IllegalStateException If an error occurs when writing to the serializer
     * @throws IOException           If an IO error occurs writing to the serializer
     */
    private void buildXmlBody(CustomXmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // get info
        String typeString = getMessageTypeString(_messageType, _messageReply);
        String messageText = _messageView.getText().toString();

        // In proxy context, outside the Finland environment, a disclaimer naming the user and
        // patient goes before the body, separated by two newlines.
        if (Session.inProxyContext() && !Session.isFinlandEnv()) {
            // Create disclaimer for proxy context.
            String subject = getString(R.string.wp_compose_messagesentbyproxynotice,
                    Session.getUser().getNameForProxyDisclaimer(),
                    PatientDisplayManager.getNameForProxyDisclaimer(Session.getCurrentPatient()));
            messageText = subject + ORIGINAL_MESSAGE_PREFIX + messageText;
        }

        String subjectText;
        String subjectID;
        if (_customSubject) {
            subjectText = _subjectView.getText().toString();
            subjectID = "";
        } else {
            // A dropdown subject sends its name and ID; a typed subject sends an empty ID.
            Category subject = _subjects.get(_subjectButton.getSelected());
            subjectText = subject.getName();
            subjectID = subject.getID();
        }

        // if it's a CS message, we leave it empty
        String recId = "";
        // "14" is the customer service string, which sends no recipient; otherwise the single
        // recipient or the dropdown's choice is used.
        if (!typeString.equals("14")) {
            MessageRecipient recipient = _oneProvider
                    ? _recipients.get(0)
                    : _recipients.get(_toButton.getSelected());
            recId = recipient.getId();
        }
        serializer.writeTag("To", recId);
        serializer.writeTag("ReplyTo", "");
        serializer.writeTag("Subject", subjectText);
        serializer.writeTag("Body", messageText);
        serializer.writeTag("MessageType", typeString);
        serializer.writeTag("ParentMessageID", _originalId);
        serializer.writeTag("Confidential", "");
        // Viewer IDs are built from the chosen viewers against the full list and the user and
        // patient WPR values.
        serializer.writeTag("Viewers", MessagesUtil.getMessageViewerIdsString(_selectedViewers, _viewers, _userWPR, _patientWPR));
        serializer.writeTag("SubjectID", subjectID);

        // customer service specific
        if (typeString.equals("14")) {
            // get topics
            if (_topicButton != null) {
                // When topics exist but none is chosen this throws; in the plain send path
                // doSend's catch turns that into the failure dialog.
                _selectedTopic = _topicButton.getSelected();
            }
            if (_topics.size() > 0) {
                if (_selectedTopic < 0) {
                    throw new IllegalArgumentException("No selected topic.");
                }
                serializer.writeTag("TopicID", _topics.get(_selectedTopic).getID());
            }

            // add the encrypted resource information if it exists
            if (!StringUtils.isNullOrWhiteSpace(_encMsgInfo)) {
                serializer.writeTag("EncMsgInfo", _encMsgInfo);
            }
        }
    }

    /**
     * Returns true if we can send this message: a recipient, topic, subject and some typed text are needed
     */
    private boolean canSend(boolean showErrors) {
        int numChars = _messageView.getText().length();

        if (_messageType != Message.MessageType.kMessageTypeCustomerService && !_oneProvider) {
            if (_toButton.getSelected() < 0) {
                if (showErrors) {
                    displayOkAlert(R.string.wp_compose_alert_recipient);
                }
                return false;
            }
        }

        if (_topicButton != null) {
            _selectedTopic = _topicButton.getSelected();
        }
        if (_messageType == Message.MessageType.kMessageTypeCustomerService) {
            if (_topics.size() > 0 && _selectedTopic < 0) {
                if (showErrors)
                    displayOkAlert(R.string.wp_compose_alert_choosetopic);
                return false;
            }
        }

        if (!_customSubject && _subjectButton.getSelected() < 0) {
            if (showErrors) {
                displayOkAlert(R.string.wp_compose_alert_choosesubject);
            }
            return false;
        } else if (_customSubject && _subjectView.getText().length() == 0) {
            if (showErrors) {
                displayOkAlert(R.string.wp_compose_alert_entersubject);
            }
            return false;
        } else if (_customSubject && StringUtils.isNullOrWhiteSpace(_subjectView.getText())) {
            if (showErrors) {
                displayOkAlert(R.string.wp_compose_alert_entersubject);
            }
            return false;
        }
        // Outside a reply _originalLength is 0, so this catches an empty message box.
        if ((numChars == _originalLength) & !_messageReply) {
            if (showErrors) {
                displayOkAlert(R.string.wp_compose_alert_nomessage);
            }
            return false;
        } else if (StringUtils.isNullOrWhiteSpace(_messageView.getText())) {
            if (showErrors) {
                displayOkAlert(R.string.wp_compose_alert_messagewhitespace);
            }
            return false;
        }
        if (_messageReply) {
            if (numChars < _originalLength) {
                if (showErrors) {
                    displayOkAlert(R.string.wp_compose_alert_nomessage);
                }
                return false;
            }
            // In a reply, the typed part plus one character is checked for whitespace. For "  "
            // followed by a 12-character quote, numChars is 14 and the first 3 characters are
            // checked.
            if (StringUtils.isNullOrWhiteSpace(_messageView.getText().toString().substring(0, numChars - _originalLength + 1))) {
                if (showErrors) {
                    displayOkAlert(R.string.wp_compose_alert_messagewhitespace);
                }
                return false;
            }
        }
        // Rejects a box that holds exactly the unchanged blurb and quote; a 40-character blurb
        // left untouched gives numChars 40 and equal text.
        if ((numChars == (_blurbLength + _originalLength))
                && (_messageView.getText().toString().equals(_addedBlurb + _addedOriginal))) {
            if (showErrors) {
                displayOkAlert(R.string.wp_compose_alert_nomessage);
            }
            return false;
        }
        return true;
    }

    /**
     * Shows the send failure dialog. A reply whose server answer was not success gets the no-reply
     * text and, on dismiss, sets a cancelled result asking the caller to disable replying; all
     * other failures get the generic sending error.
     */
    private void showOptionsForFailedMessage() {
        int sendFailureMessage = R.string.wp_compose_sendingerror;
        DialogUtil.IOnOneButtonClickListener onButtonClickListener = null;
        if (_messageReply && !_sendMsgException) {
            //This is the message reply failure
            sendFailureMessage = R.string.wp_compose_sendingnoreply;
            //Tell the caller to disable replying once the dialog is dismissed
            onButtonClickListener = new DialogUtil.IOnOneButtonClickListener() {
                @Override
                public void onOkClick(DialogInterface dialog, int id) {
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent result = new Intent();
                    result.putExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", true);
                    setResult(RESULT_CANCELED, result);
                }
            };
        }

        // Alert the user that there was a send error
        DialogUtil.showOkDialog(this,
                0,
                sendFailureMessage,
                0,
                onButtonClickListener);
    }

    /**
     * Validates, then sends. Success is read from the lowercased reply containing ">true</"; the
     * success dialog broadcasts MESSAGE_SENT and finishes when dismissed. Any failure is logged
     * against the message type and shows the failure dialog.
     */
    private void doSend() {
        if (!canSend(true)) {
            return;
        }

        // build the async task to send the message
        CustomAsyncTask async = new CustomAsyncTask<String>(this, getString(R.string.wp_compose_sending), new IAsyncListener<String>() {
            public void onTaskCompleted(String result) {
                // get content
                String content = StringUtil.usLowerCase(result);
                //status will have bool within itself
                if (content.contains(">true</")) {
                    //Sent successfully
                    DialogUtil.IOnOneButtonClickListener callback
                            = new DialogUtil.IOnOneButtonClickListener() {
                        @Override
                        public void onOkClick(DialogInterface dialog, int id) {
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LocalBroadcastManager.getInstance(ComposeActivity.this)
                                    .sendBroadcast(new Intent(MESSAGE_SENT));
                            finish();
                        }
                    };
                    DialogUtil.showOkDialog(ComposeActivity.this,
                            R.string.wp_compose_title_messagesent,
                            R.string.wp_compose_alert_messagesent,
                            R.string.wp_compose_alert_messagesent_ok,
                            callback);
                } else {
                    if (_messageType == Message.MessageType.kMessageTypeCustomerService) {
                        GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.CustomerServiceRequest,
                                AuditLogItem.CommandActionType.Put, "failed sending a message"));
                    } else {
                        GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest,
                                AuditLogItem.CommandActionType.Put, "failed sending a message"));
                    }
                    // After a failed reply, Send is blocked for the rest of this screen.
                    if (_messageReply) {
                        _msgCanSend = false;
                    }
                    _sendMsgException = false;
                    showOptionsForFailedMessage();
                }
            }

            public void onTaskFailed(CallInformation info) {
                if (_messageType == Message.MessageType.kMessageTypeCustomerService) {
                    GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.CustomerServiceRequest,
                            AuditLogItem.CommandActionType.Put, "failed sending a message"));
                } else {
                    GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest,
                            AuditLogItem.CommandActionType.Put, "failed sending a message"));
                }
                if (_messageReply) {
                    _msgCanSend = false;
                }
                _sendMsgException = true;
                showOptionsForFailedMessage();
            }
        });

        //If there are Attachments, then we need to transmit the data as well as the XML, otherwise just transmit the XML
        if (_attachments.size() > 0) {
            //Post Data Stream kicks off the write to the output stream which converts attachments to Base64Data
            async.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            async.postDataStream("sendMessageWithAttachments", this, Session.getPatientIndex());
        } else {
            CustomXmlSerializer serializer;
            try {
                serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2010_Service);
                serializer.startDocument();
                serializer.startTag("SendMessage");
                buildXmlBody(serializer);
                serializer.writeTag("IsExternal", Boolean.toString(_organization.isExternal()));
                serializer.writeTag("OrgID", _organization.getOrganizationID());
                serializer.endTag("SendMessage");
                serializer.endDocument();
                async.post("SendMessage", serializer.toString(), Session.getPatientIndex());
            } catch (Exception e) {
                if (_messageReply) {
                    _msgCanSend = false;
                }
                _sendMsgException = true;
                showOptionsForFailedMessage();
            }
        }
    }

    /**
     * Shows the To row and creates the recipient dropdown.
     */
    private void setupToButton() {
        // Creates the recipient dropdown with the photo view and shows its row; the load callbacks
        // call it before displayData uses _toButton.
        _toParent.setVisibility(View.VISIBLE);
        _toButton = new MessageRecipientDropdown(_chooseRecipientButton, R.string.wp_compose_tospinnerprompt, _providerImageView);
    }

    /**
     * Gets recipients for sending a medical advice request
     */
    private void getMessageRecipientsAndSubjects() {
        CustomAsyncTask async;

        if (Session.canTakeActionsOnExternalData()) {
            async = new CustomAsyncTask<String>(this, new IAsyncListener<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    GetMedicalAdviceRecipientsResponse response = XmlUtil.parseObject(result, "GetMedicalAdviceRecipientsResponse", GetMedicalAdviceRecipientsResponse.class);
                    MedicalAdviceSettings settings = response.getSettings();

                    // Attachment settings are applied before displayData so doDisplay sees the
                    // final _allowAttachments value.
                    setAttachmentVariables(settings.getAttachmentSettings());

                    _recipients = settings.getProviderList();
                    _recipients.addAll(settings.getPoolList());

                    // Set organization here so we can pass it through for publish messages
                    if (_organization != null && _organization.isExternal()) {
                        for (MessageRecipient recipient : _recipients) {
                            recipient.setOrganization(_organization);
                        }
                    }

                    setupToButton();

                    _subjects = settings.getSubjectList();
                    // Update the header if it exists in the response
                    if (_organization != null && _organization.isExternal() && !StringUtil.isNullOrEmpty(response.getMedicalAdviceHeader())) {
                        _header.setText(response.getMedicalAdviceHeader());
                    }
                    _dataLoaded = true;
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    handleFailedTask(info, true);
                }
            });
            try {
                async.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                async.post("getMedicalAdviceRecipients", xmlForGetMedicalAdviceRecipients(_organization),
                        Session.getPatientIndex());
            } catch (IOException ioException) {
                handleFailedTask(new CallInformation(ioException), true);
            }
        } else {
            async = new CustomAsyncTask<MedicalAdviceSettings>(new IAsyncListener<MedicalAdviceSettings>() {
                @Override
                public void onTaskCompleted(MedicalAdviceSettings result) {
                    setAttachmentVariables(result.getAttachmentSettings());

                    _recipients = result.getProviderList();
                    // add the list of pools to the provider list
                    _recipients.addAll(result.getPoolList());

                    setupToButton();

                    _subjects = result.getSubjectList();
                    _dataLoaded = true;
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    handleFailedTask(info, true);
                }
            });
            async.getObject("medicalAdviceRecipients", null, MedicalAdviceSettings.class,
                    "MedicalAdviceSettings", Session.getPatientIndex());
        }
    }

    /**
     * Same as getMessageRecipientsAndSubjects but leaves _subjects unset, so doDisplay falls back
     * to the typed subject prefilled from the intent.
     */
    private void getMessageRecipients() {
        CustomAsyncTask async;

        if (Session.canTakeActionsOnExternalData()) {
            async = new CustomAsyncTask<String>(this, new IAsyncListener<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    GetMedicalAdviceRecipientsResponse response = XmlUtil.parseObject(result, "GetMedicalAdviceRecipientsResponse", GetMedicalAdviceRecipientsResponse.class);
                    MedicalAdviceSettings settings = response.getSettings();

                    setAttachmentVariables(settings.getAttachmentSettings());

                    _recipients = settings.getProviderList();
                    // add the list of pools to the provider list
                    _recipients.addAll(settings.getPoolList());

                    // Set organization here so we can pass it through for publish messages
                    if (_organization != null && _organization.isExternal()) {
                        for (MessageRecipient recipient : _recipients) {
                            recipient.setOrganization(_organization);
                        }
                    }
                    // Update the header if it exists in the response
                    if (_organization != null && _organization.isExternal() && !StringUtil.isNullOrEmpty(response.getMedicalAdviceHeader())) {
                        _header.setText(response.getMedicalAdviceHeader());
                    }
                    setupToButton();

                    _dataLoaded = true;
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    handleFailedTask(info, true);
                }
            });
            try {
                async.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                async.post("getMedicalAdviceRecipients", xmlForGetMedicalAdviceRecipients(_organization),
                        Session.getPatientIndex());
            } catch (IOException ioException) {
                handleFailedTask(new CallInformation(ioException), true);
            }
        } else {
            async = new CustomAsyncTask<MedicalAdviceSettings>(new IAsyncListener<MedicalAdviceSettings>() {
                @Override
                public void onTaskCompleted(MedicalAdviceSettings result) {
                    setAttachmentVariables(result.getAttachmentSettings());

                    _recipients = result.getProviderList();
                    // add the list of pools to the provider list
                    _recipients.addAll(result.getPoolList());

                    setupToButton();

                    _dataLoaded = true;
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    handleFailedTask(info, true);
                }
            });
            async.getObject("medicalAdviceRecipients", null, MedicalAdviceSettings.class,
                    "MedicalAdviceSettings", Session.getPatientIndex());
        }
    }

    /**
     * Gets the Customer Service settings for the current patient.
     */
    private void getCustomerServiceSettings() {
        // build the async
        CustomAsyncTask async = new CustomAsyncTask<String>(new IAsyncListener<String>() {
            public void onTaskCompleted(String xml) {
                // parse the response
                final CustomerServiceSettings settings = XmlUtil.parseObject(xml, "CustomerServiceSettings",
                        CustomerServiceSettings.class);

                if (settings == null) {
                    // failed
                    handleFailedTask(new CallInformation(new Exception("Failed to get customer service settings")), true);
                    return;
                }

                setAttachmentVariables(null);

                // set the topics
                _topics = settings.getTopicList();
                // single topic just display its title
                if (_topics.size() == 1) {
                    _topicParent.setVisibility(View.VISIBLE);
                }
                // if topic more than one, show the dropdown
                else if (_topics.size() > 1) {
                    setupTopicButton();
                }

                // update the view itself
                _dataLoaded = true;
                displayData();
            }

            @Override
            public void onTaskFailed(CallInformation info) {
                handleFailedTask(info, true);
            }
        });
        // use the async to make the request
        try {
            CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2019_Service);
            serializer.startDocument();
            serializer.startTag("GetCustomerServiceSettingsRequest");
            serializer.writeTag("EncMsgInfo", _encMsgInfo);
            // Organization fields are only written for external organizations.
            if (_organization.isExternal()) {
                serializer.writeTag("IsExternal", String.valueOf(_organization.isExternal()));
                serializer.writeTag("OrgID", _organization.getOrganizationID());
            }
            serializer.endTag("GetCustomerServiceSettingsRequest");
            serializer.endDocument();
            String requestXml = serializer.toString();
            async.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            async.post("GetCustomerServiceSettings", requestXml, Session.getPatientIndex());
        } catch (Exception e) {
            handleFailedTask(new CallInformation(e), true);
        }
    }

    /**
     * Loads only subjects and attachment settings, keeping the current recipients, then sets up
     * the recipient dropdown and displays; the non-external path runs without a progress dialog.
     */
    private void getSubjects() {
        CustomAsyncTask async;
        if (Session.canTakeActionsOnExternalData()) {
            async = new CustomAsyncTask<String>(this, new IAsyncListener<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    GetMedicalAdviceRecipientsResponse response = XmlUtil.parseObject(result, "GetMedicalAdviceRecipientsResponse", GetMedicalAdviceRecipientsResponse.class);
                    MedicalAdviceSettings settings = response.getSettings();

                    setAttachmentVariables(settings.getAttachmentSettings());

                    _subjects = settings.getSubjectList();

                    // Update the header if it exists in the response
                    if (_organization != null && _organization.isExternal() && !StringUtil.isNullOrEmpty(response.getMedicalAdviceHeader())) {
                        _header.setText(response.getMedicalAdviceHeader());
                    }

                    setupToButton();
                    _dataLoaded = true;
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    handleFailedTask(info, true);
                }
            });
            try {
                async.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                async.post("getMedicalAdviceRecipients", xmlForGetMedicalAdviceRecipients(_organization),
                        Session.getPatientIndex());
            } catch (IOException ioException) {
                handleFailedTask(new CallInformation(ioException), true);
            }
        } else {
            async = new CustomAsyncTask<MedicalAdviceSettings>(this, new IAsyncListener<MedicalAdviceSettings>() {
                @Override
                public void onTaskCompleted(MedicalAdviceSettings result) {
                    setAttachmentVariables(result.getAttachmentSettings());

                    _subjects = result.getSubjectList();

                    setupToButton();
                    _dataLoaded = true;
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    handleFailedTask(info, true);
                }
            });
            async.setShowDialog(false);
            async.getObject("medicalAdviceRecipients", null, MedicalAdviceSettings.class,
                    "MedicalAdviceSettings", Session.getPatientIndex());
        }
    }

    /**
     * Loads only the attachment settings for replying to _originalId. The external path may also
     * replace the header with the server's text; neither path changes recipients or subjects.
     */
    private void getReplySettings() {

        CustomAsyncTask task;
        if (Session.canTakeActionsOnExternalData()) {
            task = new CustomAsyncTask<String>(this, new IAsyncListener<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    GetMessageReplySettingsResponse response = XmlUtil.parseObject(result, "GetMessageReplySettingsResponse", GetMessageReplySettingsResponse.class);

                    setAttachmentVariables(response.getAttachmentSettings());

                    // Update the header if it exists in the response
                    if (_organization != null && _organization.isExternal() && !StringUtil.isNullOrEmpty(response.getMedicalAdviceHeader())) {
                        _header.setText(response.getMedicalAdviceHeader());
                    }

                    _dataLoaded = true;
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    handleFailedTask(info, true);
                }
            });

            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                task.post("getMessageReplySettings", xmlForGetMessageReplySettings(_organization, _originalId),
                        Session.getPatientIndex());
            } catch (IOException ioException) {
                handleFailedTask(new CallInformation(ioException), true);
            }
        } else {
            task = new CustomAsyncTask<AttachmentSettings>(this, new IAsyncListener<AttachmentSettings>() {
                @Override
                public void onTaskCompleted(AttachmentSettings result) {
                    setAttachmentVariables(result);
                    _dataLoaded = true;
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    handleFailedTask(info, true);
                }
            });
            task.setShowDialog(false);
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            task.getObject("message/replySettings", null, AttachmentSettings.class, "AttachmentSettings", Session.getPatientIndex());
        }
    }

    /**
     * Keeps viewers already given by a reply intent and otherwise takes the server's list. It
     * stores the setting, confidentiality and WPR values, filters the displayable viewers, selects
     * all of them and sets up the button. A server error only hides the row, because a message can
     * be sent without viewers.
     */
    private void getMessageViewers() {
        final Context context = this;
        MessageService.IOnGetMessageViewerListener onGetMessageViewerListener = new MessageService.IOnGetMessageViewerListener() {
            @Override
            public void onViewerGet(GetMessageViewersResponse response) {
            if (_viewers.isEmpty()) {
                _viewers = response.getViewers();
            }
                _viewerSetting = response.getSetting();
                _confidentiality = response.getConfidentiality();
                _userWPR = response.getUserWPR();
                _patientWPR = response.getPatientWPR();
                // filter receivable viewers on compose
                final Collection<MessageViewer> receivableViewers = MessagesUtil.getDisplayableMessageViewersForComposeReply(
                        context, _viewers, _viewerSetting, _confidentiality, _userWPR, _patientWPR);
                _displayableViewers = new ArrayList<>(receivableViewers);
                _selectedViewers = new ArrayList<>(_displayableViewers);
                // update viewer button in UI
                setupViewerButton();
            }

            @Override
            public void onServerError(CallInformation info) {
                // viewer list is not necessary for sending a message -- just hide it
                if (_viewerParent != null) {
                    _viewerParent.setVisibility(View.GONE);
                }
            }
        };

        // make call to get message viewers
        MessageService.getMessageViewers(getViewersSecurityString(_messageType), onGetMessageViewerListener
                , _organization);
    }

    /**
     * Set up the attachment programatically
     */
    private void setAttachmentVariables(AttachmentSettings attachmentSettings) {
        _allowAttachments = true;
        if (_messageType != null && _messageType == Message.MessageType.kMessageTypeCustomerService) {
            _allowAttachments = false;
            return;
        }
        if (_messageReply && !_originalMessageAllowsReplyAttachments) {
            _allowAttachments = false;
            return;
        }
        if(!_organization.isExternal()) {
            boolean isEvisit = _originalMessageType == Message.MessageType.kMessageTypeEvisit;
            boolean isImageUploadOn = Session.isFeatureEnabled("IMAGEUPLOADEVISIT");
            boolean isImageUploadForEvisitOn = Session.isFeatureEnabled("IMAGEUPLOAD");
            if ((isEvisit && !isImageUploadOn) || (!isEvisit && !isImageUploadForEvisitOn)) {
                _allowAttachments = false;
                return;
            }
        }

        if (attachmentSettings != null) {
            _attachmentSettings = attachmentSettings;
            //Enable media capture
            _allowPhotos = _attachmentSettings.areImagesAllowed();
            _allowVideos = _attachmentSettings.areVideosAllowed();
            // Capture also needs a camera and an SD card; it only adds the taker options in
            // showAttachmentDialog.
            _allowCapture = DeviceUtil.hasCamera(getApplicationContext()) && DeviceUtil.hasSDCard();
            _allowAttachments = DeviceUtil.isExternalStorageWriteable() && _attachmentSettings.getMaxAllowed() > 0 && (_allowPhotos || _allowVideos);
        } else {
            _allowAttachments = false;
        }
    }

    /**
     * Updates the attachment header and displays the message to the user to let them know how many attachments they have.
     */
    private void updateAttachmentViews() {
        if (_attachments.size() < _attachmentSettings.getMaxAllowed()) {
            _attachmentText.setVisibility(View.VISIBLE);
        } else {
            // hide the long hint text when there are max attachments to save space
            _attachmentText.setVisibility(View.GONE);
        }

        String remaining = Integer.toString(_attachmentSettings.getMaxAllowed() - _attachments.size());
        String attachmentText = String.format(getString(R.string.wp_attach_hintend), remaining);
        if (_attachments.size() == 0) {
            // initial text to start off
            String start = getString(R.string.wp_attach_hintstart);
            _attachmentText.setText(String.format("%1$s %2$s", start, attachmentText), TextView.BufferType.SPANNABLE);
            Spannable result = (Spannable) _attachmentText.getText();
            result.setSpan(new ForegroundColorSpan(
                            UiUtil.getColorFromAttribute(this,
                                    android.R.attr.textColorPrimary)),
                    0, start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            _attachmentText.setText(result);

        } else {
            // text for post initial modifications
            _attachmentText.setText(attachmentText);
        }
        // Update the arrows once the views have been laid out
        ComposeActivity activity = this;
        // Posted so the arrows are measured after the strip has been laid out again.
        _attachmentScrollView.post(new Runnable() {
            @Override
            public void run() {
                activity.updateScrollArrowVisibility();
            }
        });
    }

    /**
     * Updates the horizontal scrollview arrows based on the length of its contents.
     */
    private void updateScrollArrowVisibility() {
        View lastChild = _attachmentScrollView.getChildAt(
                _attachmentScrollView.getChildCount() - 1);
        if (lastChild.getRight()
                <= _attachmentScrollView.getWidth() + _attachmentScrollView.getScrollX()) {
            // You're all the way on the right
            _rightArrow.setVisibility(View.INVISIBLE);
        } else {
            _rightArrow.setVisibility(View.VISIBLE);
        }
        View firstChild = _attachmentScrollView.getChildAt(0);
        if (firstChild.getLeft() == _attachmentScrollView.getScrollX()) {
            // All the way on the left
            _leftArrow.setVisibility(View.INVISIBLE);
        } else {
            _leftArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the chooser fragment once, the modify dialog (preview, change label, delete, chosen
     * by item index) and the label dialog. The dialogs act on the attachment at
     * _selectedAttachment when tapped.
     */
    private void buildAlerts() {
        //Build a dialog fragment to get and manage the dropdown list of where media can be attached from
        if (_addAttachmentFragment == null) {
            _addAttachmentFragment = AttachmentDialogFragment.newInstance(_allowCapture, _allowPhotos, _allowVideos, false);
        }

        //Setup the alert for modifying/removing an attachment
        final CharSequence[] modifyOptions = {getString(R.string.wp_attach_preview),  //0
                getString(R.string.wp_attach_changelabel),  //1
                getString(R.string.wp_attach_delete)};          //2
        AlertDialog.Builder EditAttachsB = new AlertDialog.Builder(this);
        // The placeholder title is replaced with the attachment's label before each show.
        EditAttachsB.setTitle("temp");
        //Listener to handle if the alert is delete the item, update the view, etc.
        EditAttachsB.setItems(modifyOptions, new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialog, int item) {
                Attachment selectedAttachment = _attachments.get(_selectedAttachment);
                switch (item) {
                    case 0: //preview
                        String extension = StringUtil.usLowerCase(selectedAttachment.getExtension());
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        Uri geoLocation = selectedAttachment.getContentUri();
                        // Preview opens the attachment's content URI with the MIME type looked up
                        // from its lowercased extension, or sends the user to the store if nothing
                        // can open it.
                        Intent intent = IntentUtil.getViewIntent(geoLocation, type);
                        GenericUtil.launchIntentOrPlayStore(ComposeActivity.this, intent, null, false, 0, CustomFeature.WPFeatureType.APP);
                        break;
                    case 1: //change label
                        setLabelDialogText();
                        _setLabelAlert.setTitle(R.string.wp_attach_changelabeltitle);
                        _setLabelAlert.show();
                        break;
                    case 2: //delete
                        deleteAttachment();
                        break;
                }
            }
        });
        _modifyAttachmentAlert = EditAttachsB.create();

        //popup for editing the label of an attachment
        AlertDialog.Builder labelAlert = new AlertDialog.Builder(this);
        _editLabelView = new EditText(this);
        String maxNumChars = Integer.toString(LABEL_LENGTH_MAX);
        _editLabelView.setFilters(new InputFilter[]{new ToastingLengthFilter(this,
                LABEL_LENGTH_MAX, getString(R.string.wp_attach_maxlabellength, maxNumChars)),
                new CharacterSetInputFilter(this)});

        labelAlert.setView(_editLabelView);
        labelAlert.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Attachment selectedAttachment = _attachments.get(_selectedAttachment);
                // OK stores the typed label even when blank; the default label is used later
                // wherever a blank label is read.
                selectedAttachment.setLabel(_editLabelView.getText().toString());
                dialog.dismiss();
            }
        });

        labelAlert.setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        _setLabelAlert = labelAlert.create();
    }

    /**
     * Joins the extensions with the list separator string, so ["jpg", "png"] becomes "jpg", the
     * separator, then "png", with no separator after the last.
     */
    private String formatExtensionList(List<String> list) {
        StringBuilder formatted = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            formatted.append(list.get(i));
            if (i != size - 1) {
                formatted.append(CustomStrings.get(this, CustomStrings.StringType.ListSeparatorPrimary));
            }
        }
        return formatted.toString();
    }

    /**
     * Sets the thumbnail, or the add button, for the view at the given position
     */
    private void setThumbnail(int Index) {
        ImageView row = (ImageView) _attachmentListView.getChildAt(Index);
        if (Index < _attachments.size()) {
            Attachment attachment = _attachments.get(Index);
            Bitmap fileBitmap = attachment.getThumbnail(this);
            if (fileBitmap != null) {
                row.setImageBitmap(fileBitmap);
            } else {
                if (attachment.getType() == Attachment.AttachmentType.VIDEO) {
                    row.setImageResource(R.drawable.wp_no_thumbnail_video);
                } else {
                    row.setImageResource(R.drawable.wp_no_thumbnail_image);
                }
            }
            row.setContentDescription(getLabelForAttachment(Index));
        } else // the +
        {
            row.setImageResource(R.drawable.wp_add_attachment);
            row.setBackgroundResource(R.color.wp_message_compose_thumbnail_background);
            row.setContentDescription(getString(R.string.wp_attach_hintstart));
        }
    }

    /**
     * Helper method to get and add text to the label dialog.
     */
    private void setLabelDialogText() {
        Attachment selectedAttachment = _attachments.get(_selectedAttachment);
        String label = selectedAttachment.getLabel();
        if (StringUtils.isNullOrWhiteSpace(label)) {
            // set empty
            _editLabelView.setText("");
        } else {
            _editLabelView.setText(label);
        }
        // set the hint text
        _editLabelView.setHint(getDefaultLabel(_selectedAttachment));
    }

    /**
     * Helper method that constructs the default label for the attachment at the specified position.
     *
     * @return The label
     */
    private String getDefaultLabel(int position) {
        Attachment.AttachmentType type = _attachments.get(position).getType();
        int typeIndex = 1;
        for (int i = 0; i < position; ++i) {
            if (_attachments.get(i).getType() == type) {
                ++typeIndex;
            }
        }
        switch (type) {
            case IMAGE:
                return getString(R.string.wp_attach_image, typeIndex);
            case VIDEO:
                return getString(R.string.wp_attach_video, typeIndex);
            case PDF:
                return getString(R.string.wp_attach_pdf, typeIndex);
            default:
                return "";
        }
    }

    /**
     * Adds a thumbnail view with its margins to the attachment list.
     */
    private void addThumbnailView() {
        int count = _attachmentListView.getChildCount();
        ImageView image = new ImageView(this);
        image.setTag(count);
        int ATTACHMENTSIDE = Math.round(getResources().getDimension(R.dimen.wp_compose_attachmentside));
        int ATTACHMENTLEFTRIGHTMARGIN = Math.round(getResources().getDimension(R.dimen.wp_compose_attachmentleftrightmargin));
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ATTACHMENTSIDE, ATTACHMENTSIDE);
        layout.setMargins(ATTACHMENTLEFTRIGHTMARGIN, 0, ATTACHMENTLEFTRIGHTMARGIN, 0);
        image.setLayoutParams(layout);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((Integer) image.getTag() < _attachments.size()) {
                    _selectedAttachment = (Integer) image.getTag();
                    String title = getLabelForAttachment(_selectedAttachment);
                    _modifyAttachmentAlert.setTitle(title);
                    _modifyAttachmentAlert.show();
                } else {
                    showAttachmentDialog();
                }
            }
        });
        _attachmentListView.addView(image);
        setThumbnail(count);
    }

    /**
     * Helper method that returns the label for the attachment at the specified position.
     *
     * @return The label
     */
    private String getLabelForAttachment(int position) {
        String label = _attachments.get(position).getLabel();
        if (StringUtils.isNullOrWhiteSpace(label)) {
            label = getDefaultLabel(position);
        }
        return label;
    }

    /**
     * Helper method for getting the list of allowed image extensions.
     *
     * @return The list of extensions
     */
    private String[] getImageExtensions() {
        return _attachmentSettings.getAllowedImageExtensions().toArray(new String[0]);
    }

    private String[] getVideoExtensions() {
        return _attachmentSettings.getAllowedVideoExtensions().toArray(new String[0]);
    }

    /**
     * Set plucked provider as the provider to compose to
     */
    private void filterProviderFromCareTeam() {
        for (MessageRecipient recipient : _recipients) {
            if (_providerFromCareTeam.getId().equals(recipient.getSerId())) {
                // Take the organization from the passed-in provider if the recipient has none
                if (recipient.getOrganization() == null) {
                    recipient.setOrganization(_providerFromCareTeam.getOrganization());
                }
                _recipients.clear();
                _recipients.add(recipient);
                return;
            }
        }
        // Otherwise use the first pool the plucked provider belongs to
        for (MessageRecipient recipient : _recipients) {
            if (_providerFromCareTeam.isInPool(recipient)) {
                _recipients.clear();
                _recipients.add(recipient);
                return;
            }
        }
    }

    /**
     * Builds the chooser options: images and videos by their allowed flags, with the camera taker
     * for each added only when capture is allowed.
     */
    private void showAttachmentDialog(){
        Set<FileChooserType> typesToShow = new HashSet<>();
        if (_allowPhotos){
            typesToShow.add(FileChooserType.ImageChooser);
            if (_allowCapture){
                typesToShow.add(FileChooserType.ImageTaker);
            }
        }

        if (_allowVideos){
            typesToShow.add(FileChooserType.VideoChooser);
            if (_allowCapture){
                typesToShow.add(FileChooserType.VideoTaker);
            }
        }
        FileUtil.getFileChooserTypeSelectionForActivity(this, typesToShow);
    }

    /**
     * Builds the request XML for getting medical advice recipients
     */
    private static String xmlForGetMedicalAdviceRecipients(OrganizationInfo organization) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2019_Service);
        serializer.startDocument();
        serializer.startTag("GetMedicalAdviceRecipientsRequest");
        serializer.writeTag("IsExternal",String.valueOf(organization.isExternal()));
        serializer.writeTag("OrgID", organization.getOrganizationID());
        serializer.endTag("GetMedicalAdviceRecipientsRequest");
        serializer.endDocument();
        return serializer.toString();
    }

    /**
     * Builds the request XML for getting the settings for replying to a message
     */
    private static String xmlForGetMessageReplySettings(OrganizationInfo organization, String mesageId) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2019_Service);
        serializer.startDocument();
        serializer.startTag("GetMessageReplySettingsRequest");
        serializer.writeTag("IsExternal", String.valueOf(organization.isExternal()));
        serializer.writeTag("OrgID", organization.getOrganizationID());
        serializer.writeTag("OriginalMessageID", mesageId);
        serializer.endTag("GetMessageReplySettingsRequest");
        serializer.endDocument();
        return serializer.toString();
    }

    /**
     * Shows the section that displays the special subtitle and logo for H2G messages
     */
    private void setupH2GView() {
        if (_organization.isExternal()) {
            CommunityUtil.displayOrganizationLogo(this, _organization, _externalOrgLogo);
            _externalOrgName.setText(_organization.getOrganizationName());
            _externalDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set up accessibility
     */
    private void setupAccessibility() {
        // send the message to the edit text directly
        if (AccessibilityUtil.isTalkBackEnabled(this)) {
            ViewCompat.setAccessibilityDelegate(_composeLinearLayout, new AccessibilityDelegateCompat() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        if (child.getId() == _messageView.getId()) {
                            _messageView.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(_messageView, InputMethodManager.SHOW_IMPLICIT);
                            // wait for the event to be handled so that the selection will work properly
                            _messageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // place the cursor before the original message
                                    _messageView.setSelection(_messageView.getText().length() - _originalLength);
                                }
                            });
                        }
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }
    }
}
