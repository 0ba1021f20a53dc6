/*
 * Holds the result of a SOAP call as two parts, a fault and a response, both created empty and
 * then filled by parse. parse walks the XML events up to the given end tag and hands each Fault
 * element to the SoapFault and each JoinConferenceResponse element to the SoapResponse, ignoring
 * other elements. The object can pass through an Android Parcel, written and read fault first and
 * response second. isOk looks only at the response part and does not check the fault.
 */
package epic.mychart.android.library.telemedicine.vidyo;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.soapobjects.SoapFault;
import epic.mychart.android.library.soapobjects.SoapResponse;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP response for joining a Vidyo conference
 */
public class VidyoSOAPResponse implements IParcelable {

    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<VidyoSOAPResponse> CREATOR = new Creator<VidyoSOAPResponse>() {
        public VidyoSOAPResponse createFromParcel(Parcel in) {
            return new VidyoSOAPResponse(in);
        }

        public VidyoSOAPResponse[] newArray(int size) {
            return new VidyoSOAPResponse[size];
        }
    };

    private final SoapFault fault;
    private final SoapResponse response;

    public VidyoSOAPResponse() {
        this.fault = new SoapFault();
        this.response = new SoapResponse();
    }

    public VidyoSOAPResponse(Parcel in) {
        // Reads must follow writeToParcel's order, fault then response, or each part is read from
        // the other's bytes.
        fault = in.readParcelable(SoapFault.class.getClassLoader());
        response = in.readParcelable(SoapResponse.class.getClassLoader());
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        // Steps past the current start tag before looping, so the opening element of this object
        // is never matched against Fault or JoinConferenceResponse.
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(xpp);

                // Element names are compared without regard to case.
                if (name.equalsIgnoreCase("Fault")) {
                    // Each nested part is given its own element name as the end tag for its parse.
                    this.fault.parse(xpp, "Fault");
                }
                else if (name.equalsIgnoreCase("JoinConferenceResponse")) {
                    this.response.parse(xpp, "JoinConferenceResponse");
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them back.
        dest.writeParcelable(fault, flags);
        dest.writeParcelable(response, flags);
    }

    /**
     * The response for this soap object
     * @return The {@link SoapResponse} this object represents
     */
    public SoapResponse getResponse(){ return this.response; }

    /**
     * Potential error existing for this soap object
     * @return The the {@link SoapFault} this object represents
     */
    public SoapFault getFault() { return this.fault; }

    /**
     * Response validation
     * @return A boolean designating whether the response was 'OK'
     */
    public boolean isOk() { return this.response.isOk(); }
}
