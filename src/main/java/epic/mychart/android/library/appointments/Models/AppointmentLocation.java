/*
 * Holds one appointment location read from XML (id, name, address, free-text instruction lines and
 * a time zone string) and carries it across Android parcels. parse walks element events until
 * XmlUtil.checkParseLoop ends the loop at the destination tag. It fills fields by lowercased
 * element name and hands the address and instruction subtrees to Address and XmlUtil.
 * getAddressForDisplay joins the address lines for display. writeToParcel and the Parcel
 * constructor must keep the same field order: id, name, instructions, time zone, address.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Address;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model class for Location data in XML
 */
public class AppointmentLocation implements IParcelable
{
    //region Private data
    private String _id = "";
    private String _name = "";
    /**
     * Starts as an empty Address rather than null; the Parcel constructor relies on this to get a
     * class loader before reading the parcelled address.
     */
    private Address _address = new Address();
    /**
     * Final and filled in place by parse and by the Parcel constructor, so getInstructions always
     * hands out this same list instance.
     */
    private final ArrayList<String> _instructions = new ArrayList<>();

    private String _timeZone = "";
    //endregion

    //region Parsing Constants
    private static final String LOCATIONID = "id";
    private static final String NAME = "name";
    private static final String ADDRESS = "address";
    private static final String INSTRUCTIONS = "instructions";
    private static final String TIME_ZONE = "timezone";
    //endregion

    public AppointmentLocation()
    {
    }

    /**
     * Parses the XML feed to create the model object
     *
     * @param xpp              The XmlPullParser that contains the XML.
     * @param destinationXmlTag The tag string that is associated with this object.
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parse(XmlPullParser xpp, String destinationXmlTag)
            throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, destinationXmlTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US makes the match case-insensitive against the
                // lowercase constants and avoids locale-specific case rules; unknown elements fall
                // through the switch and are skipped.
                String name = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                switch (name)
                {
                    case LOCATIONID:
                        _id = xpp.nextText();
                        break;
                    case NAME:
                        _name = xpp.nextText();
                        break;
                    case ADDRESS:
                        // A fresh Address replaces any earlier one, so a second address element
                        // overwrites the first rather than merging with it.
                        _address = new Address();
                        _address.parse(xpp, "Address");
                        break;
                    case INSTRUCTIONS:
                        // Instruction strings are collected into the existing list rather than a
                        // new one.
                        XmlUtil.parseStringArray(xpp, eventType, _instructions, "Instructions");
                        break;
                    case TIME_ZONE:
                        _timeZone = xpp.nextText();
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    //region Accessors

    public String getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Retrieves the lines of the address formatted.
     *
     * @return The lines of the address, formatted for display.
     */
    public String getAddressForDisplay()
    {
        // Null can arise after unparceling, since readParcelable may return null.
        if (_address == null)
        {
            return "";
        }

        // String.join exists only from API 26, so older devices get the lines combined with a
        // comma separator on one line instead of one per line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return String.join("\n", _address.getLines());
        }
        else
        {
            return StringUtil.combine(_address.getLines(), ", ");
        }
    }

    public ArrayList<String> getInstructions()
    {
        return _instructions;
    }

    public String getTimeZone(){
       return _timeZone;
    }
    //endregion


    //region Necessary methods for parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeStringList(_instructions);
        dest.writeString(_timeZone);
        dest.writeParcelable(_address, flags);
    }

    public AppointmentLocation(Parcel in)
    {
        _id = in.readString();
        _name = in.readString();
        in.readStringList(_instructions);
        _timeZone = in.readString();
        // The class loader comes from the default Address set by the field initializer, which runs
        // before this constructor body.
        _address = in.readParcelable(_address.getClass().getClassLoader());

    }


    public static final Parcelable.Creator<AppointmentLocation> CREATOR = new Parcelable.Creator<AppointmentLocation>()
    {
        @Override
        public AppointmentLocation createFromParcel(Parcel in)
        {
            return new AppointmentLocation(in);
        }

        @Override
        public AppointmentLocation[] newArray(int size)
        {
            return new AppointmentLocation[size];
        }
    };
    //endregion
}
