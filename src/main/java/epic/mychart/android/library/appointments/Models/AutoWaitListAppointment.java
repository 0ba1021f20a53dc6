/*
 * Holds one automatic wait-list appointment parsed from XML (csn, visit type, date and time,
 * providers, and a time zone taken from the date string) and passes it between components as a
 * Parcelable. parse reads child elements by lowercased name, delegating the visit type to Category
 * and the providers list to XmlUtil.parseList. getTimeZone combines two sources, preferring the
 * first provider's department time zone and falling back to the zone parsed from the date.
 * writeToParcel and the Parcel constructor share one field order and encode a missing date as -1
 * and a missing zone as an empty string.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model class for AutoWaitListAppointment data in XML
 */
public class AutoWaitListAppointment implements IParcelable {

    //region Private data
    private String _csn;
    private Date _dateTime;
    private Category _visitType;
    private final ArrayList<Provider> _providers = new ArrayList<>();
    /**
     * Set when the datetime element is parsed or a non-empty zone ID comes back from a parcel;
     * otherwise stays null.
     */
    private TimeZone _parsedTimeZone;
    //endregion

    //region Parsing Constants
    private static final String CSN = "csn";
    private static final String VISITTYPE = "visittype";
    private static final String DATETIME = "datetime";
    private static final String PROVIDERS = "providers";
    //endregion

    public AutoWaitListAppointment() {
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
    public void parse(XmlPullParser xpp, String destinationXmlTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, destinationXmlTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // StringUtil.usLowerCase lowers the element name so matches against the lowercase
                // constants ignore case.
                String name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));

                switch (name) {
                    case CSN:
                        setCsn(xpp.nextText());
                        break;
                    case VISITTYPE:
                        _visitType = new Category();
                        _visitType.parse(xpp, "VisitType");
                        break;
                    case DATETIME:
                        String fullDateTimeString = xpp.nextText();
                        // The same text feeds both the Date and the time zone parse, so the zone
                        // reflects the offset written in that string.
                        setDateTime(DateUtil.stringToDate(fullDateTimeString, DateUtil.DateFormatType.ISO_8601));
                        _parsedTimeZone = DateUtil.parseTimeZoneFromIso8601String(fullDateTimeString);
                        break;
                    case PROVIDERS:
                        // Providers are appended, so repeated providers elements add to the list
                        // rather than replace it.
                        _providers.addAll(XmlUtil.parseList(xpp, "Provider", "Providers", Provider.class).getObjectList());
                        break;

                }
            }
            eventType = xpp.next();
        }
    }

    //region Private accessors
    private void setCsn(String value)
    {
        _csn = value;
    }

    private void setDateTime(Date value)
    {
        _dateTime = value;
    }
    //endregion

    //region Accessors
    public String getCsn()
    {
        return _csn;
    }

    public Date getDateTime()
    {
        return _dateTime;
    }

    public ArrayList<Provider> getProviders()
    {
        return _providers;
    }

    public String getVisitTypeName() {
        // Requires a visit type from parse or a parcel; if none was read, _visitType is null and
        // this call throws NullPointerException.
        return _visitType.getName();
    }

    public Provider getProvider() {
        // Only the first provider counts; null when the list is empty.
        return _providers.isEmpty() ? null : _providers.get(0);
    }

    /**
     * Gets the timezone of the department where the AutoWaitList occurs.
     * @return the timezone for the department where this AutoWaitList visit occurs.  Null indicates
     * that the timezone could not be determined.
     */
    public TimeZone getTimeZone(){
        Provider theProvider = getProvider();
        TimeZone department = null;
        if(theProvider != null){
            // Dereferences the provider's department; a null department time zone leads to the
            // fallback below.
            department = theProvider.getDepartment().getTimeZone();
        }

        // Example: a provider whose department has no time zone, with a parsed datetime, yields
        // _parsedTimeZone; with no provider and no parsed zone the result is null.
        return department == null ? _parsedTimeZone : department;
    }
    //endregion

    //region Parcelable Overrides
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_csn);
        // -1 marks a missing date, since a long cannot be null.
        dest.writeLong(_dateTime == null ? -1 : _dateTime.getTime());
        dest.writeParcelable(_visitType, flags);

        dest.writeTypedList(_providers);

        // Only the zone ID string is written; the reader rebuilds the TimeZone from it, and an
        // empty string stands for no zone.
        dest.writeString(_parsedTimeZone == null ? "" : _parsedTimeZone.getID());
    }

    public AutoWaitListAppointment(Parcel in)
    {
        _csn = in.readString();
        long timeInMillis = in.readLong();
        // Only positive values become a Date, so the -1 marker leaves _dateTime null.
        if (timeInMillis > 0){
            _dateTime = new Date(timeInMillis);
        }
        _visitType = in.readParcelable(Category.class.getClassLoader());
        in.readTypedList(_providers, Provider.CREATOR);

        String timeZone = in.readString();
        // An empty string is the writer's marker for no zone, so _parsedTimeZone stays null in
        // that case.
        if (!StringUtil.isNullOrEmpty(timeZone)){
            _parsedTimeZone = TimeZone.getTimeZone(timeZone);
        }
    }

    public static final Parcelable.Creator<AutoWaitListAppointment> CREATOR = new Parcelable.Creator<AutoWaitListAppointment>()
    {
        @Override
        public AutoWaitListAppointment createFromParcel(Parcel in)
        {
            return new AutoWaitListAppointment(in);
        }

        @Override
        public AutoWaitListAppointment[] newArray(int size)
        {
            return new AutoWaitListAppointment[size];
        }
    };
    //endregion
}
