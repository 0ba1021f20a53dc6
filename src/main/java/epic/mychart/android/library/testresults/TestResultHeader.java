/*
 * Holds one test result's summary fields, filled either by parse from an XML stream or by the
 * Parcel constructor, and written back out by writeToParcel. The Parcel constructor and
 * writeToParcel must handle fields in the same order, because a Parcel is read strictly in
 * sequence. The preview provider fields feed the IProviderImageSource methods, where
 * getImageCacheKey builds a key from the provider ID first and from the image URL second. The
 * organization object is created by the no-arg constructor, and parse fills that same object in
 * place when it reaches an Organization element.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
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
 * A class describing a test result header
 */
public class TestResultHeader implements IParcelable, IProviderImageSource
{
    private String _objectId;
    private String _name;
    private String _dat;
    private boolean _isAbnormal;
    /**
     * Read from the IsResultTimeNull element as its own flag and not derived from _resultDate, so
     * the two can disagree if only one of them is set.
     */
    private boolean _isResultTimeNull;
    private String _orderedBy;
    protected String _previewBody;
    protected String _previewName;
    /**
     * Filled from the PreviewProviderPhotoURL element through setImageUrl and returned unchanged
     * by getImageUrl, unlike the preview body and name, which are returned trimmed.
     */
    protected String _previewUrl;
    private String _previewProviderId;
    private boolean _previewProviderHasImageOnBlob;
    private boolean _read;
    /**
     * Null when no ResultDate was parsed; inside a Parcel a null date travels as -1.
     */
    private Date _resultDate;
    private String _status;
    /**
     * Set by the no-arg constructor, and parse fills this instance in place, so it must be
     * non-null before an Organization element is parsed.
     */
    private OrganizationInfo _organizationInfo;
    private boolean _hideDetails;

    public TestResultHeader()
    {
        _organizationInfo = new OrganizationInfo();
    }

    /**
     * Rebuilds a header in the exact order writeToParcel wrote it: five strings, the five-slot
     * boolean array, the date as a long, four preview strings, then the organization.
     */
    public TestResultHeader(Parcel in)
    {
        _objectId = in.readString();
        _name = in.readString();
        _dat = in.readString();
        _orderedBy = in.readString();
        _status = in.readString();

        // The array length and slot order must match the five-element array written in
        // writeToParcel.
        boolean[] booleans = new boolean[5];
        in.readBooleanArray(booleans);
        _isAbnormal = booleans[0];
        _isResultTimeNull = booleans[1];
        _read = booleans[2];
        _previewProviderHasImageOnBlob = booleans[3];
        _hideDetails = booleans[4];

        long dateLong = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date, so any other value, including 0,
        // becomes a Date.
        if (dateLong != -1)
        {
            _resultDate = new Date(dateLong);
        }

        _previewBody = in.readString();
        _previewName = in.readString();
        _previewUrl = in.readString();
        _previewProviderId = in.readString();
        // The OrganizationInfo class loader is passed so the Parcel can locate that class when
        // unmarshalling the nested object.
        _organizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        // 0 declares that the flattened object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(_objectId);
        parcel.writeString(_name);
        parcel.writeString(_dat);
        parcel.writeString(_orderedBy);
        parcel.writeString(_status);
        // The slot order is isAbnormal, isResultTimeNull, read, providerHasImageOnBlob, hideDetails. The
        // constructor reads the slots back by position.
        parcel.writeBooleanArray(new boolean[] {_isAbnormal, _isResultTimeNull, _read, _previewProviderHasImageOnBlob, _hideDetails});
        // A null date is written as -1, which the Parcel constructor turns back into null.
        parcel.writeLong(_resultDate == null ? -1 : _resultDate.getTime());
        parcel.writeString(_previewBody);
        parcel.writeString(_previewName);
        parcel.writeString(_previewUrl);
        parcel.writeString(_previewProviderId);
        parcel.writeParcelable(_organizationInfo, flags);
    }

    public String getObjectId()
    {
        return _objectId;
    }

