package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.INamedListItem;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A MyChart message.
 */
public class Message implements INamedListItem, IParcelable, IProviderImageSource {

    public MessageType getMessageType() {
        return _messageType;
    }
    private String _id;
    private String _parentMessageId;
    private MessageRecipient _to;
    private MessageRecipient _from;
    private String _subject;
    private String _subjectId;
    private String _body;
    private String _htmlBody;
    private Date _date;
    private boolean _read;
    /* The noteId describes why the message cannot currently be replied to. One of two things:
     * 1. If the message can be replied to (its canBeReplied field is true)
     *    then the note field will be set to a pre-existing message with that should be displayed below
     *    the option to reply to the message.
     * 2. If the message cannot be replied to (its canBeReplied field is false)
     *    then the note field will be filled with an informative message that the user should review
     *    before attempting to compose a reply to the message.
     *
     * If note is null, then nothing should be displayed.
     */
    private String _note;
    private NoReplyReason _noteId = NoReplyReason.kNoReplyReasonUnspecified;
    private boolean _canBeReplied;
    private boolean _allowReplyAttachments;
    private boolean _hasIncompleteTask;
    private boolean _hasAttachments;
    private final List<MessageViewer> _viewers = new ArrayList<>();
    private final List<MessageTask> _messageTaskList = new ArrayList<>();
    private final List<Attachment> _attachmentList = new ArrayList<>();
    private boolean _fullyLoaded = false;
    private String _name;
    private OrganizationInfo _orgInfo;
    private int _attachmentCount;
    private GetMessageViewersResponse.MessageViewerSetting _showViewersSetting;
    private GetMessageViewersResponse.ConfidentialitySetting _confidentialMessagingSetting;
    private String _userWPR = "";
    private String _patientWPR = "";
    private MessageType _messageType;
    /**
     * Not written to the parcel; a message rebuilt from a parcel has it null until setFolder is
     * called.
     */
    private MessageService.MessageFolder _folder;

    // No-argument constructor
    public Message() {
        super();

        // Defaults keep getOrganization and the two settings non-null before parse runs, which
        // writeToParcel depends on.
        _orgInfo = new OrganizationInfo();
        _showViewersSetting = GetMessageViewersResponse.MessageViewerSetting.UNSPECIFIED;
        _confidentialMessagingSetting = GetMessageViewersResponse.ConfidentialitySetting.UNSPECIFIED;
    }

    //Parcelable Constructor
    public Message(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Any field added, removed
        // or moved must change both methods the same way, or every later value is read from the
        // wrong position.
        _id = in.readString();
        _parentMessageId = in.readString();
        _to = in.readParcelable(MessageRecipient.class.getClassLoader());
        _from = in.readParcelable(MessageRecipient.class.getClassLoader());
        _subject = in.readString();
        _subjectId = in.readString();
        _body = in.readString();
        _htmlBody = in.readString();
        long dateMillis = in.readLong();
        // A stored 0 means the date was null. A real date at the epoch instant would also come
        // back as null.
        if (dateMillis != 0L) {
            _date = new Date(dateMillis);
        } else {
            _date = null;
        }
        // The array length must match the six flags written in writeToParcel, and the index of
        // each flag must match too.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        _read = flags[0];
        _canBeReplied = flags[1];
        _allowReplyAttachments = flags[2];
        _hasIncompleteTask = flags[3];
        _hasAttachments = flags[4];
        _fullyLoaded = flags[5];
        _note = in.readString();
        // A null noteId was written as 0. No NoReplyReason has the value 0, so getEnum gives null
        // back.
        _noteId = NoReplyReason.getEnum(in.readInt());
        // These append to the final lists, which start empty in a new instance, so the restored
        // lists hold exactly the written items.
        in.readList(_viewers, MessageViewer.class.getClassLoader());
        in.readList(_messageTaskList, MessageTask.class.getClassLoader());
        in.readList(_attachmentList, Attachment.class.getClassLoader());
        _messageType = MessageType.getEnum(in.readInt());
        _name = in.readString();
        _orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        // A null org info, written from a message whose org was unset, is rebuilt as a
        // non-external empty one, so getOrganization never returns null after unparcelling.
        if (_orgInfo == null) {
            _orgInfo = new OrganizationInfo();
            _orgInfo.setIsExternal("false");
        }

        _attachmentCount = in.readInt();
        _showViewersSetting = GetMessageViewersResponse.MessageViewerSetting.toMessageViewerSetting(in.readInt());
        _confidentialMessagingSetting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(in.readInt());
        _userWPR = in.readString();
        _patientWPR = in.readString();
    }

