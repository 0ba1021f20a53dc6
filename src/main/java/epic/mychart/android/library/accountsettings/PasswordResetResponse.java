/*
 * Holds the server's answer to a password set or reset call: a status code and the minimum and
 * maximum password lengths. It is filled either by parse from XML or from a Parcel. parse matches
 * element names case-insensitively and without their namespace prefix. writeToParcel writes three
 * ints in the same order the Parcel constructor reads them, and a null status is written as
 * PasswordStatusUnknown's code.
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

/**
 * Class representing the PasswordResetResponse object returned by the server.
 */
public class PasswordResetResponse implements IParcelable {

    /**
     * Stays null until parse sees a non-empty passwordstatus element. The lengths stay 0 when
     * their elements are missing or empty.
     */
    private PasswordStatus _passwordStatus;
    private int _minPasswordLength;
    private int _maxPasswordLength;

    public PasswordResetResponse() {
    }

    //region Parcel and constructor
    public static final Parcelable.Creator<PasswordResetResponse> CREATOR = new Parcelable.Creator<PasswordResetResponse>() {
        @Override
        public PasswordResetResponse createFromParcel(Parcel in) {
            return new PasswordResetResponse(in);
        }

        @Override
        public PasswordResetResponse[] newArray(int size) {
            return new PasswordResetResponse[size];
        }
    };

    /**
     * The read order of status, min and max must match writeToParcel exactly, or the fields swap.
     */
    public PasswordResetResponse(Parcel in) {
        _passwordStatus = PasswordStatus.getEnum(in.readInt());
        _minPasswordLength = in.readInt();
        _maxPasswordLength = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, a null status is written as 0, which getEnum reads back as
        // PasswordStatusUnknown rather than null.
        dest.writeInt(_passwordStatus == null ? PasswordStatus.PasswordStatusUnknown.getValue() : _passwordStatus.getValue());
        dest.writeInt(_minPasswordLength);
        dest.writeInt(_maxPasswordLength);
    }


    @Override
    public int describeContents() {
        return 0;
    }
    //endregion

    //region Enums
    enum PasswordStatus {
        /**
         * The codes are the server's status numbers. getEnum turns any unlisted code, such as 42,
         * into PasswordStatusUnknown.
         */
        PasswordStatusUnknown(0),
        PasswordStatusSuccess(1),
        PasswordStatusErrorIncorrectOld(2),
        PasswordStatusErrorIncorrectLength(3),
        PasswordStatusErrorAlphanumeric(4),
        PasswordStatusErrorCase(5),
        PasswordStatusErrorSpecialCharacters(6),
        PasswordStatusErrorID(7),
        PasswordStatusTooManyAttempts(8),
        PasswordStatusExpired(9),
        PasswordStatusErrorReusedTooSoon(10);

        int mValue;

        PasswordStatus(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }

        /*
         * Given an integer value, this function will return the corresponding enum value.
         */
        static PasswordStatus getEnum(int value) {
            for (PasswordStatus type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return PasswordStatusUnknown;
        }
    }
    //endregion

    //region XML
    @Override
    public void parse(XmlPullParser parser, String rootName) throws XmlPullParserException, IOException {
        // Only START_TAG events are examined. A recognised element's text is trimmed, and empty
        // text leaves the field's earlier value.
        for (int event = parser.getEventType(); XmlUtil.checkParseLoop(parser, event, rootName); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing lets "PasswordStatus", "passwordStatus" and "passwordstatus" all
                // match.
                String elementLocalName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                if(elementLocalName.equals("passwordstatus")) {
                    String value = parser.nextText().trim();
                    if(!value.isEmpty()) {
                        _passwordStatus = PasswordStatus.getEnum(Integer.valueOf(value));
                    }
                }
                else if(elementLocalName.equals("minpasswordlength")) {
                    String value = parser.nextText().trim();
                    if(!value.isEmpty()) {
                        _minPasswordLength = Integer.valueOf(value);
                    }
                }
                else if(elementLocalName.equals("maxpasswordlength")) {
                    String value = parser.nextText().trim();
                    if(!value.isEmpty()) {
                        _maxPasswordLength = Integer.valueOf(value);
                    }
                }
            }
        }
    }
    //endregion

    public PasswordStatus getPasswordStatus() {
        return _passwordStatus;
    }

    public int getMinPasswordLength() {
        return _minPasswordLength;
    }

    public int getMaxPasswordLength() {
        return _maxPasswordLength;
    }
}
