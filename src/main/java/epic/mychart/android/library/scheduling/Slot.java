/*
 * Holds a slot's date, time, integer length and list of SlotAppointment objects, and converts it
 * between server XML read by parse, XML written by toXML, and an Android Parcel. Parsing and
 * writing both hand the appointment list to SlotAppointment, which does the same for its pools, so
 * the whole nested tree is handled by one call on the Slot. The Parcel constructor must read
 * fields in the order writeToParcel writes them: date, time, length, then the typed appointment
 * list.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DateUtil.DateFormatType;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Slot implements IParcelable {
    private Date date;
    private Date time;
    private int length;
    private ArrayList<SlotAppointment> appointments;

    public Slot() {       }

    /**
     * Lets Android rebuild Slot objects, and arrays of them, from a Parcel, as Parcelable
     * requires.
     */
    public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel source) { return new Slot(source); }

        @Override
        public Slot[] newArray(int size) { return new Slot[size]; }
    };

    @SuppressWarnings("RedundantCast")
    public Slot(Parcel source) {
        // Only a positive value restores the date, so the -1 marker, and also zero, leave it null.
        long milliseconds = source.readLong();
        if (milliseconds > 0) { date = new Date(milliseconds); }
        milliseconds = source.readLong();
        // Unlike the date, the time is restored for any value except -1, so zero becomes a Date at
        // the epoch.
        if (milliseconds != -1) { time = new Date(milliseconds ); }
        length = source.readInt();
        // The list is created before it is filled, so after unparceling getAppointments does not
        // return null.
        appointments = new ArrayList<SlotAppointment>();
        source.readTypedList(appointments, SlotAppointment.CREATOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a missing date or time
        dest.writeLong((date != null) ? date.getTime() : -1);
        dest.writeLong((time != null) ? time.getTime() : -1);
        dest.writeInt(length);
        dest.writeTypedList(appointments);
    }

    @Override
    public void parse(XmlPullParser xmlPullParser, String rootName) throws XmlPullParserException, IOException {
        // Steps past the current event before looping, and reads each next event at the bottom of
        // the loop; start tags other than the four handled here are passed over.
        int eventType = xmlPullParser.next();

        while (XmlUtil.checkParseLoop(xmlPullParser, eventType, rootName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xmlPullParser);

                if (tagName.equals("Date")) {
                    setDate(xmlPullParser.nextText());
                }
                else if (tagName.equals("Time")) {
                    setTime(xmlPullParser.nextText());
                }
                else if (tagName.equals("Length")) {
                    // Integer.parseInt throws NumberFormatException if the Length text is not a
                    // whole number, and that exception leaves parse.
                    setLength(xmlPullParser.nextText());
                }
                else if (tagName.equals("Appointments")) {
                    appointments = XmlUtil.parseList(xmlPullParser, "SlotAppointment", "Appointments", SlotAppointment.class).getObjectList();
                }
            }
            eventType = xmlPullParser.next();
        }

        // A response with no Appointments element still ends with an empty list, so toXML and
        // writeToParcel can iterate it.
        if (appointments == null) {
            appointments = new ArrayList<>(0);
        }
    }

    public Date getDate() { return date; }
    private void setDate(String date) {
        this.date = DateUtil.stringToDate(date, DateFormatType.SERVER_DATE);
    }

    public Date getTime() { return time; }
    private void setTime(String time) {
        this.time = DateUtil.stringToDate(time, DateFormatType.SERVER_TIME);
    }

    public int getLength() { return length;}
    private void setLength(String length) {
        this.length = Integer.parseInt(length);
    }
    public ArrayList<SlotAppointment> getAppointments() { return appointments; }

    /**
     * Appends a Slot element with the same tag names parse reads; appointments must already be set
     * by parse or the Parcel constructor, because the loop walks it directly.
     */
    public void toXML(StringBuilder sb) {
        sb.append(XmlUtil.writeParent("Slot"));

        sb.append(XmlUtil.writeTag("Date", DateUtil.dateToString(null, date, DateFormatType.SERVER_DATE)));
        sb.append(XmlUtil.writeTag("Time", DateUtil.dateToString(null, time, DateFormatType.SERVER_TIME)));
        sb.append(XmlUtil.writeTag("Length", Integer.toString(length)));

        sb.append(XmlUtil.writeParent("Appointments"));
        for (SlotAppointment appointment : appointments) {
            appointment.toXML(sb);
        }
        sb.append(XmlUtil.closeParent("Appointments"));

        sb.append(XmlUtil.closeParent("Slot"));
    }
}