    public void setObjectId(String objectId)
    {
        _objectId = objectId;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getDat()
    {
        return _dat;
    }

    public void setDat(String dat)
    {
        _dat = dat;
    }

    public String getOrderedBy()
    {
        return _orderedBy;
    }

    public void setOrderedBy(String orderedBy)
    {
        _orderedBy = orderedBy;
    }

    public String getStatus()
    {
        return _status;
    }

    public void setStatus(String status)
    {
        _status = status;
    }

    public boolean getIsAbnormal()
    {
        return _isAbnormal;
    }

    public void setIsAbnormal(boolean isAbnormal)
    {
        _isAbnormal = isAbnormal;
    }

    public boolean getIsResultTimeNull()
    {
        return _isResultTimeNull;
    }

    public void setIsResultTimeNull(boolean isResultTimeNull)
    {
        _isResultTimeNull = isResultTimeNull;
    }

    public boolean getRead()
    {
        return _read;
    }

    public void setRead(boolean isRead)
    {
       _read = isRead;
    }

    public Date getResultDate()
    {
        return _resultDate;
    }

    public void setResultDate(Date resultDate)
    {
       _resultDate = resultDate;
    }

    /**
     * The body is stored untrimmed; trimming happens on every read through
     * StringUtil.trimmedString.
     */
    public String getPreviewBody()
    {
        return StringUtil.trimmedString(_previewBody);
    }

    public void setPreviewBody(String previewBody)
    {
        _previewBody = previewBody;
    }

    public String getPreviewName()
    {
        return StringUtil.trimmedString(_previewName);
    }

    public void setPreviewName(String previewName)
    {
        _previewName = previewName;
    }

    @Override
    public String getImageUrl() { return _previewUrl; }

    /**
     * Protected so subclasses can set the URL; parse uses it for the PreviewProviderPhotoURL
     * element.
     */
    protected void setImageUrl(String url) { _previewUrl = url; }

    /**
     * @return The trimmed provider ID.
     */
    @Override
    public String getProviderId()
    {
        return StringUtil.trimmedString(_previewProviderId);
    }

    private void setProviderId(String id)
    {
        _previewProviderId = id;
    }

    @Override
    public boolean hasProviderImageOnBlob()
    {
        return _previewProviderHasImageOnBlob;
    }

    private void setHasProviderImageOnBlob(boolean hasImageOnBlob)
    {
        _previewProviderHasImageOnBlob = hasImageOnBlob;
    }

    @Override
    public String getImageCacheKey()
    {
        // The provider ID wins over the URL: with both set, the key comes from the provider ID and
        // organization; with neither set, null is returned. Values that are only whitespace count
        // as absent.
        if (!StringUtils.isNullOrWhiteSpace(getProviderId()))
        {
            return ImageCache.getProviderImageCacheKey(getProviderId(), getOrganization());
        }
        if (!StringUtils.isNullOrWhiteSpace(getImageUrl()))
        {
            return ImageCache.getImageCacheKey(getImageUrl());
        }
        return null;
    }

    @Override
    public OrganizationInfo getOrganization()
    {
        return _organizationInfo;
    }

    public void setOrganization(OrganizationInfo orgInfo)
    {
        _organizationInfo = orgInfo;
    }

    public boolean shouldHideDetails()
    {
        return _hideDetails;
    }

    private void setHideDetails(boolean shouldHide)
    {
        _hideDetails = shouldHide;
    }

    @Override
    public void parse(XmlPullParser parser, String wpAPINamespace) throws XmlPullParserException, IOException
    {
        // The loop begins at the event after the current one, so the parser is expected to sit on
        // this header's opening element; XmlUtil.checkParseLoop decides when to stop.
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, wpAPINamespace))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = XmlUtil.getElementNameWithoutNamespace(parser);
                // Tags are compared without their namespace and ignoring case. A start tag that
                // matches none of these is not skipped as a whole, so the loop goes on into its
                // child elements.
                if (tag.equalsIgnoreCase("Name"))
                {
                    this.setName(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("ObjectID"))
                {
                    this.setObjectId(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("DAT"))
                {
                    this.setDat(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("IsAbnormal"))
                {
                    // Boolean.valueOf gives true only for the text true in any letter case; empty
                    // or other text gives false.
                    this.setIsAbnormal(Boolean.valueOf(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("IsResultTimeNull"))
                {
                    this.setIsResultTimeNull(Boolean.valueOf(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("OrderedBy"))
                {
                    this.setOrderedBy(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("PreviewBody"))
                {
                    this.setPreviewBody(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("PreviewName"))
                {
                    this.setPreviewName(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("PreviewProviderPhotoURL"))
                {
                    this.setImageUrl(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("PreviewProviderID"))
                {
                    this.setProviderId(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("HasPreviewProviderPhotoOnBlob"))
                {
                    this.setHasProviderImageOnBlob(Boolean.valueOf(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("Read"))
                {
                    this.setRead(Boolean.valueOf(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("ResultDate"))
                {
                    // The element text is converted by DateUtil.stringToDate and stored as
                    // returned.
                    this.setResultDate(DateUtil.stringToDate(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("Status"))
                {
                    this.setStatus(parser.nextText());
                }
                else if (tag.equalsIgnoreCase("Organization"))
                {
                    // The existing OrganizationInfo reads its own child elements from the parser,
                    // which is why _organizationInfo has to be non-null here.
                    _organizationInfo.parse(parser, "Organization");
                    setOrganization(_organizationInfo);
                }
                else if (tag.equalsIgnoreCase("HideDetails"))
                {
                    this.setHideDetails(Boolean.valueOf(parser.nextText()));
                }
            }
            // The parser advances after every event, including after nextText, which leaves the
            // parser on the element's end tag.
            eventType = parser.next();
        }
    }

    /**
     * Android looks up this public static CREATOR field to rebuild headers from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<TestResultHeader> CREATOR = new Parcelable.Creator<TestResultHeader>()
    {
        public TestResultHeader createFromParcel(Parcel in)
        {
            return new TestResultHeader(in);
        }

        public TestResultHeader[] newArray(int size)
        {
            return new TestResultHeader[size];
        }
    };
}
