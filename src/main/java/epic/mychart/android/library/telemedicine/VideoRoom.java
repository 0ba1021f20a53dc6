package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds information about the room that the member has been assigned for a telemedicine appointment.
 */
public class VideoRoom implements IParcelable {
    /**
     * Every field has a default, so a room made with the no-argument constructor can be parsed or
     * parcelled without nulls. serviceNamespace starts with a fixed value that parse or the setter
     * may replace.
     */
    private boolean isOccupied = false;
    private String portalAddress = "";
    private String roomID = "";
    private String roomPin = "";
    private String serviceEndpoint = "";
    private String serviceNamespace = "http://portal.vidyo.com/user";

    public VideoRoom() {}

    ///////////////////////////////
    // Begin IParcelable Section //
    ///////////////////////////////

    public VideoRoom(Parcel parcel) {
        // Order must match writeToParcel exactly: occupied flag as one byte (non-zero is true),
        // then portal address, room ID, PIN, endpoint and namespace. A new field must go at the
        // same position in both methods.
        isOccupied = parcel.readByte() != 0;
        portalAddress = parcel.readString();
        roomID = parcel.readString();
        roomPin = parcel.readString();
        serviceEndpoint = parcel.readString();
        serviceNamespace = parcel.readString();
    }

    public static final Parcelable.Creator<VideoRoom> CREATOR = new Parcelable.Creator<VideoRoom>() {
        @Override
        public VideoRoom createFromParcel(Parcel parcel) {
            return new VideoRoom(parcel);
        }

        @Override
        public VideoRoom[] newArray(int size) {
            return new VideoRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isOccupied ? 1 : 0));
        parcel.writeString(portalAddress);
        parcel.writeString(roomID);
        parcel.writeString(roomPin);
        parcel.writeString(serviceEndpoint);
        parcel.writeString(serviceNamespace);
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
                if (name.equalsIgnoreCase("RoomPin")) {
                    setRoomPin(parser.nextText());
                }
                else if (name.equalsIgnoreCase("IsOccupied")) {
                    // Boolean.valueOf gives true only for "true" in any case; any other text,
                    // including empty text, gives false.
                    setIsOccupied(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("RoomID")) {
                    setRoomID(parser.nextText());
                }
                else if (name.equalsIgnoreCase("PortalAddress")) {
                    setPortalAddress(parser.nextText());
                }
                else if (name.equalsIgnoreCase("ServiceEndpoint")) {
                    // A non-empty endpoint from this tag wins in either tag order. If it comes
                    // first, setPortalAddress keeps it; if it comes later, it overwrites the
                    // derived one.
                    setServiceEndpoint(parser.nextText());
                }
                else if (name.equalsIgnoreCase("ServiceNamespace")) {
                    setServiceNamespace(parser.nextText());
                }
            }
            event = parser.next();
        }

    }

    /////////////////////////////
    // Begin Custom properties //
    /////////////////////////////

    /**
     * Sets whether or not the room is occupied already.
     *
     * @param occupied Boolean value of occupied status.
     */
    public void setIsOccupied(boolean occupied) {
        isOccupied = occupied;
    }

    /**
     * Gets whether or not the room is occupied.
     *
     * @return Boolean value of occupied status.
     */
    public boolean getIsOccupied() {
        return isOccupied;
    }

    /**
     * Sets the room ID.
     *
     * @param id Room ID.
     */
    public void setRoomID(String id) {
        roomID = id;
    }

    /**
     * Gets the room ID.
     *
     * @return Room ID.
     */
    public String getRoomID() {
        return roomID;
    }

    /**
     * Sets the address of the Vidyo portal.
     *
     * @param address Portal URL.
     */
    public void setPortalAddress(String address) {
        portalAddress = address.toLowerCase(Locale.US);
        // If no endpoint has been set yet, derive it from the portal address.
        if (StringUtil.isNullOrEmpty(serviceEndpoint)) {
            // Only the first portal address set while the endpoint is empty derives it; later
            // addresses leave it alone. Example: "Portal.Host" gives
            // "portal.host/services/VidyoPortalUserService".
            serviceEndpoint = portalAddress + "/services/VidyoPortalUserService";
        }
    }

    /**
     * Gets the address of the Vidyo portal.
     *
     * @return Portal URL.
     */
    public String getPortalAddress() {
        return portalAddress;
    }

    /**
     * Sets the room PIN code.
     *
     * @param pin PIN code.
     */
    public void setRoomPin(String pin) {
        roomPin = pin;
    }

    /**
     * Gets the room PIN code.
     *
     * @return PIN code.
     */
    public String getRoomPin() {
        return roomPin;
    }

    /**
     * Validates that all the correct information is present in the room.
     *
     * @return Boolean value of validity of room.
     */
    public boolean isValid() {
        // A room counts as valid with only a portal address. Room ID, PIN, endpoint and namespace
        // are not checked.
        return !StringUtil.isNullOrEmpty(portalAddress);
    }

    /**
     * Gets the URL of the Vidyo service endpoint.
     *
     * @return Endpoint URL.
     */
    public String getServiceEndpoint() {
        return serviceEndpoint;
    }

    /**
     * Sets the URL of the Vidyo service endpoint;
     *
     * @param endpoint Endpoint URL.
     */
    public void setServiceEndpoint(String endpoint) {
        serviceEndpoint = endpoint;
    }

    /**
     * Gets the namespace of the Vidyo service.
     *
     * @return Service namespace.
     */
    public String getServiceNamespace() {
        return serviceNamespace;
    }

    /**
     * Sets the namespace of the Vidyo service.
     *
     * @param namespace Service namespace.
     */
    public void setServiceNamespace(String namespace) {
        serviceNamespace = namespace;
    }
}
