/*
 * Holds the definition of one flowsheet row: its id, display name, unit, instructions, value type,
 * data type code, graph and accumulation settings, and value and warning bounds. It is filled
 * either from XML by parse or from a Parcel. parse walks child elements until
 * XmlUtil.checkParseLoop ends the loop, sending each known tag to a setter, while writeToParcel
 * and the Parcel constructor must handle the fields in the same order. Bounds default to -1, and
 * the isValid checks treat any negative bound as unset. The is* predicates and getGraphType turn
 * stored codes into display and graphing decisions, and the adjusted id and name fall back to the
 * plain id and name when blank.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object that represents flowsheet row info.
 */
public class FlowsheetRow implements IParcelable {
    private static final String BAR_GRAPH = "2";
    static final String BLOOD_PRESSURE_ID = "52885287";
    static final String INSULIN_ID = "insulin";
    public static final String HOUR_ACCUMULATION_PERIOD = "2";
    public static final String DAY_ACCUMULATION_PERIOD = "3";
    public static final String MONTH_ACCUMULATION_PERIOD = "5";
    private final List<String> _accumulationPeriods; //List of Accumulation Period ids
    private final List<CustomListOption> _customList; //List of CustomListOptions
    private final List<String> _graphTypes; //List of Graph Type ids
    /**
     * Raw data type code; the predicates below decode it with FlowsheetDataType.toDataType on
     * every call.
     */
    private int _dataType;
    private int _decimals;
    private String _id;
    private String _instructions;
    /**
     * -1 marks a bound as unset; the isValid checks accept only values >= 0, so 0 counts as a real
     * bound and any negative value counts as unset.
     */
    private double _maxValue = -1;
    private double _minValue = -1;
    private String _name;
    private String _unit;
    /**
     * Stays null until a valuetype tag is parsed or a nonzero code is read from a Parcel.
     */
    private FlowsheetRowValueType _rowValueType;
    private double _warningMaxValue = -1;
    private double _warningMinValue = -1;
    /**
     * Empty by default so getAdjustedRowId falls back to _id until setAdjustedRowId stores
     * something non-blank.
     */
    private String _adjustedRowId = "";
    private String _adjustedRowName = "";

