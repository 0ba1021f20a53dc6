package epic.mychart.android.library.messages;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment containing details for an individual message such as the sender, recipients, time, et cetera.
 */
public abstract class MessageFragment extends MyChartFragment {
    /**
     * Listener for operations performed on a message.
     */
    public interface IOnMessageOperationListener {
        /**
         * Call when the message is deleted
         * @param message, the message object that was deleted
         * @param folder, the folder where the message was originally located
         */
        void onDeleteMessage(Message message, MessageService.MessageFolder folder);

        /**
         * Call when the message is read
         * @param message, the message object that was read
         */
        void onReadMessage(Message message);

        /**
         * Perform any tasks necessary for the given message.
         * @param message, the message object that was modified
         */
        void onCompleteTasks(Message message);
    }

    /** The id of the message to load. */
    protected String _messageId;

    /** Shows the sender (inbox) or the recipient of the currently loaded message */
    protected TextView _recipient;

    /** The absolute root for this fragment */
    protected View _rootView;

    /** A visual indicator that we are actively loading the message */
    protected View _loader;

    /** The image of the provider for this message. */
    protected ProviderImageView _providerImageView;

    /** Displays the subject of the message. */
    private TextView _subject;

    /**
     * An icon displayed next to the recipient information when a message is external data.
     */
    private ImageView _externalDataIcon;

    /**
     * A label displayed next to the icon when a message is external data.
     */
    private TextView _externalOrgName;

    /**
     * Displays a label for when this message was received.
     */
    private TextView _date;

    /** The scrollview containing all the details for this message. */
    protected ScrollView _scrollView;

    /** The currently displayed message. */
    protected Message _message;
    
    /** The string organization id of the message that we are loading.*/
    protected String _orgId;

    /** A container for holding the body of the message, whether it is a larger text message or HTML page. */
    private FrameLayout _bodyContainer;

    /** The message folder of the message.*/
    protected MessageService.MessageFolder _folder;

    /** The button shown for the reply to message feature. */
    protected BottomButton _replyButton;

    /**
     * When true, the id is passed to MessageService.loadMessageDetail flagged as encrypted. It is
     * false unless a subclass sets it.
     */
    protected boolean _isMessageIDEncrypted = false;

    /**
     * Holds the attachment that was last opened, so it can be downloaded later.
     */
    private Attachment _currentlyLoadedAttachment;

    /**
     * The ImageView containing the image for attachments.
     */
    private ImageView _attachmentsImageView;

    /**
     * The TextView that has the text for attachments
     */
    private TextView _attachmentsText;

    /**
     * Progress bar that indicates loading of the attachment
     */
    private ProgressBar _attachmentProgress;

    /**
     * Signals whether or not the attachments have been loaded for this message
     */
    private boolean _attachmentsLoaded = false;

    /**
     * The standard method of this fragment that executes during creation.
     * @param savedInstanceState Bundle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without arguments _message keeps its current value. If that is null, loadDetails falls
        // back to _messageId and _orgId.
        Bundle bundle = getArguments();
        if (bundle != null){
            Message message = bundle.getParcelable(".messages.MessageService#KEY_MESSAGE");
            _message = message;
        }
    }

    /**
     * The standard method of this class that executes on creation of the UI components.
     * @param inflater LayoutInflater.
     * @param container ViewGroup.
     * @param savedInstanceState Bundle.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_msg_body, container, false);
        _rootView = rootView;

        _loader = rootView.findViewById(R.id.wp_loading_dialog);
        _scrollView = rootView.findViewById(R.id.MessageBody_MessageScroll);
        _subject = rootView.findViewById(R.id.MessageBody_Subject);
        _recipient = rootView.findViewById(R.id.MessageBody_Sender);
        _date = rootView.findViewById(R.id.MessageBody_Date);
        _providerImageView = rootView.findViewById(R.id.wp_provider_image);
        _externalDataIcon = rootView.findViewById(R.id.wp_external_data_icon);
        _externalOrgName = rootView.findViewById(R.id.wp_external_data_text);
        _bodyContainer = rootView.findViewById(R.id.MessageBody_BodyContainer);

        // Gives the loader the general background color, so it matches the page while the message
        // loads.
        _loader.setBackgroundColor(AndroidApi.getColor(getResources(), R.color.wp_general_background));

        //Maintain the floating reply functionality only if conditions are met
        if(Session.isFeatureEnabled("INBOX"))
        {
            // _replyButton stays null when the INBOX feature is off, so every later use of it
            // checks for null first.
            _replyButton = (BottomButton)rootView.findViewById(R.id.wp_message_reply);
            // Ties the button to the scroll view it floats over.
            _replyButton.setScrollView(_scrollView);
        }

        return _rootView;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState){
        // setupHeader runs first, so a message passed in the arguments shows its header before the
        // details arrive. It does nothing when _message is null. setMessageDetail fills the header
        // again once loading finishes.
        setupHeader();
        loadDetails();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (menu.findItem(R.id.MessageBodyMenu_Delete) == null) {
            inflater.inflate(R.menu.wp_message_body, menu);
        }

        IPETheme iPeTheme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, iPeTheme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //The user wants to delete the message.
        if (item.getItemId() == R.id.MessageBodyMenu_Delete){
            // With no message loaded, the delete item is not consumed here and falls through to
            // the superclass.
            if (_message != null) {
                tryDeleteMessage(_message);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any necessary additional reply information the user needs to know is set up here.
     */
    protected void setupReply(){
    }

