/*
 * Holds one flowsheet reading (its value, type codes, timestamps, flags and metadata), filled by
 * parse from an XML pull stream, by the Parcel constructor, or by copying another reading. The row
 * value type decides which of the numeric, string or custom-list fields is meaningful.
 * getReadingValue formats from that field, and isValidPerSign checks only numeric values against
 * the sign rule of the data type. writeToParcel and the Parcel constructor must write and read
 * fields in the same order, and CREATOR connects that constructor to Android's Parcelable
 * mechanism.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Container for raw flowsheet data.
 */
public class FlowsheetReading implements IParcelable {

    //region Private Vars

    /**
     * CustomListOption value recorded for this reading.
     */
    private CustomListOption _customListValue;

    /**
     * FlowsheetDataType value recorded for this reading.
     */
    private int _dataType;

    /**
     * ExternalSource recorded for this reading (if applicable).
     */
    private FlowsheetReadingExternalSource _externalSource = FlowsheetReadingExternalSource.UNKNOWN;

    /**
     * Date/Time this reading was taken.
     */
    private Date _instantTaken;

    /**
     * Indicates whether the result should be marked and treated as abnormal.
     */
    private boolean _abnormal;

    /**
     * Whether this reading can be edited.
     */
    private boolean _editable;

    /**
     * Represents line number for this value.
     */
    private int _line;

    /**
     * Recorded numeric value for this reading.
     */
    private double _numericValue;

    /**
     * Original date/time this reading was taken.
     */
    private Date _originalInstantTaken;

    /**
     * Associated row id.
     */
    private String _rowId;

    /**
     * Recorded string value for this reading.
     */
    private String _stringValue;

    /**
     * Type of value this reading holds.
     */
    private FlowsheetRowValueType _rowValueType;

    /**
     * The ID of the data source from which this reading was recorded
     */
    private String _originDataSourceId = "";

    /**
     * Strict metadata key/value pairs for this reading.
     */
    private Map<String, String> _strictMetadata;

    //endregion

    public FlowsheetReading() {
        // Gives a default reading a non-null custom list option, so getCustomValue and
        // getDisplayName have an object to call even when no CustomListValue element is parsed;
        // strict metadata stays null here.
        _customListValue = new CustomListOption();
    }

    /**
     * Rebuilds a reading from a Parcel written by writeToParcel; each read must follow the exact
     * order and types of those writes because Parcel data carries no field names, so adding a
     * field means changing both methods together.
     */
    public FlowsheetReading(Parcel in) {
        _customListValue = in.readParcelable(CustomListOption.class.getClassLoader());
        _dataType = in.readInt();
        // Codes with no matching enum constant map to UNKNOWN through getExternalSource.
        _externalSource = FlowsheetReadingExternalSource.getExternalSource(in.readInt());
        _instantTaken = DateUtil.longToDate(in.readLong());

        // The two flags travel as one boolean array, so the target array must be sized to the two
        // entries written, in the order abnormal then editable.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        _abnormal = bools[0];
        _editable = bools[1];

        _line = in.readInt();
        _numericValue = in.readDouble();
        _originalInstantTaken = DateUtil.longToDate(in.readLong());
        _rowId = in.readString();
        _stringValue = in.readString();
        _rowValueType = FlowsheetRowValueType.toRowValueType(in.readInt());
        _originDataSourceId = in.readString();
        // readMap fills an existing map, so a fresh HashMap is created first; a reading built from
        // a Parcel therefore always has a non-null metadata map.
        _strictMetadata = new HashMap<>();
        in.readMap(_strictMetadata, HashMap.class.getClassLoader());
    }

