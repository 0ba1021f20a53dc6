/*
 * Holds one success flag for an auto wait-list call. parse fills it from XML, and the parcel
 * methods carry it between Android components. parse reads a "Success" element in any letter case,
 * and the flag is written to and read from a parcel as a one-element boolean array.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoWaitListResponse implements IParcelable
{
    /**
     * Stays false unless a Success element is parsed or a parcel restores it.
     */
    private boolean success;

    public AutoWaitListResponse()
    {
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                {
                    String elementName = XmlUtil.getElementNameWithoutNamespace(xpp);

                    if (elementName.equalsIgnoreCase("Success"))
                    {
                        // Boolean.valueOf gives true only for "true" in any letter case, so "1",
                        // "yes" or empty text all give false.
                        this.setSuccess(Boolean.valueOf(xpp.nextText()));
                    }
                    break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as an array of length one, and the constructor must read it back into an array
        // of the same length for the flag to land in values[0].
        dest.writeBooleanArray(new boolean[]{success});
    }

    public AutoWaitListResponse(Parcel parcel)
    {
        boolean[] values = new boolean[1];
        parcel.readBooleanArray(values);
        success = values[0];
    }

    public static final Parcelable.Creator<AutoWaitListResponse> CREATOR
            = new Parcelable.Creator<AutoWaitListResponse>()
    {
        public AutoWaitListResponse createFromParcel(Parcel in)
        {
            return new AutoWaitListResponse(in);
        }

        public AutoWaitListResponse[] newArray(int size)
        {
            return new AutoWaitListResponse[size];
        }
    };
}
