/*
 * Holds a video error's description and typed error ID, filled either by reading XML in parse or
 * by rebuilding from a Parcel. The nested enum maps the codes 0 to 9 to constants and maps every
 * other number, and any text that is not an integer, to Undefined. writeToParcel writes the
 * description and then the numeric code, and the Parcel constructor reads them back in that order
 * through getEnum(int).
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoError implements IParcelable {
    private String errorDescription = "";
    /**
     * Starts as Undefined so that an instance whose XML has no errorid element still reports a
     * non-null ID.
     */
    private VideoErrorID errorID = VideoErrorID.Undefined;

    public enum VideoErrorID {
        Undefined(-1),
        UnknownError(0),
        TelemedError(1),
        DeviceNotFound(2),
        SetConnectionStatusError(3),
        RoomError(4),
        MemberError(5),
        StreamStatusError(6),
        PatientAlreadyConnected(7),
        AppointmentNotAvailableToJoin(8),
        VideoHangupError(9);

        private int value;

        VideoErrorID(int v) {
            value = v;
        }

        public static VideoErrorID getEnum(String str) {
            try {
                // Text that is not a plain integer, such as "abc" or " 4" with a leading space,
                // throws NumberFormatException and yields Undefined, while "4" yields RoomError.
                int num = Integer.valueOf(str);
                return getEnum(num);
            } catch (NumberFormatException ex) {
                return Undefined;
            }
        }

        public static VideoErrorID getEnum(int num) {
            // The switch maps literal numbers rather than reading each constant's value field, so
            // both must be kept in step when a constant is added. Codes -1 and 10, for example,
            // both fall to default.
            switch (num) {
                case 0:
                    return UnknownError;
                case 1:
                    return TelemedError;
                case 2:
                    return DeviceNotFound;
                case 3:
                    return SetConnectionStatusError;
                case 4:
                    return RoomError;
                case 5:
                    return MemberError;
                case 6:
                    return StreamStatusError;
                case 7:
                    return PatientAlreadyConnected;
                case 8:
                    return AppointmentNotAvailableToJoin;
                case 9:
                    return VideoHangupError;
                default:
                    return Undefined;
            }
        }

        public int getValue() {
            return value;
        }
    }

    public VideoError() {}

    ///////////////////////////////
    // Begin IParcelable Section //
    ///////////////////////////////

    public VideoError(Parcel parcel) {
        // Must read in the same order that writeToParcel writes: the string first, then the int.
        errorDescription = parcel.readString();
        errorID = VideoErrorID.getEnum(parcel.readInt());
    }

    public static final Parcelable.Creator<VideoError> CREATOR = new Parcelable.Creator<VideoError>() {
        @Override
        public VideoError createFromParcel(Parcel parcel) {
            return new VideoError(parcel);
        }

        @Override
        public VideoError[] newArray(int size) {
            return new VideoError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parse(XmlPullParser parser, String parentTagName) throws XmlPullParserException, IOException {
        // Advances past the parent's start tag, then loops while XmlUtil.checkParseLoop allows.
        // Element names are compared without namespace and ignoring case, and unrecognised
        // elements are skipped.
        int event = parser.next();
        String name;
        while (XmlUtil.checkParseLoop(parser, event, parentTagName)) {
            if (event == XmlPullParser.START_TAG) {
                name = XmlUtil.getElementNameWithoutNamespace(parser);
                if (name.equalsIgnoreCase("errordescription")) {
                    setErrorDescription(parser.nextText());
                } else if (name.equalsIgnoreCase("errorid")) {
                    // Goes through getEnum(String), so malformed ID text becomes Undefined instead
                    // of throwing out of parse.
                    setErrorID(VideoErrorID.getEnum(parser.nextText()));
                }
            }
            event = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(errorDescription);
        // Undefined is written as -1, which getEnum(int) maps back to Undefined through its
        // default case.
        parcel.writeInt(errorID.getValue());
    }

    /////////////////////////////
    // Begin Custom properties //
    /////////////////////////////

    /**
     * Sets the error description.
     *
     * @param desc Error description.
     */
    public void setErrorDescription(String desc) {
        errorDescription = desc;
    }

    /**
     * Gets the error description.
     *
     * @return Error description string.
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Sets the error ID.
     *
     * @param id Numeric error ID.
     */
    public void setErrorID(int id) {
        // Delegates to the enum overload after conversion, so unknown numbers are stored as
        // Undefined.
        this.setErrorID(VideoErrorID.getEnum(id));
    }

    /**
     * Sets the error ID.
     *
     * @param id Error ID.
     */
    public void setErrorID(VideoErrorID id) {
        errorID = id;
    }

    /**
     * Gets the error ID.
     *
     * @return Error ID.
     */
    public VideoErrorID getErrorID() {
        return errorID;
    }
}
