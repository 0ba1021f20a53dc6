/*
 * Reads a SOAP response for an element named "ok" and records whether its text says "ok", then
 * parcels that single flag as one byte. The flag starts false, so a response without the element
 * reads as not ok.
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapResponse implements IParcelable
{
    public SoapResponse()
    {

    }

    public SoapResponse(Parcel in)
    {
        // Any nonzero byte reads as true, matching writeToParcel, which writes 1 for true and 0
        // for false.
        _ok = (in.readByte() != 0);
    }

    // region Parsing / Parcelabling / Describing

    @Override
    public void parse(XmlPullParser parser, String name) throws XmlPullParserException, IOException
    {
        String resName;
        int type = parser.next();
        while(XmlUtil.checkParseLoop(parser, type, name))
        {
            if(type == XmlPullParser.START_TAG)
            {
                resName = XmlUtil.getElementNameWithoutNamespace(parser);
                if(resName.equalsIgnoreCase("ok"))
                {
                    // The tag name and the text are both compared ignoring case: text "OK" gives
                    // true, "failed" gives false, and " ok " with spaces gives false because the
                    // text is not trimmed. If several ok elements appear, the last one decides.
                    setOk(parser.nextText().equalsIgnoreCase("ok"));
                }
            }
            type = parser.next();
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
        dest.writeByte((byte) (_ok ? 1 : 0));
    }

    public static final Parcelable.Creator<SoapResponse> CREATOR = new Parcelable.Creator<SoapResponse>()
    {
        @Override
        public SoapResponse createFromParcel(Parcel parcel)
        {
            return new SoapResponse(parcel);
        }

        @Override
        public SoapResponse[] newArray(int i)
        {
            return new SoapResponse[i];
        }
    };

    // endregion

    // region Field Access

    public boolean isOk()
    {
        return _ok;
    }

    public void setOk(boolean ok)
    {
        _ok = ok;
    }

    // endregion

    // region Fields

    private boolean _ok;

    // endregion
}
