/*
 * Models one reading: a display value, a numeric value kept as text, a title, a date and a
 * compliance class. parse builds it from XML, and it is passed between components through a
 * Parcel. parse copies child element text into the fields, turning dateiso into a Date with
 * DateUtil's SERVER_DATE format and complianceclass into a ComplianceClassEnum. writeToParcel and
 * the Parcel constructor must agree on the field order and on how a missing date or compliance
 * class is encoded.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to represent a Reading.
 */
public class Reading implements IParcelable {
    /**
     * The string fields have no initializer, so each stays null until parse sees the matching
     * child element.
     */
    private String _value;
    private String _numericValue;
    private String _valueTitle;
    /**
     * Null until parse sees a dateiso child. A null date is still null after a Parcel round trip.
     */
    private Date _date;
    /**
     * Null means no complianceclass child was parsed. UNKNOWN means one was present but its text
     * was null or unrecognized.
     */
    private ComplianceClassEnum _complianceClass;

    public Date getDate() {
        return _date;
    }

    public ComplianceClassEnum getComplianceClass() {
        return _complianceClass;
    }

    public enum ComplianceClassEnum {
        COMPLIANT,
        NONCOMPLIANT,
        UNKNOWN;      // Indicates the compliance could not be determined

        /**
         * Matches without regard to case by lowercasing: "Compliant" gives COMPLIANT and
         * "NonCompliant" gives NONCOMPLIANT. Null or any other text, such as "partial", gives
         * UNKNOWN, so this never returns null.
         */
        public static ComplianceClassEnum getEnum(String compliance) {
            if (compliance == null) {
                return UNKNOWN;
            }
            switch (StringUtil.usLowerCase(compliance)) {
                case "compliant": return COMPLIANT;
                case "noncompliant": return NONCOMPLIANT;
                default: return UNKNOWN;
            }
        }
    }

    public Reading(){};
    public Reading(Parcel in){
        _value = in.readString();
        _numericValue = in.readString();
        _valueTitle = in.readString();

        // writeToParcel writes -1 for a null date. Only a value of zero or more becomes a Date, so
        // -1 leaves _date null.
        final long dateLong = in.readLong();
        if(dateLong >= 0)
        {
            _date = new Date(dateLong);
        }
        final String compliance = in.readString();
        // The enum travels as its constant name, so valueOf restores the same constant. A null
        // stays null rather than becoming UNKNOWN.
        _complianceClass = compliance == null ? null : ComplianceClassEnum.valueOf(compliance);
    }

    public static final Parcelable.Creator<Reading> CREATOR = new Parcelable.Creator<Reading>() {
        @Override
        public Reading createFromParcel(Parcel in) {
            return new Reading(in);
        }

        @Override
        public Reading[] newArray(int size) {
            return new Reading[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_value);
        parcel.writeString(_numericValue);
        parcel.writeString(_valueTitle);
        parcel.writeLong(_date == null ? -1 : _date.getTime());
        parcel.writeString(_complianceClass == null ? null : _complianceClass.toString());
    }

    @Override
    public void parse(XmlPullParser parser, String parentName) throws XmlPullParserException, IOException
    {
        String firstElement;
        // Starts one event past the parent's start tag. Each pass handles one event, and
        // parser.next() at the end of the loop moves on to the next.
        int eventType = parser.next();

        while(XmlUtil.checkParseLoop(parser, eventType, parentName))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                firstElement = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                // nextText leaves the parser on the child's end tag. Unrecognized children fall to
                // the default case and are skipped.
                switch (firstElement) {
                    case "value":        _value = parser.nextText(); break;
                    case "numericvalue": _numericValue = parser.nextText(); break;
                    case "valuetitle":   _valueTitle = parser.nextText(); break;
                    case "dateiso":      _date = DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE); break;
                    case "complianceclass": _complianceClass = ComplianceClassEnum.getEnum(parser.nextText()); break;
                    default: break;
                }
            }
            eventType = parser.next();
        }
    }

    public String getValue() {
        return _value;
    }

    public String getNumericValue() {
        return _numericValue;
    }

    public String getValueTitle() {
        return _valueTitle;
    }
}
