/*
 * Holds whether the device and the patient are linked. The values are filled from XML by parse and
 * carried between Android components as a Parcelable. Both flags start false and are written and
 * read together as one two-element boolean array.
 */
package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LinkInformation implements IParcelable
{
    private boolean _deviceLinked;
    private boolean _patientLinked;

    public LinkInformation()
    {
    }

    public LinkInformation(Parcel parcel)
    {
        // Index 0 is the device flag and index 1 is the patient flag, and this order must match
        // writeToParcel.
        boolean[] parcelBooleans = new boolean[2];
        parcel.readBooleanArray(parcelBooleans);
        _deviceLinked = parcelBooleans[0];
        _patientLinked = parcelBooleans[1];
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        boolean[] parcelBooleans = new boolean[2];
        parcelBooleans[0] = _deviceLinked;
        parcelBooleans[1] = _patientLinked;
        dest.writeBooleanArray(parcelBooleans);
    }

    public boolean isDeviceLinked()
    {
        return _deviceLinked;
    }

    public void setDeviceLinked(boolean deviceLinked)
    {
        _deviceLinked = deviceLinked;
    }

    public boolean isPatientLinked()
    {
        return _patientLinked;
    }

    public void setPatientLinked(boolean patientLinked)
    {
        _patientLinked = patientLinked;
    }

    @Override
    public void parse(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException
    {
        // Reads events until XmlUtil.checkParseLoop reports that the element named tagName is
        // done. Tags other than the two flags are skipped.
        while (true)
        {
            int event = parser.next();

            if (event == XmlPullParser.START_TAG)
            {
                String element = XmlUtil.getElementNameWithoutNamespace(parser);

                // Names are lowercased first, so IsDeviceLinked and isdevicelinked both match.
                // Boolean.parseBoolean gives true only for "true" in any case, so any other text
                // sets the flag false.
                switch (StringUtil.usLowerCase(element))
                {
                    case "isdevicelinked":
                        this._deviceLinked = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "ispatientlinked":
                        this._patientLinked = Boolean.parseBoolean(parser.nextText());
                        break;
                }
            }

            if (!XmlUtil.checkParseLoop(parser, event, tagName))
            {
                break;
            }
        }
    }

    /**
     * Lets Android rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<LinkInformation> CREATOR = new Parcelable.Creator<LinkInformation>()
    {
        @Override
        public LinkInformation createFromParcel(Parcel in)
        {
            return new LinkInformation(in);
        }

        @Override
        public LinkInformation[] newArray(int size)
        {
            return new LinkInformation[size];
        }
    };
}
