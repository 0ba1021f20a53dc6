/*
 * Holds the server's reply to a response on an appointment offer: the appointment it concerns,
 * whether a redirect is allowed, the offer's status and the outcome of the response. parse fills
 * it from XML, handing any Appointment element to the contained Appointment's own parser and
 * turning integer status codes into enums. The Parcel constructor and writeToParcel move the same
 * four values in matching order: the appointment, a one-element boolean array, then the two status
 * codes as ints. Only getters are exposed, so callers can read the object but not change it.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RespondToOfferResponse implements IParcelable {

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Members
    ///
    ///////////////////////////////////////////////////////////////////////////
    private final Appointment _appointment;
    /**
     * Boxed so it can stay null when the response has no CanRedirect element; parcelling writes
     * null as false, so an unparcelled copy never returns null here.
     */
    private Boolean _canRedirect;
    private Offer.OfferStatus _offerStatus;
    /**
     * Null until parsed; a null status is parcelled as -1, which OfferResponseStatus.valueOf maps
     * back to Unknown.
     */
    private OfferResponseStatus _status;

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Constructors
    ///
    ///////////////////////////////////////////////////////////////////////////
    public RespondToOfferResponse() {
        // The appointment is created up front so parse can delegate into it without a null check.
        _appointment = new Appointment();
    }

    public RespondToOfferResponse(Parcel in) {
        // Reads must follow the write order in writeToParcel exactly; changing one side without
        // the other shifts every later field.
        _appointment = in.readParcelable(Appointment.class.getClassLoader());
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        _canRedirect = booleans[0];

        int statusInt = in.readInt();
        _offerStatus = Offer.OfferStatus.valueOf(statusInt);

        int responseStatusInt = in.readInt();
        _status = OfferResponseStatus.valueOf(responseStatusInt);

    }

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Parcelable
    ///
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;   // This class does not have file descriptors
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_appointment, flags);
        dest.writeBooleanArray(new boolean[]{_canRedirect != null && _canRedirect});
        // Null statuses are written as -1, so the parcel always holds an int at each of these two
        // positions.
        dest.writeInt(_offerStatus == null ? -1 : _offerStatus.getValue());
        dest.writeInt(_status == null ? -1 : _status.getValue());
    }

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Methods
    ///
    ///////////////////////////////////////////////////////////////////////////
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Start scanning tags, breaking on the endTag
        int eventType = parser.getEventType();
        // The loop starts from the parser's current event rather than advancing first, so an
        // element the parser already sits on is handled.
        while (XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lower-casing with Locale.US makes tag matching case-insensitive and keeps it
                // independent of the device locale, such as Turkish rules for the letter I.
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                // An appointment will match, so we pass this on to the child Appointment class
                if (tagName.equals("appointment")) {
                    _appointment.parse(parser, "Appointment");
                }
                // CanRedirect
                else if (tagName.equals("canredirect")) {
                    _canRedirect = Boolean.valueOf(parser.nextText());
                }
                // Offer Status
                else if (tagName.equals("offerstatus"))
                {
                    try {
                        // Non-numeric text falls to the catch and becomes Error; what each numeric
                        // code maps to is decided by Offer.OfferStatus.valueOf.
                        _offerStatus = Offer.OfferStatus.valueOf(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException ignore) {
                        _offerStatus = Offer.OfferStatus.Error;
                    }
                }
                // Status
                else if (tagName.equals("status")) {
                    try {
                        // For example, "2" gives Pending, "7" gives Unknown through valueOf's
                        // fallback, and "abc" gives Unknown through the catch.
                        _status = OfferResponseStatus.valueOf(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException ignore) {
                        _status = OfferResponseStatus.Unknown;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Getters / Setters
    ///
    ///////////////////////////////////////////////////////////////////////////
    public Appointment getAppointment() { return _appointment; }
    public Boolean getCanRedirect() { return _canRedirect; }
    public Offer.OfferStatus getOfferStatus() { return _offerStatus; }
    public OfferResponseStatus getStatus() { return _status; }

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Creator
    ///
    ///////////////////////////////////////////////////////////////////////////
    public static final Parcelable.Creator<RespondToOfferResponse> CREATOR = new Parcelable.Creator<RespondToOfferResponse>() {
        @Override
        public RespondToOfferResponse createFromParcel(Parcel source) {
            return new RespondToOfferResponse(source);
        }

        @Override
        public RespondToOfferResponse[] newArray(int size) {
            return new RespondToOfferResponse[size];
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Enum
    ///
    ///////////////////////////////////////////////////////////////////////////
    public enum OfferResponseStatus {
        Unknown(-1),
        Failure(0),
        Success(1),
        Pending(2);

        private final int value;
        OfferResponseStatus(int value) { this.value = value; }
        /**
         * Linear search over the constants; an unlisted code yields Unknown rather than null, and
         * -1 matches Unknown directly.
         */
        static OfferResponseStatus valueOf(int value) {
            for (OfferResponseStatus status : OfferResponseStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            return Unknown;
        }
        public int getValue() { return this.value; }
    }
}