    /**
     * The write order here is the read order in the Parcel constructor; keep the two in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_parentMessageId);
        dest.writeParcelable(_to, flags);
        dest.writeParcelable(_from, flags);
        dest.writeString(_subject);
        dest.writeString(_subjectId);
        dest.writeString(_body);
        dest.writeString(_htmlBody);
        // Null is encoded as 0 and read back as null; see the Parcel constructor.
        dest.writeLong(_date == null ? 0L : _date.getTime());
        // Six booleans go as one array; index meanings are shared with the Parcel constructor.
        boolean[] flags2 = new boolean[6];
        flags2[0] = _read;
        flags2[1] = _canBeReplied;
        flags2[2] = _allowReplyAttachments;
        flags2[3] = _hasIncompleteTask;
        flags2[4] = _hasAttachments;
        flags2[5] = _fullyLoaded;
        dest.writeBooleanArray(flags2);
        dest.writeString(_note);
        dest.writeInt(_noteId == null ? 0 : _noteId.getValue());
        dest.writeList(_viewers);
        dest.writeList(_messageTaskList);
        dest.writeList(_attachmentList);
        // As with noteId, 0 matches no MessageType, so a null type round-trips as null.
        dest.writeInt(_messageType != null ? _messageType.getValue() : 0);
        dest.writeString(_name);
        dest.writeParcelable(_orgInfo, flags);
        dest.writeInt(_attachmentCount);
        // Both settings must be non-null here. The no-arg constructor sets them to UNSPECIFIED,
        // and parse replaces them only through the conversion methods.
        dest.writeInt(_showViewersSetting.getType());
        dest.writeInt(_confidentialMessagingSetting.getType());
        dest.writeString(_userWPR);
        dest.writeString(_patientWPR);
    }

    /**
     * Sets the message id
     *
     * @param id a unique id for this message
     */
    public void setId(String id) {
        _id = id;
    }

    /**
     * Gets the id for this message
     *
     * @return the unique id for this message, or null if it is not set
     */
    public String getId() {
        return _id;
    }

    /**
     * Sets the message recipient
     *
     * @param to the recipient
     */
    public void setTo(MessageRecipient to) {
        _to = to;
    }

    /**
     * Gets the message recipient
     *
     * @return the recipient, or null if it is not set
     */
    public MessageRecipient getTo() {
        return _to;
    }

    /**
     * Sets the message sender
     *
     * @param from the sender
     */
    public void setFrom(MessageRecipient from) {
        _from = from;
    }

    /**
     * Gets the message sender
     *
     * @return the sender, or null if it is not set
     */
    public MessageRecipient getFrom() {
        return _from;
    }

    /**
     * Sets the message subject
     *
     * @param subject the subject
     */
    public void setSubject(String subject) {
        _subject = subject;
    }

    /**
     * Gets the message subject
     *
     * @return the subject, or null if it is not set
     */
    public String getSubject() {
        return _subject;
    }

    /**
     * Sets the message body
     *
     * @param body the body
     */
    public void setBody(String body) {
        _body = body;
    }

    /**
     * Gets the message body
     *
     * @return the body, or null if it is not set
     */
    public String getBody() {
        return _body;
    }

    /**
     * Sets the HTML content for the message
     *
     * @param htmlBody The HTML content of the message
     */
    public void setHtmlBody(String htmlBody) {
        _htmlBody = htmlBody;
    }

    /**
     * Gets the HTML content for the message
     *
     * @return the HTML content of the message. Returns null if it is not set and empty if it is of zero length.
     */
    public String getHtmlBody() {
        return _htmlBody;
    }


    /**
     * Sets the date the message was sent
     *
     * @param date the date
     */
    public void setDate(Date date) {
        _date = date;
    }

    /**
     * Sets the date the message was sent, with a string.
     *
     * @param strDate the date string
     */
    public void setDate(String strDate) {
        _date = DateUtil.stringToDate(strDate);
    }