    /**
     * Copies field by field through the getters; the custom list option, both Date objects and the
     * metadata map are the same instances as in the source, so changing them through one reading
     * shows in the other, while primitives, strings and enums are independent.
     */
    public FlowsheetReading(FlowsheetReading flowsheetReading) {
        _customListValue = flowsheetReading.getCustomListValue();
        _dataType = flowsheetReading.getDataType();
        _externalSource = flowsheetReading.getExternalSource();
        _instantTaken = flowsheetReading.getInstantTaken();
        _abnormal = flowsheetReading.isAbnormal();
        _editable = flowsheetReading.isEditable();
        _line = flowsheetReading.getLine();
        _numericValue = flowsheetReading.getNumericValue();
        _originalInstantTaken = flowsheetReading.getOriginalInstantTaken();
        _rowId = flowsheetReading.getRowId();
        _stringValue = flowsheetReading.getStringValue();
        _rowValueType = flowsheetReading.getRowValueType();
        _originDataSourceId = flowsheetReading.getOriginDataSourceId();
        _strictMetadata = flowsheetReading.getStrictMetadata();
    }

    /**
     * Reads events while XmlUtil.checkParseLoop, given the event type and endingTag, allows it to
     * continue, setting one field per recognised start tag. Element names are lowercased after any
     * namespace is dropped, so matching ignores case; unrecognised elements are skipped and absent
     * elements leave their fields unchanged.
     */
    @Override
    public void parse(XmlPullParser xmlPullParser, String endingTag) throws XmlPullParserException, IOException {
        String elementName;
        int type;
        do {
            type = xmlPullParser.next();
            //region START_TAG
            if (type == XmlPullParser.START_TAG) {
                elementName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xmlPullParser));

                switch (elementName) {
                    case "customlistvalue":
                        CustomListOption customListValue = new CustomListOption();
                        // The nested option gets the parser with CustomListValue as its ending
                        // tag, so it consumes that element's children before this loop continues.
                        customListValue.parse(xmlPullParser,"CustomListValue");
                        setCustomListValue(customListValue);
                        break;
                    case "datatype":
                        setDataType(FlowsheetHelper.getFlowsheetIntValue(xmlPullParser.nextText()));
                        break;
                    case "externalsource":
                        String externalSource = xmlPullParser.nextText();
                        // Blank text leaves the source as it was, UNKNOWN by default; non-integer
                        // text is swallowed by the empty catch, while an integer with no matching
                        // constant, such as 7, becomes UNKNOWN.
                        if (!StringUtils.isNullOrWhiteSpace(externalSource)) {
                            try {
                                setExternalSource(FlowsheetReadingExternalSource.getExternalSource(Integer.parseInt(externalSource)));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        break;
                    case "instanttaken":
                        String xmlDate = xmlPullParser.nextText();
                        // Blank dates are skipped rather than passed to DateUtil.stringToDate, so
                        // the instant keeps its previous value, which is null for a new reading.
                        if (!StringUtils.isNullOrWhiteSpace(xmlDate)) {
                            setInstantTaken(DateUtil.stringToDate(xmlDate));
                        }
                        break;
                    case "isabnormal":
                        // Boolean.valueOf yields true only for the text true in any letter case;
                        // empty text or anything else, such as 1, gives false.
                        setAbnormal(Boolean.valueOf(xmlPullParser.nextText()));
                        break;
                    case "iseditable":
                        setEditable(Boolean.valueOf(xmlPullParser.nextText()));
                        break;
                    case "line":
                        setLine(FlowsheetHelper.getFlowsheetIntValue(xmlPullParser.nextText()));
                        break;
                    case "numericvalue":
                        setNumericValue(FlowsheetHelper.getFlowsheetDoubleValue(xmlPullParser.nextText()));
                        break;
                    case "originalinstanttaken":
                        String date = xmlPullParser.nextText();
                        if (!StringUtils.isNullOrWhiteSpace(date)) {
                            setOriginalInstantTaken(DateUtil.stringToDate(date));
                        }
                        break;
                    case "rowid":
                        setRowId(xmlPullParser.nextText());
                        break;
                    case "stringvalue":
                        setStringValue(XmlUtil.replaceSpecialCharacters(xmlPullParser.nextText(), true));
                        break;
                    case "valuetype":
                        // This value type decides which value field getReadingValue,
                        // isValidPerSign and the is*Value checks read.
                        setRowValueType(FlowsheetRowValueType.toRowValueType(FlowsheetHelper.getFlowsheetIntValue(xmlPullParser.nextText())));
                        break;
                    case "strictmetadata":
                        // The map parser is given strictmetadata as its ending tag, and its result
                        // replaces any map already set.
                        setStrictMetadata(XmlUtil.parseStringMap(xmlPullParser, "strictmetadata"));
                        break;
                    default:
                        break;
                }
            }
            //endregion
        } while (XmlUtil.checkParseLoop(xmlPullParser, type, endingTag));
    }

