/*
 * Holds a named group of flowsheet row IDs, filled from an XML element by `parse` and carried
 * between components as a `Parcel`. The `Parcel` constructor and `writeToParcel` must keep the
 * same order: id, then name, then the row ID list. The row ID list is a single final list changed
 * in place by parsing, removal and `setRowIds`, and `getRowIds` hands out that same list. A group
 * counts as naked when its id equals the "-1" constant.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetRowGroup implements IParcelable {
    /**
     * Compared against `_id` by `isNaked`.
     */
    private static final String NAKED_GROUP_ID = "-1";

    private String _id;
    private String _name;
    private final List<String> _rowIds = new ArrayList<>();


    public FlowsheetRowGroup() {

    }

    /**
     * Reads in the order `writeToParcel` writes: id, name, row IDs.
     */
    public FlowsheetRowGroup(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        // Fills the existing final list rather than replacing it.
        in.readStringList(_rowIds);
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        String currentTag;
        int eventType;
        // Reads events until `XmlUtil.checkParseLoop` reports the end tag. Tag names are
        // lowercased with the namespace stripped, so "RowIDs" matches "rowids". Unknown tags are
        // skipped.
        do {
            eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG) {
                currentTag = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));

                switch (currentTag) {
                    case "id":
                        setId(xpp.nextText());
                        break;
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "rowids":
                        XmlUtil.parseStringArray(xpp, eventType, _rowIds, "RowIDs");
                        break;
                }
            }
        } while (XmlUtil.checkParseLoop(xpp, eventType, endTag));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeStringList(_rowIds);
    }

    public static final Parcelable.Creator<FlowsheetRowGroup> CREATOR = new Parcelable.Creator<FlowsheetRowGroup>() {
        public FlowsheetRowGroup createFromParcel(Parcel in) {
            return new FlowsheetRowGroup(in);
        }

        public FlowsheetRowGroup[] newArray(int size) {
            return new FlowsheetRowGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    boolean isNaked() {
        // Calls `equals` on the id, so the id must have been set before this is called.
        return getId().equals(NAKED_GROUP_ID);
    }

    public int indexOfFlowsheetRowId(String rowId) {
        // Returns the first match, or -1 when the ID is absent.
        return _rowIds.indexOf(rowId);
    }

    public void removeFlowsheetRowIdAtIndex(int index) {
        // Out-of-range indexes are ignored, so
        // `removeFlowsheetRowIdAtIndex(indexOfFlowsheetRowId(id))` is harmless for an absent ID
        // (index -1).
        if (index < 0 || index >= _rowIds.size()) {
            return;
        }
        _rowIds.remove(index);
    }

    String getId() {
        return _id;
    }

    void setId(String id) {
        _id = id;
    }

    String getName() {
        return _name;
    }

    void setName(String name) {
        _name = name;
    }

    List<String> getRowIds() {
        // Returns the live list; changes made through it change this group.
        return _rowIds;
    }

    private void setRowIds(List<String> ids) {
        // Clears and refills the same final list object.
        _rowIds.clear();
        _rowIds.addAll(ids);
    }
}