    /**
     * Populates the header of the message: sender or recipient, date, provider image, subject and organization.
     */
    private void setupHeader(){
        if (_message != null){
            // Inbox messages show the sender. Every other folder, including a null _folder, shows
            // the recipient.
            if (_folder == MessageService.MessageFolder.INBOX) {
                _recipient.setText(_message.getFrom().getFormattedName(getContext()));
            } else {
                _recipient.setText(_message.getTo().getFormattedName(getContext()));
            }

            // A null date clears the label, so no earlier text is left behind.
            if (_message.getDate() != null){
                _date.setText(DateUtil.dateToString(getContext(), _message.getDate(), DateUtil.DateFormatType.DATETIME));
            }else{
                _date.setText("");
            }

            // Only ever made visible here. When the image can't be loaded, the view keeps the
            // visibility set by the layout.
            if(ProviderImageView.canLoadProviderImage(_message)){
                _providerImageView.setVisibility(View.VISIBLE);
                _providerImageView.setProviderImage(_message, "");
            }

            // A null or empty subject shows the "no subject" string instead.
            if(_message.getSubject() != null && _message.getSubject().length() != 0){
                _subject.setText(_message.getSubject());
            }
            else {
                _subject.setText(R.string.wp_messages_no_subject);
            }

            // The external organization logo and name show only when H2G is available and the
            // message's organization is external. Otherwise both are hidden.
            if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && (_message.getOrganization() != null && _message.getOrganization().isExternal())) {
                CommunityUtil.displayOrganizationLogo(getContext(), _message.getOrganization(), _externalDataIcon);
                _externalDataIcon.setVisibility(View.VISIBLE);
                _externalOrgName.setText(_message.getOrganization().getOrganizationName());
                _externalOrgName.setVisibility(View.VISIBLE);
            } else {
                _externalDataIcon.setVisibility(View.GONE);
                _externalOrgName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the loaded message as read and keeps it as the current message.
     * @param message The message that has been loaded.
     */
    private void downloadAndReadMessage(final Message message){
        // Only sets the read flag and stores the message. No listener is notified here.
        message.setRead(true);
        _message = message;
    }

    /**
     * Loads the details for the current message and calls setMessageDetail()
     * when details are loaded.
     */
    protected void loadDetails(){
        String MessageId;
        String OrgId = "";
        boolean IsHybridMessage = false;
        final OrganizationInfo orginfo;

        // The organization of the message already held wins. Otherwise a non-blank _orgId is used
        // and the message is treated as hybrid. With neither, the org id is empty and the message
        // is not hybrid.
        if (_message != null)
        {
            MessageId = _message.getId();
            orginfo = _message.getOrganization();
        }
        else
        {
            MessageId = _messageId;
            orginfo = null;
        }

        if (orginfo != null)
        {
            OrgId = orginfo.getOrganizationID();
            IsHybridMessage = orginfo.isExternal();
        }
        else if (!StringUtils.isNullOrWhiteSpace(_orgId))
        {
            OrgId = _orgId;
            IsHybridMessage = true;
        }

        // Shown before the request. Both callbacks hide it again: the success path through
        // setMessageDetail, and the failure path directly.
        _loader.setVisibility(View.VISIBLE);
        MessageService.loadMessageDetail(MessageId, OrgId, IsHybridMessage, _isMessageIDEncrypted, _folder, new MessageService.OnMessageDetailLoadListener()
        {

            @Override
            public void onMessageDetailLoaded(@NonNull Message message)
            {
                _scrollView.setVisibility(View.VISIBLE);

                // Copies the organization from the message held before loading onto the loaded
                // one. External display and attachment loading then read it from _message.
                if (orginfo != null)
                {
                    message.setOrganization(orginfo);
                }

                downloadAndReadMessage(message);
                setMessageDetail();
            }

            @Override
            public void onMessageDetailNotLoaded(@NonNull CallInformation error)
            {
                // The network alert appears only while attached to an activity and offline. Other
                // failures just reveal the scroll view and the reply button.
                if (getActivity() != null && !NetworkUtil.isConnectedToNetwork(getActivity())) {
                    displayOkAlertForFragment(getString(R.string.wp_generic_networkerror), getString(R.string.wp_generic_networkerrortitle), true);
                }

                _loader.setVisibility(View.GONE);
                _scrollView.setVisibility(View.VISIBLE);

                if (_replyButton != null) {
                    _replyButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Performs standard assignments of Message to the labels and TextViews on this fragment.
     */
    protected void setMessageDetail(){
        // Requires _message to be non-null. It is set by downloadAndReadMessage just before this
        // runs.
        final Message message = _message;

        setupHeader();
        setupMessageViewers(message);


        // When both bodies are blank, the container is emptied and made INVISIBLE, so it still
        // keeps its space in the layout.
        if (StringUtils.isNullOrWhiteSpace(message.getBody()) && StringUtils.isNullOrWhiteSpace(message.getHtmlBody())){
            _bodyContainer.removeAllViews();
            _bodyContainer.setVisibility(View.INVISIBLE);
        }
        else {
            // The HTML body takes precedence. The plain body is used only when the HTML body is
            // blank.
            if (!StringUtils.isNullOrWhiteSpace(message.getHtmlBody())) {
                InlineWebViewContainer webView = new InlineWebViewContainer(getContext(), true);
                _bodyContainer.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                webView.loadHtmlString(message.getHtmlBody());
            } else {
                // processMessage turns the body into a SpannableString with links. Deep links go
                // to DeepLinkManager.
                SpannableString text = MessageService.processMessage(getContext(), message.getBody(), new MessageService.IOnMessageLinkListener() {
                    @Override
                    public void onDeepLinkInvoked(String deepLinkUrl) {
                        DeepLinkManager.tryLaunchActivityForEpicHttpDeepLink(getContext(), deepLinkUrl);
                    }
                });
                TextView textView = new TextView(getContext());
                textView.setTextAppearance(getContext(), R.style.WP_Text_Body);
                textView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                // LinkMovementMethod is what makes the link spans respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(text);
                if (MessageService.messageHasLinks(message.getBody())) {
                    // The prefix tells screen reader users that the body contains links before the
                    // text is read.
                    textView.setContentDescription(getString(R.string.wp_message_body_has_links_accessibility_text) + text);
                }
                _bodyContainer.addView(textView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            _bodyContainer.setVisibility(View.VISIBLE);
        }

        if (_replyButton != null) {
            _replyButton.setVisibility(View.VISIBLE);
        }
        _loader.setVisibility(View.GONE);

        // Set up the reply button
        setupReply();

        // Reset on every load, so attachments for a newly shown message can be fetched again on
        // tap.
        _attachmentsLoaded = false;
        // Set up for attachments, if necessary
        if (_message.getHasAttachments()) {
            //the linear layout contains everything
            LinearLayout attachmentsLayout = (LinearLayout) _rootView.findViewById(R.id.wp_message_body_attachments);

            //set up layout to load
            _attachmentsImageView = (ImageView) _rootView.findViewById(R.id.wp_message_body_attachments_imageview);
            _attachmentsText = (TextView) _rootView.findViewById(R.id.wp_message_body_attachments_text);
            // An attachment count of 0 uses the label without a number. Any other count is
            // inserted into the label, for example "3".
            if (_message.getAttachmentCount() == 0) {
                _attachmentsText.setText(R.string.wp_message_body_load_attachments);
            } else {
                _attachmentsText.setText(getString(R.string.wp_message_body_load_attachments_count, String.valueOf(_message.getAttachmentCount())));
            }
            IPETheme iPeTheme = ContextProvider.getThemeForCurrentOrganization();
            if (iPeTheme != null) {
                //set the color here so that when the attachment is downloaded we can change the color on the failed load as well
                _attachmentsText.setTextColor(iPeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
            _attachmentProgress = (ProgressBar) _rootView.findViewById(R.id.wp_message_body_attachments_progress_bar);
            // INVISIBLE rather than GONE keeps the bar's space, so the row doesn't shift when
            // loading starts.
            _attachmentProgress.setVisibility(View.INVISIBLE);

            //make the loading layout visible
            attachmentsLayout.setVisibility(View.VISIBLE);
            _attachmentsImageView.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.colorifyDrawable(getContext(), _attachmentsImageView.getDrawable());
            // A tap starts loading the attachments. viewAttachments ignores taps after the first
            // one.
            attachmentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View layout) {
                    viewAttachments();
                }
            });
        }
    }

    /**
     * Setup the section indicating who can view this message
     */
    private void setupMessageViewers(Message message) {
        //the linear layout contains everything
        LinearLayout viewersLayout = (LinearLayout) _rootView.findViewById(R.id.wp_message_body_viewers);
        TextView viewersText = (TextView) _rootView.findViewById(R.id.wp_message_body_viewers_text);

        // The viewers section is hidden when the feature is unavailable or when no viewer is
        // displayable.
        if (!Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.MESSAGE_VIEWERS))
        {
            viewersLayout.setVisibility(View.GONE);
            return;
        }

        ArrayList<MessageViewer> messageViewers = MessagesUtil.getDisplayableMessageViewersForDetails(getActivity(), message.getViewers(),
                message.getShowViewersSetting(), message.getUserWPR(), message.getPatientWPR());
        if (messageViewers.size() == 0)
        {
            viewersLayout.setVisibility(View.GONE);
            return;
        }

        viewersLayout.setVisibility(View.VISIBLE);
        String viewersString = MessageDisplayManager.getSelectedViewersNamesString(getActivity(), messageViewers);
        viewersText.setText(getString(R.string.wp_message_body_viewers_section, viewersString));
    }

    /**
     * Starts loading the attachments for this message and handling the UI while doing so
     */
    private void viewAttachments() {
        //if the attachments have not been previously loaded, load them
        if (!_attachmentsLoaded) {
            // Set before the request starts, so any later tap does nothing, whether the load is
            // still running or has finished.
            _attachmentsLoaded = true;
            //show loading text and progress bar
            _attachmentProgress.setVisibility(View.VISIBLE);
            _attachmentsText.setText(R.string.wp_message_body_attachments_load);
            // Announces the loading text to accessibility services.
            _attachmentsText.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            _attachmentsText.announceForAccessibility(_attachmentsText.getText());

            String organizationId = "";
            boolean isExternal = false;
            if (_message.getOrganization() != null) {
                organizationId = _message.getOrganization().getOrganizationID();
                isExternal = _message.getOrganization().isExternal();
            }
            // A final copy, so the anonymous listener below can read it.
            final boolean isExternalMessage = isExternal;

            MessageService.loadMessageAttachments(_message.getId(), organizationId, isExternal, new MessageService.OnMessageAttachmentLoadListener() {
                @Override
                public void onMessageAttachmentLoaded(@NonNull List<Attachment> attachmentList) {
                    //hide progress bar and loading text
                    _attachmentProgress.setVisibility(View.GONE);
                    _attachmentsImageView.setVisibility(View.GONE);
                    _attachmentsText.setVisibility(View.GONE);
                    _attachmentsLoaded = true;

                    _message.setAttachments(attachmentList);

                    // storeData runs on every attachment before any thumbnail is built or any
                    // attachment is opened.
                    for (Attachment attachment : _message.getAttachments()) {
                        attachment.storeData(getContext());
                    }

                    //display attachments
                    HorizontalScrollView attachmentsScrollView = (HorizontalScrollView) _rootView.findViewById(R.id.wp_message_body_attachments_scrollview);
                    LinearLayout attachmentsLayout = (LinearLayout) _rootView.findViewById(R.id.wp_message_body_attachments_linearlayout);

                    //calculate attachment size based on screen width
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    float attachWidth = getResources().getDimension(R.dimen.wp_message_view_attachment_width);
                    attachWidth = epic.mychart.android.library.utilities.UiUtil.getItemSize(screenWidth, attachWidth, attachmentList.size(), false);

                    for (final Attachment attachment : attachmentList) {
                        LinearLayout attachLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.wp_msg_view_attachments_list_item, attachmentsScrollView, false);
                        attachLayout.getLayoutParams().width = Math.round(attachWidth);

                        ((TextView)attachLayout.findViewById(R.id.wp_view_attachments_label)).setText(attachment.getLabel());

                        ImageView thumbnail = (ImageView)attachLayout.findViewById(R.id.wp_view_attachments_thumbnail);
                        // A type not listed here keeps the thumbnail from the item layout.
                        switch (attachment.getType()) {
                            case PDF:
                                thumbnail.setImageResource(R.drawable.wp_pdf_icon);
                                break;
                            case UNKNOWN:
                                thumbnail.setImageResource(R.drawable.wp_unsupported_attachment);
                                break;
                           case IMAGE:
                           case VIDEO:
                                // A generated thumbnail is used when available. Otherwise a video
                                // or image placeholder is shown, based on the type.
                                Bitmap thumbnailBmp = attachment.getThumbnail(getContext());
                                if (thumbnailBmp != null) {
                                    thumbnail.setImageBitmap(thumbnailBmp);
                                } else {
                                    if (attachment.getType() == Attachment.AttachmentType.VIDEO) {
                                        thumbnail.setImageResource(R.drawable.wp_no_thumbnail_video);
                                    } else {
                                        thumbnail.setImageResource(R.drawable.wp_no_thumbnail_image);
                                    }
                                }
                                break;
                        }

                        attachLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Remembers this attachment so downloadAttachment can write its
                                // data later.
                                _currentlyLoadedAttachment = attachment;
                                MessagesUtil.openAttachment(attachment, getActivity(), null);
                            }
                        });
                        attachmentsLayout.addView(attachLayout);
                    }
                    attachmentsScrollView.setVisibility(View.VISIBLE);
                    //animate in the new view
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(500);
                    attachmentsLayout.startAnimation(animation);
                }

                @Override
                public void onMessageAttachmentNotLoaded(@NonNull CallInformation error) {
                    String errorMessage;
                    // The order matters. An external message whose organization has a name always
                    // gets the organization-specific text, even after an OutOfMemoryError. Only
                    // other messages get the out-of-memory text, and everything else gets the
                    // generic text.
                    if (isExternalMessage && !StringUtils.isNullOrWhiteSpace(_message.getOrganization().getOrganizationName())) {
                        errorMessage = getString(R.string.wp_message_body_attachments_failed_h2g, _message.getOrganization().getOrganizationName());
                    } else if (error.getException() instanceof OutOfMemoryError) {
                        errorMessage = getString(R.string.wp_message_body_attachments_failed_out_of_memory, Session.getMyChartBrandName());
                    } else {
                        errorMessage = getString(R.string.wp_message_body_attachments_failed, Session.getMyChartBrandName());
                    }

                    _attachmentsText.setText(errorMessage);
                    _attachmentProgress.setVisibility(View.INVISIBLE);

                    IPETheme iPeTheme = ContextProvider.getThemeForCurrentOrganization();
                    if (iPeTheme != null) {
                        // On failure the text switches from the tint color set in setMessageDetail
                        // to the header text color.
                        _attachmentsText.setTextColor(iPeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                    }
                }
            });
        }
    }

    /**
     * Download the selected attachment to the specified Uri, if available.
     * @param uri The URI to save the file to
     */
    public void downloadAttachment(Uri uri) {
        // Returns silently when there is no uri, the fragment is detached, no attachment has been
        // opened, or the opened attachment has no data.
        if (uri == null || getActivity() == null || _currentlyLoadedAttachment == null || _currentlyLoadedAttachment.getData() == null) {
            return;
        }
        try {
            // The uri is opened in "w" mode. A FileNotFoundException from opening it shows the
            // error toast instead.
            DeviceUtil.writeDataToFile(getActivity().getContentResolver().openFileDescriptor(uri, "w"), _currentlyLoadedAttachment.getData());
            ToastUtil.makeText(getActivity(), R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
            // Uses the fixed notification id 50001, so each successful download reuses the same
            // id. The intent opens the system downloads view.
            NotificationUtil.postGeneralNotificationWithIntent(getActivity(), getString(R.string.app_name),
                    getString(R.string.wp_file_download_success_message), NotificationUtil.NOTIFICATION_ID_DOWNLOAD_SUCCESS, new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (FileNotFoundException e) {
            ToastUtil.makeText(getActivity(), R.string.wp_file_download_error,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Try to delete the given message.
     * @param message The message to delete
     */
    protected abstract void tryDeleteMessage(@NonNull Message message);
}
