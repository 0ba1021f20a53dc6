/*
 * Models one provider comment on a test result: when it was written, by whom, its text, who viewed
 * it and when, and what is needed to find the provider's photo. parse fills the fields from child
 * elements matched without regard to case and skips unknown ones. getImageCacheKey prefers the
 * provider ID together with the organization and falls back to the photo URL. The organization is
 * never read by parse and has to be supplied through setOrganization. In a Parcel, a missing date
 * is written as -1 and the boolean as an int.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;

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

public class TestComment implements IParcelable, IProviderImageSource
{
    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<TestComment> CREATOR = new Creator<TestComment>(){
        public TestComment createFromParcel(Parcel in) {
            return new TestComment(in);
        }
        public TestComment[] newArray(int size) {
            return new TestComment[size];
        }
    };

    private Date _date;
    private String _providerName;
    private String _providerUrl;
    private String _text;
    private String _viewedBy;
    private Date _viewedDate;
    private String _providerId;
    private boolean _hasProviderImageOnBlob;

    /**
     * Not filled by parse; it is set through setOrganization and is part of the provider-ID cache
     * key.
     */
    private OrganizationInfo _organization;

    public TestComment()
    {
        // default constructor
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the text of this comment with leading and trailing whitespace removed
     * @return The text of this comment
     */
    public String getText()
    {
        // Precondition: text must have been set, because _text starts as null and trim is called
        // on it directly.
        return _text.trim();
    }
    public void setText(String text)
    {
        _text = text;
    }

    public Date getDate()
    {
        return _date;
    }
    public void setDate(Date date)
    {
        _date = date;
    }

    public String getViewedBy() { return _viewedBy; }
    public void setViewedBy(String name) { _viewedBy = name; }
    public Date getViewedDate() { return _viewedDate; }
    public void setViewedDate(Date viewedDate) { _viewedDate = viewedDate; }

    public String getProviderName()
    {
        return _providerName;
    }
    public void setProviderName(String name)
    {
        _providerName = name;
    }

    public String getProviderUrl()
    {
        return _providerUrl;
    }
    public void setProviderUrl(String url)
    {
        _providerUrl = url;
    }

    @Override
    public String getImageUrl()
    {
        return getProviderUrl();
    }

    @Override
    public boolean hasProviderImageOnBlob() {
        return _hasProviderImageOnBlob;
    }
    private void setHasProviderImageOnBlob(boolean hasProviderImageOnBlob)
    {
        _hasProviderImageOnBlob = hasProviderImageOnBlob;
    }

    @Override
    public String getProviderId() {
        // Trimmed on read, so an ID padded with whitespace in the XML still yields the same cache
        // key.
        return StringUtil.trimmedString(_providerId);
    }
    private void setProviderId(String providerId) {
        _providerId = providerId;
    }

    /**
     * Retrieves a key to retrieve the provider's image from the cache
     *
     * @return A cache key based on the provider ID, or else on the image URL; null if there is neither
     */
    @Override
    public String getImageCacheKey() {
        // The provider ID takes priority: when both an ID and a photo URL are present, the URL is
        // ignored and the key comes from the ID and organization.
        if(!StringUtils.isNullOrWhiteSpace(getProviderId())) {
            return ImageCache.getProviderImageCacheKey(getProviderId(), getOrganization());
        }
        else if(!StringUtils.isNullOrWhiteSpace(getImageUrl())) {
            // Reached only when the provider ID is null or blank.
            return ImageCache.getImageCacheKey(getImageUrl());
        }

        // With neither an ID nor a URL there is no cache key.
        return null;
    }

    @Override
    public OrganizationInfo getOrganization() {
        return _organization;
    }

    public void setOrganization(OrganizationInfo org) {
        _organization = org;
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        //look at each tag for the specific elements
        int type = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, type, endTag)) {
            if (type == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xpp);

                if (tagName.equalsIgnoreCase("Date")) {
                    setDate(DateUtil.stringToDate(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("ProviderName")) {
                    setProviderName(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("ProviderPhotoURL")) {
                    setProviderUrl(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("ProviderID")) {
                    setProviderId(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("HasProviderPhotoOnBlob")) {
                    // Boolean.valueOf yields true only for "true" in any case; any other text,
                    // including "1", gives false.
                    setHasProviderImageOnBlob(Boolean.valueOf(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("Text")) {
                    // Stored untrimmed; getText trims only when the text is read.
                    setText(StringUtil.fixNewLines(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("ViewedBy")) {
                    setViewedBy(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("ViewedDate")) {
                    setViewedDate(DateUtil.stringToDate(xpp.nextText()));
                }
            }

            type = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a missing date, and the Parcel constructor turns -1 back into null.
        dest.writeLong(_date == null ? -1 : _date.getTime());
        dest.writeString(_providerName);
        dest.writeString(_providerUrl);
        dest.writeString(_text);
        dest.writeString(_viewedBy);
        dest.writeLong(_viewedDate == null ? -1 : _viewedDate.getTime());
        dest.writeString(_providerId);
        // Written as 1 or 0; read back as true for any nonzero int.
        dest.writeInt(_hasProviderImageOnBlob ? 1 : 0);
        dest.writeParcelable(_organization, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other misaligns every later field.
     */
    public TestComment(Parcel in) {
        long date = in.readLong();
        if(date != -1) {
            _date = new Date(date);
        }
        _providerName = in.readString();
        _providerUrl = in.readString();
        _text = in.readString();
        _viewedBy = in.readString();
        long viewedDate = in.readLong();
        if(viewedDate != -1) {
            _viewedDate = new Date(viewedDate);
        }
        _providerId = in.readString();
        _hasProviderImageOnBlob = in.readInt() != 0;
        _organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }
}
