/*
 * Holds one string taken from a single part of a SOAP fault, and parcels it as one string. parse
 * scans everything inside the element it is given and keeps only the last match, so later matching
 * tags overwrite earlier ones. The value stays null until a match or setValue.
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapNode implements IParcelable
{
    public SoapNode()
    {

    }

    public SoapNode(Parcel in)
    {
        // readString returns null when writeToParcel wrote a null value, so an unset node stays
        // unset after a round trip.
        _value = in.readString();
    }

    // region Parsing / Parcelabling / Describing

    @Override
    public void parse(XmlPullParser parser, String name) throws XmlPullParserException, IOException
    {
        String resName;
        int type = parser.next();
        while(XmlUtil.checkParseLoop(parser, type, name))
        {
            if(type == XmlPullParser.START_TAG)
            {
                resName = XmlUtil.getElementNameWithoutNamespace(parser);
                if(resName.equalsIgnoreCase("Value") || resName.equalsIgnoreCase("Text"))
                {
                    // nextText returns the element's text and leaves the parser on its end tag.
                    // Example: a Code part holding a Value element with text "Server" sets the
                    // value to "Server".
                    setValue(parser.nextText());
                }
                else if(resName.toLowerCase(Locale.US).contains("fault"))
                {
                    // For any other tag, the name itself becomes the value; e.g. a child named
                    // "InvalidFault" lowercases to "invalidfault", contains "fault", and stores
                    // "InvalidFault". Locale.US keeps the lowercasing independent of the device
                    // language.
                    setValue(resName);
                }
            }
            type = parser.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_value);
    }

    public static final Parcelable.Creator<SoapNode> CREATOR = new Parcelable.Creator<SoapNode>()
    {
        @Override
        public SoapNode createFromParcel(Parcel parcel)
        {
            return new SoapNode(parcel);
        }

        @Override
        public SoapNode[] newArray(int i)
        {
            return new SoapNode[i];
        }
    };

    // endregion

    // region Field Access

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        _value = value;
    }

    // endregion

    // region Fields

    private String _value;

    // endregion
}