    /**
     * The lists start empty and non-null because parse, setCustomList and the Parcel reads fill
     * the existing instances rather than replacing them.
     */
    public FlowsheetRow() {
        _accumulationPeriods = new ArrayList<>();
        _customList = new ArrayList<>();
        _graphTypes = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: custom list second, graph types
     * after decimals. Any field added or moved must change in both places, or every later read is
     * shifted.
     */
    public FlowsheetRow(Parcel p) {
        _accumulationPeriods = new ArrayList<>();
        _customList = new ArrayList<>();
        _graphTypes = new ArrayList<>();
        p.readStringList(_accumulationPeriods);
        p.readList(_customList, CustomListOption.class.getClassLoader());
        _dataType = p.readInt();
        _decimals = p.readInt();
        p.readStringList(_graphTypes);
        _id = p.readString();
        _instructions = p.readString();
        _maxValue = p.readDouble();
        _minValue = p.readDouble();
        _name = p.readString();
        _unit = p.readString();
        // 0 is written for a row without a value type.
        int rowValueType = p.readInt();
        _rowValueType = rowValueType == 0 ? null : FlowsheetRowValueType.toRowValueType(rowValueType);
        _warningMaxValue = p.readDouble();
        _warningMinValue = p.readDouble();
        _adjustedRowId = p.readString();
        _adjustedRowName = p.readString();
    }

    /**
     * Copies through the getters, so the three lists are the same objects as row's and later
     * changes to one row's lists show in the other. Adjusted id and name come through their
     * fallback getters, so a blank adjusted id in row is stored here as row's plain id.
     */
    public FlowsheetRow(FlowsheetRow row) {

        _accumulationPeriods = row.getAccumulationPeriods();
        _customList = row.getCustomList();
        _dataType = row.getDataType();
        _decimals = row.getDecimals();
        _graphTypes = row.getGraphTypes();
        _id = row.getId();
        _instructions = row.getInstructions();
        _maxValue = row.getMaxValue();
        _minValue = row.getMinValue();
        _name = row.getName();
        _unit = row.getUnit();
        _rowValueType = row.getRowValueType();
        _warningMaxValue = row.getWarningMaxValue();
        _warningMinValue = row.getWarningMinValue();
        _adjustedRowId = row.getAdjustedRowId();
        _adjustedRowName = row.getAdjustedRowName();
    }

    @Override
    public void parse(XmlPullParser parser, String callingTag) throws XmlPullParserException, IOException {
        String parsedText = null;
        do {
            int next = parser.next();
            if (next == XmlPullParser.START_TAG) {
                // The namespace is stripped and the name lowercased in US locale, so DataType and
                // ns:datatype both reach the datatype case; tags with no case fall through and are
                // ignored.
                String tagName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
                switch (tagName) {
                    case "accumulationperiods" :
                        // Passes the current event and the element name so the helper can read the
                        // array's items into the existing list.
                        XmlUtil.parseStringArray(parser, next, _accumulationPeriods, "AccumulationPeriods");
                        break;
                    case "customlist":
                        // Replaces any options already held with the parsed list's objects.
                        setCustomList(XmlUtil.parseList(parser, "CustomListOption", "CustomList", CustomListOption.class).getObjectList());
                        break;
                    case "datatype":
                        parsedText = parser.nextText();
                        setDataType(FlowsheetHelper.getFlowsheetIntValue(parsedText));
                        break;
                    case "decimals":
                        parsedText = parser.nextText();
                        setDecimals(FlowsheetHelper.getFlowsheetIntValue(parsedText));
                        break;
                    case "graphtypes":
                        XmlUtil.parseStringArray(parser, next, _graphTypes, "GraphTypes");
                        break;
                    case "id":
                        setId(parser.nextText());
                        break;
                    case "instructions":
                        setInstructions(parser.nextText());
                        break;
                    case "maxvalue":
                        parsedText = parser.nextText();
                        setMaxValue(FlowsheetHelper.getFlowsheetDoubleValue(parsedText));
                        break;
                    case "minvalue":
                        parsedText = parser.nextText();
                        setMinValue(FlowsheetHelper.getFlowsheetDoubleValue(parsedText));
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "unit":
                        setUnit(parser.nextText());
                        break;
                    case "valuetype":
                        parsedText = parser.nextText();
                        // The integer code is turned into the enum here; the Parcel path turns 0
                        // into null instead.
                        setRowValueType(FlowsheetRowValueType.toRowValueType(FlowsheetHelper.getFlowsheetIntValue(parsedText)));
                        break;
                    case "warningmaxvalue":
                        parsedText = parser.nextText();
                        setWarningMaxValue(FlowsheetHelper.getFlowsheetDoubleValue(parsedText));
                        break;
                    case "warningminvalue":
                        parsedText = parser.nextText();
                        setWarningMinValue(FlowsheetHelper.getFlowsheetDoubleValue(parsedText));
                        break;
                }
            }
            // Checked after every event, not only start tags, so reading stops as soon as
            // XmlUtil.checkParseLoop reports false for the calling tag.
            if (!XmlUtil.checkParseLoop(parser, next, callingTag)) {
                break;
            }
        } while (true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that FlowsheetRow(Parcel) reads back field by field.
        dest.writeStringList(_accumulationPeriods);
        dest.writeList(_customList);
        dest.writeInt(_dataType);
        dest.writeInt(_decimals);
        dest.writeStringList(_graphTypes);
        dest.writeString(_id);
        dest.writeString(_instructions);
        dest.writeDouble(_maxValue);
        dest.writeDouble(_minValue);
        dest.writeString(_name);
        dest.writeString(_unit);
        // Null is written as 0. For example, a row parsed without a valuetype tag comes back from
        // the Parcel with a null value type.
        dest.writeInt(_rowValueType == null ? 0 : _rowValueType.getValue());
        dest.writeDouble(_warningMaxValue);
        dest.writeDouble(_warningMinValue);
        dest.writeString(_adjustedRowId);
        dest.writeString(_adjustedRowName);
    }

    public static final Parcelable.Creator<FlowsheetRow> CREATOR
            = new Parcelable.Creator<FlowsheetRow>() {
        public FlowsheetRow createFromParcel(Parcel in) {
            return new FlowsheetRow(in);
        }

        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };

    boolean isSystolic() {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.SYSTOLIC;
    }

    boolean isDiastolic() {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.DIASTOLIC;
    }

    boolean isBolusInsulin() {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.INSULIN_DELIVERY_BOLUS;
    }

    boolean isBasalInsulin() {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.INSULIN_DELIVERY_BASAL;
    }

    boolean isNumericValue() {
        return getRowValueType() == FlowsheetRowValueType.NUMERIC;
    }

    boolean isStringValue() {
        return getRowValueType() == FlowsheetRowValueType.STRING;
    }

    boolean isCustomValue() {
        return getRowValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * Only the first graph type counts: ["2", "1"] gives true and ["1", "2"] gives false. A null
     * or empty list gives false.
     */
    boolean isBarGraph() {
        if (getGraphTypes() == null || getGraphTypes().size() == 0) {
            return false;
        }
        return getGraphTypes().get(0).equals(BAR_GRAPH);
    }

    /**
     * As with graph types, only the first accumulation period is compared, here against
     * DAY_ACCUMULATION_PERIOD; an empty list gives false.
     */
    boolean isAccumulationPeriodDay() {
        if (_accumulationPeriods == null || _accumulationPeriods.isEmpty()) {
            return false;
        }
        return _accumulationPeriods.get(0).equals(DAY_ACCUMULATION_PERIOD);
    }

    /**
     * With the -1 default this is false; a parsed 0 makes it true.
     */
    boolean isValidMaxValue() {
        return _maxValue >= 0;
    }

    boolean isValidMinValue() {
        return _minValue >= 0;
    }

    boolean isValidWarningMaxValue() {
        return _warningMaxValue >= 0;
    }

    boolean isValidWarningMinValue() {
        return _warningMinValue >= 0;
    }

    List<String> getAccumulationPeriods() {
        return _accumulationPeriods;
    }

    List<CustomListOption> getCustomList() {
        return _customList;
    }

    /**
     * Clears and refills in place, so the final list instance is kept and any copy sharing it sees
     * the new options.
     */
    void setCustomList(List<CustomListOption> options) {
        _customList.clear();
        _customList.addAll(options);
    }

    int getDataType() {
        return _dataType;
    }

    private void setDataType(int dataType) {
        _dataType = dataType;
    }

    int getDecimals() {
        return _decimals;
    }

    public void setDecimals(int decimal) {
        _decimals = decimal;
    }

    List<String> getGraphTypes() {
        return _graphTypes;
    }

    /**
     * Non-numeric rows always graph as POINT, and numeric blood glucose rows as LINE. Other
     * numeric rows use the first graph type id through GraphView.GraphType.getEnum, or LINE when
     * the list is empty.
     */
    GraphView.GraphType getGraphType() {
        if (!isNumericValue()) {
            return GraphView.GraphType.POINT;
        }
        else if (FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE) {
            return GraphView.GraphType.LINE;
        }

        if (_graphTypes.size() > 0) {
            return GraphView.GraphType.getEnum(_graphTypes.get(0));
        }
        return GraphView.GraphType.LINE;
    }

    String getId() {
        return _id;
    }

    void setId(String id) {
        _id = id;
    }

    String getInstructions() {
        return _instructions;
    }

    /**
     * HTML markup is converted to plain text. Null or whitespace-only input stores "" so
     * getInstructions does not return null once the tag has been parsed.
     */
    private void setInstructions(String i) {
        if (!StringUtils.isNullOrWhiteSpace(i)) {
            _instructions = Html.fromHtml(i).toString();
        }
        else {
            _instructions = "";
        }
    }

    double getMaxValue() {
        return _maxValue;
    }

    private void setMaxValue(double maxValue) {
        _maxValue = maxValue;
    }

    double getMinValue() {
        return _minValue;
    }

    private void setMinValue(double minValue) {
        _minValue = minValue;
    }

    String getName() {
        return _name;
    }

    private void setName(String name) {
        _name = name;
    }

    String getUnit() {
        return _unit;
    }

    protected void setUnit(String unit) {
        _unit = unit;
    }

    FlowsheetRowValueType getRowValueType() {
        return _rowValueType;
    }

    void setRowValueType(FlowsheetRowValueType valueType) {
        _rowValueType = valueType;
    }

    double getWarningMaxValue() {
        return _warningMaxValue;
    }

    private void setWarningMaxValue(double warningMaxValue) {
        _warningMaxValue = warningMaxValue;
    }

    double getWarningMinValue() {
        return _warningMinValue;
    }

    private void setWarningMinValue(double warningMinValue) {
        _warningMinValue = warningMinValue;
    }

    /**
     * Adjusted row id defaults to the row id if no adjusted row id is set.
     * @return the adjusted row id
     */
    String getAdjustedRowId() {
        // Whitespace-only counts as unset too, so "  " returns getId().
        return StringUtils.isNullOrWhiteSpace(_adjustedRowId) ? getId() : _adjustedRowId;
    }

    void setAdjustedRowId(String adjustedRowId) {
        _adjustedRowId = adjustedRowId;
    }

    /**
     * Adjusted row name defaults to the row name if no adjusted row name is set.
     * @return the adjusted row name
     */
    String getAdjustedRowName() {
        // Like the id, a whitespace-only adjusted name returns getName().
        return StringUtils.isNullOrWhiteSpace(_adjustedRowName) ? getName() : _adjustedRowName;
    }

    void setAdjustedRowName(String adjustedRowName) {
        _adjustedRowName = adjustedRowName;
    }
}
