package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the response for canceling an appointment of an web service call
 */
public class CancelAppointmentResponse implements IParcelable
{
    // Private member variables
    private boolean _success;

    // region Constructors

    /**
     * Constructor
     */
    public CancelAppointmentResponse()
    {
    }

    /**
     * Constructor used to restore the class using a Parcel
     * @param pc Parcel to restore from
     */
    public CancelAppointmentResponse(Parcel pc)
    {
        // The array length must match the one-element array written by writeToParcel.
        boolean[] values = new boolean[1];
        pc.readBooleanArray(values);
        this._success = values[0];
    }

    //endregion

    // region IParcelable members

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     * @param pc The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel pc, int flags)
    {
        pc.writeBooleanArray(new boolean[]{this._success});
    }

    /**
     * Creator used to load/restore from a Parcel
     */
    public static final Parcelable.Creator<CancelAppointmentResponse> CREATOR
            = new Parcelable.Creator<CancelAppointmentResponse>()
    {
        @Override
        public CancelAppointmentResponse createFromParcel(Parcel pc)
        {
            return new CancelAppointmentResponse(pc);
        }

        @Override
        public CancelAppointmentResponse[] newArray(int size)
        {
            return new CancelAppointmentResponse[size];
        }
    };

    // endregion

    // region Getters and Setters

    /**
     * Gets the success of this response
     *
     * @return success boolean
     */
    public boolean isSuccess()
    {
        return _success;
    }

    /**
     * Sets the success of this request
     *
     * @param aSuccess boolean of success
     */
    private void setSuccess(boolean aSuccess)
    {
        // Private, so the flag can only change through parse or a Parcel restore.
        this._success = aSuccess;
    }

    // endregion

    // region Parse

    /**
     * Parse this object with an XmlPullParser
     * @param xpp  xpp the XmlPullParser instance to parse
     * @param endTag The end tag to be matched to determine end of parse for this object
     * @throws XmlPullParserException An Error occurred during page parse
     */
    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        // Only the one event right after the start tag is examined. Direct text content sets the
        // flag, while a child element or an empty element leaves it false.
        int eventType = xpp.next();
        switch (eventType)
        {
            case XmlPullParser.TEXT:
                // parseBoolean ignores letter case, so "True" gives true, but "1" or "yes" give
                // false.
                this.setSuccess(Boolean.parseBoolean(xpp.getText()));

                break;
        }
    }

    //endregion
}
