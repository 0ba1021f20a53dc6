/*
 * Describes one linked device by its id, name and info text. The values are parsed from XML and
 * passed between components as a Parcelable. Identity is the id alone: equals and hashCode both
 * use it, so two entries with the same id but different names count as the same device in sets and
 * maps.
 */
package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LinkedDevice implements IParcelable
{
    private String _id;
    private String _name;
    private String _info;

    /**
     * Fields start as empty strings, so a device built this way can be compared and hashed before
     * parse fills it.
     */
    public LinkedDevice()
    {
        _id = "";
        _name = "";
        _info = "";
    }

    public LinkedDevice(Parcel parcel)
    {
        // Strings are read in the order id, name, info, and this order must match writeToParcel.
        _id = parcel.readString();
        _name = parcel.readString();
        _info = parcel.readString();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if ((obj instanceof LinkedDevice))
        {
            LinkedDevice anotherLinkDevice = (LinkedDevice) obj;
            // Only the ids are compared, and name and info are ignored, which keeps equals
            // consistent with hashCode.
            return anotherLinkDevice.getId().equals(this.getId());
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return _id.hashCode();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(_info);
    }

    @Override
    public void parse(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException
    {
        // Reads child elements until XmlUtil.checkParseLoop reports the end of tagName. A field
        // whose element is absent keeps its earlier value, and unknown tags are ignored.
        while (true)
        {
            int event = parser.next();

            if (event == XmlPullParser.START_TAG)
            {
                String element = XmlUtil.getElementNameWithoutNamespace(parser);

                // Element names are lowercased before matching, so Id, ID and id all set the id.
                switch (StringUtil.usLowerCase(element))
                {
                    case "id":
                        _id = parser.nextText();
                        break;
                    case "name":
                        _name = parser.nextText();
                        break;
                    case "info":
                        _info = parser.nextText();
                        break;
                }
            }

            if (!XmlUtil.checkParseLoop(parser, event, tagName))
            {
                break;
            }
        }
    }

    public String getId()
    {
        return _id;
    }

    String getName()
    {
        return _name;
    }

    String getInfo()
    {
        return _info;
    }

    // Every linked device is treated as an Android device
    public boolean isAndroidDevice()
    {
        return true;
    }

    public static final Parcelable.Creator<LinkedDevice> CREATOR = new Parcelable.Creator<LinkedDevice>()
    {
        @Override
        public LinkedDevice createFromParcel(Parcel in)
        {
            return new LinkedDevice(in);
        }

        @Override
        public LinkedDevice[] newArray(int size)
        {
            return new LinkedDevice[size];
        }
    };
}
