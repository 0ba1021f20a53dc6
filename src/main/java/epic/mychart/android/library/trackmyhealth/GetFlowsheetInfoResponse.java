/*
 * Holds the server's answer to a flowsheet info request: parse turns the status element into a
 * success flag and hands the flowsheet element to the Flowsheet's own parse, and the object can be
 * written to and rebuilt from a Parcel. The Parcel layout is a one-element boolean array followed
 * by the Flowsheet parcelable, so the Parcel constructor must read in the same order that
 * writeToParcel writes.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * GetFlowsheetInfoResponse objects represent the server's response to a flowsheet info request
 */
public class GetFlowsheetInfoResponse implements IParcelable {
    /**
     * Created up front by the no-argument constructor so parse can fill this Flowsheet in place
     * instead of building a new one.
     */
    private Flowsheet _flowsheet;
    private boolean _successful;

    public GetFlowsheetInfoResponse() {
        _flowsheet = new Flowsheet();
    }

    //Region IParcelable

    public static final Parcelable.Creator<GetFlowsheetInfoResponse> CREATOR = new Parcelable.Creator<GetFlowsheetInfoResponse>() {
        @Override
        public GetFlowsheetInfoResponse createFromParcel(Parcel in) {
            return new GetFlowsheetInfoResponse(in);
        }

        @Override
        public GetFlowsheetInfoResponse[] newArray(int size) {
            return new GetFlowsheetInfoResponse[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them: the success flag first, then
     * the flowsheet.
     */
    public GetFlowsheetInfoResponse(Parcel in) {
        boolean[] array = new boolean[1];
        in.readBooleanArray(array);
        _successful = array[0];
        _flowsheet = in.readParcelable(Flowsheet.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //endregion

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Each pass reads one parser event; the loop ends only when XmlUtil.checkParseLoop returns
        // false for this event and endTag.
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String tag = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
                switch (tag) {
                    case "status":
                        // Only the text SUCCESS, in any letter case, counts as success; any other
                        // text, such as Failure, stores false.
                        setSuccessful("SUCCESS".equalsIgnoreCase(parser.nextText()));
                        break;
                    case "flowsheet":
                        // The end tag "Flowsheet" tells the nested parse where the flowsheet
                        // element closes, so control returns here to read any later siblings.
                        _flowsheet.parse(parser, "Flowsheet");
                        break;
                }
            }

            if (!XmlUtil.checkParseLoop(parser, eventType, endTag)) {
                return;
            }
        }
    }

    //region Accessors

    boolean isSuccessful() { return _successful; }

    private void setSuccessful(boolean successful) { _successful = successful; }

    Flowsheet getFlowsheet() { return _flowsheet; }

    private void setFlowsheet(Flowsheet flowsheet) { this._flowsheet = flowsheet; }

    //endregion

    //Region Other

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is wrapped in a one-element array to match the readBooleanArray call in the
        // Parcel constructor.
        dest.writeBooleanArray(new boolean[]{_successful});
        dest.writeParcelable(_flowsheet, flags);
    }

    //endregion
}
