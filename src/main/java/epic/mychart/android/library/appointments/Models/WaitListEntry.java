package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains data about a wait list entry and the offers made for it.
 */
public class WaitListEntry implements IParcelable, Comparable<WaitListEntry>
{
    //region Private object declarations
    private String _csn;
    private AutoWaitListAppointment _currentAppointment;
    private AutoWaitListAppointment _linkedAppointment;
    /**
     * Each offer gets this entry as its parent whenever it is added here, both from XML and from a
     * Parcel.
     */
    private final ArrayList<Offer> _offers = new ArrayList<>(3);
    //endregion

    /**
     * Constructor
     */
    public WaitListEntry() {}

    public WaitListEntry(Parcel p)
    {
        this._csn = p.readString();
        // A null appointment written by writeParcelable comes back as null, so isStandalone gives
        // the same answer after restore.
        this._currentAppointment = p.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        this._linkedAppointment = p.readParcelable(AutoWaitListAppointment.class.getClassLoader());

        // Offers are read after the two appointments, matching the order in writeToParcel.
        p.readTypedList(_offers, Offer.CREATOR);

        // The parent is not parcelled with the offers, so set it again
        for (Offer offer : _offers)
        {
            if(offer != null)
            {
                offer.setParent(this);
            }
        }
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

                    // Lower-cased with Locale.US so tag matching does not depend on the device
                    // locale.
                    String elementName = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                    if (elementName.equals("linkedappointment"))
                    {
                        // Linked appointments are null for standalone entries.
                        if(!XmlUtil.isNilObject(xpp))
                        {
                            _linkedAppointment = new AutoWaitListAppointment();
                            // The end tag passed must name the element just opened, so the nested
                            // parse stops at its own closing tag.
                            _linkedAppointment.parse(xpp, "LinkedAppointment");
                        }
                    }
                    else if (elementName.equals("currentappointment"))
                    {
                        if(!XmlUtil.isNilObject(xpp))
                        {
                            _currentAppointment = new AutoWaitListAppointment();
                            _currentAppointment.parse(xpp, "CurrentAppointment");
                        }
                    }
                    else if (elementName.equals("csn"))
                    {
                        _csn = xpp.nextText();
                    }
                    else if (elementName.equals("offers"))
                    {
                        // Offers from repeated Offers elements are appended to the list rather
                        // than replacing it.
                        for(Offer offer : XmlUtil.parseList(xpp, "Offer", "Offers", Offer.class).getObjectList())
                        {
                            offer.setParent(this);
                            _offers.add(offer);
                        }
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }

    //region IParcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags)
    {
        p.writeString(this._csn);
        p.writeParcelable(_currentAppointment, flags);
        p.writeParcelable(_linkedAppointment, flags);

        p.writeTypedList(_offers);
    }

    /** Creator class for parcelable */
    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>()
    {
        public WaitListEntry createFromParcel(Parcel pc)
        { return new WaitListEntry(pc); }

        public WaitListEntry[] newArray(int size)
        { return new WaitListEntry[size]; }
    };
    //endregion

    /** 
     * Gets the current appointment of this entry.
     * @return appointment {@link AutoWaitListAppointment } object
     */
    public AutoWaitListAppointment getCurrentAppointment()
    {
        return _currentAppointment;
    }

    /**
     * Gets the linked appointment of this entry.
     * @return appointment {@link AutoWaitListAppointment}
     */
    public AutoWaitListAppointment getLinkedAppointment()
    {
        return _linkedAppointment;
    }

    /**
     * Returns true if and only if there is no linked appointment.
     */
    public boolean isStandalone()
    {
        return getLinkedAppointment() == null;
    }

    /**
     * Gets the list of {@link Offer} objects of this entry.
     */
    public ArrayList<Offer> getOffers()
    {
        return _offers;
    }

    /**
     * Gets the first displayable offer after sorting, or null if there is none.
     */
    public Offer getOffer()
    {
        List<Offer> offers = getOffers();
        // Sorts the live offer list in place, so calling this reorders what getOffers returns.
        Collections.sort(offers);

        // Return the first offer that is not excluded from display
        for (Offer o : offers)
        {
            // Returns the first offer after sorting that passes the display check. Returns null
            // when there are no offers or none are displayable.
            if (AppointmentDisplayManager.shouldDisplayOffer(o))
            {
                return o;
            }
        }

        return null;
    }

    /**
     * Gets the CSN.
     */
    public String getCSN()
    {
        return _csn;
    }

    /**
     * Returns whether this {@link WaitListEntry} has the same (non-null) offer as another.
     */
    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof WaitListEntry))
        {
            return false;
        }

        // Compares by identity: two entries are equal only when both resolve to the very same
        // Offer instance. An entry with no displayable offer is never equal to another.
        Offer myOffer = ((WaitListEntry)o).getOffer();
        Offer thisOffer = getOffer();

        return (myOffer != null && thisOffer != null && myOffer == thisOffer);
    }

    @Override
    public int compareTo(WaitListEntry other)
    {
        // Compare these objects by their best offers
        final Offer thatUpcomingOffer = other.getOffer();
        final Offer thisUpcomingOffer = this.getOffer();

        // An entry without a displayable offer sorts before one that has an offer.
        if (thisUpcomingOffer == null)
        {
            return thatUpcomingOffer == null ? 0 : -1;
        }
        else if (thatUpcomingOffer == null)
        {
            return 1;
        }

        // now that we know both this and that have offers, we can compare them using Offer's compareTo()
        return thisUpcomingOffer.compareTo(thatUpcomingOffer);
    }
}
