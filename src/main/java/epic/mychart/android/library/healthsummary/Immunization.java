/*
 * Models one immunization row as a name, an identifier and the dates it was given. It is filled
 * either by reading XML tags or by unpacking a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order: name, id, date count, then the dates as epoch milliseconds. The
 * object also builds an inline education source that reads the current name and id each time it is
 * asked, so later setter calls are reflected.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Immunization extends ImmunizationListElement implements IParcelable {

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Immunization> CREATOR = new Parcelable.Creator<Immunization>() {
        @Override
        public Immunization createFromParcel(Parcel in) {
            return new Immunization(in);
        }

        @Override
        public Immunization[] newArray(int size) {
            return new Immunization[size];
        }
    };
    private String _name;
    private String _immId;
    private List<Date> _dates;

    /**
     * Starts with an empty date list, so getDates and writeToParcel work on an object that has not
     * been parsed.
     */
    public Immunization() {
        _dates = new ArrayList<>(0);
    }

    public Immunization(Parcel in) {
        // Read in name string
        _name = in.readString();

        // Read in ID string
        _immId = in.readString();

        // Read in dates
        long[] milliseconds = new long[in.readInt()];
        // The count read first sizes the array, and readLongArray requires the array length to
        // match what writeLongArray stored.
        in.readLongArray(milliseconds);
        _dates = new ArrayList<>(milliseconds.length);
        // Each stored millisecond value becomes a Date, restoring the list in the order it was
        // written.
        for (long millisecond : milliseconds) {
            _dates.add(new Date(millisecond));
        }
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setDates(List<Date> dates) {
        _dates = dates;
    }

    public List<Date> getDates() {
        return _dates;
    }

    public void setImmId(String immId) {
        _immId = immId;
    }

    public String getImmId() {
        return _immId;
    }

    /**
     * The first next() moves past the element's own start tag, and tags are then read until
     * XmlUtil.checkParseLoop reports the terminator. Tag names are lower-cased with US rules, so
     * Name, NAME and name all match. Unknown tags are skipped.
     */
    @Override
    public void parse(XmlPullParser parser, String terminator) throws XmlPullParserException, IOException {
        int eventType = parser.next();

        // Loop though tags
        while (XmlUtil.checkParseLoop(parser, eventType, terminator)) {
            String tagName;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = XmlUtil.getElementNameWithoutNamespace(parser);
                    switch (StringUtils.usLowerCase(tagName)) {
                        case "name":
                            setName(parser.nextText());
                            break;
                        // Collects every dateTime child inside Dates, each parsed by
                        // DateUtil.stringToDate; other children are ignored. The new list replaces
                        // any dates already held.
                        case "dates":
                            List<Date> dates = new ArrayList<>();
                            while (XmlUtil.checkParseLoop(parser, eventType, "Dates")) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    tagName = XmlUtil.getElementNameWithoutNamespace(parser);
                                    if (tagName.equalsIgnoreCase("dateTime")) {
                                        Date date = DateUtil.stringToDate(parser.nextText());
                                        dates.add(date);
                                    }
                                }

                                // Advancing here moves the inner loop through the Dates block
                                // separately from the outer loop.
                                eventType = parser.next();
                            }
                            setDates(dates);
                            break;
                        case "immid":
                            setImmId(parser.nextText());
                            break;
                    }
                    break;
            }

            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null id is written as an empty string, so a copy rebuilt from the Parcel has "" where the
     * source had null.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Write the name string
        dest.writeString(_name);

        // Write the ID string
        dest.writeString(_immId == null ? "" : _immId);

        // Write the dates
        dest.writeInt(_dates.size());

        // Converts each Date to epoch milliseconds in list order. For example, two dates write a
        // count of 2 followed by an array of two longs.
        long[] millisecondsArray = new long[_dates.size()];
        int j = 0;
        for (Date date : _dates) {
            millisecondsArray[j] = date.getTime();
            j++;
        }

        dest.writeLongArray(millisecondsArray);
    }

    /**
     * hasEducationSource needs a non-blank name or id, and an available immunization education
     * context. The id is preferred: the search term is the name only when the id is blank. With id
     * "" and name "Flu", the context id is "" and the search term is "Flu".
     */
    public IInlineEducationSource getImmunizationInlineEducationSource() {
        return new IInlineEducationSource() {
            @Override
            public boolean hasEducationSource() {
                return !(StringUtils.isNullOrWhiteSpace(getName()) && StringUtils.isNullOrWhiteSpace(getImmId()))
                        && InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext());
            }

            @Override
            public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
                return InlineEducationContextProvider.InlineEducationType.IMMUNIZATIONS;
            }

            @Override
            public String getInlineEducationContextID() {
                return getImmId() != null ? getImmId() : "";
            }

            @Override
            public String getInlineEducationSearchTerm() {
                return StringUtils.isNullOrWhiteSpace(getImmId()) ? getName() : "";
            }
        };
    }
}