    /***
     * Gets the date the message was sent
     *
     * @return the date, or null if it is not set
     */
    public Date getDate() {
        return _date;
    }

    /**
     * Sets the message read status
     *
     * @param isRead true if the message has been read
     */
    public void setRead(boolean isRead) {
        _read = isRead;
    }

    /**
     * Gets the message read status
     *
     * @return the read status
     */
    public boolean getRead() {
        return _read;
    }


    /**
     * Sets an optional message note used in UI elements when displaying or replying to a message.
     *
     * @param note Optional user-readable note message contents
     */
    public void setNote(String note) {
        _note = note;
    }

    /**
     * Gets an optional message note used in UI elements when displaying or replying to a message.
     *
     * @return note
     */
    public String getNote() {
        return _note;
    }

    /**
     * Gets the reason id specifying why the message cannot currently be replied to.
     *
     * @return reasonId
     */
    NoReplyReason getNoteId() {
        return _noteId;
    }

    /**
     * Sets the reason id specifying why the message cannot currently be replied to.
     *
     * @param noteId the noteId
     */
    private void setNoteId(NoReplyReason noteId) {
        _noteId = noteId;
    }

    /**
     * Sets whether or not the message can be replied to
     *
     * @param canReply true if the message can be replied to
     */
    void setCanBeReplied(boolean canReply) {
        _canBeReplied = canReply;
    }

    /***
     * Gets whether or not the message can be replied to
     *
     * @return true if the message can be replied to
     */
    boolean getCanBeReplied() {
        return _canBeReplied;
    }


    /**
     * Sets whether or not it is acceptable to include attachments in a reply to this message.
     *
     * @param allowReplyAttachments the value
     */
    private void setAllowReplyAttachments(boolean allowReplyAttachments) {
        _allowReplyAttachments = allowReplyAttachments;
    }

    /**
     * Gets whether or not it is acceptable to include attachments in a reply to this message.
     *
     * @return the value
     */
    boolean allowReplyAttachments() {
        return _allowReplyAttachments;
    }


    /**
     * Sets whether or not the message has an incomplete task
     *
     * @param hasIncompleteTask true if the message has an incomplete task
     */
    void setHasIncompleteTask(boolean hasIncompleteTask) {
        _hasIncompleteTask = hasIncompleteTask;
    }

    /***
     * Gets whether or not the message has an incomplete task
     *
     * @return true if the message has an incomplete task
     */
    boolean getHasIncompleteTask() {
        return _hasIncompleteTask;
    }

    /**
     * Sets if this message has attachments or not
     *
     * @param hasAttachments true if this message has an attachment
     */
    private void setHasAttachments(boolean hasAttachments) {
        _hasAttachments = hasAttachments;
    }

    /**
     * Replaces the contents but keeps the same list object, so a list obtained earlier from
     * getAttachments sees the new items.
     */
    void setAttachments(List<Attachment> attachments) {
        _attachmentList.clear();
        _attachmentList.addAll(attachments);
    }

    /***
     * Gets whether or not the message has attachments
     *
     * @return true if the message has attachments
     */
    boolean getHasAttachments() {
        return _hasAttachments;
    }

    /***
     * Gets the message attachments
     *
     * @return the list of attachments; can be empty
     */
    List<Attachment> getAttachments() {
        // Returns the live list; changes made by the caller change this message.
        return _attachmentList;
    }

    /***
     * Gets the total message attachment count
     *
     * @return the attachment count
     */
    int getAttachmentCount() {
        return _attachmentCount;
    }

    /***
     * Gets the message tasks
     *
     * @return the list of tasks; can be empty
     */
    public List<MessageTask> getTasks() {
        return _messageTaskList;
    }

    /***
     * Sets the message name
     *
     * @param name the name
     */
    public void setName(String name) {
        _name = name;
    }

    /***
     * Gets the message name
     *
     * @return the name
     */
    public String getName() {
        return _name;
    }

    /***
     * Gets the message viewers
     *
     * @return the list of viewers; can be empty
     */
    List<MessageViewer> getViewers() {
        return _viewers;
    }

    /***
     * Gets the message organization information
     *
     * @return the organization information
     */
    @Override
    public OrganizationInfo getOrganization() {
        return _orgInfo;
    }

