/*
 * Models one measured component of a test result: its value, unit, reference bounds, abnormal
 * flag, comments with their HTML variants, and numeric forms of the value and bounds. parse fills
 * the fields from elements matched without regard to case. Most text setters trim their input, and
 * a numeric element that fails to parse leaves the earlier value in place. getDisplayRange and
 * getAccessibilityReferenceRange build reference-range text from the explicit range or from the
 * low and high bounds. getFlagType maps the flag code to a severity, and instances can pass
 * through an Android Parcel.
 */
package epic.mychart.android.library.testresults;

import android.content.Context;
import android.os.Parcel;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an individual test component
 */
public class TestComponent implements IParcelable
{
    public static final Creator<TestComponent> CREATOR = new Creator<TestComponent>(){
        public TestComponent createFromParcel(Parcel in) {
            return new TestComponent(in);
        }
        public TestComponent[] newArray(int size) {
            return new TestComponent[size];
        }
    };

    private String _value;
    private String _htmlValue;
    private String _unit;
    private String _low;
    private String _high;
    private String _refRange;
    private String _flag;
    private String _componentComments;
    private String _htmlComponentComments;
    private String _name;
    private double _numericHigh;
    private double _numericLow;
    private double _numericValue;

    /**
     * Creates a new instance of TestComponent
     */
    public TestComponent()
    {
        // Every string starts empty instead of null, so the length() calls in the range methods
        // work before parse runs.
        _value = "";
        _htmlValue = "";
        _unit = "";
        _low = "";
        _high = "";
        _refRange = "";
        _name = "";
        _componentComments = "";
        _htmlComponentComments = "";
        _flag = "";
        // NaN stands for a numeric value that was not supplied or did not parse.
        _numericHigh = Double.NaN;
        _numericLow = Double.NaN;
        _numericValue = Double.NaN;
    }

    public TestComponent(Parcel in)
    {
        // Field order mirrors writeToParcel one for one; adding or moving a field on one side only
        // shifts every later read.
        _value = in.readString();
        _htmlValue = in.readString();
        _unit = in.readString();
        _low = in.readString();
        _high = in.readString();
        _refRange = in.readString();
        _flag = in.readString();
        _componentComments = in.readString();
        _htmlComponentComments = in.readString();
        _name = in.readString();
        _refRange = in.readString();
        _numericHigh = in.readDouble();
        _numericLow = in.readDouble();
        _numericValue = in.readDouble();
    }

    public String getValue() {
        return _value;
    }
    public void setValue(String value) {
        // Trimmed on the way in, while component comments are stored as given and trimmed on the
        // way out.
        this._value = StringUtil.trimmedString(value);
    }

    private void setHtmlValue(String value){ this._htmlValue = value; }
    public String getHtmlValue(){ return this._htmlValue; }

    public String getUnit() {
        return _unit;
    }
    public void setUnit(String unit) {
        this._unit = StringUtil.trimmedString(unit);
    }

    public String getLow() {
        return _low;
    }
    public void setLow(String low) {
        this._low = StringUtil.trimmedString(low);
    }

    public String getHigh() {
        return _high;
    }
    public void setHigh(String high) {
        this._high = StringUtil.trimmedString(high);
    }

    public String getRefRange() {
        return _refRange;
    }
    public void setRefRange(String range) {
        this._refRange = StringUtil.trimmedString(range);
    }

    public String getFlag() {
        return _flag;
    }
    public void setFlag(String flag) {
        this._flag = StringUtil.trimmedString(flag);
    }

    public String getComponentComments() {
        // The stored comment keeps its original whitespace, and the HTML comments are returned
        // without trimming.
        return StringUtil.trimmedString(_componentComments);
    }
    public void setComponentComments(String comment) {
        this._componentComments = comment;
    }

    private void setHtmlComponentComments(String comments){ this._htmlComponentComments = comments; }
    public String getHtmlComponentComments(){ return this._htmlComponentComments; }

    public String getName() {
        return _name;
    }
    public void setName(String name) {
        this._name = StringUtil.trimmedString(name);
    }

    public double getNumericHigh() {
        return _numericHigh;
    }
    public void setNumericHigh(double numericHigh) { this._numericHigh = numericHigh; }

    public double getNumericLow() { return _numericLow; }
    public void setNumericLow(double numericLow){ this._numericLow = numericLow; }

    public double getNumericValue() { return _numericValue; }
    public void setNumericValue(double numericValue){ this._numericValue = numericValue; }

