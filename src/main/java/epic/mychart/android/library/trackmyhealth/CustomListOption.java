/*
 * Holds one option of a flowsheet row's custom list: a stored value, an abbreviation and an
 * optional patient-friendly name. parse fills it from XML, and writeToParcel with the Parcel
 * constructor carries it between components. getName and getDisplayName give the user-facing
 * label, preferring the friendly name and falling back to the value.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.INamedItem;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class to store data for a row value option in a flowsheet row value custom list.
 */
public class CustomListOption implements INamedItem, IParcelable {

    public static final Parcelable.Creator<CustomListOption> CREATOR
            = new Parcelable.Creator<CustomListOption>() {
        public CustomListOption createFromParcel(Parcel in) {
            return new CustomListOption(in);
        }

        public CustomListOption[] newArray(int size) {
            return new CustomListOption[size];
        }
    };

    /**
     * An option from the no-argument constructor starts with empty strings, so tags missing from
     * the XML leave "" rather than null.
     */
    private String _abbreviation = "";
    private String _value = "";
    private String _patientFriendlyName = "";

    public static final Map<String, String> FRIENDLY_NAME_VALUE_MAP = new HashMap<>();

    public CustomListOption() {
    }

    /**
     * The read order must match writeToParcel exactly: abbreviation, value, then friendly name.
     */
    public CustomListOption(Parcel in) {
        _abbreviation = in.readString();
        _value = in.readString();
        _patientFriendlyName = in.readString();
    }

    @Override
    public void parse(XmlPullParser parser, String propName) throws XmlPullParserException, IOException {

        int eventType;
        do {
            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtil.getElementNameWithoutNamespace(parser);
                tag = StringUtil.usLowerCase(tag);
                switch (tag) {
                    case "value":
                        // nextText consumes the element's text up to its end tag, and the
                        // special-character replacement is applied before storing.
                        setValue(XmlUtil.replaceSpecialCharacters(parser.nextText(), true));
                        break;
                    case "abbreviation":
                        setAbbreviation(XmlUtil.replaceSpecialCharacters(parser.nextText(), true));
                        break;
                    case "patientfriendlyname":
                        setPatientFriendlyName(XmlUtil.replaceSpecialCharacters(parser.nextText(), true));
                        break;
                    default:
                        break;
                }

            }
        } while (XmlUtil.checkParseLoop(parser, eventType, propName));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_abbreviation);
        out.writeString(_value);
        out.writeString(_patientFriendlyName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getName() {
        return getDisplayName();
    }

    public String getAbbreviation() {
        return _abbreviation;
    }

    private void setAbbreviation(String abbreviation) {
        _abbreviation = abbreviation;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getDisplayName() {
        // A null or whitespace-only friendly name falls back to the value, so "  " with value
        // "Yes" displays "Yes".
        return StringUtils.isNullOrWhiteSpace(_patientFriendlyName) ? _value : _patientFriendlyName;
    }

    void setPatientFriendlyName(String patientFriendlyName) {
        _patientFriendlyName = patientFriendlyName;
    }
}
