package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Responsible for parsing data about individual allowed rows from Epic server
 */
public class AllowedRowInformation implements IParcelable {
    /**
     * These defaults stand when the XML lacks the element or when the type text is not a number.
     */
    private FlowsheetDataType _type = FlowsheetDataType.UNKNOWN;
    private String _unit = "";

    /**
     * Constructs an empty allowed row information
     */
    public AllowedRowInformation() {
    }

    /**
     * Constructor to construct from a Parcel
     * @param parcel the Parcel to be parsed
     */
    public AllowedRowInformation(Parcel parcel) {
        // Reads in the same order that writeToParcel writes: the int type value first, then the
        // unit string.
        _type = FlowsheetDataType.toDataType(parcel.readInt());
        _unit = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_type.getValue());
        dest.writeString(_unit);
    }

    @Override
    public void parse(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        // next() is called before any check, so on entry the parser must sit on this object's
        // start tag.
        do {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                // Names are compared without namespace and in lowercase, so prefix and case do not
                // matter. Unknown elements are skipped.
                String elementName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
                switch (elementName) {
                    case "type":
                        try {
                            _type = FlowsheetDataType.toDataType(Integer.parseInt(parser.nextText()));
                        } catch (NumberFormatException e) {
                            // Keep the previous type when the value is not a number.
                        }
                        break;
                    case "unit":
                        _unit = parser.nextText();
                        break;
                }
            }

            // Keep looping until we've reached the end of this object.
            if (!XmlUtil.checkParseLoop(parser, eventType, namespace)) {
                break;
            }
        } while (true);
    }

    /**
     * Retrieves type
     * @return The type of the allowed row
     */
    public FlowsheetDataType getType() {
        return _type;
    }

    /**
     * Retrieves unit
     * @return The unit of the allowed row
     */
    public String getUnit() {
        return _unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<AllowedRowInformation> CREATOR = new Parcelable.Creator<AllowedRowInformation>() {
        @Override
        public AllowedRowInformation createFromParcel(Parcel in) {
            return new AllowedRowInformation(in);
        }

        @Override
        public AllowedRowInformation[] newArray(int size) {
            return new AllowedRowInformation[size];
        }
    };
}
