package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.WebServiceResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service for doing any requests to the server about Messages
 */
public final class MessageService {
    /**
     * Sent as the previous-message ID when none is given, so the legacy list call returns the
     * first page.
     */
    private static final String INIT_NEXT_MESSAGE = "-1"; // What first call to inbox will be
    static final String KEY_LOAD_MORE = "LoadMore";
    static final String KEY_LOAD_MORE_FOR_ALL_ORGS = ".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS";
    static final String KEY_POSITION_INFO = "PositionInfo";
    static final String KEY_MESSAGE = ".messages.MessageService#KEY_MESSAGE";
    static final String KEY_MESSAGE_FOLDER = ".messages.MessageService#KEY_MESSAGE_FOLDER";
    static final String KEY_MESSAGE_ID = ".messages.MessageService#KEY_MESSAGE_ID";
    static final String KEY_MESSAGE_ORG_ID = ".messages.MessageService#KEY_ORG_ID_";
    static final String KEY_MESSAGE_ID_ENCRYPTED = ".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED";

    /**
     * Holds static methods only and is never instantiated.
     */
    private MessageService() {}

    /**
     * Converts messages bodies into legible text.
     *
     * @param context     the context to use
     * @param body        the body of the message
     * @param linkKlicker the listener to respond to some link clicks, or null
     * @return a SpannableString with the message body
     */
    static SpannableString processMessage(Context context, String body, IOnMessageLinkListener linkKlicker) {
        // Null, empty or whitespace-only bodies give an empty span with no links.
        if (StringUtils.isNullOrWhiteSpace(body)) {
            return new SpannableString("");
        }

        // Newlines are normalised before link matching, so all span offsets refer to the cleaned
        // text.
        String cleanedBody = StringUtil.fixNewLines(body);
        return processEpicLink(context, cleanedBody, linkKlicker);
    }

    /**
     * Returns the {@link SpannableString} corresponding to a message body.
     *
     * @param context     the context to use
     * @param s           the full body of the message
     * @param linkKlicker the listener to respond to some link clicks, or null
     * @return a SpannableString with message body and Epic links replaced using text provided with Epic link markup
     */
    private static SpannableString processEpicLink(Context context, String s, IOnMessageLinkListener linkKlicker) {
        List<MessageLinkReplacement> linkReplacements = new ArrayList<>();

        s = replaceLinks(context, linkReplacements, s);

        SpannableString retVal = new SpannableString(s);
        for(final MessageLinkReplacement linkReplacement : linkReplacements) {
            Object clickableSpan;
            // Deep links go to the listener rather than to a browser. With a null listener the
            // span is still added, but tapping it does nothing.
            if(linkReplacement.isDeepLinkUrl()) {
                clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if(linkKlicker != null) {
                            linkKlicker.onDeepLinkInvoked(linkReplacement.getUrl());
                        }
                    }
                };
            }
            else {
                clickableSpan = new BrowserSpan(linkReplacement.getUrl());
            }
            // Exclusive at both ends, so text inserted at either edge does not extend the link.
            retVal.setSpan(clickableSpan, linkReplacement.getStart(), linkReplacement.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return retVal;
    }

    /**
     * Replaces every anchor and epichttp link with its display text and adds one replacement
     * record per link, in order of position.
     */
    private static String replaceLinks(Context context, List<MessageLinkReplacement> linkReplacements, String s) {
        Matcher matcher = getLinkMatchPattern().matcher(s);
        String replacementText;
        String retVal = s;

        int startIndex = 0;

        while (matcher.find(startIndex)) {
            if (matcher.group(0).startsWith("<")) {
                replacementText = handleAnchorLink(context, matcher, linkReplacements);
            } else {
                replacementText = handleEpicHttpLink(matcher, linkReplacements);
            }

            // Resume the search just after the inserted display text, so text that was just
            // substituted in is not scanned again. Both offsets are read before replaceFirst,
            // because that call resets the matcher and its match state is lost.
            startIndex = matcher.start() + replacementText.length();
            // replaceFirst rewrites the first match counted from the start of the string. Example:
            // in "see <a href='u'>here</a> now" the anchor at 4 becomes "here" and the next search
            // starts at 8.
            retVal = matcher.replaceFirst(Matcher.quoteReplacement(replacementText));
            // The matcher must be pointed at the rewritten string, since every later offset is a
            // position in it.
            matcher.reset(retVal);
        }

        return retVal;
    }