    // Helper function for shared logic
    boolean isSystolic() {
        // The stored int is converted with FlowsheetDataType.toDataType on each call; the
        // diastolic and insulin checks below work the same way against their own constants.
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.SYSTOLIC;
    }

    // Helper function for shared logic
    boolean isDiastolic() {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.DIASTOLIC;
    }

    // Helper function for shared logic
    boolean isBolusInsulin() {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.INSULIN_DELIVERY_BOLUS;
    }

    // Helper function for shared logic
    boolean isBasalInsulin() {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.INSULIN_DELIVERY_BASAL;
    }

    /**
     * Returns whether this reading is of proper positive/negative sign based on datatype information.
     *
     * True if reading does not fall outside of predefined positive/negative range.
     */
    public boolean isValidPerSign() {
        // Only numeric readings have a sign rule; string and custom-list readings count as valid
        // whatever they hold.
        if (!isNumericValue()) {
            return true;
        }

        // Each case returns false when the value breaks its rule: 0 fails POSITIVE_ONLY but passes
        // POSITIVE_OR_ZERO, and NaN fails all four because every comparison with it is false. A
        // sign with no case here falls through to true.
        switch (FlowsheetDataType.toDataType(_dataType).getSign()) {
            case POSITIVE_ONLY:
                if (!(_numericValue > 0)) {
                    return false;
                }
                break;
            case POSITIVE_OR_ZERO:
                if (!(_numericValue >= 0)) {
                    return false;
                }
                break;
            case NEGATIVE_ONLY:
                if (!(_numericValue < 0)) {
                    return false;
                }
                break;
            case NEGATIVE_OR_ZERO:
                if (!(_numericValue <= 0)) {
                    return false;
                }
                break;
        }

        return true;
    }

    boolean isNumericValue() {
        return getRowValueType() == FlowsheetRowValueType.NUMERIC;
    }

    boolean isStringValue() { return getRowValueType() == FlowsheetRowValueType.STRING; }

