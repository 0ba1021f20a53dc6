/*
 * Tracks how far an incrementally loaded list has been fetched: the organization the data belongs
 * to, plus a next-item ID and a done flag for a primary list and for a secondary list. The state
 * is filled in one of two ways. parse walks the child elements of a root tag and calls the
 * setters. The Parcel constructor reads the fields back in exactly the order writeToParcel wrote
 * them. Parsing and parceling touch the same five fields, so adding a field means changing parse,
 * writeToParcel and the Parcel constructor together.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the paging state of an incrementally loaded list.
 */
public class IncrementalLoadingTracker implements IObject, IParcelable {

    //region Members
    private OrganizationInfo _orgInfo;

    /**
     * Primary position marker taken from the "NextItemID" element; it stays null until parsed, set
     * or restored.
     */
    private String _nextItemID;
    /**
     * Defaults to false, and parse or a parcel read leaves it false unless they supply "true".
     */
    private boolean _done;

    private String _secondaryNextItemID;
    private boolean _secondaryDone;
    //endregion

    /**
     * Default constructor
     */
    public IncrementalLoadingTracker() {

    }

    /**
     * Custom constructor used to construct IncrementalLoadingTracker from Parcel
     * @param parcel Parcel used to restore an IncrementalLoadingTracker
     */
    public IncrementalLoadingTracker(Parcel parcel) {
        // Each boolean was written as a one-element array, and readBooleanArray needs an array of
        // the same length as the one written or it throws, so this single array is reused for both
        // flags.
        boolean[] booleans = new boolean[1];
        // Reads must follow writeToParcel's order (organization, ID, done, secondary ID, secondary
        // done). Swapping any two would misread every field after them.
        _orgInfo = parcel.readParcelable(OrganizationInfo.class.getClassLoader());
        _nextItemID = parcel.readString();
        parcel.readBooleanArray(booleans);
        _done = booleans[0];
        _secondaryNextItemID = parcel.readString();
        parcel.readBooleanArray(booleans);
        _secondaryDone = booleans[0];
    }

    //region Setters // Getters
    /**
     * Sets the OrganizationInfo for this object
     * @param orgInfo OrganizationInfo to set
     */
    public void setOrganizationInfo(OrganizationInfo orgInfo) {
        _orgInfo = orgInfo;
    }

    /**
     * Gets the OrganizationInfo for the object
     * @return the OrganizationInfo for the object
     */
    public OrganizationInfo getOrganizationInfo() {
        return _orgInfo;
    }

    public void setNextItemID(String nextItemID) {
        _nextItemID = nextItemID;
    }

    public String getNextItemID() {
        return _nextItemID;
    }

    public void setDone(boolean done) {
        _done = done;
    }

    public boolean isDone() {
        return _done;
    }

    public void setSecondaryNextItemID(String secondaryNextItemID) {
        _secondaryNextItemID = secondaryNextItemID;
    }

    public String getSecondaryNextItemID() {
        return _secondaryNextItemID;
    }

    public void setSecondaryDone(boolean secondaryDone) {
        _secondaryDone = secondaryDone;
    }

    public boolean isSecondaryDone() {
        return _secondaryDone;
    }
    //endregion

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable also handles a null organization, which readParcelable then returns as
        // null.
        out.writeParcelable(_orgInfo, flags);
        out.writeString(_nextItemID);
        out.writeBooleanArray(new boolean[] {_done});
        out.writeString(_secondaryNextItemID);
        out.writeBooleanArray(new boolean[] {_secondaryDone});
    }

    /**
     * Android finds this static field by name to rebuild instances, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<IncrementalLoadingTracker> CREATOR = new Parcelable.Creator<IncrementalLoadingTracker>() {
        @Override
        public IncrementalLoadingTracker createFromParcel(Parcel parcel) {
            return new IncrementalLoadingTracker(parcel);
        }

        @Override
        public IncrementalLoadingTracker[] newArray(int i) {
            return new IncrementalLoadingTracker[i];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String rootTag) throws XmlPullParserException, IOException {
        // Despite its name, parseDepth holds the event type returned by next(), for example
        // START_TAG, and the loop compares it against that constant.
        int parseDepth = parser.next();

        while (XmlUtil.checkParseLoop(parser, parseDepth, rootTag)) {
            if (parseDepth == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(parser);
                // Element names are matched ignoring case and namespace prefix. Elements with no
                // matching branch are passed over without reading their text.
                if (name.equalsIgnoreCase("Organization")) {
                    OrganizationInfo orgInfo = new OrganizationInfo();
                    // The nested element is handed to OrganizationInfo.parse with "Organization"
                    // as its root, so that call consumes the organization's own children before
                    // this loop continues.
                    orgInfo.parse(parser, "Organization");
                    this.setOrganizationInfo(orgInfo);
                } else if (name.equalsIgnoreCase("NextItemID")) {
                    this.setNextItemID(parser.nextText());
                } else if (name.equalsIgnoreCase("Done")) {
                    // Boolean.valueOf gives true only for "true" in any case, so "1", "yes" or
                    // empty text all give false.
                    this.setDone(Boolean.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("SecondaryNextItemID")) {
                    this.setSecondaryNextItemID(parser.nextText());
                } else if (name.equalsIgnoreCase("SecondaryDone")) {
                    this.setSecondaryDone(Boolean.valueOf(parser.nextText()));
                }
            }

            parseDepth = parser.next();
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }
}