    private static Pattern getLinkMatchPattern() {
        String regex = "(?:" +
                "<a[^>]+href=(?:'|\")([\\Q$-_.+!*'()&,/:;=?@%[]{}|\\E\\w]+)(?:'|\").*?>" +
                "(.*?)" +
                "</a>" +
                "|" +
                "epichttp://(\\S+\\[(.+?)\\]|\\S+)" +
                ")";

        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    static boolean messageHasLinks(String msgText) {
        Matcher matcher = getLinkMatchPattern().matcher(msgText);
        // True as soon as one anchor or epichttp link is found anywhere; the pattern is compiled
        // again on each call.
        return matcher.find();
    }

    /**
     * Anchor links always open in the browser; the href is kept as written.
     */
    private static String handleAnchorLink(Context context, Matcher matcher, List<MessageLinkReplacement> linkReplacements) {
        String url = matcher.group(1);
        String displayText = matcher.group(2);
        // An empty or whitespace-only label is replaced by the localized broken-link text, so the
        // link still has characters to tap; matches() must cover the whole label.
        if (displayText.isEmpty() || displayText.matches("\\s+")) {
            displayText = context.getString(R.string.wp_messagebody_brokenlink);
        }
        // Offsets are positions in the string after all earlier replacements, and later searches
        // start after this text. Example: a match at 4 with label "here" records the range 4 to 8.
        linkReplacements.add(new MessageLinkReplacement(matcher.start(), matcher.start()+displayText.length(), url, false));

        return displayText;
    }

    /**
     * epichttp links are always recorded as deep links.
     */
    private static String handleEpicHttpLink(Matcher matcher, List<MessageLinkReplacement> linkReplacements) {
        String textToReturn;
        String url = matcher.group(0);

        int bracketLocation = url.indexOf('[');
        if (bracketLocation != -1) {
            url = url.substring(0, bracketLocation);
        }

        if (matcher.group(4) != null && !matcher.group(4).isEmpty()) {
            textToReturn = matcher.group(4);
        } else {
            textToReturn = matcher.group(3);
        }

        linkReplacements.add(new MessageLinkReplacement(matcher.start(), matcher.start()+textToReturn.length(), url, true));

        return textToReturn;
    }

    /**
     * Returns a boolean depending on if the conditions are met to show both Inbox and Sent folders
     * in the Message List.
     *
     * @return Whether both folders should be shown in the Message List
     */
    static boolean areBothInboxAndSentAvailable() {
        // Both folders show only when inbox, outbox and the sent-messages feature are all enabled.
        return Session.isFeatureEnabled("INBOX") &&
                Session.isFeatureEnabled("OUTBOX") &&
                Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.SENT_MESSAGES);
    }

