/*
 * Holds one diagnosis, its display name and object id, read from XML and passed as a Parcelable.
 * parse matches Name and ObjectID ignoring case, and toString returns the name. The Parcel
 * constructor must read name then id, in the order writeToParcel writes them.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model class for a Diagnosis item in the XML feed
 */
public class Diagnosis implements IParcelable
{
    private String _name;
    private String _id;

    public Diagnosis() {}

    public Diagnosis(Parcel in)
    {
        // Order must match writeToParcel: name first, then id.
        _name = in.readString();
        _id = in.readString();
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setId(String id) { _id = id; }

    public String getId() { return _id; }

    @Override
    public void parse(XmlPullParser xpp, String destinationXmlTag) throws XmlPullParserException, IOException
    {
        String name;

        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, destinationXmlTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                name = XmlUtil.getElementNameWithoutNamespace(xpp);

                // Matched ignoring case; any other element is skipped, leaving a field null if its
                // element is absent.
                if(name.equalsIgnoreCase("Name"))
                {
                    setName(xpp.nextText());
                }
                else if(name.equalsIgnoreCase("ObjectID"))
                {
                    setId(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
    }

    @Override
    public String toString()
    {
        // Returns the name, which is null if no Name element was parsed.
        return _name;
    }

    @Override
    public int describeContents()
    {
        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_name);
        dest.writeString(_id);
    }

    public static final Parcelable.Creator<Diagnosis> CREATOR = new Parcelable.Creator<Diagnosis>() {
        @Override
        public Diagnosis createFromParcel(Parcel in) {
            return new Diagnosis(in);
        }

        @Override
        public Diagnosis[] newArray(int size) {
            return new Diagnosis[size];
        }
    };
}
