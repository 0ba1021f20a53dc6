/*
 * Holds the three text fields of a PCP type. parse fills them from an XML element, and the object
 * can be passed between Android components through a Parcel. parse walks the element's children
 * and copies the text of pcpgeneral, name and value into the fields through private setters, so
 * after construction only parse changes them. The Parcel constructor must read the strings in the
 * same order that writeToParcel writes them.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to represent a Pcp Type object
 */
public class PcpType implements IParcelable {
    /**
     * Fields start as empty strings, so a getter returns "" rather than null for any child the XML
     * lacked.
     */
    private String mPcpGeneral = "";
    private String mName = "";
    private String mValue = "";

    public PcpType() { };
    /**
     * Reads in write order: pcpGeneral, name, value. Reordering either side would put values into
     * the wrong fields without any error.
     */
    public PcpType(Parcel in) {
        mPcpGeneral = in.readString();
        mName = in.readString();
        mValue = in.readString();
    }

    public static final Parcelable.Creator<PcpType> CREATOR = new Parcelable.Creator<PcpType>() {
        @Override
        public PcpType createFromParcel(Parcel in) {
            return new PcpType(in);
        }

        @Override
        public PcpType[] newArray(int size) {
            return new PcpType[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPcpGeneral);
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    @Override
    public void parse(XmlPullParser parser, String parentName) throws XmlPullParserException, IOException
    {
        String firstElement;
        // Moves one event past the parent's start tag before the loop. The loop runs while
        // XmlUtil.checkParseLoop returns true for the current event and parentName.
        int eventType = parser.next();

        while(XmlUtil.checkParseLoop(parser, eventType, parentName))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // The name is lowercased before it is compared with lowercase literals, so
                // "PcpGeneral" and "PCPGENERAL" both reach the first branch. Children that match
                // no branch are skipped.
                firstElement = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                if(firstElement.equals("pcpgeneral"))
                {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the parser.next() at the end of the loop moves past that tag. A repeated
                    // child overwrites the earlier value.
                    setPcpGeneral(parser.nextText());
                }
                else if(firstElement.equals("name"))
                {
                    setName(parser.nextText());
                }
                else if(firstElement.equals("value"))
                {
                    setValue(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    public String getPcpGeneral() {
        return mPcpGeneral;
    }

    private void setPcpGeneral(String pcpGeneral) {
        mPcpGeneral = pcpGeneral;
    }

    public String getName() {
        return mName;
    }

    private void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    private void setValue(String value) {
        mValue = value;
    }
}
