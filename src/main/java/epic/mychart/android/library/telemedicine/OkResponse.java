/*
 * Carries a bare acknowledgement from the server: a status that is either OK or Undefined, plus
 * any error details. parse reads a status element and delegates an error element to VideoError's
 * own parse. writeToParcel and the Parcel constructor move both values through CREATOR in the same
 * order.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OkResponse implements IParcelable {
    private final VideoError error;
    /**
     * Starts as Undefined, so a response without a status element, or one whose code is not 1,
     * never reports OK.
     */
    private Status status = Status.Undefined;

    public OkResponse() {
        this.error = new VideoError();
    }

    /**
     * Reads status first and error second, matching writeToParcel; changing one order without the
     * other misreads the parcel.
     */
    public OkResponse(Parcel in) {
        this.status = Status.getEnum(in.readInt());
        this.error = in.readParcelable(VideoError.class.getClassLoader());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String tag;

        while (XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                tag = XmlUtil.getElementNameWithoutNamespace(parser);
                if (tag.equalsIgnoreCase("status")) {
                    setStatus(Status.getEnum(parser.nextText()));
                } else if (tag.equalsIgnoreCase("error")) {
                    // The error element is nested, so VideoError.parse receives this tag as its
                    // end tag and consumes its children before this loop advances.
                    error.parse(parser, tag);
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(status.getValue());
        out.writeParcelable(error, flags);
    }

    public static final Parcelable.Creator<OkResponse> CREATOR = new Parcelable.Creator<OkResponse>() {
        @Override
        public OkResponse createFromParcel(Parcel in) {
            return new OkResponse(in);
        }

        @Override
        public OkResponse[] newArray(int size) {
            return new OkResponse[size];
        }
    };

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public VideoError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum Status {
        Undefined(-1),
        OK(1);

        private int value;

        Status(int value) {
            this.value = value;
        }

        /**
         * Non-numeric or null text makes Integer.valueOf throw NumberFormatException, which is
         * turned into Undefined; "1" gives OK.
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
         * 1 is the only code with a member; every other value, including -1 and 0, reaches the
         * return after the switch and gives Undefined.
         */
        public static Status getEnum(int text) {
            // noinspection SwitchStatementWithoutDefaultLabel
            switch (text) {
                case 1:
                    return OK;
            }
            return Undefined;
        }

        public int getValue() {
            return value;
        }
    }

}
