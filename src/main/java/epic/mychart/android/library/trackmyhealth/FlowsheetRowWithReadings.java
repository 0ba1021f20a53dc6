/*
 * Pairs one `FlowsheetRow` with its list of readings, so screens can pass a row and its values as
 * one `Parcelable`. Most methods simply forward to the wrapped row, while the reading methods work
 * on a final list that is cleared and refilled in place. The copy constructors build a new
 * `FlowsheetRow` from the source and copy the reading list into a new `ArrayList`, but the reading
 * objects themselves are shared with the source. `parse` reads nothing, so content comes from the
 * constructors, `addReading` and `setReadings`. `Parcel` order is the row, then the reading list.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * FlowsheetRowWithReadings is a wrapper class for FlowsheetRow and its FlowsheetReading objects
 * (including FlowsheetTwoReadings objects).
 */
public class FlowsheetRowWithReadings implements IParcelable {

    /**
     * Neither field is ever reassigned; readings change only through clear, add and `addAll` on
     * this one list.
     */
    private final FlowsheetRow _row;
    private final List<FlowsheetReading> _readings;

    public FlowsheetRowWithReadings() {
        _row = new FlowsheetRow();
        _readings = new ArrayList<>();
    }

    /**
     * The list is copied, so later changes to the caller's list do not affect this wrapper; the
     * row starts empty.
     */
    public FlowsheetRowWithReadings(List<FlowsheetReading> readings) {
        _row =  new FlowsheetRow();
        _readings = new ArrayList<>(readings);
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        // Parsing is not done in this class
    }

    public FlowsheetRowWithReadings(FlowsheetRow row) {
        // The wrapper gets its own `FlowsheetRow` built from the argument, so setters such as
        // `setDecimals` act on that new row.
        _row = new FlowsheetRow(row);
        _readings = new ArrayList<>();
    }

    public FlowsheetRowWithReadings(FlowsheetRowWithReadings orig) {
        _row = new FlowsheetRow(orig.getRow());
        // A shallow copy: the new list holds the same reading objects as `orig`.
        _readings = new ArrayList<>(orig.getReadings());
    }

    public FlowsheetRowWithReadings(Parcel in) {
        // Must read the row before the list to match `writeToParcel`.
        _row = in.readParcelable(FlowsheetRow.class.getClassLoader());
        _readings = new ArrayList<>();
        // `FlowsheetReading`'s class loader is used to rebuild the list's elements, including
        // subclasses such as two-value readings.
        in.readList(_readings, FlowsheetReading.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeParcelable(_row, i);
        dest.writeList(_readings);
    }

    public static final Parcelable.Creator<FlowsheetRowWithReadings> CREATOR = new Parcelable.Creator<FlowsheetRowWithReadings>() {
        public FlowsheetRowWithReadings createFromParcel(Parcel in) {
            return new FlowsheetRowWithReadings(in);
        }

        public FlowsheetRowWithReadings[] newArray(int size) {
            return new FlowsheetRowWithReadings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    void deleteAllReadings() {
        // Clears in place, so anyone holding the list from `getReadings()` sees it empty too.
        getReadings().clear();
    }

    void addReading(FlowsheetReading reading) {
        getReadings().add(reading);
    }

    int getNumOfReadings() {
        return getReadings().size();
    }

    /**
     * Same result as `getNumOfReadings() > 0`.
     */
    public boolean hasAnyReadings() { return _readings.size() > 0; }

    FlowsheetRowWithReadings getInstanceCloneReadingList() {
        // The copy gets its own row and its own list, with the reading objects shared.
        FlowsheetRowWithReadings wrapper = new FlowsheetRowWithReadings(this);

        // Copy the list, so that we don't hold references to the core list.
        List<FlowsheetReading> newList = new ArrayList<>(getReadings().size());
        newList.addAll(getReadings());
        wrapper.setReadings(newList);
        return wrapper;
    }

    /**
     * This and the accessors below forward to the wrapped row without extra logic.
     */
    boolean isSystolic() {
        return _row.isSystolic();
    }

    boolean isDiastolic() {
        return _row.isDiastolic();
    }

    boolean isBolusInsulin() {
        return _row.isBolusInsulin();
    }

    boolean isBasalInsulin() {
        return _row.isBasalInsulin();
    }

    boolean isNumericValue() {
        return _row.isNumericValue();
    }

    boolean isStringValue() {
        return _row.isStringValue();
    }

    boolean isCustomValue() {
        return _row.isCustomValue();
    }

    boolean isBarGraph() {
        return _row.isBarGraph();
    }

    boolean isAccumulationPeriodDay() {
        return _row.isAccumulationPeriodDay();
    }

    boolean isValidMaxValue() {
        return _row.isValidMaxValue();
    }

    boolean isValidMinValue() {
        return _row.isValidMinValue();
    }

    boolean isValidWarningMaxValue() {
        return _row.isValidWarningMaxValue();
    }

    boolean isValidWarningMinValue() {
        return _row.isValidWarningMinValue();
    }

    List<String> getAccumulationPeriods() {
        return _row.getAccumulationPeriods();
    }

    List<CustomListOption> getCustomList() {
        return _row.getCustomList();
    }

    public int getDataType() {
        return _row.getDataType();
    }

    int getDecimals() {
        return _row.getDecimals();
    }

    public void setDecimals(int decimals) {
        // Changes the decimals of this wrapper's own row, which decides how values are rounded in
        // the detail cells.
        _row.setDecimals(decimals);
    }

    List<String> getGraphTypes() {
        return _row.getGraphTypes();
    }

    GraphView.GraphType getGraphType() {
        return _row.getGraphType();
    }

    String getId() {
        return _row.getId();
    }

    String getInstructions() {
        return _row.getInstructions();
    }

    double getMaxValue() {
        return _row.getMaxValue();
    }

    double getMinValue() {
        return _row.getMinValue();
    }

    String getName() {
        return _row.getName();
    }

    String getUnit() {
        return _row.getUnit();
    }

    protected void setUnit(String unit) {
        _row.setUnit(unit);
    }

    FlowsheetRowValueType getRowValueType() {
        return _row.getRowValueType();
    }

    double getWarningMaxValue() {
        return _row.getWarningMaxValue();
    }

    double getWarningMinValue() {
        return _row.getWarningMinValue();
    }

    FlowsheetRow getRow() {
        // Returns the wrapper's own row, so changes made through it affect this wrapper.
        return _row;
    }

    List<FlowsheetReading> getReadings() {
        // Returns the live list, not a copy.
        return _readings;
    }

    void setReadings(List<FlowsheetReading> readings) {
        // Clearing comes first, so passing this wrapper's own list empties it:
        // `setReadings(getReadings())` leaves no readings. That is why
        // `getInstanceCloneReadingList` passes a separate list.
        _readings.clear();
        _readings.addAll(readings);
    }

    public String getAdjustedRowId() {
        // The adjusted id and name are stored on the row; the adjusted name is what the detail
        // cell's screen-reader text announces.
        return _row.getAdjustedRowId();
    }

    void setAdjustedRowId(String adjustedRowId) {
        _row.setAdjustedRowId(adjustedRowId);
    }

    String getAdjustedRowName() {
        return _row.getAdjustedRowName();
    }

    void setAdjustedRowName(String adjustedRowName) {
        _row.setAdjustedRowName(adjustedRowName);
    }
}
