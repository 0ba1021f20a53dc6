/*
 * Carries a batch of flowsheet readings returned by the server, together with date and instant
 * strings, a success flag, a more-data flag and an optional next end instant. parse walks the
 * response XML and fills these members, and writeToParcel and the Parcel constructor move them
 * across a Parcel. Both must keep the same field order: dates, a two-element boolean array,
 * instants, the end instant as a long, then readings. The list fields are final, so setters
 * replace their contents instead of the list objects, and lists handed out by the getters keep
 * seeing later updates.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetReadingsResponse implements IParcelable {
    // region Parcelable

    public static final Parcelable.Creator<GetReadingsResponse> CREATOR = new Parcelable.Creator<GetReadingsResponse>() {
        @Override
        public GetReadingsResponse createFromParcel(Parcel in) {
            return new GetReadingsResponse(in);
        }

        @Override
        public GetReadingsResponse[] newArray(int size) {
            return new GetReadingsResponse[size];
        }
    };

    // endregion

    // region Members
    private final List<String> _dates = new ArrayList<>();
    private boolean _successful;
    /**
     * Read from the hasmoredata element in parse.
     */
    private boolean _moreData;                              //Whether the server has more data than what is returned
    private final List<String> _instants = new ArrayList<>();
    /**
     * Stays null unless parse finds non-blank nextendinstant text or a Parcel carries a time other
     * than Long.MIN_VALUE.
     */
    private Date _nextEndInstant;
    /**
     * Final, so it is set once in each constructor; its contents change only through setReadings,
     * which clears and refills it.
     */
    private final List<FlowsheetReading> _readings;
    // endregion

    // region Constructors

    public GetReadingsResponse() {
        _readings = new ArrayList<>();
    }

    // endregion

    public GetReadingsResponse(Parcel in) {
        // A LinkedList here versus an ArrayList in the no-argument constructor; callers see both
        // only as a List.
        _readings = new LinkedList<>();

        //Read and assign dates
        in.readList(_dates, String.class.getClassLoader());

        //Read and assign successful and more data
        boolean[] booleans = new boolean[2];
        // The array order is fixed as [successful, moreData], matching the array built in
        // writeToParcel.
        in.readBooleanArray(booleans);
        _successful = booleans[0];
        _moreData = booleans[1];

        //Read and assign instants
        in.readList(_instants, String.class.getClassLoader());

        //Read and assign next end instant
        long time = in.readLong();
        // The long is milliseconds since the epoch, as written by Date.getTime, or Long.MIN_VALUE when absent.
        _nextEndInstant = time == Long.MIN_VALUE ? null : new Date(time);

        //Read and assign readings
        in.readList(_readings, FlowsheetReading.class.getClassLoader());
    }

    /**
     * Each START_TAG whose lower-cased local name matches a case fills one member; any other start
     * tag is skipped, and the loop stops when XmlUtil.checkParseLoop returns false.
     */
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String tag = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
                switch (tag) {
                    case "status":
                        setSuccessful("SUCCESS".equalsIgnoreCase(parser.nextText()));
                        break;
                    case "dates":
                        // The strings are parsed straight into the existing _dates list, with
                        // "Dates" marking where the element ends.
                        XmlUtil.parseStringArray(parser, eventType, _dates, "Dates");
                        break;
                    case "hasmoredata":
                        // Boolean.valueOf is true only for the text true in any letter case;
                        // anything else, such as 1 or yes, gives false.
                        setMoreData(Boolean.valueOf(parser.nextText()));
                        break;
                    case "instants":
                        XmlUtil.parseStringArray(parser, eventType, _instants, "Instants");
                        break;
                    case "nextendinstant":
                        String date = parser.nextText();
                        // Blank or whitespace-only text leaves the earlier value untouched, which
                        // is null unless set before.
                        if (!StringUtils.isNullOrWhiteSpace(date)) {
                            setNextEndInstant(DateUtil.stringToDate(date));
                        }
                        break;
                    case "readings":
                        // Each FlowsheetReading element up to the closing Readings tag is parsed,
                        // and the resulting list replaces the current readings.
                        setReadings(XmlUtil.parseList(parser, "FlowsheetReading", "Readings", FlowsheetReading.class).getObjectList());
                        break;
                }
            }

            if (!XmlUtil.checkParseLoop(parser, eventType, endTag)) {
                return;
            }
        }
    }

    // region Accessors

    boolean isSuccessful() { return _successful; }

    private void setSuccessful(boolean successful) { _successful = successful; }

    List<String> getDates() { return _dates; }

    /**
     * Clearing and refilling, rather than assigning, keeps the same list object that getDates
     * hands out.
     */
    private void setDates(List<String> dates) {
        _dates.clear();
        _dates.addAll(dates);
    }

    boolean hasMoreData() { return _moreData; }

    private void setMoreData(boolean moreData) { _moreData = moreData; }

    List<String> getInstants() { return _instants; }

    private void setInstants(List<String> instants) {
        _instants.clear();
        _instants.addAll(instants);
    }

    Date getNextEndInstant() { return _nextEndInstant; }

    private void setNextEndInstant(Date nextEndInstant) { _nextEndInstant = nextEndInstant; }

    List<FlowsheetReading> getReadings() { return _readings; }

    /**
     * Works like setDates: the list object stays the same and only its contents are replaced.
     */
    private void setReadings(List<FlowsheetReading> readings) {
        _readings.clear();
        _readings.addAll(readings);
    }

    // endregion

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //Write dates
        dest.writeList(_dates);

        //Write isSuccessful and more data
        dest.writeBooleanArray(new boolean[]{_successful, _moreData});

        //Write instants
        dest.writeList(_instants);

        //Write next end instant
        dest.writeLong(_nextEndInstant == null ? Long.MIN_VALUE : _nextEndInstant.getTime());

        //Write readings
        dest.writeList(_readings);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
