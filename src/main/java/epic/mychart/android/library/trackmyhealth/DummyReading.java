/*
 * A placeholder reading that reports a string-typed, never-abnormal, editable value, which is "-"
 * unless other text is passed in.
 */
package epic.mychart.android.library.trackmyhealth;

class DummyReading extends FlowsheetReading {
    private String _dummyReadingValue;

    public DummyReading() {
        this("-");
    }

    public DummyReading(String dummyReadingValue) {
        _dummyReadingValue = dummyReadingValue;
    }

    @Override
    public FlowsheetRowValueType getRowValueType() {
        return FlowsheetRowValueType.STRING;
    }

    @Override
    public String getStringValue() {
        return _dummyReadingValue;
    }

    @Override
    public boolean isAbnormal() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
