/*
 * Holds one test specimen's ID, type, source and collection time. The fields are filled either by
 * parsing an XML element through parse or by reading back a Parcel that writeToParcel wrote. The
 * Parcel constructor must read values in exactly the order writeToParcel writes them: three
 * strings, then a long. CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing the specimen for a test
 */
public class TestSpecimen implements IParcelable{
    /**
     * The three string fields start as non-null values, so an element missing from the XML leaves
     * its initial value rather than null.
     */
    private String _id = "";
    private String _type = "";
    private String _source = "";
    /**
     * Stays null when no CollectionInstantISO element is parsed, or when the parcel carries the -1
     * marker.
     */
    private Date _collectionInstant;

    //region Constructors
    public TestSpecimen() {
    }

    public TestSpecimen(Parcel in) {
        _id = in.readString();
        _type = in.readString();
        _source = in.readString();
        // -1 is the marker writeToParcel stores for a null date, so in that case the field is left
        // null instead of being set to a Date.
        long collectionInstant = in.readLong();
        if (collectionInstant != -1) {
            _collectionInstant = new Date(collectionInstant);
        }
    }
    //endregion

    //region Parsing
    //region IParcelable interfaces
    @Override
    public void parse(XmlPullParser parser, String xmlTag) throws XmlPullParserException, IOException {
        // Elements are matched case-insensitively after their namespace prefix is removed.
        // Unrecognised elements are skipped, and the loop keeps going for as long as
        // XmlUtil.checkParseLoop allows for this xmlTag.
        int event = parser.next();
        while(XmlUtil.checkParseLoop(parser, event, xmlTag)) {
            if (event == XmlPullParser.START_TAG) {
                String elementName = XmlUtil.getElementNameWithoutNamespace(parser);
                if (elementName.equalsIgnoreCase("ID")) {
                    _id = parser.nextText();
                } else if (elementName.equalsIgnoreCase("Type")) {
                    _type = parser.nextText();
                } else if (elementName.equalsIgnoreCase("Source")) {
                    _source = parser.nextText();
                } else if (elementName.equalsIgnoreCase("CollectionInstantISO")) {
                    // The ISO text goes through DateUtil.stringToDate, and its result is stored as
                    // returned.
                    _collectionInstant = DateUtil.stringToDate(parser.nextText());
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_type);
        dest.writeString(_source);
        // A null collection time is written as -1, which the Parcel constructor turns back into
        // null.
        dest.writeLong(_collectionInstant == null ? -1 : _collectionInstant.getTime());
    }
    //endregion
    //endregion

    public static Parcelable.Creator<TestSpecimen> CREATOR = new Parcelable.Creator<TestSpecimen>() {
        @Override
        public TestSpecimen createFromParcel(Parcel source) {
            return new TestSpecimen(source);
        }

        @Override
        public TestSpecimen[] newArray(int size) {
            return new TestSpecimen[size];
        }
    };

    //region Getters
    public String getId() {
        return _id;
    }

    public String getType() {
        return _type;
    }

    public String getSource() {
        return _source;
    }

    public Date getCollectionInstant() {
        return _collectionInstant;
    }
    //endregion
}
