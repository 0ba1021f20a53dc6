/*
 * Describes the server's answer to starting a video visit: outcome status, vendor details, visit
 * key, streaming status, error details, and whether the patient may join and why not. parse fills
 * the fields from XML and hands the vendor and error elements to their own parsers. writeToParcel
 * and the Parcel constructor move the same state between components in a fixed field order.
 * isValid condenses status, vendor and key into one check, and the nested enums turn numeric codes
 * into named values, falling back to an undefined member for anything unknown.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitVideoResponse implements IParcelable {
    /**
     * Vendor and error are final and created empty by the default constructor so parse can fill
     * them in place; the Parcel constructor instead keeps whatever readParcelable returns.
     */
    private final VideoVendor _vendor;
    private final VideoError _error;
    /**
     * Left null by the default constructor until a Status element is parsed; writeToParcel writes
     * a null status as Undefined, so after a Parcel round trip it reads back as Undefined rather
     * than null.
     */
    private Status _status;
    private VideoStreamStatus _streamingStatus = VideoStreamStatus.Undefined;
    private String _videoVisitKey = "";
    private boolean _canJoinVideoVisit = false;
    private TelemedicineCannotJoinReason _cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;

    public InitVideoResponse() {
        this._vendor = new VideoVendor();
        _error = new VideoError();
    }

    /**
     * Read order must mirror writeToParcel exactly: vendor, key, status, streaming status, error,
     * the join flag as a one-element array, then the cannot-join reason; reordering either side
     * shifts every later value.
     */
    public InitVideoResponse(Parcel in) {
        this._vendor = in.readParcelable(VideoVendor.class.getClassLoader());
        this._videoVisitKey = in.readString();
        this._status = Status.getEnum(in.readInt());
        this._streamingStatus = VideoStreamStatus.getEnum(in.readInt());
        this._error = in.readParcelable(VideoError.class.getClassLoader());
        boolean b[] = new boolean[1];
        in.readBooleanArray(b);
        this._canJoinVideoVisit = b[0];
        this._cannotJoinReason = TelemedicineCannotJoinReason.getEnum(in.readInt());
    }

    public static final Parcelable.Creator<InitVideoResponse> CREATOR = new Parcelable.Creator<InitVideoResponse>() {
        @Override
        public InitVideoResponse createFromParcel(Parcel in) {
            return new InitVideoResponse(in);
        }

        @Override
        public InitVideoResponse[] newArray(int size) {
            return new InitVideoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(_vendor, flags);
        out.writeString(_videoVisitKey);
        // Substitutes Undefined's value -1 for a null status, and Status.getEnum(-1) maps that
        // back to Undefined in the Parcel constructor.
        out.writeInt(_status == null ? Status.Undefined.getValue() : _status.getValue());
        out.writeInt(_streamingStatus.getValue());
        out.writeParcelable(_error, flags);
        boolean b[] = new boolean[]{_canJoinVideoVisit};
        out.writeBooleanArray(b);
        out.writeInt(_cannotJoinReason.getValue());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String tag;

        while (XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                tag = XmlUtil.getElementNameWithoutNamespace(parser);

                if (tag.equalsIgnoreCase("StreamingStatus")) {
                    setStreamingStatus(VideoStreamStatus.getEnum(parser.nextText()));
                } else if (tag.equalsIgnoreCase("vendor")) {
                    // The vendor and error elements have children, so their own parse is given
                    // this tag as its end tag and consumes everything up to the matching close
                    // before this loop calls parser.next again.
                    _vendor.parse(parser, tag);
                } else if (tag.equalsIgnoreCase("VideoVisitKey")) {
                    setVideoVisitKey(parser.nextText());
                } else if (tag.equalsIgnoreCase("Status")) {
                    setStatus(Status.getEnum(parser.nextText()));
                } else if (tag.equalsIgnoreCase("error")) {
                    _error.parse(parser, tag);
                } else if (tag.equalsIgnoreCase("CanJoinVideoVisit")) {
                    // Boolean.parseBoolean returns true only for "true" ignoring case, so empty
                    // text or "1" leaves the patient unable to join.
                    setCanJoinVideoVisit(Boolean.parseBoolean(parser.nextText()));
                } else if (tag.equalsIgnoreCase("CannotJoinReason")) {
                    // Codes with no matching member, such as "9", and non-numeric text both become
                    // UNDEFINED.
                    setCannotJoinReason(TelemedicineCannotJoinReason.getEnum(parser.nextText()));
                }
            }
            eventType = parser.next();
        }
    }

    public void setVideoVisitKey(String videoVisitKey) {
        this._videoVisitKey = videoVisitKey;
    }

    private void setCanJoinVideoVisit(Boolean canJoinVideoVisit) {
        this._canJoinVideoVisit = canJoinVideoVisit;
    }

    public boolean canJoinVideoVisit() {
        return _canJoinVideoVisit;
    }

    private void setCannotJoinReason(TelemedicineCannotJoinReason cannotJoinReason) {
        this._cannotJoinReason = cannotJoinReason;
    }

    public TelemedicineCannotJoinReason getCannotJoinReason() {
        return _cannotJoinReason;
    }

    public String getVideoVisitKey() {
        return _videoVisitKey;
    }

    public Status getStatus() {
        return _status;
    }

    public void setStatus(Status status) {
        this._status = status;
    }

    public boolean isValid() {
        // True only when the status is Successful, the vendor reports itself valid, and the visit
        // key holds more than whitespace; a status of Unsuccessful, Undefined or null fails the
        // first test without consulting the vendor.
        return _status == Status.Successful && _vendor.isValid() && !StringUtils.isNullOrWhiteSpace(_videoVisitKey);
    }

    public VideoStreamStatus getStreamingStatus() {
        return _streamingStatus;
    }

    public void setStreamingStatus(VideoStreamStatus streamingStatus) {
        this._streamingStatus = streamingStatus;
    }

    public VideoVendor getVendor() {
        return _vendor;
    }

    public VideoError getError() {
        return _error;
    }

    public enum Status {
        Undefined(-1),
        Unsuccessful(0),
        Successful(1);

        private int value;

        Status(int value) {
            this.value = value;
        }

        /**
         * Parses the element text as an integer and maps it with the int overload; text that is
         * not a number, including null since Integer.valueOf throws NumberFormatException for it,
         * yields Undefined. For example "1" gives Successful and "yes" gives Undefined.
         */
        public static Status getEnum(String text) {
            try {
                int value = Integer.valueOf(text);
                return getEnum(value);
            } catch (NumberFormatException ex) {
                return Undefined;
            }
        }

        /**
         * Only 1 and 0 are recognised; -1 and any other code such as 2 fall to the default and
         * give Undefined.
         */
        public static Status getEnum(int text) {
            switch (text) {
                case 1:
                    return Successful;
                case 0:
                    return Unsuccessful;
                default:
                    return Undefined;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Possible reasons for preventing a patient from joining a video visit
     */
    public enum TelemedicineCannotJoinReason {
        /**
         * Patient can join video visit
         */
        NONE(0),
        /**
         * Patient is attempting to join a video visit outside of the allowed window of time.
         */
        OUTSIDE_WINDOW(1),
        /**
         * Patient has not completed E-Check-In for the video visit.
         */
        ECHECK_IN_INCOMPLETE(2),
        /**
         * The video visit conference is full.
         */
        CONFERENCE_FULL(3),
        /**
         * A security point denies the patient joining the visit.
         */
        HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
        /**
         * A rule prevents the patient from joining the video visit.
         */
        RULE_PREVENTING_JOINING_VIDEO_VISIT(5),

        /**
         * Patient cannot join video visit, unknown code
         */
        UNDEFINED(-1);

        /**
         * The numeric code used both in the XML text and in the Parcel.
         */
        private int value;

        TelemedicineCannotJoinReason(int value) {
            this.value = value;
        }

        public static TelemedicineCannotJoinReason getEnum(String text) {
            try {
                int value = Integer.valueOf(text);
                return getEnum(value);
            } catch (NumberFormatException ex) {
                return UNDEFINED;
            }
        }

        /**
         * Scans every member for a matching code, so 3 returns CONFERENCE_FULL and -1 returns
         * UNDEFINED through its own entry; an unmatched code such as 7 falls through to UNDEFINED
         * as well.
         */
        public static TelemedicineCannotJoinReason getEnum(int text) {
            for (TelemedicineCannotJoinReason r : values()) {
                if (r.value == text) {
                    return r;
                }
            }
            return UNDEFINED;

        }

        public int getValue() {
            return value;
        }
    }
}
