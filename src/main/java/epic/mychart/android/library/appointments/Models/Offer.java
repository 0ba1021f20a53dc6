/*
 * Represents one wait-list offer of an appointment slot, built from XML by parse or from a Parcel,
 * with a numeric status mapped through OfferStatus. An offer can be tied to a WaitListEntry parent
 * whose CSN it caches, because the parent itself is not parceled and the CSN must survive the
 * trip. Equality and hashing use the id and wait-list CSN, while compareTo sorts Active offers
 * first and then by expiration, sent time and offered appointment time. The pending flags are
 * plain state set and read by callers and carried through the Parcel.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Offer implements IParcelable, Comparable<Offer>
{
    private AutoWaitListAppointment _offeredAppointment;

    public AutoWaitListAppointment getOfferedAppointment()
    {
        return _offeredAppointment;
    }

    private String _id;
    private String _waitListCSN;
    private WaitListEntry _parent;
    private Date _expirationInstantUTC;
    private Date _sentInstantUTC;
    private boolean _pending;
    private boolean _requestPending;
    private RespondingMyChartUser _respondingUser;

    /**
     * Defaults to Error, so an offer whose XML lacks a Status element, or whose Parcel holds -1,
     * reports Error.
     */
    private OfferStatus _status = OfferStatus.Error;
    public WaitListEntry getParent()
    {
        return _parent;
    }
    /**
     * Caches the parent's CSN so getWaitListCSN still has a value after parceling; a null value
     * throws.
     */
    public void setParent(WaitListEntry value)
    {
        _parent = value;
        _waitListCSN = value.getCSN();
    }
    /**
     * Prefers the live parent's CSN and falls back to the cached one, which is all an offer
     * rebuilt from a Parcel has.
     */
    public String getWaitListCSN()
    {
        if (_parent != null)
        {
            return _parent.getCSN();
        }
        return _waitListCSN;
    }

    public OfferStatus getStatus()
    {
        return _status;
    }

    public RespondingMyChartUser getRespondingUser()
    {
        return _respondingUser;
    }

    public String getId()
    {
        return _id;
    }

    public Date getExpirationInstantUTC()
    {
        return _expirationInstantUTC;
    }

    public Date getSentInstantUTC()
    {
        return _sentInstantUTC;
    }

    /**
     * Results for compareTo: negative places this offer before the other, positive after it.
     */
    private static final int THIS_EQUALS_THAT = 0;
    private static final int THIS_ABOVE_THAT = -1; // less, this first
    private static final int THIS_BELOW_THAT = 1; // greater, that first

    public Offer()
    {}
    public Offer (Parcel p)
    {
        _id = p.readString();
        _offeredAppointment = p.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        // Null dates are written as -1, and only positive values become Dates here, so a null
        // stays null after the round trip.
        long millis = p.readLong();
        if (millis>0)
        {
            _sentInstantUTC = new Date(millis);
        }
        millis = p.readLong();
        if (millis>0)
        {
            _expirationInstantUTC = new Date(millis);
        }
        // Status travels as its numeric value, -1 for null or Error; a negative value is skipped,
        // leaving the Error default.
        int statusIndex = p.readInt();
        if (statusIndex >= 0)
        {
            _status = OfferStatus.valueOf(statusIndex);
        }
        _respondingUser = p.readParcelable(RespondingMyChartUser.class.getClassLoader());
        _waitListCSN = p.readString();
        boolean[] boolArray = new boolean[2];
        p.readBooleanArray(boolArray);
        _requestPending = boolArray[0];
        _pending = boolArray[1];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeParcelable(_offeredAppointment, flags);
        dest.writeLong((_sentInstantUTC == null) ? -1 : _sentInstantUTC.getTime());
        dest.writeLong((_expirationInstantUTC==null) ? -1 : _expirationInstantUTC.getTime());
        dest.writeInt((_status == null) ? -1 : _status.getValue());
        dest.writeParcelable(_respondingUser, flags);
        dest.writeString(_waitListCSN);
        dest.writeBooleanArray(new boolean[]{_requestPending, _pending});
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>()
    {
        public Offer createFromParcel(Parcel p)
        {
            return new Offer(p);
        }

        public Offer[] newArray(int size)
        {
            return new Offer[size];
        }
    };

    @Override
    public void parse(XmlPullParser xpp, String str) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, str))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Maps the lowercased tag name to an index first, then acts on it; tags not listed
                // keep -1 and are skipped. Locale.US keeps the lowercasing independent of the
                // device locale.
                int index = -1;
                String xmlTag = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                switch (xmlTag)
                {
                    case "id":
                        index = 0;
                        break;
                    case "offeredappointment":
                        index = 1;
                        break;
                    case "sentinstantutc":
                        index = 2;
                        break;
                    case "expirationinstantutc":
                        index = 3;
                        break;
                    case "status":
                        index = 4;
                        break;
                    case "respondingmychartuser":
                        index = 5;
                        break;
                }
                switch (index)
                {
                    case 0:
                        _id = xpp.nextText();
                        break;
                    case 1:
                        _offeredAppointment = new AutoWaitListAppointment();
                        _offeredAppointment.parse(xpp, "OfferedAppointment");
                        break;
                    case 2:
                        _sentInstantUTC = DateUtil.stringToDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case 3:
                        _expirationInstantUTC = DateUtil.stringToDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case 4:
                        // Non-numeric text makes Integer.valueOf throw and is caught as Error; a
                        // number with no matching constant also maps to Error through
                        // OfferStatus.valueOf.
                        try
                        {
                            _status = OfferStatus.valueOf(Integer.valueOf(xpp.nextText()));
                        }
                        catch (Exception ex)
                        {
                            _status = OfferStatus.Error;
                        }
                        break;
                    case 5:
                        // An element marked nil leaves _respondingUser as it was, which is null on
                        // a fresh offer.
                        if (!XmlUtil.isNilObject(xpp))
                        {
                           _respondingUser = new RespondingMyChartUser();
                            _respondingUser.parse(xpp, "RespondingMyChartUser");
                        }
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    public enum OfferStatus
    {
        Error(-1),
        Active(0),
        Accepted(1),
        Declined(2),
        Expired(3),
        Unavailable(4),
        Deleted(5);

        private final int value;
        private OfferStatus(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Linear search by numeric value, for example 3 returns Expired and 9 returns Error; this
         * overloads the enum's built-in valueOf(String).
         */
        public static OfferStatus valueOf(int status)
        {
            for (OfferStatus o : OfferStatus.values())
            {
                if (o.getValue() == status)
                {
                    return o;
                }
            }
            return Error;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        else if (!(o instanceof  Offer))
        {
            return false;
        }
        Offer w = (Offer)o;
        // Both the id and the wait-list CSN of this offer must be non-null, since equals is called
        // on them.
        return (getId().equals(w.getId())
                && getWaitListCSN().equals(w.getWaitListCSN()));
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal offers get equal hashes.
        int result = 17;
        result = 31 * result + getId().hashCode();
        result = 31 * result + getWaitListCSN().hashCode();
        return result;
    }

    @Override
    public int compareTo(Offer that)
    {
        Offer thisOffer = this;
        Offer thatOffer = that;
        int compareValue = THIS_EQUALS_THAT;

        // A null argument fails equals and reaches the next branch, which sorts it after this
        // offer.
        if (thisOffer.equals(thatOffer))
        {
            return compareValue;
        }
        else if (that == null)
        {
            return THIS_ABOVE_THAT;
        }
        OfferStatus thisStatus = thisOffer.getStatus();
        OfferStatus thatStatus = thatOffer.getStatus();
        // Active offers precede all others; when both or neither are Active, the dates decide.
        if (thisStatus == OfferStatus.Active)
        {
            if (thatStatus != OfferStatus.Active)
            {
                return THIS_ABOVE_THAT; // active offers come first
            }
        }
        else if (thatStatus == OfferStatus.Active)
        {
            return THIS_BELOW_THAT;
        }

        // Earlier expiration first: an offer expiring in 2 hours sorts before one expiring in 5
        // hours.
        compareValue = compareDates(thisOffer.getExpirationInstantUTC(), thatOffer.getExpirationInstantUTC(), true);
        if (compareValue != THIS_EQUALS_THAT)
        {
            return compareValue;
        }

        // Passing false reverses the order, so the more recently sent offer comes first.
        compareValue = compareDates(thisOffer.getSentInstantUTC(), thatOffer.getSentInstantUTC(), false);
        if (compareValue != THIS_EQUALS_THAT)
        {
            return compareValue;
        }

        // Last tie-breaker is the offered appointment's time, earliest first; both offers need an
        // offered appointment here, as it is dereferenced.
        compareValue = compareDates(thisOffer.getOfferedAppointment().getDateTime(), thatOffer.getOfferedAppointment().getDateTime(), true);
        if (compareValue != THIS_EQUALS_THAT)
        {
            return compareValue;
        }
        return THIS_EQUALS_THAT;
    }
    /**
     * Returns -1 when thisDate should sort first: with descending true an earlier thisDate gives
     * -1, with false it gives 1. A null date sorts after any non-null date in either direction,
     * and two nulls are equal.
     */
    private int compareDates(Date thisDate, Date thatDate, boolean descending)
    {
        int abovePrecedence = (descending) ? THIS_ABOVE_THAT : THIS_BELOW_THAT;
        int belowPrecedence = (descending) ? THIS_BELOW_THAT : THIS_ABOVE_THAT;
        if (thisDate == null)
        {
            return (thatDate == null)
                    ? THIS_EQUALS_THAT
                    : THIS_BELOW_THAT;
        }
        else if(thatDate == null)
        {
            return THIS_ABOVE_THAT;
        }
        else if (thisDate.before(thatDate))
        {
            return abovePrecedence;
        }
        else if (thisDate.after(thatDate))
        {
            return belowPrecedence;
        }
        return THIS_EQUALS_THAT;
    }

    public void setStatus(OfferStatus status)
    {
        _status = status;
    }

    public void setRequestPending(boolean pending)
    {
        _requestPending = pending;
    }

    public boolean isRequestPending()
    {
        return _requestPending;
    }

    public void setPending(boolean pending)
    {
        _pending = pending;
    }
    public boolean isPending()
    {
        return _pending;
    }
}
