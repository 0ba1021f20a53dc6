/*
 * Holds one flowsheet, filled either from server XML through parse or from a Parcel, and derives
 * from its rows and row groups what the tracking screens show: whether it holds blood pressure or
 * insulin pairs, whether it needs groups, and a cleaned-up group list. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order. Several results are worked
 * out once and then cached: the id-to-row map, the filtered group list and the blood pressure and
 * insulin flags. Replacing rows or groups after those are built leaves the caches as they were,
 * although the two fake-metadata methods update the row map themselves.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a flowsheet object.
 */
public class Flowsheet implements IParcelable {
    /**
     * Rebuilds a Flowsheet through the Parcel constructor, so it depends on the field order
     * written by writeToParcel.
     */
    public static final Parcelable.Creator<Flowsheet> CREATOR = new Parcelable.Creator<Flowsheet>() {
        @Override
        public Flowsheet createFromParcel(Parcel in) {
            return new Flowsheet(in);
        }

        @Override
        public Flowsheet[] newArray(int size) {
            return new Flowsheet[size];
        }
    };
    /**
     * Markers that setInstructions turns into HTML breaks; CRLF is replaced before a lone CR or LF
     * so that one Windows line ending becomes one break, not two.
     */
    private static final String htmlLineBreak = "<br />";
    private static final String windowsCrlf = "\r\n";
    private static final String carriageReturn = "\r";
    private static final String newLine = "\n";
    /**
     * Each pair of flags caches a result: the Checked flag records that the scan has run and the
     * has flag holds its answer.
     */
    private boolean _hasBloodPressure = false;
    private boolean _bloodPressureChecked = false;
    private boolean _hasInsulin = false;
    private boolean _insulinChecked = false;
    private Date _endDate;
    private FlowsheetEntryMode _entryMode;
    private FlowsheetEntryType _entryType;
    private String _episodeId;
    private String _instructions;
    private String _name;
    /**
     * Groups exactly as parsed or unparcelled; the list object is final and setRowGroups only
     * swaps its contents.
     */
    private final List<FlowsheetRowGroup> _rowGroups = new ArrayList<>();
    /**
     * Null until getRowGroups first runs; afterwards it holds the deduplicated, possibly merged
     * list that getRowGroups always returns.
     */
    private List<FlowsheetRowGroup> _newRowGroups;
    private final List<FlowsheetRow> _rows = new ArrayList<>();
    /**
     * Null until buildRowMap runs; keyed by row id.
     */
    private Map<String, FlowsheetRow> _rowMap;
    private Date _startDate;
    private FlowsheetStatus _status;

    public Flowsheet() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; the caches stay unset and are
     * rebuilt on demand.
     */
    public Flowsheet(Parcel in) {
        _endDate = DateUtil.longToDate(in.readLong());
        _entryMode = FlowsheetEntryMode.toEntryMode(in.readInt());
        _entryType = FlowsheetEntryType.toEntryType(in.readInt());
        _episodeId = in.readString();
        _instructions = in.readString();
        _name = in.readString();
        in.readList(_rowGroups, FlowsheetRowGroup.class.getClassLoader());
        in.readList(_rows, FlowsheetRow.class.getClassLoader());
        _startDate = DateUtil.longToDate(in.readLong());
        _status = FlowsheetStatus.toStatus(in.readInt());
    }

