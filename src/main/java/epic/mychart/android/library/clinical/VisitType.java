/*
 * Holds a visit type's id, name and index as strings. parse fills them from XML, and the object is
 * passed between components through a Parcel. parse scans the element's children and stores the
 * text of id, name and index through private setters, skipping any other child. Fields start as
 * empty strings rather than null.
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
 * Class to represent a Visit Type object
 */
public class VisitType implements IParcelable {
    private String mId = "";
    private String mName = "";
    /**
     * The index is kept as text exactly as the XML gives it. No numeric parsing happens here.
     */
    private String mIndex = "";

    public VisitType() { };

    /**
     * Reads id, name, index in the order writeToParcel writes them. A mismatch would put values
     * into the wrong fields without any error.
     */
    public VisitType(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mIndex = in.readString();
    }

    public static final Parcelable.Creator<VisitType> CREATOR = new Parcelable.Creator<VisitType>() {
        @Override
        public VisitType createFromParcel(Parcel in) {
            return new VisitType(in);
        }

        @Override
        public VisitType[] newArray(int size) {
            return new VisitType[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mIndex);
    }

    @Override
    public void parse(XmlPullParser parser, String parentName) throws XmlPullParserException, IOException
    {
        String firstElement;
        // Moves one event past the parent's start tag. The loop continues while
        // XmlUtil.checkParseLoop returns true for the current event and parentName.
        int eventType = parser.next();

        while(XmlUtil.checkParseLoop(parser, eventType, parentName))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                firstElement = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                // Names are lowercased before comparison, so "ID" and "Id" both match. A later
                // duplicate id child overwrites the earlier value.
                if(firstElement.equals("id"))
                {
                    // nextText leaves the parser on the end tag of id, and parser.next() below
                    // moves past it.
                    setId(parser.nextText());
                }
                else if(firstElement.equals("name"))
                {
                    setName(parser.nextText());
                }
                else if(firstElement.equals("index"))
                {
                    setIndex(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    public String getId() {
        return mId;
    }

    private void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    private void setName(String name) {
        mName = name;
    }

    public String getIndex() {
        return mIndex;
    }

    private void setIndex(String index) {
        mIndex = index;
    }
}