    /***
     * Sets the message organization information
     *
     * @param org Organization info
     */
    public void setOrganization(OrganizationInfo org) {
        // The org is pushed to the sender only if the sender is already set. When parsing, the
        // sender is updated only if its element came before orgInfo.
        _orgInfo = org;
        if (getFrom() != null) {
            getFrom().setOrganization(getOrganization());
        }
    }

    /***
     * Sets the folder associated with this message.
     *
     * @param messageFolder The folder that this message is stored against.
     */
    void setFolder(MessageService.MessageFolder messageFolder) {
        _folder = messageFolder;
    }

    public GetMessageViewersResponse.ConfidentialitySetting getConfidentialMessagingSetting() {
        return _confidentialMessagingSetting;
    }

    public GetMessageViewersResponse.MessageViewerSetting getShowViewersSetting() {
        return _showViewersSetting;
    }

    public String getUserWPR() {
        return _userWPR;
    }

    public String getPatientWPR() {
        return _patientWPR;
    }

    /**
     * Parses XML for a message.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void parse(XmlPullParser parser, String endElementName) throws XmlPullParserException, IOException {
        // Tags are matched case-insensitively. Locale.US keeps lowercasing stable under locales
        // with special case rules.
        int event = parser.next();
        while (XmlUtil.checkParseLoop(parser, event, endElementName)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                switch (name) {
                    case "objectid":
                        setId(parser.nextText());
                        break;
                    case "from":
                        MessageRecipient from = new MessageRecipient();
                        from.parse(parser, "From");
                        setFrom(from);
                        break;
                    case "to":
                        MessageRecipient to = new MessageRecipient();
                        to.parse(parser, "To");
                        setTo(to);
                        break;
                    case "subject":
                        setSubject(parser.nextText());
                        break;
                    case "body":
                        setBody(StringUtil.fixNewLines(parser.nextText()));
                        break;
                    case "htmlbody":
                        setHtmlBody(parser.nextText());
                        break;
                    case "date":
                        setDate(parser.nextText());
                        break;
                    case "read":
                        // Boolean.valueOf is true only for "true" in any letter case; any other
                        // text, empty included, gives false.
                        setRead(Boolean.valueOf(parser.nextText()));
                        break;
                    case "hasincompletetask":
                        setHasIncompleteTask(Boolean.valueOf(parser.nextText()));
                        break;
                    case "hasattachments":
                        setHasAttachments(Boolean.valueOf(parser.nextText()));
                        break;
                    case "note":
                        setNote(parser.nextText());
                        break;
                    case "note_id":
                        try {
                            // Non-numeric text falls to Unspecified. A number that matches no
                            // reason, such as 0 or 86, gives null here, and the check after the
                            // loop turns that into Unspecified too.
                            setNoteId(NoReplyReason.getEnum(Integer.valueOf(parser.nextText())));
                        } catch (NumberFormatException e) {
                            setNoteId(NoReplyReason.kNoReplyReasonUnspecified);
                        }
                        break;
                    case "canbereplied":
                        setCanBeReplied(Boolean.valueOf(parser.nextText()));
                        break;
                    case "allowattachmentsforreply":
                        setAllowReplyAttachments(Boolean.valueOf(parser.nextText()));
                        break;
                    case "messagetask":
                        MessageTask task = new MessageTask();
                        task.parse(parser, "MessageTask");

                        // Add the task without checking whether it exists in the list.
                        _messageTaskList.add(task);

                        break;
                    case "messageviewer":
                        MessageViewer vwr = new MessageViewer();
                        vwr.parse(parser, "MessageViewer");

                        // Add the messageViewer without checking whether it exists in the list.
                        _viewers.add(vwr);

                        break;
                    case "attachment":
                        Attachment attachment = new Attachment();
                        attachment.parse(parser, "Attachment");
                        // Attachments are appended like tasks and viewers, so each Attachment
                        // element adds one entry even if it repeats an earlier one.
                        _attachmentList.add(attachment);
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "orginfo":
                        OrganizationInfo org = new OrganizationInfo();
                        org.parse(parser, "orgInfo");
                        setOrganization(org);
                        break;
                    case "attachmentcount":
                        try {
                            // Non-numeric or empty text leaves the count at 0. This count is
                            // stored apart from the size of the attachment list and is not checked
                            // against it.
                            _attachmentCount = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException e) {
                            _attachmentCount = 0;
                        }
                        break;
                    case "showviewerssetting":
                        // The element carries a boolean. "true" maps to setting code 1 and any
                        // other text to 0.
                        _showViewersSetting = GetMessageViewersResponse.MessageViewerSetting.toMessageViewerSetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                        break;
                    case "confidentialmessagingsetting":
                        _confidentialMessagingSetting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                        break;
                    case "userwpr":
                        _userWPR = parser.nextText();
                        break;
                    case "patientwpr":
                        _patientWPR = parser.nextText();
                        break;
                    case "messagetype":
                        try {
                            // Both non-numeric text and an unknown number leave the type null,
                            // which writeToParcel stores as 0.
                            _messageType = MessageType.getEnum(Integer.valueOf(parser.nextText()));
                        } catch (NumberFormatException e) {
                            _messageType = null;

                        }
                        break;
                }
            }

            //Get the next element
            event = parser.next();
        }

        // If we don't have a noteId, set it as kNoReplyReasonUnspecified.
        if (getNoteId() == null) {
            setNoteId(NoReplyReason.kNoReplyReasonUnspecified);
        }
    }

    /**
     * Only _id takes part, matching equals. A null id hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Message)) {
            return false;
        }

        Message other = (Message) obj;
        // Two messages with null ids are equal, so unsaved messages collide in sets and maps.
        return _id == null ? other._id == null : _id.equals(other._id);
    }

    public enum NoReplyReason {
        kNoReplyReasonUnspecified (-1),
        kNoReplyReasonWebMessage (87),
        kNoReplyReasonAutomatedMessage (88),
        kNoReplyReasonMarkedNoReply (89),
        kNoReplyReasonExpired (90),
        kNoReplyReasonCrossDeployment (91),
        kNoReplyReasonClosedEncounter (92),
        kNoReplyReasonMaintenance (93);

        private final int id;
        NoReplyReason(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

        /**
         * Returns null for any value with no constant, for example 0. Callers map that null to a
         * default where needed.
         */
        public static NoReplyReason getEnum(int value) {
            for (NoReplyReason v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return null;
        }
    }

