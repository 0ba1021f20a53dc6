/*
 * Holds an address read from XML and turns it into display text. parse walks parser events until
 * XmlUtil.checkParseLoop stops it, filling city, house number, zip and the lines list, and hands
 * the country, county, district and state elements to each Category's own parse. writeToParcel and
 * the Parcel constructor must stay in the same field order. toString joins the trimmed lines with
 * a "City, State Zip" line built from the city text, state name and zip.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for parsing and holding WebserviceImpl data for an address.
 */
public class Address implements IParcelable {
    /**
     * The string fields start as empty strings, so an instance built by the no-argument
     * constructor can reach toString without null checks on city or zip.
     */
    private String city = "";
    private final Category country;
    private final Category county;
    private final Category district;
    private String houseNumber = "";
    /**
     * Final and returned directly by getLines; parse and the Parcel constructor both add into this
     * same list instead of replacing it.
     */
    private final ArrayList<String> lines = new ArrayList<>();
    private final Category state;
    private String zip = "";

    /**
     * Creates an empty instance of an {@link Address}
     */
    public Address() {
        country = new Category();
        county = new Category();
        district = new Category();
        state = new Category();
    }

    /**
     * Returns the name of the city
     *
     * @return the name of the city
     */
    public String getCity() {
        return city;
    }

    private void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns the housenumber
     *
     * @return the housenumber
     */
    public String getHouseNumber() {
        return houseNumber;
    }

    private void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    /**
     * Returns the Zip code/postal code
     *
     * @return the zip code
     */
    public String getZip() {
        return zip;
    }

    private void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Returns the address lines.
     *
     * @return the address lines
     */
    public ArrayList<String> getLines() {
        return lines;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is city, country, county, district, houseNumber, lines, state, zip; the
        // Parcel constructor reads in exactly this order, so moving one write misreads every field
        // after it.
        dest.writeString(city);
        dest.writeParcelable(country, flags);
        dest.writeParcelable(county, flags);
        dest.writeParcelable(district, flags);
        dest.writeString(houseNumber);
        dest.writeStringList(lines);
        dest.writeParcelable(state, flags);
        dest.writeString(zip);
    }

    @Override
    public void parse(XmlPullParser parser, String rootTag) throws XmlPullParserException, IOException {
        String tag;

        // Element names are matched exactly and case-sensitively; any other tag is passed over by
        // the loop.
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, rootTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                tag = XmlUtil.getElementNameWithoutNamespace(parser);
                if (tag.equals("City")) {
                    setCity(parser.nextText());
                } else if (tag.equals("HouseNumber")) {
                    setHouseNumber(parser.nextText());
                } else if (tag.equals("ZIP")) {
                    setZip(parser.nextText());
                } else if (tag.equals("Country")) {
                    // Each nested Category gets the parser at its start tag together with its tag
                    // name, so it reads its own subtree and the loop goes on from where it stops.
                    country.parse(parser, "Country");
                } else if (tag.equals("County")) {
                    county.parse(parser, "County");
                } else if (tag.equals("District")) {
                    district.parse(parser, "District");
                } else if (tag.equals("State")) {
                    state.parse(parser, "State");
                } else if (tag.equals("Lines")) {
                    XmlUtil.parseStringArray(parser, eventType, lines, "Lines");
                }
            }

            eventType = parser.next();
        }

    }

    @Override
    public String toString() {
        StringBuilder lineBuilder = new StringBuilder();
        StringBuilder builder = new StringBuilder();

        // Every line is trimmed and followed by "\n", so a non-empty list leaves lineBuilder
        // ending in a newline.
        for (String line : lines) {
            lineBuilder.append(line.trim());
            lineBuilder.append("\n");
        }

        String cityString;
        // Cities longer than one character get title case on the first letter only: "MADISON"
        // becomes "Madison", "new york" becomes "New york"; empty or one-letter cities are kept as
        // is.
        if (city.length() > 1) {
            cityString = city.substring(0, 1).toUpperCase() + city.substring(1).toLowerCase();
        } else {
            cityString = city;
        }

        // City, state and zip go on one line; there should not be a line break after the city.
        builder.append(cityString);
        builder.append(", ");
        builder.append(state.getName());
        builder.append(" ");
        builder.append(zip);

        // Drop the leading ", " when there is no city.
        if (builder.charAt(0) == ',') {
            // Deletes two characters, the comma and space: with no city, ", WI 53703" becomes "WI
            // 53703".
            builder.delete(0, 2);
        }

        // Trimming drops the trailing space when zip is empty; with no city, state or zip the text
        // is ", " before the delete and empty after it.
        String builderString = builder.toString().trim();

        // Don't concatenate  an empty string .. just write out lines.
        if (StringUtils.isNullOrWhiteSpace(builderString)) {
            // With no city line, the lines alone are returned without their last newline, or ""
            // when there are none.
            if (StringUtils.isNullOrWhiteSpace(lineBuilder.toString())) {
                return "";
            }

            // Remove trailing "\n".
            lineBuilder.delete(lineBuilder.length() - 1, lineBuilder.length());
        } else {
            // The city line follows the lines' final newline: lines ["1 Main St"], city "MADISON",
            // state "WI", zip "53703" give "1 Main St\nMadison, WI 53703".
            lineBuilder.append(builderString);
        }

        return lineBuilder.toString();
    }

    /**
     * Allow class to be reconstructed from the parcel
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public Address(Parcel in) {
        // One class loader, Category's, serves all four nested readParcelable calls.
        ClassLoader myLoader = Category.class.getClassLoader();
        city = in.readString();
        country = in.readParcelable(myLoader);
        county = in.readParcelable(myLoader);
        district = in.readParcelable(myLoader);
        houseNumber = in.readString();
        // Fills the list already created by the field initializer, since the final field cannot be
        // reassigned.
        in.readStringList(lines);
        state = in.readParcelable(myLoader);
        zip = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
