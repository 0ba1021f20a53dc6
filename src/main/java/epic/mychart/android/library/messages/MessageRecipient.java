/*
 * Models one message recipient, filled from XML through parse, from a messaging component
 * provider, or from a Parcel, and written back by writeToParcel in the same field order the Parcel
 * constructor reads. getFormattedName wraps the name in pcp, template and ooc end date text;
 * setDisplayName stores that result and getDisplayName falls back to the plain name. As an
 * IProviderImageSource it hands its serId, photo URL and organization to image loading. isInPool
 * checks its id against a pool recipient's packed id list.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object that holds the relevant information of a Message recipient.
 */

public class MessageRecipient implements IParcelable, IProviderImageSource {
    private String _name;
    private String _legalName;
    /**
     * _id, _pcpType and _serId start empty rather than null, but the XML and provider paths
     * overwrite them with whatever their source returns.
     */
    private String _id = "";
    private String _pcpType = "";
    private String _serId = "";
    private boolean _isPcp;
    private String _photoUrl;
    /**
     * Set only by parse and reported by hasProviderImageOnBlob.
     */
    private boolean _hasProviderImageOnBlob;
    private Date _oocEndDate;
    /**
     * Cached result of getFormattedName, filled only by setDisplayName.
     */
    private String _displayName;
    private OrganizationInfo _organization;
    private MessageRecipientTemplate _recipientTemplate;