    /**
     * Returns the reference range for display
     *
     * @return The reference range for display
     */
    public String getDisplayRange()
    {
        // An explicit range wins when it is not empty. Without one, low "3.5" and high "5.0" give
        // "3.5-5.0", only low gives "3.5", only high gives "5.0", and neither gives the empty
        // string.
        String refRange = getRefRange();

        //the reference range might be blank, in which case it should default to low and high values
        if (refRange.length() == 0)
        {
            String high = getHigh();
            String low = getLow();

            if (low.length() > 0 && high.length() > 0)
            {
                refRange = low + "-" + high;
            }
            else if (low.length() > 0)
            {
                refRange = low;
            }
            else if (high.length() > 0)
            {
                refRange = high;
            }
        }

        return refRange;
    }

    /**
     * Returns the reference range string for accessibility
     *
     * @param context The context calling this method instance
     * @return reference range string
     */
    public String getAccessibilityReferenceRange(Context context) {
        // The priority differs from getDisplayRange: two bounds win over an explicit range, and an
        // explicit range wins over a single bound. For example, low "3.5", high "5.0" and unit
        // "mg/dL" fill the two-value string resource. With only high "5.0" and no range, the
        // one-value resource gets "5.0" and the unit. The result is null when nothing is
        // available.
        String high = getHigh();
        String low = getLow();
        String unit = getUnit();

        if (low.length() > 0 && high.length() > 0) {
            return context.getString(R.string.wp_test_results_ref_range_two_values, low, high, unit);
        } else if (!StringUtil.isNullOrEmpty(getRefRange())) {
            return getRefRange();
        } else if (low.length() > 0) {
            return context.getString(R.string.wp_test_results_ref_range_one_value, low, unit);
        } else if (high.length() > 0) {
            return context.getString(R.string.wp_test_results_ref_range_one_value, high, unit);
        } else {
            return null;
        }
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        int type = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, type, endTag)) {
            if (type == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xpp);

                if (tagName.equalsIgnoreCase("ComponentComments")) {
                    setComponentComments(StringUtil.fixNewLines(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("Flag")) {
                    setFlag(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("High")) {
                    setHigh(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("Low")) {
                    setLow(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("Name")) {
                    setName(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("RefRange")) {
                    setRefRange(StringUtil.fixNewLines(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("Unit")) {
                    setUnit(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("Value")) {
                    setValue(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("NumericHigh")) {
                    // An empty or non-numeric NumericHigh makes Double.valueOf throw
                    // NumberFormatException, which is swallowed so the field keeps its previous
                    // value, NaN by default.
                    try {
                        setNumericHigh(Double.valueOf(xpp.nextText()));
                    } catch (NumberFormatException ignored) {
                    }
                } else if (tagName.equalsIgnoreCase("NumericLow")) {
                    // Same rule as NumericHigh: unparseable text leaves the previous low bound.
                    try {
                        setNumericLow(Double.valueOf(xpp.nextText()));
                    } catch (NumberFormatException ignored) {
                    }
                } else if (tagName.equalsIgnoreCase("NumericValue")) {
                    // Same rule as NumericHigh: unparseable text leaves the previous numeric
                    // value.
                    try {
                        setNumericValue(Double.valueOf(xpp.nextText()));
                    } catch (NumberFormatException ignored) {
                    }
                } else if (tagName.equalsIgnoreCase("HtmlValue")) {
                    setHtmlValue(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("HtmlComments")) {
                    setHtmlComponentComments(xpp.nextText());
                }
            }

            type = xpp.next();
        }
    }

    public TestComponentFlagType getFlagType()
    {
        // Exact, case-sensitive match on the trimmed flag: "AA" is Panic, "A" is Abnormal, and
        // anything else, including empty, "H" or "aa", is Normal.
        switch (getFlag())
        {
            case "AA":
                return TestComponentFlagType.Panic;
            case "A":
                return TestComponentFlagType.Abnormal;
            default:
                return TestComponentFlagType.Normal;
        }
    }

    public boolean isAbnormal()
    {
        // True for both Panic and Abnormal.
        return getFlagType() != TestComponentFlagType.Normal;
    }

    @Override
    public int describeContents(){ return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match the Parcel constructor field for field.
        dest.writeString(_value);
        dest.writeString(_htmlValue);
        dest.writeString(_unit);
        dest.writeString(_low);
        dest.writeString(_high);
        dest.writeString(_refRange);
        dest.writeString(_flag);
        dest.writeString(_componentComments);
        dest.writeString(_htmlComponentComments);
        dest.writeString(_name);
        dest.writeString(_refRange);
        // Doubles, NaN included, go through the Parcel unchanged, so "not supplied" survives the
        // trip.
        dest.writeDouble(_numericHigh);
        dest.writeDouble(_numericLow);
        dest.writeDouble(_numericValue);
    }
}
