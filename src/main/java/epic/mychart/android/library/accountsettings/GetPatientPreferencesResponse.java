/*
 * Holds a patient's email address and phone number, filled either by parsing the XML element named
 * by parse's nodeName or by reading a Parcel, and written back to a Parcel in the same field
 * order; DeviceService builds one from a "GetPrefsResponse" node.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPatientPreferencesResponse implements IParcelable {
    private String _emailAddress;
    private String _phoneNumber;

    @Override
    public void parse(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException {
        String elementName;
        // Steps past the opening tag of nodeName first, so the loop sees only its children until
        // XmlUtil.checkParseLoop ends it.
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, nodeName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Names are compared lowercased and without namespace, so "EmailAddress" matches;
                // other elements are skipped, a repeated element overwrites the earlier value, and
                // an absent one leaves its field null.
                elementName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                if (elementName.equals("emailaddress")) {
                    _emailAddress = parser.nextText();
                } else if (elementName.equals("phonenumber")) {
                    _phoneNumber = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public void setEmailAddress(String emailAddress) {
        _emailAddress = emailAddress;
    }

    public void setPhoneNumber(String phoneNumber) {
        _phoneNumber = phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order: email first, then phone.
        dest.writeString(_emailAddress);
        dest.writeString(_phoneNumber);
    }

    public static final Parcelable.Creator<GetPatientPreferencesResponse> CREATOR = new Parcelable.Creator<GetPatientPreferencesResponse>() {
        @Override
        public GetPatientPreferencesResponse createFromParcel(Parcel in) {
            return new GetPatientPreferencesResponse(in);
        }

        @Override
        public GetPatientPreferencesResponse[] newArray(int size) {
            return new GetPatientPreferencesResponse[size];
        }
    };

    public GetPatientPreferencesResponse() {
        super();
    }

    public GetPatientPreferencesResponse(Parcel in) {
        _emailAddress = in.readString();
        _phoneNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