    public MessageRecipient() {
        // Leave blank
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later read.
     */
    private MessageRecipient(Parcel in) {
        _name = in.readString();
        _legalName = in.readString();
        _id = in.readString();
        _isPcp = (in.readInt() != 0);
        _pcpType = in.readString();
        _photoUrl = in.readString();
        // -1 marks a missing date, matching what writeToParcel writes for null.
        long dateMillis = in.readLong();
        if (dateMillis != -1) {
            _oocEndDate = new Date(dateMillis);
        }

        // writeToParcel writes an empty string for a null template, and valueOf("") throws
        // IllegalArgumentException, so that case comes back as null here.
        try {
            _recipientTemplate = MessageRecipientTemplate.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            _recipientTemplate = null;
        }

        _serId = in.readString();

        // Passes OrganizationInfo's class loader so the nested Parcelable can be rebuilt.
        _organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<MessageRecipient> CREATOR = new Parcelable.Creator<MessageRecipient>() {
        @Override
        public MessageRecipient createFromParcel(Parcel in) {
            return new MessageRecipient(in);
        }

        @Override
        public MessageRecipient[] newArray(int size) {
            return new MessageRecipient[size];
        }
    };

    /**
     * Copies fields from a component-level provider; the template is set to UNKNOWN so
     * getFormattedName's switch has a value, while legal name, serId and organization keep their
     * defaults.
     */
    MessageRecipient(@NonNull IMessagesComponentAPI.IMessageProvider recipient) {
        _name = recipient.getName();
        _id = recipient.getId();
        _isPcp = recipient.isPcp();
        _pcpType = recipient.getPcpType();
        _oocEndDate = recipient.getOutOfContactEndDate();
        _recipientTemplate = MessageRecipientTemplate.UNKNOWN;
        _photoUrl = recipient.getPhotoUrl();
    }

    private void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    private void setLegalName(String legalName) {
        _legalName = legalName;
    }

    public String getLegalName() {
        return _legalName;
    }

    private void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    private void setPcp(boolean pcp) {
        _isPcp = pcp;
    }

    private boolean isPcp() {
        return _isPcp;
    }

    private void setPcpType(String pcpType) {
        _pcpType = pcpType;
    }

    private void setOocEndDate(Date oocEndDate) {
        _oocEndDate = oocEndDate;
    }

    private Date getOocEndDate() {
        return _oocEndDate;
    }

    public String getPhotoUrl() {
        return _photoUrl;
    }

    String getSerId() {
        return _serId;
    }

    /**
     * Maps the server template name to the enum; any other string, including an empty one, becomes
     * UNKNOWN, and a null argument throws from the string switch.
     */
    private void setRecipientTemplate(@NonNull String templateName) {
        switch (templateName) {
            case "WPMessageRecipientTemplateOffice":
                _recipientTemplate = MessageRecipientTemplate.OFFICE;
                break;
            case "WPMessageRecipientTemplateList":
                _recipientTemplate = MessageRecipientTemplate.LIST;
                break;
            default:
                _recipientTemplate = MessageRecipientTemplate.UNKNOWN;
                break;
        }
    }

    private MessageRecipientTemplate getRecipientTemplate() {
        return _recipientTemplate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        // Advances past the opening tag so the loop starts on the first child event.
        int eventType = xpp.next();

        // Initialize the enum to UNKNOWN in case the field doesn't exist
        _recipientTemplate = MessageRecipientTemplate.UNKNOWN;

        // Element names lose their namespace and are lowercased, so tag matching ignores case, and
        // unknown elements are skipped; nextText leaves the parser on the element's end tag before
        // the next call to next.
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));
                switch (elementName) {
                    case "objectid":
                        setId(xpp.nextText());
                        break;
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "legalname":
                        setLegalName(xpp.nextText());
                        break;
                    case "ispcp":
                        // Boolean.valueOf yields true only for the text "true" in any case;
                        // anything else, including empty text, yields false.
                        setPcp(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "oocenddate":
                        setOocEndDate(DateUtil.stringToDate(xpp.nextText()));
                        break;
                    case "pcptype":
                        setPcpType(xpp.nextText());
                        break;
                    case "reciptemplate":
                        setRecipientTemplate(xpp.nextText());
                        break;
                    case "serid":
                        _serId = xpp.nextText();
                        break;
                    // Both tag names fill the same field, so if both appear the later one wins;
                    // the value is trimmed.
                    case "photourl":
                    case "providerphotourl":
                        _photoUrl = xpp.nextText().trim();
                        break;
                    case "hasproviderphotoonblob":
                        _hasProviderImageOnBlob = Boolean.valueOf(xpp.nextText());
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Returns the Name of the recipient.
     * @return The optional name of the recipient
     */
    @NonNull
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_name);
        parcel.writeString(_legalName);
        parcel.writeString(_id);
        parcel.writeInt(_isPcp ? 1 : 0);
        parcel.writeString(_pcpType);
        // A null URL is written as an empty string, so a recipient restored from a Parcel holds ""
        // rather than null.
        parcel.writeString(_photoUrl != null ? _photoUrl : "");
        // -1 stands for no date; the Parcel constructor checks for it.
        parcel.writeLong(_oocEndDate == null ? -1 : _oocEndDate.getTime());
        parcel.writeString(_recipientTemplate != null ? _recipientTemplate.name() : "");
        parcel.writeString(_serId);
        parcel.writeParcelable(_organization, i);
    }

    /**
     * Adds any additional information around the name such as if the recipient is a PCP
     * or out of contact.
     */
    @NonNull
    String getFormattedName(@NonNull Context context) {
        // Wraps the name in up to three templates in a fixed order, each format receiving the
        // earlier result as its name: pcp first, then the recipient template, then the ooc end
        // date outermost. For example a pcp recipient with LIST and a date ends as
        // ooctemplate(listtemplate(pcptemplate(name, indicator)), date).
        String name = getName();

        if (isPcp()) {
            name = String.format(context.getString(R.string.wp_compose_templatepcp),
                                 name,
                                 CustomStrings.get(context, CustomStrings.StringType.PCPIndicator));
        }

        // Needs a non-null template, since a switch on a null enum throws NullPointerException;
        // parse and the provider constructor both set one.
        switch (getRecipientTemplate()) {
            case LIST:
                name = String.format(context.getString(R.string.wp_compose_templatelist), name);
                break;
            case OFFICE:
                name = String.format(context.getString(R.string.wp_compose_templateoffice), name);
                break;
            default:
                // Don't change it
                break;
        }

        if (getOocEndDate() != null) {
            name = String.format(context.getString(R.string.wp_compose_ooctemplate),
                                 name,
                                 DateUtil.dateToString(context, getOocEndDate(), DateUtil.DateFormatType.DATE));
        }

        return name;
    }

    /**
     * Computes the formatted text once; later field changes are not reflected until this is called
     * again.
     */
    void setDisplayName(@NonNull Context context) {
        _displayName = getFormattedName(context);
    }

    public String getDisplayName() {
        // Falls back to the plain name when setDisplayName was never called or produced an empty
        // string.
        if (!StringUtil.isNullOrEmpty(_displayName)) {
            return _displayName;
        } else {
            return getName();
        }
    }

    /**
     * The pool recipient's id holds entries separated by '|', each a type and an id separated by
     * whitespace; a match needs type "s" in any case and an id equal to _id. Example: pool id "e
     * 7|S 12" with _id "12" checks "S 12" first and returns true. An entry with leading whitespace
     * splits into three parts and never matches.
     */
    boolean isInPool(@NonNull MessageRecipient poolRecipient) {
        String poolRecipientIds = poolRecipient.getId();
        String[] ids = poolRecipientIds.split("\\|");
        for (int i = ids.length-1; i >= 0; i--) {
            String id = ids[i];
            String[] idAndType = id.split("\\s+");
            if (idAndType.length == 2 && // type and id
                    idAndType[0].equalsIgnoreCase("s") && // type is "s"
                    idAndType[1].equals(_id)) { // id same as id of this recipient
                return true;
            }
        }
        return false;
    }

    /**
     * Template of the {@link MessageRecipient}, used when formatting its name.
     */
    private enum MessageRecipientTemplate {
        /** Unrecognized or missing template. */
        UNKNOWN,

        /** A single recipient. */
        OFFICE,

        /** A recipient list. */
        LIST
    }

    @Override
    public String getImageUrl() {
        return getPhotoUrl();
    }

    @Override
    public boolean hasProviderImageOnBlob() {
        return _hasProviderImageOnBlob;
    }

    @Override
    public String getProviderId() {
        // Trimmed serId, used as the provider key for image lookup and cache keys.
        return StringUtil.trimmedString(getSerId());
    }

    @Override
    public String getImageCacheKey() {
        if (!StringUtils.isNullOrWhiteSpace(getProviderId())) {
            // Attempt to return the provider image cache key
            return ImageCache.getProviderImageCacheKey(getProviderId(), getOrganization());
        } else if (!StringUtils.isNullOrWhiteSpace(getImageUrl())) {
            // Fallback to an image URL if present
            return ImageCache.getImageCacheKey(getImageUrl());
        }

        // No identifying info, so caching can't be supported
        return null;
    }

    @Override
    public OrganizationInfo getOrganization() {
        return _organization;
    }

    /**
     * The only way the organization is set; neither parse nor the provider constructor fills it,
     * but it does travel through the Parcel.
     */
    public void setOrganization(OrganizationInfo organization) {
        _organization = organization;
    }
}
