package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides details about how to obtain user and room information, allowing the application to
 * join a video chat using a particular vendor, e.g. VidyoWeb.
 */
public class VideoVendor implements IParcelable {
    /**
     * Room and user are final and created once, so parse fills them in place. Repeated member or
     * room tags update the same objects instead of replacing them.
     */
    private String ID;
    private final VideoRoom room;
    private final VideoUser user;

    public VideoVendor() {
        ID = "";
        room = new VideoRoom();
        user = new VideoUser();
    }

    ///////////////////////////////
    // Begin IParcelable Section //
    ///////////////////////////////

    public VideoVendor(Parcel parcel) {
        ID = parcel.readString();
        // Room then user mirrors the order in writeToParcel. Each read uses its own class's loader
        // so that class's CREATOR can be found.
        room = parcel.readParcelable(VideoRoom.class.getClassLoader());
        user = parcel.readParcelable(VideoUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoVendor> CREATOR = new Parcelable.Creator<VideoVendor>() {
        @Override
        public VideoVendor createFromParcel(Parcel parcel) {
            return new VideoVendor(parcel);
        }

        @Override
        public VideoVendor[] newArray(int size) {
            return new VideoVendor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parse(XmlPullParser parser, String parentTagName) throws XmlPullParserException, IOException {
        int event = parser.next();
        String name;
        while (XmlUtil.checkParseLoop(parser, event, parentTagName)) {
            if (event == XmlPullParser.START_TAG) {
                name = XmlUtil.getElementNameWithoutNamespace(parser);
                if (name.equalsIgnoreCase("id")) {
                    setID(parser.nextText());
                } else if (name.equalsIgnoreCase("member")) {
                    // Passes the child tag name so the nested parse stops at that child's end tag,
                    // and this loop resumes after it.
                    user.parse(parser, name);
                } else if (name.equalsIgnoreCase("room")) {
                    room.parse(parser, name);
                }
            }
            event = parser.next();
        }

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ID);
        parcel.writeParcelable(room, i);
        parcel.writeParcelable(user, i);
    }

    /**
     * Gives the unique ID of the vendor.
     *
     * @return Vendor ID.
     */
    public String getID() {
        return ID;
    }

    /**
     * Sets the vendor ID. This can be used to determine the vendor type and thus information on how
     * to use it.
     *
     * @param vendorID Vendor ID.
     */
    public void setID(String vendorID) {
        ID = vendorID;
    }

    /**
     * Returns the virtual room used for the video appointment.
     *
     * @return Video chat room.
     */
    public VideoRoom getRoom() {
        return room;
    }

    /**
     * Returns the user profile of the member.
     *
     * @return Vidyo user profile.
     */
    public VideoUser getUser() {
        return user;
    }

    /**
     * Determines whether or not all information for the vendor is valid.
     *
     * @return Validity.
     */
    public boolean isValid() {
        // Valid only when both parts are: the room needs a portal address, and the user needs a
        // username and password. The vendor ID is not checked.
        return room.isValid() && user.isValid();
    }

    /**
     * @return True if the specified vendor ID represents a mobile-deep-integrated vendor, false otherwise.
     */
    public static boolean isMobileDeepIntegratedVendor(int vendorID) {
        // True for any negative ID and for 5; every other non-negative ID gives false.
        return vendorID < 0 || vendorID == 5;
    }
}
