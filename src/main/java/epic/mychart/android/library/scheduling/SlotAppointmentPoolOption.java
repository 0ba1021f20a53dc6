/*
 * Holds one option within a pool: a line number, a visit type id string, a date, a time, an
 * integer length and a Resource, and converts it between server XML, its own XML output and an
 * Android Parcel. The no-arg constructor creates the Resource once and parse fills it in place,
 * while the Parcel constructor takes the Resource stored in the Parcel instead. writeToParcel and
 * the Parcel constructor must agree on field order: line, id, date, time, length, resource.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DateUtil.DateFormatType;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlotAppointmentPoolOption implements IParcelable {
    private int line;
    private String VisitTypeID;
    private Date date;
    private Date time;
    private int length;
    /**
     * Final, so parse cannot replace it and instead fills the object already here; parse therefore
     * needs the no-arg constructor to have created it.
     */
    private final Resource resource;

    public SlotAppointmentPoolOption() {
        resource = new Resource();
    }

    public static final Parcelable.Creator<SlotAppointmentPoolOption> CREATOR = new Parcelable.Creator<SlotAppointmentPoolOption>() {
        @Override
        public SlotAppointmentPoolOption createFromParcel(Parcel source) { return new SlotAppointmentPoolOption(source); }

        @Override
        public SlotAppointmentPoolOption[] newArray(int size) { return new SlotAppointmentPoolOption[size]; }
    };

    /**
     * A date is restored for any non-negative value, so the -1 marker leaves it null while a date
     * at epoch zero is kept; the time is restored for any value except -1.
     */
    @SuppressWarnings("RedundantCast")
    public SlotAppointmentPoolOption(Parcel source) {
        line = source.readInt();
        VisitTypeID = source.readString();
        long milliseconds = source.readLong();
        if (milliseconds >= 0) { date =  new Date(milliseconds); }
        milliseconds = source.readLong();
        if (milliseconds != -1) { time = new Date(milliseconds); }
        length = source.readInt();
        // Resource's own class loader is passed so that Android can locate the Resource class when
        // it rebuilds the object.
        resource = source.readParcelable(Resource.class.getClassLoader());
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(line);
        dest.writeString(VisitTypeID);
        // -1 marks a missing date or time
        dest.writeLong((date != null) ? date.getTime() : -1);
        dest.writeLong((time != null) ? time.getTime() : -1);
        dest.writeInt(length);
        dest.writeParcelable(resource, flags);
    }

    @Override
    public void parse(XmlPullParser xmlPullParser, String rootName) throws XmlPullParserException, IOException {
        // Same loop as the other parse methods: skip the current event, act on known start tags,
        // advance at the bottom. There is no list to default afterwards, and a field whose tag is
        // absent keeps its Java default (0 or null).
        int eventType = xmlPullParser.next();

        while (XmlUtil.checkParseLoop(xmlPullParser, eventType, rootName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xmlPullParser);

                if (tagName.equals("Line")) {
                    setLine(xmlPullParser.nextText());
                }
                else if (tagName.equals("VisitTypeID")) {
                    setVisitTypeID(xmlPullParser.nextText());
                }
                else if (tagName.equals("Date")) {
                    setDate(xmlPullParser.nextText());
                }
                else if (tagName.equals("Time")) {
                    setTime(xmlPullParser.nextText());
                }
                else if (tagName.equals("Length")) {
                    setLength(xmlPullParser.nextText());
                }
                else if (tagName.equals("Resource")) {
                    // Passes the parser to the existing Resource with "Resource" as its root name;
                    // this loop then resumes at the event after whatever Resource.parse consumed.
                    resource.parse(xmlPullParser, "Resource");
                }
            }
            eventType = xmlPullParser.next();
        }
    }

    public int getLine() { return line; }
    private void setLine(String line) {
        // Unlike Length, a non-numeric Line does not stop the parse: "12" stores 12, while "abc"
        // triggers the catch and stores -1.
        try {
            this.line = Integer.parseInt(line);
        }
        catch (NumberFormatException e) {
            this.line = -1;
        }
    }

    public String getVisitTypeID() { return VisitTypeID; }
    private void setVisitTypeID(String visitTypeID) {
        this.VisitTypeID = visitTypeID;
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
        // There is no fallback here: non-numeric text makes Integer.parseInt throw
        // NumberFormatException out of parse.
        this.length = Integer.parseInt(length);
    }

    public Resource getResource() { return resource; }

    /**
     * Writes the tag names parse reads, in the same order, with the Resource element nested last
     * through its own toXML.
     */
    public void toXML(StringBuilder sb) {
        sb.append(XmlUtil.writeParent("SlotAppointmentPoolOption"));

        sb.append(XmlUtil.writeTag("Line", Integer.toString(line)));
        sb.append(XmlUtil.writeTag("VisitTypeID", VisitTypeID));
        sb.append(XmlUtil.writeTag("Date", DateUtil.dateToString(null, date, DateFormatType.SERVER_DATE)));
        sb.append(XmlUtil.writeTag("Time", DateUtil.dateToString(null, time, DateFormatType.SERVER_TIME)));
        sb.append(XmlUtil.writeTag("Length", Integer.toString(length)));
        resource.toXML(sb);

        sb.append(XmlUtil.closeParent("SlotAppointmentPoolOption"));
    }
}
