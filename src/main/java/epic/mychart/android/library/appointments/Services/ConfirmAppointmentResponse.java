package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The response object for confirmation appointment web service call
 */
public class ConfirmAppointmentResponse implements IParcelable
{
    //Members Variables
    private boolean _confirmationSucceeded;

    //region IParcelable Methods

    @Override
    public void writeToParcel(Parcel pc, int flags)
    {
        // Written as a one-element array, so the Parcel constructor must read an array of the same
        // length.
        pc.writeBooleanArray(new boolean[]{_confirmationSucceeded});
    }

    /** Creator class for parcelable */
    public static final Parcelable.Creator<ConfirmAppointmentResponse> CREATOR
            = new Parcelable.Creator<ConfirmAppointmentResponse>()
    {
        public ConfirmAppointmentResponse createFromParcel(Parcel pc)
        {
            return new ConfirmAppointmentResponse(pc);
        }

        public ConfirmAppointmentResponse[] newArray(int size)
        {
            return new ConfirmAppointmentResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    //endregion

    /**
     * Default public constructor
     */
    public ConfirmAppointmentResponse(){}

    /**
     * Constructor from prebuilt parcel
     * @param pc Parcel from which ConfirmAppointmentResponse will be built
     */
    public ConfirmAppointmentResponse(Parcel pc)
    {
        boolean[] param = new boolean[1];
        pc.readBooleanArray(param);
        // Reads back the single flag written by writeToParcel.
        this._confirmationSucceeded = param[0];
    }

    // region IObject Overriden members

    /**
     * Parses the object using the xml parser given
     *
     * @param xpp    The xml pull parser
     * @param endTag The end tag
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        // Starts from the current event instead of calling next first, so the element the parser
        // is already on is also checked.
        int eventType = xpp.getEventType();
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                {
                    String elementName = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                    switch(elementName)
                    {
                        case "success":
                            // Boolean.valueOf gives true only for "true" in any letter case, and
                            // the result is unboxed into the primitive flag.
                            this._confirmationSucceeded = Boolean.valueOf(xpp.nextText());
                            break;
                    }

                    break;
                }
            }
            eventType = xpp.next();
        }
    }

    //endregion

    //region Public API

    /** @return whether the server indicates that the confirmation call succeeded (does not necessarily mean that the appointment is now confirmed) */
    public boolean didConfirmationSucceed(){return _confirmationSucceeded;}

    //endregion
}
