package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.graphics.GraphView;

/**
 * Subclass of FlowsheetRowWithReadings that does some things differently for insulin rows.
 *
 */
public class FlowsheetInsulinRowWithReadings extends FlowsheetRowWithReadings {
    private FlowsheetRowWithReadings _basalRowWithReadings;
    private FlowsheetRowWithReadings _bolusRowWithReadings;
    /**
     * The default matches the value set for DAY.
     */
    private String _accumulationPeriod = "2";

    public FlowsheetInsulinRowWithReadings(FlowsheetRowWithReadings bolusRowWithReadings, FlowsheetRowWithReadings basalRowWithReadings, String rowName, String unit) {
        super();
        _bolusRowWithReadings = bolusRowWithReadings;
        _basalRowWithReadings = basalRowWithReadings;
        setAdjustedRowId("insulin");
        setAdjustedRowName(rowName);
        setUnit(unit);
        // The decimal places are taken from the bolus row only.
        setDecimals(_bolusRowWithReadings.getDecimals());
    }

    /**
     * Clear readings out of this row and our basal/bolus rows.
     */
    @Override
    void deleteAllReadings() {
        super.deleteAllReadings();
        _bolusRowWithReadings.deleteAllReadings();
        _basalRowWithReadings.deleteAllReadings();
    }

    /**
     * Add a reading to this row and the relevant bolus/basal row.
     *
     * @param reading  The reading to add.
     */
    @Override
    void addReading(FlowsheetReading reading) {
        // Every reading goes into the combined row. Only readings marked bolus or basal also go
        // into a sub-row, so other readings exist only in the combined row.
        super.addReading(reading);
        if (reading.isBolusInsulin()) {
            _bolusRowWithReadings.addReading(reading);
        } else if (reading.isBasalInsulin()) {
            _basalRowWithReadings.addReading(reading);
        }
    }

    /**
     * Dictate accumulation period based on the given day/week/month/year.
     *
     * @param dayWeekMonthYear  The day/week/month/year value
     */
    public void setAccumulationPeriodForDayWeekMonthYear(DayWeekMonthYear dayWeekMonthYear) {
        // DAY gives "2", WEEK and MONTH give "3", YEAR gives "5", and anything else gives "2".
        if (dayWeekMonthYear == DayWeekMonthYear.DAY) {
            _accumulationPeriod = "2";
        } else if (dayWeekMonthYear == DayWeekMonthYear.WEEK) {
            _accumulationPeriod = "3";
        } else if (dayWeekMonthYear == DayWeekMonthYear.MONTH) {
            _accumulationPeriod = "3";
        } else if (dayWeekMonthYear == DayWeekMonthYear.YEAR) {
            _accumulationPeriod = "5";
        } else {
            _accumulationPeriod = "2";
        }
    }

    @Override
    GraphView.GraphType getGraphType() {
        return GraphView.GraphType.INSULIN;
    }

    public String getAccumulationPeriod() {
        return _accumulationPeriod;
    }

    public FlowsheetRowWithReadings getBolusRowWithReadings() {
        return _bolusRowWithReadings;
    }

    public FlowsheetRowWithReadings getBasalRowWithReadings() {
        return _basalRowWithReadings;
    }

    /**
     * Check to see if this insulin row has any readings in the bolus/basal rows.
     *
     * @return  true if the bolus or basal rows have any readings.
     */
    @Override
    public boolean hasAnyReadings() {
        // Only the sub-rows are checked, so readings that are neither bolus nor basal do not
        // count.
        return _bolusRowWithReadings.hasAnyReadings() || _basalRowWithReadings.hasAnyReadings();
    }

    @Override
    public FlowsheetInsulinRowWithReadings getInstanceCloneReadingList() {
        // The copy is built from clones of both sub-rows. Its constructor resets the accumulation
        // period to "2", so the period is copied back afterwards.
        FlowsheetInsulinRowWithReadings copy = new FlowsheetInsulinRowWithReadings(_bolusRowWithReadings.getInstanceCloneReadingList(), _basalRowWithReadings.getInstanceCloneReadingList(),
                                                                                   getAdjustedRowName(), getUnit());
        FlowsheetRowWithReadings clonedSuperRow = super.getInstanceCloneReadingList();
        // Only the reading list is taken from the base clone. Name, unit and decimals come from
        // the constructor.
        copy.setReadings(clonedSuperRow.getReadings());
        copy._accumulationPeriod = _accumulationPeriod;

        return copy;
    }

    @Override
    boolean isNumericValue() {
        return true;
    }
}