    /**
     * Gets a list of all messages for the given incremental loading tracker list and {@link MessageFolder}.
     */
    static AsyncTask loadMessages(String prevId, List<IncrementalLoadingTracker> lt, MessageFolder folder, final IOnMessagesLoadListener callback) {
        // With H2G enabled the request carries the trackers and folder and always asks for all
        // organizations, and prevId is unused. Otherwise only prevId is sent, and lt and folder
        // are ignored.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            // Callback that will do inbox specific things
            CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(WebServiceResponse response) {
                    GetMessageListResponse messageResponse = XmlUtil.parseObject(response.getData(), "GetMessageListResponse", GetMessageListResponse.class);
                    if (callback != null) {
                        ObjectList<Message> result = new ObjectList<>();
                        HashMap<String, String> extraElements = new HashMap<>();
                        // The all-organizations flag reaches the caller as a string in the list's
                        // extra elements, under KEY_LOAD_MORE_FOR_ALL_ORGS.
                        extraElements.put(KEY_LOAD_MORE_FOR_ALL_ORGS, messageResponse.getLoadMoreForAllOrgs().toString());
                        result.setExtraElements(extraElements);
                        result.setObjectList((ArrayList<Message>)messageResponse.getMessages());
                        callback.onMessagesLoaded(result, messageResponse.getNextMessagesFromCommunity(), response.getFailedOrgs());
                    }
                }

                @Override
                public void onTaskFailed(CallInformation ci) {
                    if (callback != null) {
                        callback.onMessagesNotLoaded(ci);
                    }
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            try {
                String xml = xmlForGetInboxMessageList(lt, true, folder);
                task.setTaskType(WebServiceResponse.class);
                task.post("messages/getInboxMessageList", xml, Session.getPatientIndex());
            } catch (IOException e) {
                if (callback != null) {
                    callback.onMessagesNotLoaded(new CallInformation(e));
                }
            }
            // If the request XML could not be built, the failure has already been reported and the
            // returned task was never posted.
            return task;
        } else {
            // The legacy list call takes "-1" to mean the first page.
            prevId = StringUtil.isNullOrEmpty(prevId) ? INIT_NEXT_MESSAGE : prevId;

            // Callback that will do inbox specific things
            CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<ObjectList<Message>>() {
                @Override
                public void onTaskCompleted(ObjectList<Message> result) {
                    if (callback != null) {
                        // The legacy path has no trackers or failed-organization list, so
                        // listeners receive null for both.
                        callback.onMessagesLoaded(result, null, null);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation ci) {
                    if (callback != null) {
                        callback.onMessagesNotLoaded(ci);
                    }
                }
            });

            task.getList("inboxList", new String[]{prevId}, Message.class, "Message");
            return task;
        }
    }

