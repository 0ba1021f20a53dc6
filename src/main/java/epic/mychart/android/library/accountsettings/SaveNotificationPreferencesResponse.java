package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object representing the response from a request to save notification settings
 */
public class SaveNotificationPreferencesResponse implements IParcelable {

    private boolean _phoneValid;
    private boolean _successful;
    private boolean _hasMismatchedEmail;
    private boolean _hasMismatchedPhone;
    private boolean _contactVerificationDisabled;

    /**
     * Reads child elements until endTag. Element names are lowercased first, so matching ignores
     * case, and unknown elements are skipped. A flag whose element is missing stays false.
     */
    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag)) {
            if (eventType == (XmlPullParser.START_TAG)) {
                String tag = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));
                if (tag.equals("isphonevalid")) {
                    // Boolean.valueOf gives true only for "true" in any letter case. Any other
                    // text, such as "1" or "yes", gives false.
                    _phoneValid = Boolean.valueOf(xpp.nextText().trim());
                } else if (tag.equals("success")) {
                    _successful = Boolean.valueOf(xpp.nextText().trim());
                } else if (tag.equalsIgnoreCase("hasMismatchedEmail")) {
                    _hasMismatchedEmail = Boolean.valueOf(xpp.nextText().trim());
                } else if (tag.equalsIgnoreCase("hasMismatchedPhone")) {
                    _hasMismatchedPhone = Boolean.valueOf(xpp.nextText().trim());
                } else if (tag.equalsIgnoreCase("contactVerificationDisabled")) {
                    _contactVerificationDisabled = Boolean.valueOf(xpp.nextText().trim());
                }
            }

            eventType = xpp.next();
        }
    }

    /**
     * Gets whether or not the notification settings were successfully saved on the server
     */
    public boolean isSuccessful() {
        return _successful;
    }

    /**
     * If the user's preferences included a mobile/text-enabled phone number, gets whether
     * or not that number is considered valid by the server
     */
    public boolean isPhoneValid() {
        return _phoneValid;
    }

    /**
     * Gets whether the email that was returned from the server is mismatched with what we supplied
     */
    public boolean hasMismatchedEmail() {
        return _hasMismatchedEmail;
    }

    /**
     * Gets whether the phone number returned from the server is mismatched with what we supplied
     */
    public boolean hasMismatchedPhone() {
        return _hasMismatchedPhone;
    }

    /**
     * Gets whether contact info verification actions should be disabled in the UI.
     */
    public boolean isContactVerificationDisabled() {
        return _contactVerificationDisabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SaveNotificationPreferencesResponse> CREATOR = new Parcelable.Creator<SaveNotificationPreferencesResponse>() {
        @Override
        public SaveNotificationPreferencesResponse createFromParcel(Parcel in) {
            return new SaveNotificationPreferencesResponse(in);
        }

        @Override
        public SaveNotificationPreferencesResponse[] newArray(int size) {
            return new SaveNotificationPreferencesResponse[size];
        }
    };

    public SaveNotificationPreferencesResponse(Parcel in) {
        // The length and index order must match the array written in writeToParcel: 0 phone valid,
        // 1 success, 2 mismatched email, 3 mismatched phone, 4 verification disabled.
        boolean[] booleans = new boolean[5];
        in.readBooleanArray(booleans);
        _phoneValid = booleans[0];
        _successful = booleans[1];
        _hasMismatchedEmail = booleans[2];
        _hasMismatchedPhone = booleans[3];
        _contactVerificationDisabled = booleans[4];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Adding a flag means extending this array and the one in the Parcel constructor, keeping
        // the same order.
        dest.writeBooleanArray(new boolean[]{isPhoneValid(), isSuccessful(), hasMismatchedEmail(), hasMismatchedPhone(), isContactVerificationDisabled()});
    }

    /**
     * Used before parse; every flag starts out false.
     */
    public SaveNotificationPreferencesResponse() {

    }
}
