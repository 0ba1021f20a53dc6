/*
 * Combines two flowsheet rows, each with its own reading list, into one row entry, for example a
 * systolic row and a diastolic row. The first row and its readings are the inherited
 * FlowsheetRowWithReadings state, and the second row is kept in _row2 with its readings in
 * _readings2. Accessors ending in 2 delegate to the second row or its list. Parceling writes the
 * base state first, then the second row and its reading list, and the Parcel constructor reads
 * them in that order.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Supports two rows, each with its own list of flowsheet readings.
 */
class FlowsheetTwoRowsWithReadings extends FlowsheetRowWithReadings {
    /**
     * Definition of the second row, which supplies its limits, units, value type and graph
     * settings.
     */
    private final FlowsheetRow _row2;
    /**
     * Readings of the second row; the field is final, so this list object is only ever mutated,
     * never replaced.
     */
    private final List<FlowsheetReading> _readings2;

    public static final Parcelable.Creator<FlowsheetTwoRowsWithReadings> CREATOR =
            new Parcelable.Creator<FlowsheetTwoRowsWithReadings>() {

                @Override
                public FlowsheetTwoRowsWithReadings createFromParcel(final Parcel in) {
                    return new FlowsheetTwoRowsWithReadings(in);
                }

                @Override
                public FlowsheetTwoRowsWithReadings[] newArray(final int size) {
                    return new FlowsheetTwoRowsWithReadings[size];
                }
            };

    public FlowsheetTwoRowsWithReadings() {
        super();
        _row2 = new FlowsheetRow();
        _readings2 = new ArrayList<>();
    }

    /**
     * Copy constructor; the second reading list is a new ArrayList filled from the source's list,
     * so adding to or removing from either list later does not affect the other.
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetTwoRowsWithReadings rowWithAttributes) {
        super(rowWithAttributes);
        _row2 = new FlowsheetRow(rowWithAttributes.getRow2());
        _readings2 = new ArrayList<>(rowWithAttributes.getReadings2());
    }

    /**
     * Merges two single-row entries: A supplies the inherited first row and readings, B supplies
     * the second row and its readings, and the merged entry takes the given adjusted id and name.
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetRowWithReadings rowWithReadingsA, FlowsheetRowWithReadings rowWithReadingsB, String adjustedRowId, String adjustedRowName) {
        super(rowWithReadingsA);
        _row2 = new FlowsheetRow(rowWithReadingsB.getRow());
        _readings2 = new ArrayList<>(rowWithReadingsB.getReadings());
        setAdjustedRowId(adjustedRowId);
        setAdjustedRowName(adjustedRowName);
    }

    /**
     * The order must match writeToParcel: base state, then the parcelable second row, then the
     * reading list read into a fresh ArrayList.
     */
    public FlowsheetTwoRowsWithReadings(Parcel in) {
        super(in);
        _row2 = in.readParcelable(FlowsheetRow.class.getClassLoader());
        _readings2 = new ArrayList<>();
        in.readList(this._readings2, FlowsheetReading.class.getClassLoader());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag)
            throws XmlPullParserException, IOException {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this._row2, flags);
        dest.writeList(this._readings2);
    }

    boolean isBarGraph2() {
        return _row2.isBarGraph();
    }

    boolean isAccumulationPeriodDay2() {
        return _row2.isAccumulationPeriodDay();
    }

    boolean isNumericValue2() {
        return _row2.isNumericValue();
    }

    boolean isStringValue2() {
        return _row2.isStringValue();
    }

    boolean isCustomValue2() {
        return _row2.isCustomValue();
    }

    /** Returns a copy whose reading lists are independent of this instance's lists. **/
    @Override
    public FlowsheetTwoRowsWithReadings getInstanceCloneReadingList() {
        FlowsheetTwoRowsWithReadings clone = new FlowsheetTwoRowsWithReadings(this);
        clone.setReadings(new ArrayList<>(this.getReadings()));
        clone.setReadings2(new ArrayList<>(this.getReadings2()));

        return clone;
    }

    /**
     * Operates on the live list returned by getReadings2, so it changes this object's readings
     * directly.
     */
    void deleteAllReadings2() { getReadings2().clear(); }

    void addReading2(final FlowsheetReading reading2) { getReadings2().add(reading2); }

    int getNumOfReadings2() {
        return getReadings2().size();
    }

    boolean isSystolic2() { return _row2.isSystolic(); }

    boolean isDiastolic2() { return _row2.isDiastolic(); }

    /**
     * True when either row has at least one reading; for example, an empty first list with one
     * second-row reading gives true.
     */
    @Override
    public boolean hasAnyReadings() {
        return super.hasAnyReadings() || _readings2.size() > 0;
    }

    boolean isValidMaxValue2() {
        return _row2.isValidMaxValue();
    }

    boolean isValidMinValue2() {
        return _row2.isValidMinValue();
    }

    boolean isValidWarningMaxValue2() {
        return _row2.isValidWarningMaxValue();
    }

    boolean isValidWarningMinValue2() {
        return _row2.isValidWarningMinValue();
    }

    List<String> getAccumulationPeriods2() {
        return _row2.getAccumulationPeriods();
    }

    List<CustomListOption> getCustomList2() {
        return _row2.getCustomList();
    }

    int getDataType2() { return _row2.getDataType(); }

    int getDecimals2() { return _row2.getDecimals(); }

    List<String> getGraphTypes2() {
        return _row2.getGraphTypes();
    }

    String getId2() {
        return _row2.getId();
    }

    String getInstructions2() {
        return _row2.getInstructions();
    }

    double getMaxValue2() {
        return _row2.getMaxValue();
    }

    double getMinValue2() {
        return _row2.getMinValue();
    }

    String getName2() {
        return _row2.getName();
    }

    String getUnit2() {
        return _row2.getUnit();
    }

    FlowsheetRowValueType getRowValueType2() {
        return _row2.getRowValueType();
    }

    double getWarningMaxValue2() {
        return _row2.getWarningMaxValue();
    }

    double getWarningMinValue2() {
        return _row2.getWarningMinValue();
    }

    FlowsheetRow getRow2() {
        return _row2;
    }

    /**
     * Returns the live list rather than a copy; callers that mutate it change this object.
     */
    List<FlowsheetReading> getReadings2() {
        return _readings2;
    }

    /**
     * Clears and refills the final list instead of reassigning it, and copies the elements first
     * in case readingsList is derived from _readings2 itself.
     */
    private void setReadings2(List<FlowsheetReading> readingsList) {
        _readings2.clear();
        _readings2.addAll(readingsList);
    }
}
