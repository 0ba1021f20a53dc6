package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Information about the member that is going to utilize VidyoWeb for a telemedicine appointment.
 */
public class VideoUser implements IParcelable {
    /**
     * Fields default to empty strings and false, so isValid stays false until both username and
     * password have non-empty values.
     */
    private boolean isOnline = false;
    private String memberID = "";
    private String password = "";
    private String username = "";

    public VideoUser() {}

    ///////////////////////////////
    // Begin IParcelable Section //
    ///////////////////////////////

    public VideoUser(Parcel parcel) {
        // Order must match writeToParcel exactly: online flag as one byte (non-zero is true), then
        // member ID, password and username.
        isOnline = parcel.readByte() != 0;
        memberID = parcel.readString();
        password = parcel.readString();
        username = parcel.readString();
    }

    public static final Parcelable.Creator<VideoUser> CREATOR = new Parcelable.Creator<VideoUser>() {
        @Override
        public VideoUser createFromParcel(Parcel parcel) {
            return new VideoUser(parcel);
        }

        @Override
        public VideoUser[] newArray(int size) {
            return new VideoUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isOnline ? 1 : 0));
        parcel.writeString(memberID);
        parcel.writeString(password);
        parcel.writeString(username);
    }

    @Override
    public void parse(XmlPullParser parser, String parentTagName) throws XmlPullParserException, IOException {
        // Moves past the parent's start tag, then reads children until XmlUtil.checkParseLoop ends
        // the loop for parentTagName. Matching ignores case and namespace prefixes, and unknown
        // tags are skipped.
        int event = parser.next();
        String name;
        while (XmlUtil.checkParseLoop(parser, event, parentTagName)) {
            if (event == XmlPullParser.START_TAG) {
                name = XmlUtil.getElementNameWithoutNamespace(parser);
                if (name.equalsIgnoreCase("MemberID")) {
                    setMemberID(parser.nextText());
                }
                else if (name.equalsIgnoreCase("IsOnline")) {
                    // Boolean.valueOf gives true only for "true" in any case; any other text,
                    // including empty text, gives false.
                    setIsOnline(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Password")) {
                    setPassword(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Username")) {
                    setUsername(parser.nextText());
                }
            }
            event = parser.next();
        }

    }

    /////////////////////////////
    // Begin Custom properties //
    /////////////////////////////

    /**
     * Sets whether or not the member is currently 'online.'
     *
     * @param online Boolean value of online status.
     */
    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    /**
     * Gets whether or not the member is currently 'online.'
     *
     * @return Boolean value of online status.
     */
    public boolean getIsOnline() {
        return isOnline;
    }

    /**
     * Sets the member ID.
     *
     * @param id Member ID.
     */
    public void setMemberID(String id) {
        memberID = id;
    }

    /**
     * Gets the member ID.
     *
     * @return Member ID.
     */
    public String getMemberID() {
        return memberID;
    }

    /**
     * Sets the VidyoWeb password.
     *
     * @param pass Password.
     */
    public void setPassword(String pass) {
        password = pass;
    }

    /**
     * Gets the VidyoWeb password.
     *
     * @return Password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the VidyoWeb username.
     *
     * @param name Username.
     */
    public void setUsername(String name) {
        username = name;
    }

    /**
     * Gets the VidyoWeb username.
     *
     * @return Username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Validates that all the needed information is present and correct for the user.
     *
     * @return Boolean value of validity.
     */
    public boolean isValid() {
        // Needs a non-empty username and password. Member ID and online status are not checked.
        return !StringUtil.isNullOrEmpty(username) && !StringUtil.isNullOrEmpty(password);
    }
}