    public enum MessageType {
        kMessageTypeReply(-1),
        kMessageTypeMedicalAdvice(11),
        kMessageTypeAppointmentRequest(12),
        kMessageTypeAppointmentCancel(13),
        kMessageTypeCustomerService(14),
        kMessageTypeHMSchedule(15),
        kMessageTypeMedsRenewal(16),
        kMessageTypeDemographicsUpdate(17),
        kMessageTypeReferralRequest(18),
        kMessageTypeCreditCardPayment(19),
        kMessageTypePreferencesUpdate(20),
        kMessageTypeHistoryQuestionnaire(22),
        kMessageTypeEvisit(25);

        private final int _value;

        MessageType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Returns null for unknown values, for example 0 or 21, since 21, 23 and 24 have no
         * constant.
         */
        public static MessageType getEnum(int value) {
            for (MessageType v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return null;
        }
    }

    //Parcelable methods

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    //INamedListItem method
    @Override
    public String getListDisplayName() {
        return _subject;
    }

    //IProviderImageSource methods

    @Override
    public String getImageUrl() {
        // Only INBOX uses the sender. Every other folder, and a null folder, uses the recipient,
        // so that participant must be set.
        if(_folder == MessageService.MessageFolder.INBOX) {
            return getFrom().getImageUrl();
        } else {
            return getTo().getImageUrl();
        }
    }

    @Override
    public boolean hasProviderImageOnBlob() {
        if(_folder == MessageService.MessageFolder.INBOX) {
            return getFrom().hasProviderImageOnBlob();
        } else {
            return getTo().hasProviderImageOnBlob();
        }
    }

    @Override
    public String getProviderId() {
        if(_folder == MessageService.MessageFolder.INBOX) {
            return getFrom().getProviderId();
        } else {
            return getTo().getProviderId();
        }
    }

    @Override
    public String getImageCacheKey() {
        if(_folder == MessageService.MessageFolder.INBOX) {
            return getFrom().getImageCacheKey();
        } else {
            return getTo().getImageCacheKey();
        }
    }
}