    boolean isCustomValue() {
        return getRowValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * Builds display text from the field that matches the row value type. For numbers, toString
     * selects GenericUtil.formatDouble over shortenDouble, both given decimalPlaces. For
     * custom-list and any other type that is neither numeric nor string, toString selects the
     * option's display name over its raw value. String readings ignore both arguments.
     */
    public String getReadingValue(boolean toString, int decimalPlaces) {
        String readingValue;
        switch (getRowValueType()) {
            case NUMERIC:
                Locale defaultLocale = Locale.getDefault();
                // The process-wide default locale is swapped for LocaleUtil's formatter locale
                // around the two formatting calls and restored right after, so any default-locale
                // formatting inside them uses the formatter locale.
                Locale.setDefault(LocaleUtil.getFormatterLocale());
                if (toString) {
                    readingValue = GenericUtil.formatDouble(getNumericValue(), decimalPlaces);
                } else {
                    readingValue = GenericUtil.shortenDouble(getNumericValue(), decimalPlaces);
                }
                Locale.setDefault(defaultLocale);
                break;
            case STRING:
                readingValue = getStringValue();
                break;
            default:
                readingValue = toString ? getDisplayName() : getCustomValue();
        }
        return readingValue;
    }

    /**
     * Gets the value of the custom list.
     * @return The value of the custom list.
     */
    String getCustomValue(){
        return getCustomListValue().getValue();
    }

    /**
     * Gets the display name of the custom list.
     * @return The display name of the custom list.
     */
    String getDisplayName(){
        return getCustomListValue().getDisplayName();
    }


    CustomListOption getCustomListValue() {
        return _customListValue;
    }

    void setCustomListValue(CustomListOption customListOption){
        _customListValue = customListOption;
    }

    public int getDataType() {
        return _dataType;
    }

    public void setDataType(int dataType){
        _dataType = dataType;
    }

    // Getter for the Flowsheet Source property
    public FlowsheetReadingExternalSource getExternalSource() {
        return _externalSource;
    }

    public void setExternalSource(FlowsheetReadingExternalSource source) {
        _externalSource = source;
    }

    public Date getInstantTaken() {
        return _instantTaken;
    }

    public void setInstantTaken(Date date){
        _instantTaken = date;
    }


    boolean isAbnormal() {
        return _abnormal;
    }

    private void setAbnormal(boolean isAbnormal) {
        _abnormal = isAbnormal;
    }

    boolean isEditable() {
        return _editable;
    }

    void setEditable(boolean canEdit) {
        this._editable = canEdit;
    }

    int getLine() {
        return _line;
    }

    private void setLine(int line) {
        _line = line;
    }

    public double getNumericValue() {
        return _numericValue;
    }

    public void setNumericValue(double value) {
        _numericValue = value;
    }

    Date getOriginalInstantTaken() {
        return _originalInstantTaken;
    }

    void setOriginalInstantTaken(Date date) {
        _originalInstantTaken = date;
    }

    String getRowId() {
        return _rowId;
    }

    void setRowId(String rowId){
        _rowId = rowId;
    }

    String getStringValue() {
        return _stringValue;
    }

    private void setStringValue(String stringValue) {
        _stringValue = stringValue;
    }

    public FlowsheetRowValueType getRowValueType() {
        return _rowValueType;
    }

    public void setRowValueType(FlowsheetRowValueType rowValueType) {
        _rowValueType = rowValueType;
    }

    /**
     * The ID of the data source from which this reading was recorded
     */
    public String getOriginDataSourceId() {
        return _originDataSourceId;
    }
    public void setOriginDataSourceId(String originDataSourceId) {
        _originDataSourceId = originDataSourceId;
    }

    /**
     * Strict metadata key/value pairs for this reading.
     */
    public Map<String, String> getStrictMetadata() {
        return _strictMetadata;
    }
    private void setStrictMetadata(Map<String, String> strictMetadata) {
        _strictMetadata = strictMetadata;
    }

    /**
     * Returns the first non-empty text that MetadataValues produces for a key and value pair,
     * scanning keys in the map's iteration order, which a HashMap does not fix; returns null when
     * no pair yields text. The metadata map must have been set by parsing or by the Parcel
     * constructor before this is called.
     */
    public String getPrimaryMetadataValue(Context context) {
        for (String key : getStrictMetadata().keySet()) {
            String value = MetadataValues.stringForMetadataKeyValue(context, key, getStrictMetadata().get(key));
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return null;
    }


    /**
     * The context is not used; this returns the same text as getReadingValue with toString true,
     * so custom-list readings give their display name.
     */
    public String getAccessibilityReadingValue(Context context, int decimalPlaces) {
        return getReadingValue(true, decimalPlaces);
    }

    ///////////////////////////////////////////////////
    // Parcelable Implementation
    ///////////////////////////////////////////////////

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back: enums go out as
        // their int codes and dates as longs through DateUtil.dateToLong.
        dest.writeParcelable(_customListValue, flags);
        dest.writeInt(_dataType);
        dest.writeInt(_externalSource.getValue());
        dest.writeLong(DateUtil.dateToLong(_instantTaken));
        dest.writeBooleanArray(new boolean[]{_abnormal, _editable});
        dest.writeInt(_line);
        dest.writeDouble(_numericValue);
        dest.writeLong(DateUtil.dateToLong(_originalInstantTaken));
        dest.writeString(_rowId);
        dest.writeString(_stringValue);
        dest.writeInt(_rowValueType.getValue());
        dest.writeString(_originDataSourceId);
        dest.writeMap(_strictMetadata);
    }

    /**
     * Android uses this static field to recreate readings from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<FlowsheetReading> CREATOR = new Parcelable.Creator<FlowsheetReading>() {
        @Override
        public FlowsheetReading createFromParcel(Parcel in) {
            return new FlowsheetReading(in);
        }

        @Override
        public FlowsheetReading[] newArray(int size) {
            return new FlowsheetReading[size];
        }
    };
}
