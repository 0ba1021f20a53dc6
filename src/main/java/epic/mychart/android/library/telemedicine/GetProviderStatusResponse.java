/*
 * Holds one flag telling whether the provider is connected, filled either from an XML response or
 * from a Parcel. parse walks the pull parser until XmlUtil.checkParseLoop stops it at endTag,
 * setting the flag from an IsProviderConnected element. writeToParcel and the Parcel constructor
 * carry the same flag between components through CREATOR.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetProviderStatusResponse implements IParcelable {
    /**
     * Defaults to false, so a response with no IsProviderConnected element reports the provider as
     * not connected.
     */
    private boolean _isProviderConnected;

    public GetProviderStatusResponse() {
    }

    /**
     * Reads the flag as a one-element boolean array, mirroring writeToParcel; the array length
     * here must match the length written, so both sides have to change together.
     */
    public GetProviderStatusResponse(Parcel in) {
        boolean[] b = new boolean[1];
        in.readBooleanArray(b);
        _isProviderConnected = b[0];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        boolean[] b = new boolean[]{_isProviderConnected};
        out.writeBooleanArray(b);
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {

        int eventType = parser.next();
        String tag;

        while (XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                tag = XmlUtil.getElementNameWithoutNamespace(parser);
                if (tag.equalsIgnoreCase("IsProviderConnected")) {
                    // Boolean.parseBoolean gives true only for the text "true" in any letter case,
                    // so empty or unexpected text leaves the provider marked as not connected.
                    setIsProviderConnected(Boolean.parseBoolean(parser.nextText()));
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * @return true if Provider is connected
     */
    public boolean isProviderConnected() {
        return _isProviderConnected;
    }

    /**
     * Sets the Provider Connection status
     *
     * @param isProviderConnected whether the provider is connected
     */
    public void setIsProviderConnected(boolean isProviderConnected) {
        _isProviderConnected = isProviderConnected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GetProviderStatusResponse> CREATOR = new Parcelable.Creator<GetProviderStatusResponse>() {

        @Override
        public GetProviderStatusResponse createFromParcel(Parcel source) {
            return new GetProviderStatusResponse(source);
        }

        @Override
        public GetProviderStatusResponse[] newArray(int size) {
            return new GetProviderStatusResponse[size];
        }
    };
}
