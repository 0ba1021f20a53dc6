/*
 * Carries the outcome of a paperless status update, the new status and an integer result code,
 * read from XML by parse or restored from a Parcel. The Parcel holds the status constant's name as
 * a string, empty when there is none, followed by the result code as an int.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdatePaperlessStatusResponse implements IParcelable
{
    private PaperlessStatus newStatus;
    private int resultCode;

    public UpdatePaperlessStatusResponse() {
    }
    
    public UpdatePaperlessStatusResponse(Parcel in)
    {
        try
        {
            // valueOf matches the exact constant name written by writeToParcel; the empty string
            // stored for a missing status throws IllegalArgumentException, and the catch restores
            // the status as null.
            newStatus = PaperlessStatus.valueOf(in.readString());
        }
        catch (IllegalArgumentException e)
        {
            newStatus=null;
        }
        resultCode = in.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null status is stored as an empty string, which the Parcel constructor maps back to
        // null, and the result code always follows it.
        dest.writeString(newStatus == null ? "": newStatus.name());
        
        dest.writeInt(resultCode);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<UpdatePaperlessStatusResponse> CREATOR = new Parcelable.Creator<UpdatePaperlessStatusResponse>()
    {
        @Override
        public UpdatePaperlessStatusResponse createFromParcel(Parcel in)
        {
            return new UpdatePaperlessStatusResponse(in);
        }

        @Override
        public UpdatePaperlessStatusResponse[] newArray(int size)
        {
            return new UpdatePaperlessStatusResponse[size];
        }
    };
    
    @Override
    public void parse(XmlPullParser xpp, String namespace) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                // XML text is converted through PaperlessStatus.getEnum, while the Parcel path
                // uses the constant name through valueOf.
                if (tagName.equals("newstatus")) {
                    setNewStatus(PaperlessStatus.getEnum(xpp.nextText()));
                }
                else if (tagName.equals("resultcode"))
                {
                    try
                    {
                        // A result code that is not a whole number is ignored, leaving the earlier
                        // value, which is 0 on a new response.
                        setResultCode(Integer.parseInt(xpp.nextText()));
                    }
                    catch (NumberFormatException e) {}
                }
            }
            eventType = xpp.next();
        }
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    public PaperlessStatus getNewStatus()
    {
        return newStatus;
    }

    public void setNewStatus(PaperlessStatus newStatus)
    {
        this.newStatus = newStatus;
    }
}
