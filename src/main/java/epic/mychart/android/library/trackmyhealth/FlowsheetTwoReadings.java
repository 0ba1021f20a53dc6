/*
 * Holds a pair of readings taken together, such as the systolic and diastolic parts of a blood
 * pressure. The first reading is the inherited FlowsheetReading state, and the second is kept in
 * _reading2. Every accessor ending in 2 delegates to that second reading. Parceling writes the
 * base fields first and then the second reading, and the Parcel constructor reads them back in the
 * same order.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Date;
import java.util.Locale;

/**
 * Supports two readings, such as a blood pressure reading.
 */
class FlowsheetTwoReadings extends FlowsheetReading {
    /**
     * The second reading of the pair; it is final and is set by every constructor, so the
     * delegating accessors never see an unset field.
     */
    private final FlowsheetReading _reading2;

    public static final Parcelable.Creator<FlowsheetTwoReadings> CREATOR =
            new Parcelable.Creator<FlowsheetTwoReadings>() {

                @Override
                public FlowsheetTwoReadings createFromParcel(final Parcel in) {
                    return new FlowsheetTwoReadings(in);
                }

                @Override
                public FlowsheetTwoReadings[] newArray(final int size) {
                    return new FlowsheetTwoReadings[size];
                }
            };

    /**
     * Starts with an empty second reading, so the delegates have an object to call.
     */
    public FlowsheetTwoReadings() { super(); _reading2 = new FlowsheetReading(); }

    /**
     * readingA initializes the inherited first reading, and readingB is passed into a new
     * FlowsheetReading that becomes the second.
     */
    public FlowsheetTwoReadings(final FlowsheetReading readingA, final FlowsheetReading readingB) {
        super(readingA);
        _reading2 = new FlowsheetReading(readingB);
    }

    /**
     * Must read in the same order writeToParcel writes: base fields first, then the nested second
     * reading.
     */
    public FlowsheetTwoReadings(final Parcel in) {
        super(in);
        _reading2 = in.readParcelable(FlowsheetReading.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this._reading2, flags);
    }

    /**
     * The second reading's integer data type is mapped through FlowsheetDataType.toDataType before
     * it is compared with SYSTOLIC.
     */
    boolean isSystolic2() { return FlowsheetDataType.toDataType(getDataType2()) == FlowsheetDataType.SYSTOLIC; }

    boolean isDiastolic2() { return FlowsheetDataType.toDataType(getDataType2()) == FlowsheetDataType.DIASTOLIC; }

    boolean isNumericValue2() {
        return getRowValueType2() == FlowsheetRowValueType.NUMERIC;
    }

    boolean isStringValue2() {
        return getRowValueType2() == FlowsheetRowValueType.STRING;
    }

    boolean isCustomValue2() { return getRowValueType2() == FlowsheetRowValueType.CUSTOM_LIST; }

    /**
     * Mirrors the first reading's formatting for the second value: with findDisplayName true,
     * numbers go through formatDouble and custom options show their display name; otherwise
     * numbers go through shortenDouble and custom options give their stored value.
     */
    String getReadingValue2(final boolean findDisplayName, final int decimals) {
        String readingValue;

        switch (getRowValueType2()) {
            case NUMERIC:
                Locale currentLocale = Locale.getDefault();
                // The process-wide default locale is swapped to the formatter locale only for the
                // formatting call and then restored, so the number is formatted in the formatter
                // locale.
                Locale.setDefault(LocaleUtil.getFormatterLocale());
                readingValue = findDisplayName ? GenericUtil.formatDouble(getNumericValue2(), decimals) : GenericUtil.shortenDouble(getNumericValue2(), decimals);
                Locale.setDefault(currentLocale);
                break;
            case STRING:
                readingValue = getStringValue2();
                break;
            // Any value type other than NUMERIC or STRING, such as CUSTOM_LIST, is resolved
            // through the second reading's custom list option.
            default:
                readingValue = findDisplayName ? getDisplayName2() : getCustomValue2();
                break;
        }

        return readingValue;
    }

    String getCustomValue2() { return getCustomListValue2().getValue(); }

    String getDisplayName2() { return getCustomListValue2().getDisplayName(); }

    FlowsheetReading getReading2() { return _reading2; }

    CustomListOption getCustomListValue2() { return _reading2.getCustomListValue(); }

    int getDataType2() { return _reading2.getDataType(); }

    FlowsheetReadingExternalSource getExternalSource2() {
        return _reading2.getExternalSource();
    }

    Date getInstantTaken2() {
        return _reading2.getInstantTaken();
    }

    boolean isAbnormal2() { return _reading2.isAbnormal(); }

    boolean isEditable2() {
        return _reading2.isEditable();
    }

    double getNumericValue2() {
        return _reading2.getNumericValue();
    }

    String getRowId2() {
        return _reading2.getRowId();
    }

    String getStringValue2() {
        return _reading2.getStringValue();
    }

    FlowsheetRowValueType getRowValueType2() { return _reading2.getRowValueType(); }

    /**
     * Both readings are rendered with display names and zero decimals, then filled into the
     * blood-pressure accessibility string as its two arguments, first reading first.
     */
    @Override
    public String getAccessibilityReadingValue(Context context, int decimals) {
        return context.getString(R.string.wp_trackmyhealth_accessibility_blood_pressure_reading, getReadingValue(true, 0), getReadingValue2(true, 0));
    }

    @Override
    public int describeContents() { return 0; }
}
