/*
 * Holds one billing account's id, patient name, service area id and service area name. The fields
 * are filled either from an XML element by parse or from a Parcel through CREATOR, and
 * writeToParcel writes them back out. The Parcel constructor must read the four strings in the
 * same order that writeToParcel writes them.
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

public class Account implements IParcelable
{
    private String id;
    private String patientName;
    private String serviceAreaId;
    private String serviceAreaName;

    //The interface required to be an IParcelable
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>()
    {
        @Override
        public Account createFromParcel(Parcel in)
        {
            // Delegates to the Parcel constructor, so the read order there decides which field
            // each string lands in.
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size)
        {
            return new Account[size];
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // region IParcelable
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes id, patient name, service area id, then service area name. Changing this order
     * without changing the constructor swaps fields when the account is read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(patientName);
        dest.writeString(serviceAreaId);
        dest.writeString(serviceAreaName);
    }

    public Account(Parcel in)
    {
        id = in.readString();
        patientName = in.readString();
        serviceAreaId = in.readString();
        serviceAreaName = in.readString();
    }

    public Account()
    {
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void setPatientName(String patientName)
    {
        this.patientName = patientName;
    }

    public String getPatientName()
    {
        return patientName;
    }

    public void setServiceAreaName(String serviceAreaName)
    {
        this.serviceAreaName = serviceAreaName;
    }

    public String getServiceAreaName()
    {
        return serviceAreaName;
    }

    public void setServiceAreaId(String serviceAreaId)
    {
        this.serviceAreaId = serviceAreaId;
    }

    public String getServiceAreaId()
    {
        return serviceAreaId;
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Parsing/Unpacking
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        // Starts after the element's start tag and loops until XmlUtil.checkParseLoop reports
        // endTag. Child names are matched without namespace and lowercased with Locale.US, so
        // "PatientName" and "patientname" both fill the patient name. Unknown children are
        // skipped, and a repeated child overwrites the earlier value. nextText leaves the parser
        // on the child's end tag, so the next() at the bottom moves past it.
        int eventType = xpp.next();

        while (XmlUtil.checkParseLoop(xpp, eventType, endTag))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    String name = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                    if (name.equals("patientname"))
                    {
                        setPatientName(xpp.nextText());
                    }
                    else if (name.equals("id"))
                    {
                        setId(xpp.nextText());
                    }
                    else if (name.equals("serviceareaname"))
                    {
                        setServiceAreaName(xpp.nextText());
                    }
                    else if (name.equals("serviceareaid"))
                    {
                        setServiceAreaId(xpp.nextText());
                    }
                    break;
            }

            eventType = xpp.next();
        }
    }

    @Override
    public String toString()
    {
        // Returns the id, which is null until setId or parsing assigns it.
        return this.id;
    }
}
