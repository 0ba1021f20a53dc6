package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class used to represent a responding MyChart user.
 */
public class RespondingMyChartUser implements IParcelable {
    /**
     * Both fields stay null until they are set by parse, a setter or the Parcel constructor.
     */
    private String _id;
    private String _name;

    /**
     * Constructs a new RespondingMyChartUser Object.<br/>
     *
     */
    public RespondingMyChartUser() {
    }

    /*
     * Constructor to create an instance of RespondingMyChartUser object from a Parcel.
     */
    public RespondingMyChartUser(Parcel in){
        // Reads _id and then _name, the same order writeToParcel writes them.
        this();
        _id = in.readString();
        _name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
    }

    /**
     * Parse the XML fragment representing a RespondingMyChartUser object.<br/><br/>
     * Expects a pull parser to be in a START_TAG or TEXT state.<br/>
     * Upon calling this method, the pull parser will be set to an END_TAG or START_TAG state.<br/>
     * @param parser An Android.util XmlPullParser to parse the XML fragment.
     * @param endTagLabel The name of the end tag
     * @throws XmlPullParserException If there is an error parsing the XML.
     */
    @Override
    public void parse(XmlPullParser parser, String endTagLabel) throws XmlPullParserException, IOException {
        // The first next() moves past the event the parser is on when called, so matching starts
        // at the first child. ID and Name match without regard to case. A repeated element
        // overwrites the earlier value, and other elements are skipped.
        int eventType = parser.next();
        String elementName = "";
        // While we haven't hit the end tag keep parsing.
        while (XmlUtil.checkParseLoop(parser, eventType, endTagLabel)) {
            if (eventType == XmlPullParser.START_TAG) {
                elementName = XmlUtil.getElementNameWithoutNamespace(parser);

                if (elementName.equalsIgnoreCase("ID")) {
                    setID(parser.nextText());
                }

                else if (elementName.equalsIgnoreCase("Name")){
                    setName(parser.nextText());
                }
            }

            // If nothing matches, we ignore what we got.

            // Get the next event in the XML.
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RespondingMyChartUser> CREATOR = new Parcelable.Creator<RespondingMyChartUser>(){
        /**
         * A factory method to create an instance of RespondingMyChartUser object from a Parcel.
         *
         * @param parcel A Parcel object to create the RespondingMyChartUser object.
         * @return A RespondingMyChartUser object.
         */
        @Override
        public RespondingMyChartUser createFromParcel(Parcel parcel) {
            return new RespondingMyChartUser(parcel);
        }

        /**
         * Create an array of RespondingMyChartUser objects.
         *
         * @param size Size of the array.
         * @return An array of RespondingMyChartUser objects.
         */
        @Override
        public RespondingMyChartUser[] newArray(int size) {
            return new RespondingMyChartUser[size];
        }
    };

    public String getID() { return _id; }
    public void setID(String id) {this._id = id;}

    public String getName() { return _name; }
    public void setName(String name) {this._name = name;}
}
