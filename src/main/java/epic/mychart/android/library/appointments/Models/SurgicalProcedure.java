package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a procedure as part of a SurgicalCase object.
 */

public class SurgicalProcedure implements IParcelable
{
    /**
     * The default constructor sets _name to empty and _providers to an empty list.
     */
    private String _name;
    private List<Provider> _providers;

    /**
    * Constructs a new SurgicalProcedure Object.<br/>
    *
    */
    public SurgicalProcedure()
    {
        this._providers = new ArrayList<>();
        this._name = "";
    }

    /**
     * Reads the name and then the provider list, the fields writeToParcel writes, in that order.
     * This method and writeToParcel must stay in step.
     */
    public SurgicalProcedure(Parcel parcel)
    {
        this._name = parcel.readString();
        this._providers = new ArrayList<>();
        parcel.readTypedList(this._providers, Provider.CREATOR);
    }

    /**
     * Parse the XML fragment representing a SurgicalProcedure object.<br/><br/>
     * Expects a pull parser to be in a START_TAG or TEXT state.<br/>
     * Upon calling this method, the pull parser will be set to an END_TAG or START_TAG state.<br/>
     *
     * @param parser   An Android.util XmlPullParser to parse the XML fragment.
     * @param startTag The name of the end tag.
     * @throws XmlPullParserException If there is an error parsing the XML.
     */
    public void parse(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException
    {
        // Names are lowercased with Locale.US before the switch, so matching ignores case under
        // any device locale. Unmatched elements are skipped, and Providers replaces the whole
        // list.
        String elementName;

        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, startTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                elementName = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                switch (elementName)
                {
                    case "providers":
                        this._providers = XmlUtil.parseList(parser, "Provider", "Providers", Provider.class).getObjectList();
                        break;

                    case "name":
                        this._name = parser.nextText();
                        break;
                }
            }
            // Get the next event in the XML.
            eventType = parser.next();
        }
    }

    /**
    * Converts a SurgicalProcedure object into a parcel representation.
    * @param out Parcel to add the SurgicalProcedure object to.
    * @param flags A bitmask indicating custom settings that can be applied to the process.
    */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The name and then the providers are written; the Parcel constructor reads them back in this order.
        out.writeString(this._name);
        out.writeTypedList(this._providers);
    }

    @Override
    public int describeContents()
    {
       return 0;
    }

    public static final Parcelable.Creator<SurgicalProcedure> CREATOR = new Parcelable.Creator<SurgicalProcedure>()
    {
        /**
         * A factory method to create an instance of SurgicalProcedure object from a Parcel.
         * @param parcel A Parcel object to create the SurgicalProcedure object.
         * @return A SurgicalProcedure object.
         */
        @Override
        public SurgicalProcedure createFromParcel(Parcel parcel) {
            return new SurgicalProcedure(parcel);
        }

        /**
         * Create an array of SurgicalProcedure objects.
         * @param size Size of the array.
         * @return An array of SurgicalProcedure objects.
         */
        @Override
        public SurgicalProcedure[] newArray(int size) {
            return new SurgicalProcedure[size];
        }
    };

    /**
     * Get the primary surgeon for this procedure.
     * @return The primary surgeon for this procedure
     */
    public Provider getPrimarySurgeon()
    {
        // The first provider in the list is treated as the primary surgeon; an empty list yields
        // null.
        return _providers.size() > 0 ? _providers.get(0) : null;
    }

    /**
     * Gets the name of this procedure.
     * @return The name of this procedure.
     */
    public String getName()
    {
        return _name;
    }
}
