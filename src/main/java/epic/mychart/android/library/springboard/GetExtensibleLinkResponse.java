/*
 * Holds the URL, launch mode, allowed hosts and app store URL read from an XML response, and moves
 * them between components as a Parcelable. parse reads elements from the parser's current
 * position, matching names case-insensitively with the namespace removed. The Parcel constructor
 * must read fields in the same order that writeToParcel writes them. Launch modes travel as
 * integers and are mapped back through LaunchMode.getEnum, which falls back to External.
 */
package epic.mychart.android.library.springboard;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model of the response from the GetExtensibleLink web service.
 */
public class GetExtensibleLinkResponse implements IParcelable
{
    private String _url;
    private LaunchMode _launchMode;
    private List<String> _allowedHosts;
    private String _appStoreUrl;

    public GetExtensibleLinkResponse()
    {
        super();
    }

    // Needed for IParcelable
    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator<GetExtensibleLinkResponse> CREATOR = new Parcelable.Creator<GetExtensibleLinkResponse>()
    {
        @Override
        public GetExtensibleLinkResponse createFromParcel(final Parcel in)
        {
            return new GetExtensibleLinkResponse(in);
        }

        @Override
        public GetExtensibleLinkResponse[] newArray(final int size)
        {
            return new GetExtensibleLinkResponse[size];
        }
    };

    /**
     * Used to instantiate this object from a parcel
     */
    public GetExtensibleLinkResponse(final Parcel in)
    {
        _url = in.readString();
        // The read order must match writeToParcel: URL, launch mode int, host list, app store URL.
        _launchMode = LaunchMode.getEnum(in.readInt());
        // readStringList fills an existing list, so one is created before reading.
        _allowedHosts = new ArrayList<>();
        in.readStringList(_allowedHosts);
        _appStoreUrl = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(_url);
        // An unset mode is written as External's value, so after a parcel round trip it reads back
        // as External.
        dest.writeInt(_launchMode == null ? LaunchMode.External.getValue() : _launchMode.getValue());
        dest.writeStringList(_allowedHosts);
        dest.writeString(_appStoreUrl);
    }

    @Override
    public void parse(final XmlPullParser parser, final String namespace) throws XmlPullParserException, IOException
    {
        int eventType = parser.getEventType();
        // checkParseLoop decides when to stop, and parser.next() at the bottom of the loop
        // advances one event per pass.
        while (XmlUtil.checkParseLoop(parser, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing lets "URL" or "Url" match the "url" case.
                final String elementName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
                if (elementName.equals("url")) {
                    // nextText consumes the element's text and leaves the parser on its end tag.
                    _url = parser.nextText().trim();
                } else if (elementName.equals("launchmode")) {
                    final String launchModeStr = parser.nextText().trim();
                    // An empty value leaves the mode unchanged. Non-numeric text makes
                    // Integer.valueOf throw NumberFormatException. An unknown number such as 7
                    // maps to External.
                    if (!launchModeStr.isEmpty()) {
                        _launchMode = LaunchMode.getEnum(Integer.valueOf(launchModeStr));
                    }
                } else if (elementName.equals("whitelisteddomains")) {
                    _allowedHosts = new ArrayList<>();
                    XmlUtil.parseStringArray(parser, eventType, _allowedHosts, "whitelistedDomains");
                } else if (elementName.equals("allowedhosts")) {
                    _allowedHosts = new ArrayList<>();
                    XmlUtil.parseStringArray(parser, eventType, _allowedHosts, "allowedhosts");
                } else if (elementName.equals("appstoreurl")) {
                    _appStoreUrl = parser.nextText().trim();
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Returns the URL
     * @return The URL
     */
    public String getUrl()
    {
        return _url;
    }

    /**
     * Returns how the URL should be launched
     * @return The mode
     */
    public LaunchMode getLaunchMode()
    {
        return _launchMode;
    }

    /**
     * Returns the list of allowed hosts
     * @return A list of allowed hosts
     */
    public List<String> getAllowedHosts()
    {
        // Callers get a copy, so they cannot change the stored list, and a missing list comes back
        // empty.
        return _allowedHosts == null ? new ArrayList<String>() : new ArrayList<>(_allowedHosts);
    }

    /**
     * Returns the app store URL
     * @return The app store URL
     */
    public String getAppStoreUrl()
    {
        return _appStoreUrl;
    }

    enum LaunchMode
    {
        Internal(1), External(2), Popup(3);

        /**
         * The integer stored in parcels and parsed from XML.
         */
        int mValue;
        LaunchMode(int value)
        {
            this.mValue = value;
        }

        int getValue(){
            return mValue;
        }

        static LaunchMode getEnum(int i)
        {
            for (LaunchMode mode : values())
            {
                if (mode.getValue() == i) { return mode; }
            }
            // Any value without a match, for example 0 or 4, falls back to External.
            return External;
        }
    }
}
