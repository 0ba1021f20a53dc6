/*
 * Carries the server's reply to a mark-complete request: a success flag and a list of error codes.
 * parse fills it from XML up to the given end tag. writeToParcel and the Parcel constructor must
 * keep the same order, flag first and then the list.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MarkCompleteResponse implements IParcelable
{
    private static final String ERROR_CODES_NODE = "ErrorCodes";

    /**
     * Stays null after parse if no ErrorCodes element appears; the Parcel constructor always
     * creates a list.
     */
    private List<String> _errorCodes;
    private boolean _success;

    boolean isSuccessful() { return _success; }

    public void setSuccess(boolean success) {
        this._success = success;
    }

    List<String> getErrorCodes() { return _errorCodes; }

    public void setErrorCodes(List<String> errorCodes) {
        this._errorCodes = errorCodes;
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        String elementName;
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag)) {
            if(eventType == XmlPullParser.START_TAG) {
                elementName = XmlUtil.getElementNameWithoutNamespace(xpp);
                // Element names are compared ignoring case here, unlike the exact-match switch in
                // HealthAdvisoryUpdateInfo.
                if (elementName.equalsIgnoreCase("Success")) {
                    setSuccess(Boolean.valueOf(xpp.nextText()));
                } else if (elementName.equalsIgnoreCase(ERROR_CODES_NODE)) {
                    ArrayList<String> errorCodes = new ArrayList<>();
                    // parseStringArray collects the strings under ErrorCodes into a new list,
                    // which replaces any earlier list.
                    XmlUtil.parseStringArray(xpp, eventType, errorCodes, ERROR_CODES_NODE);
                    setErrorCodes(errorCodes);
                }
            }

            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // One-element boolean array; the Parcel constructor reads it into a length-1 array before
        // reading the string list.
        parcel.writeBooleanArray(new boolean[]{_success});
        parcel.writeStringList(_errorCodes);
    }

    public static final Parcelable.Creator<MarkCompleteResponse> CREATOR = new Parcelable.Creator<MarkCompleteResponse>()
    {
        @Override
        public MarkCompleteResponse createFromParcel(Parcel parcel) {return new MarkCompleteResponse(parcel);}

        @Override
        public MarkCompleteResponse[] newArray(int i) {return new MarkCompleteResponse[i];}
    };

    @Override
    public int describeContents() { return 0; }

    MarkCompleteResponse() {}
    MarkCompleteResponse(Parcel parcel)
    {
        boolean[] bools = new boolean[1];
        parcel.readBooleanArray(bools);
        this._success = bools[0];
        this._errorCodes = new ArrayList<>();
        parcel.readStringList(this._errorCodes);
    }

}