    public int describeContents() {
        return 0;
    }
    @Override
    public void parse(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        // Reads events until XmlUtil.checkParseLoop stops the loop; only start tags are handled
        // and unknown element names fall through the switch and are skipped.
        int eventType;
        do {
            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser);
                // Tag names are matched in lowercase, so "EndDate" and "enddate" both reach the
                // same case.
                switch (StringUtil.usLowerCase(tagName)) {
                    case "enddate": {
                        String dateString = parser.nextText();
                        // A blank date leaves the field as it was, which is null on a freshly
                        // built object.
                        if (!StringUtils.isNullOrWhiteSpace(dateString)) {
                            setEndDate(DateUtil.stringToDate(dateString, DateUtil.DateFormatType.SERVER_DATE));
                        }
                        break;
                    }
                    case "entrymode": {
                        setEntryMode(FlowsheetEntryMode.toEntryMode(FlowsheetHelper.getFlowsheetIntValue(parser.nextText())));
                        break;
                    }
                    case "entrytype": {
                        setEntryType(FlowsheetEntryType.toEntryType(FlowsheetHelper.getFlowsheetIntValue(parser.nextText())));
                        break;
                    }
                    case "episodeid": {
                        setEpisodeId(parser.nextText());
                        break;
                    }
                    case "instructions": {
                        setInstructions(parser.nextText());
                        break;
                    }
                    case "name": {
                        setName(parser.nextText());
                        break;
                    }
                    case "rowgroups": {
                        // The nested list is parsed with its item and container element names, and
                        // the result replaces any groups already held.
                        setRowGroups(XmlUtil.parseList(parser, "FlowsheetRowGroup", "RowGroups", FlowsheetRowGroup.class).getObjectList());
                        break;
                    }
                    case "rows": {
                        setRows(XmlUtil.parseList(parser, "FlowsheetRow", "Rows", FlowsheetRow.class).getObjectList());
                        break;
                    }
                    case "startdate": {
                        String dateString = parser.nextText();
                        if (!StringUtils.isNullOrWhiteSpace(dateString)) {
                            setStartDate(DateUtil.stringToDate(dateString, DateUtil.DateFormatType.SERVER_DATE));
                        }
                        break;
                    }
                    case "status": {
                        setStatus(FlowsheetStatus.toStatus(FlowsheetHelper.getFlowsheetIntValue(parser.nextText())));
                        break;
                    }
                }
            }
        } while (XmlUtil.checkParseLoop(parser, eventType, namespace));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor's read order exactly.
        dest.writeLong(DateUtil.dateToLong(_endDate));
        dest.writeInt(_entryMode.getValue());
        dest.writeInt(_entryType.getValue());
        dest.writeString(_episodeId);
        dest.writeString(_instructions);
        dest.writeString(_name);
        dest.writeList(_rowGroups);
        dest.writeList(_rows);
        dest.writeLong(DateUtil.dateToLong(_startDate));
        dest.writeInt(_status.getValue());
    }

    /**
     * Scans the filtered groups from getRowGroups and answers true once some group has exactly one
     * systolic and one diastolic row, e.g. [systolic, diastolic, pulse] counts 1 and 1 and gives
     * true. The answer is cached after the first call.
     */
    boolean hasBloodPressure() {
        if (_bloodPressureChecked) {
            return _hasBloodPressure;
        }

        // The flag is set before scanning, so later calls return the cached answer without
        // scanning again.
        _bloodPressureChecked = true;
        buildRowMap();
        for (FlowsheetRowGroup group : getRowGroups()) {
            int systolicCount = 0;
            int diastolicCount = 0;
            for (String rowId : group.getRowIds()) {
                FlowsheetRow row = getRowMap().get(rowId);
                // The else-if counts each row as at most one of the two kinds.
                if (row.isSystolic()) {
                    systolicCount++;
                } else if (row.isDiastolic()) {
                    diastolicCount++;
                }
            }
            if (systolicCount == 1 && diastolicCount == 1) {
                _hasBloodPressure = true;
                return true;
            }
        }

        _hasBloodPressure = false;
        return false;
    }

    /**
     * Same scan as hasBloodPressure, but for a group holding exactly one bolus and one basal
     * insulin row; the answer is cached after the first call.
     */
    boolean hasInsulin() {
        if (_insulinChecked) {
            return _hasInsulin;
        }

        _insulinChecked = true;
        buildRowMap();
        for (FlowsheetRowGroup group : getRowGroups()) {
            int bolusCount = 0;
            int basalCount = 0;
            for (String rowId : group.getRowIds()) {
                FlowsheetRow row = getRowMap().get(rowId);
                if (row.isBolusInsulin()) {
                    bolusCount++;
                }
                else if (row.isBasalInsulin()) {
                    basalCount++;
                }
            }
            if (bolusCount == 1 && basalCount == 1) {
                _hasInsulin = true;
                return true;
            }
        }

        _hasInsulin = false;
        return false;
    }

    /**
     * Unlike the other scans, this works on the raw _rowGroups and caches nothing. One group means
     * no groups are shown and more than three always means they are; for zero, two or three it
     * depends on the two-row pairs found below.
     */
    boolean hasGroups() {
        if (_rowGroups.size() == 1) {
            return false;
        } else if (_rowGroups.size() > 3) {
            return true;
        }

        buildRowMap();
        boolean hasBloodPressure = false;
        boolean hasInsulin = false;
        for (FlowsheetRowGroup group : _rowGroups) {
            // Only groups of exactly two rows can count as a blood pressure or insulin pair.
            if (group.getRowIds().size() != 2) {
                continue;
            }

            boolean hasSystolic = false;
            boolean hasDiastolic = false;
            boolean hasBolus = false;
            boolean hasBasal = false;
            // These are separate ifs, so one row may set more than one flag.
            for (String rowId : group.getRowIds()) {
                FlowsheetRow row = getRowMap().get(rowId);
                if (row.isSystolic()) {
                    hasSystolic = true;
                }
                if (row.isDiastolic()) {
                    hasDiastolic = true;
                }
                if (row.isBolusInsulin()) {
                    hasBolus = true;
                }
                if (row.isBasalInsulin()) {
                    hasBasal = true;
                }
            }

            if (hasSystolic && hasDiastolic) {
                hasBloodPressure = true;
            }
            if (hasBolus && hasBasal) {
                hasInsulin = true;
            }
        }

        // Two groups where one is a pair give false, e.g. [weight] plus [systolic, diastolic];
        // three groups give false only when both a blood pressure pair and an insulin pair exist;
        // zero groups reach here with no pairs and give true.
        return !(_rowGroups.size() == 2 && (hasBloodPressure || hasInsulin))
                && !(_rowGroups.size() == 3 && hasBloodPressure && hasInsulin);
    }

    boolean isActive() {
        return getStatus() == FlowsheetStatus.ACTIVE;
    }

    boolean isDayEntry() {
        return getEntryMode() == FlowsheetEntryMode.DAY;
    }

    boolean isDeviceEntry() {
        return getEntryType() == FlowsheetEntryType.DEVICE_SYNCED;
    }

    /**
     * Readings can be entered by hand only when the flowsheet is active and its entries are not
     * synced from a device.
     */
    boolean canManuallyAddReadings() {
        return isActive() && !isDeviceEntry();
    }

    /**
     * Builds the map on first use, so callers get a filled map without calling buildRowMap first.
     */
    Map<String, FlowsheetRow> getRowMap() {
        buildRowMap();
        return _rowMap;
    }

    /**
     * Built once from getRows; if two rows share an id, the later one wins.
     */
    private void buildRowMap() {
        if (_rowMap == null) {
            _rowMap = new HashMap<>();
            for (FlowsheetRow row : getRows()) {
                _rowMap.put(row.getId(), row);
            }
        }
    }

    /**
     * Filters out the duplicate blood pressure systolic and diastolic flowsheet rows in the provided
     * flowsheetRowGroupList.
     * @param flowsheetRowGroupList flowsheetRowGroupList the list of FlowsheetRowGroup to filter
     * @return Returns a filtered list of FlowsheetRowGroup based on the flowsheetRowGroupList
     * provided.
     */
    private List<FlowsheetRowGroup> removeDuplicatedBloodPressure(List<FlowsheetRowGroup> flowsheetRowGroupList) {
        // Keeps the first systolic and first diastolic row found across the whole list and drops
        // later ones, leaving other rows alone. Groups A=[s1,d1] and B=[s2,d2,w] become A=[s1,d1]
        // and B=[w]. Row ids are looked up in _rowMap, so it must already be built, as
        // getRowGroups does first.
        List<FlowsheetRowGroup> newFlowsheetRowGroupList = new ArrayList<>();
        boolean systolicAdded = false;
        boolean diastolicAdded = false;

        for (FlowsheetRowGroup rowGroup : flowsheetRowGroupList) {
            FlowsheetRowGroup newRowGroup = new FlowsheetRowGroup();
            List<String> rowIds = rowGroup.getRowIds();
            int rowIdsSize = rowIds.size();
            // Walking backwards while inserting at index 0 keeps the original row order, but
            // within one group it is the last systolic or diastolic row that is kept.
            for (int i = rowIdsSize - 1; i >= 0; i--) {
                String rowId = rowIds.get(i);
                FlowsheetRow row = _rowMap.get(rowId);
                if (row.isSystolic()) {
                    if (!systolicAdded) {
                        // Only keep one systolic row
                        newRowGroup.getRowIds().add(0, rowId);
                        systolicAdded = true;
                    }
                } else if (row.isDiastolic()) {
                    if (!diastolicAdded) {
                        // Only keep one diastolic row
                        newRowGroup.getRowIds().add(0, rowId);
                        diastolicAdded = true;
                    }
                } else {
                    // Not a systolic or diastolic row
                    newRowGroup.getRowIds().add(0, rowId);
                }
            }
            // A group whose rows were all removed is dropped; a kept group is a new object that
            // carries the old id and name.
            if (newRowGroup.getRowIds().size() > 0) {
                newRowGroup.setId(rowGroup.getId());
                newRowGroup.setName(rowGroup.getName());
                newFlowsheetRowGroupList.add(newRowGroup);
            }
        }

        return newFlowsheetRowGroupList;
    }

    /**
     * Adds a {@link epic.mychart.android.library.trackmyhealth.FlowsheetFakeMetadataRow} after each Blood Glucose
     * {@link epic.mychart.android.library.trackmyhealth.FlowsheetRow} if one does not exist already.
     * @param context The Context to use
     */
    public void addFakeMetadataRows(Context context) {
        buildRowMap();
        // A blood glucose row is picked unless the next row is already a fake metadata row, so
        // calling this twice adds nothing more. Rows [G, W, G] give indexes 0 and 2, and inserting
        // after 2 and then after 0 yields [G, F, W, G, F]. Only _rows and _rowMap change here; no
        // group gets the new ids.
        final ArrayList<Integer> indexesToAddROW = new ArrayList<>();
        for (int i = 0; i < _rows.size(); i++) {
            if (FlowsheetDataType.toDataType(_rows.get(i).getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE &&
                    !(_rows.size() > i + 1 && _rows.get(i + 1) instanceof FlowsheetFakeMetadataRow)) {
                indexesToAddROW.add(i);
            }
        }
        // Insert from the back so the remaining indexes stay valid
        for (int j = indexesToAddROW.size() - 1; j >= 0; j--) {
            final int index = indexesToAddROW.get(j);
            final FlowsheetRow row = _rows.get(index);
            if (FlowsheetDataType.toDataType(row.getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE) {
                final FlowsheetFakeMetadataRow fakeMetadataRow = new FlowsheetFakeMetadataRow(
                        context, GraphLegend.MetadataType.BLOOD_GLUCOSE, row);
                // The new row is also put in _rowMap so that lookups by its id work; buildRowMap
                // at the top makes sure the map exists.
                _rows.add(index + 1, fakeMetadataRow);
                _rowMap.put(fakeMetadataRow.getId(), fakeMetadataRow);
            }
        }
    }

    /**
     * Removes all {@link epic.mychart.android.library.trackmyhealth.FlowsheetFakeMetadataRow} instances from this Flowsheet's
     * rows and rowGroups list.
     */
    public void removeFakeMetadataRows() {
        // Ids are collected before anything is removed so that every group can be cleaned of them.
        // When fake rows are present, _rowMap must already exist, as it does after
        // addFakeMetadataRows.
        final ArrayList<Integer> indexesToRemoveROW = new ArrayList<>();
        final ArrayList<String> rowIdsToRemove = new ArrayList<>();
        for (int i = 0; i < _rows.size(); i++) {
            if (_rows.get(i) instanceof FlowsheetFakeMetadataRow) {
                indexesToRemoveROW.add(i);
                rowIdsToRemove.add(_rows.get(i).getId());
            }
        }
        // Only the raw groups are edited; the cached _newRowGroups is left as it was.
        for (FlowsheetRowGroup rowGroup : _rowGroups) {
            final ArrayList<Integer> indexesToRemoveRG = new ArrayList<>();
            for (String rowId : rowIdsToRemove) {
                final int index = rowGroup.indexOfFlowsheetRowId(rowId);
                if (index >= 0) {
                    indexesToRemoveRG.add(index);
                }
            }
            // Remove from the back so the remaining indexes stay valid
            Collections.sort(indexesToRemoveRG, Collections.reverseOrder());
            for (int index : indexesToRemoveRG) {
                rowGroup.removeFlowsheetRowIdAtIndex(index);
            }
        }
        // Walks backwards so earlier indexes stay valid, and drops the map entry while the row is
        // still in the list to read its id.
        for (int j = indexesToRemoveROW.size() - 1; j >= 0; j--) {
            final int index = indexesToRemoveROW.get(j);
            _rowMap.remove(_rows.get(index).getId());
            _rows.remove(index);
        }
    }

    Date getEndDate() {
        return _endDate;
    }

    private void setEndDate(Date endDate) {
        _endDate = endDate;
    }

    FlowsheetEntryMode getEntryMode() {
        return _entryMode;
    }

    private void setEntryMode(FlowsheetEntryMode entryMode) {
        _entryMode = entryMode;
    }

    FlowsheetEntryType getEntryType() {
        return _entryType;
    }

    private void setEntryType(FlowsheetEntryType entryType) {
        _entryType = entryType;
    }

    String getEpisodeId() {
        return _episodeId;
    }

    private void setEpisodeId(String episodeId) {
        _episodeId = episodeId;
    }

    String getInstructions() {
        return _instructions;
    }

    /**
     * Turns every line ending into a break tag and then lets Html.fromHtml render the markup as
     * plain text, so "a\r\nb" becomes "a<br />b" and then "a\nb". Blank or null input is stored as
     * an empty string, never null.
     */
    private void setInstructions(String instructions) {
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            instructions = instructions.replace(windowsCrlf, htmlLineBreak);
            instructions = instructions.replace(carriageReturn, htmlLineBreak);
            instructions = instructions.replace(newLine, htmlLineBreak);
            _instructions = Html.fromHtml(instructions).toString();
        }
        else {
            _instructions = "";
        }
    }

    String getName() {
        return _name;
    }

    private void setName(String name) {
        _name = name;
    }

    /**
     * Built once and cached; every later call returns the same list object, even after groups are
     * replaced.
     */
    List<FlowsheetRowGroup> getRowGroups() {
        if (_newRowGroups != null) {
            return _newRowGroups;
        }

        // Merge a lone blood pressure group into the naked group
        buildRowMap();
        // After deduplication, if exactly two groups remain, one naked and the other made of
        // exactly two systolic or diastolic rows, those rows are moved to the front of the naked
        // group and their group is dropped. Example: naked [w] and [s, d] become one group [s, d,
        // w]. Any other shape returns early with the deduplicated list, which is still cached.
        _newRowGroups = removeDuplicatedBloodPressure(_rowGroups);
        if (_newRowGroups.size() == 2) {
            FlowsheetRowGroup nakedRowGroup = null;
            FlowsheetRowGroup bpRowGroup = null;
            for (FlowsheetRowGroup flowsheetRowGroup : _newRowGroups) {
                if (flowsheetRowGroup.isNaked()) {
                    nakedRowGroup = flowsheetRowGroup;
                    continue;
                }

                if (flowsheetRowGroup.getRowIds().size() != 2) {
                    return _newRowGroups;
                }

                for (String rowId : flowsheetRowGroup.getRowIds()) {
                    FlowsheetRow row = _rowMap.get(rowId);
                    if (!row.isSystolic() && !row.isDiastolic()) {
                        return _newRowGroups;
                    }
                }

                bpRowGroup = flowsheetRowGroup;
            }

            // When neither group is naked nothing is merged and both groups are kept.
            if (nakedRowGroup != null) {
                nakedRowGroup.getRowIds().addAll(0, bpRowGroup.getRowIds());
                _newRowGroups.remove(bpRowGroup);
            }
        }

        return _newRowGroups;
    }

    /**
     * Replaces the contents of the final list; the cached row map and group list are not reset.
     */
    private void setRowGroups(List<FlowsheetRowGroup> rowGroups) {
        _rowGroups.clear();
        _rowGroups.addAll(rowGroups);
    }

    /**
     * Returns the live list, so changes made by callers show up in this flowsheet.
     */
    List<FlowsheetRow> getRows() {
        return _rows;
    }

    private void setRows(List<FlowsheetRow> rows) {
        _rows.clear();
        _rows.addAll(rows);
    }

    Date getStartDate() {
        return _startDate;
    }

    private void setStartDate(Date startDate) {
        _startDate = startDate;
    }

    FlowsheetStatus getStatus() {
        return _status;
    }

    private void setStatus(FlowsheetStatus status) {
        _status = status;
    }
}
