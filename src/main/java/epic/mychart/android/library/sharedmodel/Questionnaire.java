/*
 * Holds one questionnaire's ID, name, context, context ID and two flags: whether it has been
 * filled and whether it can be reviewed. It is filled from the XML child elements of a root tag,
 * or restored from a Parcel in the same order that writeToParcel writes it. Of these fields, only
 * the filled flag can be read back, through isFilled.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Questionnaire implements IParcelable {

    //region Members

    private String ID;
    private String name;
    private String context;
    private String contextId;
    private boolean beenFilled;
    private boolean canBeReviewed;

    //endregion

    /**
     * Default constructor.
     */
    public Questionnaire() {

    }

    /**
     * Reads the four strings first and then one two-element boolean array, matching writeToParcel.
     */
    public Questionnaire(Parcel parcel) {
        this.ID = parcel.readString();
        this.name = parcel.readString();
        this.context = parcel.readString();
        this.contextId = parcel.readString();
        // The length must be 2 to match the written array, or readBooleanArray throws.
        boolean[] bools = new boolean[2];
        parcel.readBooleanArray(bools);
        beenFilled = bools[0];
        canBeReviewed = bools[1];
    }

    @Override
    public void parse(XmlPullParser parser, String rootTag) throws XmlPullParserException, IOException {
        // depth holds the event type returned by next(), not a nesting depth.
        int depth = parser.next();
        while (XmlUtil.checkParseLoop(parser, depth, rootTag)) {
            if (depth == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(parser);
                // Names are compared ignoring case, and elements that match no branch are skipped.
                // Both flags are true only when their text is "true" in any case.
                if (name.equalsIgnoreCase("ID")) {
                    this.ID = parser.nextText();
                } else if (name.equalsIgnoreCase("Name")) {
                    this.name = parser.nextText();
                } else if (name.equalsIgnoreCase("BeenFilled")) {
                    this.beenFilled = Boolean.valueOf(parser.nextText());
                } else if (name.equalsIgnoreCase("CanBeReviewed")) {
                    this.canBeReviewed = Boolean.valueOf(parser.nextText());
                } else if (name.equalsIgnoreCase("Context")) {
                    this.context = parser.nextText();
                } else if (name.equalsIgnoreCase("ContextID")) {
                    this.contextId = parser.nextText();
                }
            }
            depth = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.ID);
        out.writeString(this.name);
        out.writeString(this.context);
        out.writeString(this.contextId);
        // Both flags are packed into one array. The order [beenFilled, canBeReviewed] must match
        // the indexes the Parcel constructor reads.
        boolean[] bools = {this.beenFilled, this.canBeReviewed};
        out.writeBooleanArray(bools);
    }

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }

        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }
    };

    //region setters//getters

    public boolean isFilled() {
        return this.beenFilled;
    }

    //endregion

    @Override
    public int describeContents() {
        return 0;
    }
}