    static void loadMessageDetail(String messageId, String orgId, boolean isExternal, boolean isEncrypted,
                                  MessageFolder folder, final OnMessageDetailLoadListener callback) {
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(WebServiceResponse response) {
                    Message detail = XmlUtil.parseObject(response.getData(), "MessageDetail", Message.class);
                    if (callback != null) {
                        callback.onMessageDetailLoaded(detail);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation ci) {
                    if (callback != null) {
                        callback.onMessageDetailNotLoaded(ci);
                    }
                }
            });
            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                task.setTaskType(WebServiceResponse.class);
                String xml = xmlForMessageDetails(messageId, orgId, isExternal, isEncrypted, folder);
                task.post("messages/messageDetail", xml, Session.getPatientIndex());
            } catch (IOException e) {
                if (callback != null) {
                    callback.onMessageDetailNotLoaded(new CallInformation(e));
                }
            }
        } else {
            CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<Message>() {
                @Override
                public void onTaskCompleted(Message data) {
                    if (callback != null) {
                        callback.onMessageDetailLoaded(data);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation ci) {
                    if (callback != null) {
                        callback.onMessageDetailNotLoaded(ci);
                    }
                }
            });
            // The legacy detail call sends only the message ID; the organization, external,
            // encrypted and folder arguments are not used.
            task.getObject("messageDetail", new String[]{messageId}, Message.class, "MessageDetail");
        }
    }

    static void loadMessageAttachments(String messageId, String orgId, boolean isExternal, final OnMessageAttachmentLoadListener callback) {
        // No task type is set here, so the raw response string reaches onTaskCompleted.
        CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String data) {
                if (callback != null) {
                    ObjectList<Attachment> attachments = XmlUtil.parseList(data, "Attachment", Attachment.class);
                    List<Attachment> attachmentList = attachments.getObjectList();
                    // An empty attachment list goes to the not-loaded callback with an empty
                    // CallInformation, the same path as a failed call. Nothing is parsed when
                    // there is no callback.
                    if (attachmentList.size() > 0) {
                        callback.onMessageAttachmentLoaded(attachmentList);
                    } else {
                        callback.onMessageAttachmentNotLoaded(new CallInformation());
                    }
                }
            }
            @Override
            public void onTaskFailed(CallInformation ci) {
                if (callback != null) {
                    callback.onMessageAttachmentNotLoaded(ci);
                }
            }
        });
        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            String xml = xmlForMessageAttachmentsRequest(messageId, orgId, isExternal);
            task.post("messages/getMessageAttachments", xml, Session.getPatientIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onMessageAttachmentNotLoaded(new CallInformation(e));
            }
        }
    }

    /**
     * Determines if a message should be deleted and displays appropriate information.
     *
     * @param context  Context for the message dialog
     * @param message  The message to be deleted
     * @param callback The callback for a message being deleted or not deleted.
     */
    static void tryDeleteMessage(final Context context, final Message message, MessageFolder folder, final IOnMessageDeleteListener callback) {
        // The external-organization rule is checked first and only when H2G is enabled; the dialog
        // names the organization and the callback hears "not deleted" with no call information.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) &&
                message.getOrganization().isExternal() &&
                !Session.canTakeActionsOnExternalData()) {
            DialogUtil.showOkDialog(context, context.getString(R.string.wp_message_deleted_title_not_allowed),
                    context.getString(R.string.wp_messagesmenu_messageisfromexternal, message.getOrganization().getOrganizationName()));
            // The callback is never null-checked in the delete flow, so callers must always pass
            // one. A null CallInformation means the delete was refused locally rather than by the
            // server.
            callback.onMessageNotDeleted(null);
            return;
        }
        int messageBodyId = R.string.wp_message_delete_text_details;
        // Only inbox messages are refused when unread or warned about an incomplete task; other
        // folders go straight to the generic confirmation text.
        if (folder == MessageFolder.INBOX) {
            if (!message.getRead()) {
                DialogUtil.showOkDialog(context, R.string.wp_message_deleted_title_not_allowed,
                        R.string.wp_messagesmenu_messagenotread);
                callback.onMessageNotDeleted(null);
                return;
            } else if (message.getHasIncompleteTask()) {
                messageBodyId = R.string.wp_messagesmenu_messagehastask;
            }
        }
        DialogUtil.showYesNoDialog(context,
                R.string.wp_message_delete_text,
                messageBodyId,
                R.string.wp_message_deleted_button,
                R.string.wp_message_deleted_button_negative,
                new DialogUtil.IOnTwoButtonClickListener() {
                    @Override
                    public void onYesClick(DialogInterface dialog, int which) {
                        deleteMessage(message, callback);
                    }

                    @Override
                    public void onNoClick(DialogInterface dialog, int which) {
                        callback.onMessageNotDeleted(null);
                    }

                    // Dismissing the dialog without pressing a button reports nothing to the
                    // callback.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Do nothing for this dialog
                    }
                });
    }

    /**
     * Performs the actual message delete with a call to web service.
     *
     * @param message  The message to be deleted
     * @param callback The callback for the outcome of this task
     */
    private static void deleteMessage(final Message message, final IOnMessageDeleteListener callback) {
        // The task keeps its default namespace, while the request body is written in the 2010
        // service namespace.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String s) {
                callback.onMessageDeleted(s);
            }

            @Override
            public void onTaskFailed(CallInformation ci) {
                callback.onMessageNotDeleted(ci);
            }
        });

        try {
            String methodName = "deleteMessages";
            String requestData = xmlForDeleteMessage(message);
            task.post(methodName, requestData, Session.getPatientIndex());
        } catch (IOException e) {
            callback.onMessageNotDeleted(new CallInformation(e));
        }
    }

    /**
     * Determines if you can reply to the specified message.
     */
    static void checkMessageReply(String messageID, OrganizationInfo organizationInfo, final IOnCheckMessageReplyListener callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String s) {
                // This is a case-insensitive substring test on the raw response: any element
                // ending in ">1</status>" allows a reply, and anything else, including a response
                // with no status, means the reply is not allowed.
                if (StringUtil.usLowerCase(s).contains(">1</status>")) {
                    if (callback != null) {
                        callback.onCanReply(s);
                    }
                } else {
                    if (callback != null) {
                        callback.onCannotReply(s);
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation ci) {
                if (callback != null) {
                    callback.onServerError(ci);
                }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        try {
            task.post("message/checkReply", xmlForCheckMessageReply(messageID, organizationInfo), Session.getPatientIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onServerError(new CallInformation(e));
            }
        }
    }

    /**
     * Gets the viewers of a specific messages.
     */
    static void getMessageViewers(String securityString, final IOnGetMessageViewerListener callback, OrganizationInfo organizationInfo) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String s) {
                // The response is parsed even when there is no callback.
                GetMessageViewersResponse retValue = XmlUtil.parseObject(s, "GetMessageViewersResponse", GetMessageViewersResponse.class);

                if (callback != null) {
                    callback.onViewerGet(retValue);
                }
            }

            @Override
            public void onTaskFailed(CallInformation ci) {
                if (callback != null) {
                    callback.onServerError(ci);
                }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            task.post("messages/getViewers", xmlForGetMessageViewers(securityString, organizationInfo), Session.getPatientIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onServerError(new CallInformation(e));
            }
        }
    }

    /**
     * Gets the XML request to send to web service to delete a {@link Message}.
     */
    private static String xmlForDeleteMessage(Message message) throws IOException {
        CustomXmlSerializer xs = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2010_Service);

        xs.startDocument();
        xs.startTag("DeleteMessages");
        xs.startTag("Messages");
        xs.startTag("MessageToDelete");
        // Each request deletes exactly one message, sent with that message's organization ID and
        // external flag.
        xs.writeTag("MessageID", message.getId());
        xs.endTag("MessageToDelete");
        xs.endTag("Messages");
        xs.writeTag("IsExternal", Boolean.toString(message.getOrganization().isExternal()));
        xs.writeTag("OrgID", message.getOrganization().getOrganizationID());
        xs.endTag("DeleteMessages");
        xs.endDocument();

        return xs.toString();
    }

    /**
     * Gets the XML request string to send to web service to CheckReply.
     */
    private static String xmlForCheckMessageReply(String messageId, OrganizationInfo organizationInfo) throws IOException {
        CustomXmlSerializer xs = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2015_Service);

        xs.startDocument();

        xs.startTag("CheckMessageReplyRequest");
        xs.writeTag("MessageID", messageId);
        // The ID passed here is always sent as not encrypted.
        xs.writeTag("IsMessageIDEncrypted", Boolean.toString(false));
        xs.writeTag("IsExternal", Boolean.toString(organizationInfo.isExternal()));
        xs.writeTag("OrgID", organizationInfo.getOrganizationID());
        xs.endTag("CheckMessageReplyRequest");

        xs.endDocument();

        return xs.toString();
    }

    /**
     * Gets the XML request string to send to web service to GetMessageViewers.
     */
    private static String xmlForGetMessageViewers(String securityString, OrganizationInfo organizationInfo) throws IOException {
        CustomXmlSerializer xs = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);

        xs.startDocument();

        xs.startTag("GetMessageViewersRequest");
        xs.writeTag("SecurityString", securityString);
        xs.writeTag("IsExternal", Boolean.toString(organizationInfo.isExternal()));
        xs.writeTag("OrgID", organizationInfo.getOrganizationID());
        xs.endTag("GetMessageViewersRequest");

        xs.endDocument();

        return xs.toString();
    }

    /**
     * Gets the XML request to send to web service to get next or initial messages list in a folder.
     */
    private static String xmlForGetInboxMessageList(List<IncrementalLoadingTracker> lt, boolean shouldLoadFromAllOrgs, MessageFolder folder) throws IOException {
        // A null tracker list is sent as an empty nextMessages element, as for a first page.
        if (lt == null) {
            lt = new ArrayList<>();
        }
        CustomXmlSerializer xs = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xs.startDocument();
        xs.startTag("GetMessageListRequest");
        xs.startTag("nextMessages");
        for (IncrementalLoadingTracker trackerToSerialize : lt) {
            xs.startTag("IncrementalLoadingTracker");
            xs.startTag("Organization");
            xs.writeTag("OrganizationID", trackerToSerialize.getOrganizationInfo().getOrganizationID());
            xs.writeTag("OrganizationName", trackerToSerialize.getOrganizationInfo().getOrganizationName());
            xs.writeTag("IsExternal", trackerToSerialize.getOrganizationInfo().isExternal().toString());
            xs.endTag("Organization");
            xs.writeTag("NextItemID", trackerToSerialize.getNextItemID());
            xs.endTag("IncrementalLoadingTracker");
        }
        xs.endTag("nextMessages");
        // loadMessages always passes true here, and IsRTFSupported is always sent as true.
        xs.writeTag("showExternal", Boolean.toString(shouldLoadFromAllOrgs));
        // folder must be non-null; its numeric value is sent, for example 1 for INBOX and 2 for
        // SENT.
        xs.writeTag("MessageFolder", String.valueOf(folder.getValue()));
        xs.writeTag("IsRTFSupported", "true");
        xs.endTag("GetMessageListRequest");
        xs.endDocument();
        return xs.toString();
    }

    /**
     * Gets XML request string to send to web service to GetMessageDetail.
     */
    private static String xmlForMessageDetails(String messageId, String orgId, boolean isExternal, boolean isEncrypted, MessageFolder folder) throws IOException {
        CustomXmlSerializer xs = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xs.startDocument();
        xs.startTag("GetMessageDetailRequest");
        xs.writeTag("MessageID", messageId);
        xs.writeTag("OrganizationID", orgId);
        xs.writeTag("IsExternal", String.valueOf(isExternal));
        xs.writeTag("MessageFolder", String.valueOf(folder.getValue()));
        xs.writeTag("IsMessageIDEncrypted", String.valueOf(isEncrypted));
        xs.writeTag("IsRTFSupported", "true");
        xs.endTag("GetMessageDetailRequest");
        xs.endDocument();
        return xs.toString();
    }

    /**
     * Gets XML request string to send to web service to GetMessageAttachments.
     */
    private static String xmlForMessageAttachmentsRequest(String messageId, String orgId, boolean isExternal) throws IOException {
        CustomXmlSerializer xs = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xs.startDocument();
        xs.startTag("GetMessageAttachmentsRequest");
        xs.writeTag("MessageID", messageId);
        xs.writeTag("OrganizationID", orgId);
        xs.writeTag("IsExternal", String.valueOf(isExternal));
        xs.endTag("GetMessageAttachmentsRequest");
        xs.endDocument();
        return xs.toString();
    }

    /**
     * Callback for clicking a link within the Messages list.
     */
    public interface IOnMessageLinkListener {
        /**
         * Called when a Deep Link has been tapped on.
         *
         * @param systemurl The system url to generate and invoke a deep link.
         */
        void onDeepLinkInvoked(String systemurl);
    }

    /**
     * Interface definition used to tell the user if the delete view is visible.
     */
    public interface IOnDeleteCellVisibleListener {
        /**
         * Called to check for showing the delete view.
         *
         * @param message The associated message.
         */
        void onDeleteCellVisible(Message message, MessageFolder folder, MessageViewHolder holder);
    }

    /**
     * Interface definition for an on click listener.
     */
    public interface IOnMessageSelectListener {
        /**
         * Called when a {@link Message} is clicked.
         *
         * @param message The message that was selected.
         * @param view    The desired transition view.
         */
        void onMessageSelect(final Message message, final View view);

        /**
         * Called when a {@link Message} is long clicked.
         *
         * @param message The message that was selected.
         * @param viewHolder  The view holder to show the delete button on.
         */
        void onMessageLongClicked(final Message message, final MessageViewHolder viewHolder);
    }

    public enum MessageFolder{
        UNKNOWN(-1),
        INBOX(1),
        SENT(2),
        NO_LIST(-2);

        private int _value;

        MessageFolder(int value){
            _value = value;
        }

        public int getValue(){
            return _value;
        }
        /**
         * Any value not listed, for example 0 or 3, maps to UNKNOWN instead of throwing.
         */
        public static MessageFolder getEnum(int value){
            for (MessageFolder folder : MessageFolder.values()){
                if (folder.getValue() == value){
                    return folder;
                }
            }
            return MessageFolder.UNKNOWN;
        }
    }

    /**
     * Interface definition for an on message load.
     */
    public interface IOnMessagesLoadListener {
        /**
         * Called when messages were successfully loaded.
         *
         * @param messages The result of the loaded messages.
         * @param lt The incremental loading tracker that represents the position of the next level of calls.
         * @param failedOrgs List of orgs that have failed to be communicated with.
         */
        void onMessagesLoaded(ObjectList<Message> messages, List<IncrementalLoadingTracker> lt, List<OrganizationInfo> failedOrgs);

        /**
         * Called when messages were not loaded.
         *
         * @param ci The exception, if any, that occurred.
         */
        void onMessagesNotLoaded(CallInformation ci);
    }

    /**
     * Interface definition for an on message load.
     */
    public interface OnMessageDetailLoadListener {
        /**
         * Called when a message was successfully loaded.
         *
         * @param message The result of the loaded message.
         */
        void onMessageDetailLoaded(Message message);

        /**
         * Called when a message was not loaded.
         *
         * @param ci The exception, if any, that occurred.
         */
        void onMessageDetailNotLoaded(CallInformation ci);
    }

    /**
     * Interface definition for an on message attachment load.
     */
    public interface OnMessageAttachmentLoadListener {
        /**
         * Called when attachments were successfully loaded.
         *
         * @param attachments The loaded attachments.
         */
        void onMessageAttachmentLoaded(List<Attachment> attachments);

        /**
         * Called when no attachments were loaded.
         *
         * @param ci The exception, if any, that occurred.
         */
        void onMessageAttachmentNotLoaded(CallInformation ci);
    }

    /**
     * Interface definition for an on message delete.
     */
    public interface IOnMessageDeleteListener {
        /**
         * Called when the message has been deleted.
         *
         * @param result The result of the deleted message.
         */
        void onMessageDeleted(String result);

        /**
         * Called when the message was not deleted.
         *
         * @param ci The exception from the web service, if one occurs.
         */
        void onMessageNotDeleted(CallInformation ci);
    }

    /*
     * Interface definition for a completed Message Reply check.
     */
    public interface IOnCheckMessageReplyListener {
        /**
         * Called when you are allowed to reply to the message.
         */
        void onCanReply(String response);

        /**
         * Called when you are not allowed to reply to the message result.
         */
        void onCannotReply(String response);

        /**
         * Called when you cannot reply to the message because of server error.
         */
        void onServerError(CallInformation ci);
    }

    /**
     * Interface definition for getting the viewers of a message.
     */
    public interface IOnGetMessageViewerListener {
        /**
         * Called when you have the viewers of a message.
         */
        void onViewerGet(GetMessageViewersResponse response);

        /**
         * Called when you cannot see the viewers of a message because of server error.
         */
        void onServerError(CallInformation ci);
    }
}
