/*
 * Carries the integer status returned after a statement's viewed status is set, filled from XML by
 * parse or rebuilt from a Parcel. The Parcel form is that one int alone, written by writeToParcel
 * and read back by the Parcel constructor.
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

/**
 * An object representing the response of setting of a statement's viewed status
 */
public class StatementViewedStatusResponse implements IParcelable
{
    private int status;
    
    public StatementViewedStatusResponse() {}
    
    public StatementViewedStatusResponse(Parcel in)
    {
        setStatus(in.readInt());
    }
    
    @Override
    public void parse(XmlPullParser xpp, String namespace) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        // Walks elements until checkParseLoop ends the loop; only a status tag, matched in any
        // letter case after its namespace prefix is removed, is used.
        while (XmlUtil.checkParseLoop(xpp, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                if (tagName.equals("status")) {
                    try
                    {
                        // Text that is not a whole number is ignored, so status keeps its earlier
                        // value, which is 0 on a freshly built response.
                        setStatus(Integer.parseInt(xpp.nextText()));
                    }
                    catch (NumberFormatException e) {}
                }
            }
            eventType = xpp.next();
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(status);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<StatementViewedStatusResponse> CREATOR = new Parcelable.Creator<StatementViewedStatusResponse>()
    {
        @Override
        public StatementViewedStatusResponse createFromParcel(Parcel in)
        {
            return new StatementViewedStatusResponse(in);
        }

        @Override
        public StatementViewedStatusResponse[] newArray(int size)
        {
            return new StatementViewedStatusResponse[size];
        }
    };
    
    public int getStatus()
    {
        return status;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
}
