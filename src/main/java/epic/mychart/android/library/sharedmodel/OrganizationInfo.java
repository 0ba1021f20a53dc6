/*
 * Describes one organization: its ID, name, logo URL, community link status, link type, external
 * flag and last refresh date. It can be built from an IOrganizationInfo, from a caret-delimited
 * status string, from explicit values, from XML through parse, or from a Parcel. writeToParcel and
 * the Parcel constructor share a fixed field order. They encode a missing refresh date as -1, and
 * writeToParcel writes a null link status as Blank. The logo URL is also the source of the image
 * cache key that ICacheableImageSource exposes.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.ICacheableImageSource;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrganizationInfo implements IParcelable, ICacheableImageSource {
    /**
     * Written as an escaped caret because String.split takes a regular expression, in which a bare
     * "^" is an anchor and not a literal character.
     */
    private static final String COMMUNITY_LINK_STATUS_FIELD_DELIMITER = "\\^";
    /**
     * SerializedName gives Gson the JSON key for this field. Fields without the annotation keep
     * their own field names.
     */
    @SerializedName("OrganizationID")
    private String _organizationID = "";
    @SerializedName("OrganizationName")
    private String _organizationName = "";
    @SerializedName("LogoUrl")
    private String _imageUrl = "";

    /**
     * Link type and link status start at Undefined and Blank, so constructors that do not set them
     * still leave non-null values.
     */
    private PEOrganizationInfo.OrganizationLinkType _organizationLinkType = PEOrganizationInfo.OrganizationLinkType.Undefined;
    private CommunityUtil.CommunityLinkStatus _linkStatus = CommunityUtil.CommunityLinkStatus.Blank;

    @SerializedName("IsExternal")
    private boolean _external = false;
    /**
     * Null means no refresh date is known. Parceling writes this as -1.
     */
    private Date _lastRefreshedDate;

    /**
     * Default constructor.
     */
    public OrganizationInfo() {}

    public OrganizationInfo(Parcel parcel) {
        // The external flag was written as a one-element boolean array, and the array read back
        // must have that same length.
        boolean[] booleans = new boolean[1];
        _organizationID = parcel.readString();
        _organizationName = parcel.readString();
        parcel.readBooleanArray(booleans);
        _external = booleans[0];
        _imageUrl = parcel.readString();
        // The order (ID, name, external, URL, link status int, link type int, date long) must
        // match writeToParcel exactly.
        _linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(parcel.readInt());
        setOrganizationLinkType(parcel.readInt());
        long refreshedDateTime = parcel.readLong();
        // -1 marks a missing last refreshed date
        if (refreshedDateTime != -1) {
            _lastRefreshedDate = new Date(refreshedDateTime);
        }
    }

    /**
     * Constructor.
     * @param wpOrgInfo Organization info to copy from
     */
    public OrganizationInfo(IOrganizationInfo wpOrgInfo) {
        // Copies each field from the source interface. Link status and link type arrive as values
        // and are converted through each enum's getEnum.
        _organizationID = wpOrgInfo.getOrganizationID();
        _organizationName = wpOrgInfo.getOrganizationName();
        _linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(wpOrgInfo.getLinkStatus());
        _imageUrl = wpOrgInfo.getLogoUrl();
        _external = wpOrgInfo.isExternal();
        _organizationLinkType = PEOrganizationInfo.OrganizationLinkType.getEnum(wpOrgInfo.getOrganizationLinkType());
        _lastRefreshedDate = wpOrgInfo.getLastRefreshDate();
    }

    /**
     * Constructor.
     * @param communityLinkStatusStr Community link status string
     */
    public OrganizationInfo(String communityLinkStatusStr) {
        // Null input keeps every default: empty strings, Blank status, Undefined type, and not
        // external.
        if (communityLinkStatusStr == null) {
            return;
        }

        String[] parsedString = communityLinkStatusStr.split(COMMUNITY_LINK_STATUS_FIELD_DELIMITER, -1); // -1 limit to make sure all values are returned
        final int ORG_FIELD_COUNT = 4;
        // For example, "12^North^2^" splits into ["12", "North", "2", ""], which has four fields
        // and an empty logo URL. With any other field count, nothing is assigned and the defaults
        // stay.
        if (parsedString.length == ORG_FIELD_COUNT) {
            _organizationID = parsedString[0];
            _organizationName = parsedString[1];
            // A non-numeric third field makes Integer.parseInt throw NumberFormatException, and
            // that exception propagates out of the constructor.
            _linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(Integer.parseInt(parsedString[2]));
            _imageUrl = parsedString[3];
            // Every organization built from this string form is marked external.
            _external = true;
        }
    }

    /**
     * Constructor.
     * @param organizationId Organization id
     * @param organizationName Organization name
     * @param isExternal Boolean representing if the organization is an external organization
     */
    public OrganizationInfo(String organizationId, String organizationName, boolean isExternal) {
        // The logo URL, link status, link type and refresh date keep their defaults.
        _organizationID = organizationId;
        _organizationName = organizationName;
        _external = isExternal;
    }

    /**
     * Constructor.
     * @param isExternal Boolean representing if organization is an external org
     */
    public OrganizationInfo(boolean isExternal) {
        _external = isExternal;
    }

    public void setIsExternal(boolean isExternal) {
        _external = isExternal;
    }

    public void setOrganizationLinkType(int orgLinkTypeVal) {
        _organizationLinkType = PEOrganizationInfo.OrganizationLinkType.getEnum(orgLinkTypeVal);
    }

    public void setLastRefreshedDate(Date date) {
        _lastRefreshedDate = date;
    }

    public PEOrganizationInfo.OrganizationLinkType getOrganizationLinkType() {
        // Replaces a null link type with Undefined and stores that value, so this getter never
        // returns null.
        if (_organizationLinkType == null) {
            _organizationLinkType = PEOrganizationInfo.OrganizationLinkType.Undefined;
        }

        return _organizationLinkType;
    }

    public Date getLastRefreshedDate() {
        return _lastRefreshedDate;
    }

    /**
     * Parses the data from the XML document.
     * @param parser The XML parser that will parse the input document.
     * @param rootName Name of the root XML element for this object
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parse(XmlPullParser parser, String rootName) throws XmlPullParserException, IOException {
        // depth holds the parser event type returned by next(), not a nesting depth.
        int depth = parser.next();
        while (XmlUtil.checkParseLoop(parser, depth, rootName)) {
            if (depth == XmlPullParser.START_TAG) {
                String name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                // The case labels are lower case. Element names not listed here fall to default
                // and are skipped. parse has no case for link status, so it never sets that field.
                switch (name) {
                    case "organizationid":
                        this.setOrganizationID(parser.nextText());
                        break;

                    case "organizationname":
                        this.setOrganizationName(parser.nextText());
                        break;

                    case "isexternal":
                        // Calls the String overload, which uses Boolean.valueOf, so only "true" in
                        // any case makes the organization external.
                        this.setIsExternal(parser.nextText());
                        break;

                    case "logourl":
                        this.setImageUrl(parser.nextText());
                        break;

                    case "organizationlinktype":
                        // The catch covers any exception, including errors thrown by nextText. In
                        // every such case the link type falls back to getEnum(0).
                        try {
                            this.setOrganizationLinkType(Integer.parseInt(parser.nextText()));
                        } catch (Exception e) {
                            this.setOrganizationLinkType(0);
                        }
                        break;

                    case "lastrefreshdate":
                        this.setLastRefreshedDate(DateUtil.stringToDate(parser.nextText()));
                        break;

                    default:
                        break;
                }
            }
            depth = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_organizationID);
        out.writeString(_organizationName);
        out.writeBooleanArray(new boolean[] {_external});
        out.writeString(_imageUrl);
        // A null status is written as Blank's value, so the copy rebuilt from the parcel has Blank
        // instead of null.
        if (_linkStatus != null) {
            out.writeInt(_linkStatus.getValue());
        } else {
            out.writeInt(CommunityUtil.CommunityLinkStatus.Blank.getValue());
        }

        out.writeInt(_organizationLinkType.getValue());
        // -1 stands in for a null date. The Parcel constructor turns it back into null.
        out.writeLong(_lastRefreshedDate == null ? -1 : _lastRefreshedDate.getTime());
    }

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    //region Setters // Getters

    public void setOrganizationID(String organizationId) {
        _organizationID = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        _organizationName = organizationName;
    }

    public void setIsExternal(String isExternal) {
        // Boolean.valueOf also returns false for null.
        _external = Boolean.valueOf(isExternal);
    }

    public void setImageUrl(String imageUrl) { _imageUrl = imageUrl; }

    public void setLinkStatus(CommunityUtil.CommunityLinkStatus communityLinkStatus) {
        _linkStatus = communityLinkStatus;
    }

    /**
     * Autoboxes the primitive field, so the returned Boolean is never null.
     */
    public Boolean isExternal() {
        return _external;
    }

    public String getOrganizationID() {
        return _organizationID;
    }

    public String getOrganizationName() {
        return _organizationName;
    }

    public CommunityUtil.CommunityLinkStatus getLinkStatus() {
        return _linkStatus;
    }

    @Override
    public String getImageUrl() { return _imageUrl; }
    //endregion

    @Override
    public String getImageCacheKey() {
        // The key depends only on the logo URL, so organizations with the same URL map to the same
        // cache key.
        return ImageCache.getImageCacheKey(getImageUrl());
    }
}
