/*
 * Holds the server's reported video streaming status together with any error details. parse reads
 * a StreamingStatus element into the enum and hands an error element to VideoError's own parser.
 * writeToParcel and the Parcel constructor carry the status as its integer value followed by the
 * error.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StreamingStatusResponse implements IParcelable  {
    /**
     * Starts at VideoStreamStatus.Undefined so a response without a StreamingStatus element still
     * has a status for writeToParcel, which calls getValue on it.
     */
    private VideoStreamStatus streamingStatus = VideoStreamStatus.Undefined;
    private final VideoError error;

    public StreamingStatusResponse() {
        error = new VideoError();
    }

    /**
     * Reads the status code before the error, the same order writeToParcel uses; both must change
     * together.
     */
    public StreamingStatusResponse(Parcel in) {

        this.streamingStatus = VideoStreamStatus.getEnum(in.readInt());
        this.error = in.readParcelable(VideoError.class.getClassLoader());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String tag;

        while(XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                tag = XmlUtil.getElementNameWithoutNamespace(parser);

                if(tag.equalsIgnoreCase("StreamingStatus")) {
                    setStreamingStatus(VideoStreamStatus.getEnum(parser.nextText()));
                } else if(tag.equalsIgnoreCase("error")) {
                    // Delegates the nested error element with this tag as its end tag, so its
                    // children are consumed before the loop's next parser.next call.
                    error.parse(parser, tag);
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(streamingStatus.getValue());
        out.writeParcelable(error, flags);
    }

    public static final Parcelable.Creator<StreamingStatusResponse> CREATOR = new Parcelable.Creator<StreamingStatusResponse>() {
        @Override
        public StreamingStatusResponse createFromParcel(Parcel in) {
            return new StreamingStatusResponse(in);
        }

        @Override
        public StreamingStatusResponse[] newArray(int size) {
            return new StreamingStatusResponse[size];
        }
    };

    public VideoStreamStatus getStreamingStatus() {
        return streamingStatus;
    }

    public void setStreamingStatus(VideoStreamStatus streamingStatus) {
        this.streamingStatus = streamingStatus;
    }

    public VideoError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
