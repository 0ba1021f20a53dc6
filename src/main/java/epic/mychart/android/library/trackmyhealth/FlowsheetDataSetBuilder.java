package epic.mychart.android.library.trackmyhealth;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.graphics.BarData;
import epic.mychart.android.library.graphics.DataPoint;
import epic.mychart.android.library.graphics.DataSet;
import epic.mychart.android.library.graphics.InsulinDataSet;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers that turn flowsheet rows into chart data. Readings lists are expected newest
 * first, so each walk goes from the end of the list toward index 0 to add points oldest to newest.
 */
public final class FlowsheetDataSetBuilder {

    private FlowsheetDataSetBuilder() { }

    /**
     * Builds one bar per day, running from the oldest reading (or dateLimit) up to today. Readings
     * on the same day are summed into one bar. With a null dateLimit, the readings list must be
     * non-empty, because the oldest date is read from its last element.
     */
    public static BarData buildBarData(FlowsheetRowWithReadings row, Date dateLimit) {
        String name = row.getName();
        String unit = row.getUnit();

        BarData.Builder builder;

        Date today = new Date();

        // Use the oldest flowsheet value if no dateLimit is given
        Date oldestTakenDate = dateLimit == null ? row.getReadings().get(row.getReadings().size() - 1).getInstantTaken() : dateLimit;
        int daysInBarData = DateUtil.daysInRange(oldestTakenDate, today);
        double[] yValues = new double[daysInBarData];
        Date instantTaken;
        for (FlowsheetReading r : row.getReadings()) {
            instantTaken = r.getInstantTaken();
            // This relies on newest-first order: once one reading is before the limit, every later
            // element is older, so the loop stops here.
            if (dateLimit != null && instantTaken.before(dateLimit)) {
                break;
            }
            //calculating x position of data
            int xPosition = daysInBarData - DateUtil.daysInRange(r.getInstantTaken(), today);
            // Adds rather than assigns, so several readings on one day stack into a single bar.
            yValues[xPosition] += r.getNumericValue();
        }

        builder = new BarData.Builder(name, yValues, row.getDecimals());

        if (!StringUtils.isNullOrWhiteSpace(unit)) {
            builder.setUnit(unit);
        }

        if (row.isValidWarningMaxValue()) {
            builder.setWarningMaxY(row.getWarningMaxValue());
        }
        if (row.isValidWarningMinValue()) {
            builder.setWarningMinY(row.getWarningMinValue());
        }

        return builder.build();
    }

    /**
     * Creates a DataSet for this row. If there is a secondary value, the returned list will contain 2 DataSets.
     * The first DataSet corresponds to the primary value, and the second DataSet (there should only be two) corresponds
     * to the secondary value.
     *
     * @param row       the flowsheet row
     * @param dateLimit the date of the earliest datapoint we are interested in
     * @return an array of DataSets. If there is a secondary value, there will be two DataSets. If not, there will be one DataSet.
     */
    public static DataSet[] buildDataSet(FlowsheetRowWithReadings row, Date dateLimit) {
        String name = row.getName();
        String unit = row.getUnit();

        DataSet.Builder builder;

        boolean isNumeric = row.isNumericValue();

        builder = new DataSet.Builder(name, row.getDecimals());
        if (!StringUtils.isNullOrWhiteSpace(unit)) {
            builder.setUnit(unit);
        }
        // Warning bounds are only applied to numeric rows; text rows get no limits.
        if (isNumeric) {
            if (row.isValidWarningMaxValue()) {
                builder.setWarningMaxY(row.getWarningMaxValue());
            }
            if (row.isValidWarningMinValue()) {
                builder.setWarningMinY(row.getWarningMinValue());
            }
        }
        DataSet dataSet = builder.build();

        // Code "3" is the days period, so readings are summed per calendar day instead of plotted
        // one point per reading.
        if (row.isAccumulationPeriodDay()) {
            addAccuDataPoints(dataSet, row.getReadings(), dateLimit, "3");
        } else {
            addDataPoints(dataSet, row.getReadings(), dateLimit);
        }

        // if the row is a two value row, add the secondary as the second dataset
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings twoValueRow = (FlowsheetTwoRowsWithReadings) row;

            name = twoValueRow.getName2();
            unit = twoValueRow.getUnit2();
            isNumeric = row.isNumericValue();

            builder = new DataSet.Builder(name, row.getDecimals());
            if (!StringUtils.isNullOrWhiteSpace(unit)) {
                builder.setUnit(unit);
            }
            if (isNumeric) {
                if (twoValueRow.isValidWarningMaxValue2()) {
                    builder.setWarningMaxY(twoValueRow.getWarningMaxValue2());
                }
                if (twoValueRow.isValidWarningMinValue2()) {
                    builder.setWarningMinY(twoValueRow.getWarningMinValue2());
                }
            }
            DataSet dataSet2 = builder.build();

            if (twoValueRow.isAccumulationPeriodDay2()) {
                addAccuDataPoints(dataSet2, twoValueRow.getReadings2(), dateLimit, "3");
            } else {
                addDataPoints(dataSet2, twoValueRow.getReadings2(), dateLimit);
            }
            return new DataSet[]{dataSet, dataSet2};
        } else {
            return new DataSet[]{dataSet};
        }
    }

    /**
     * Bolus and basal are grouped by the row's accumulation period. Each point is shifted to the
     * middle of its period so it sits centred on its bucket.
     */
    public static InsulinDataSet buildInsulinDataSet(FlowsheetInsulinRowWithReadings row, Date dateLimit) {
        DataSet.Builder builder = new DataSet.Builder(row.getBolusRowWithReadings().getName(), row.getDecimals());
        DataSet bolus = builder.build();
        addAccuDataPoints(bolus, row.getBolusRowWithReadings().getReadings(), dateLimit, row.getAccumulationPeriod(), true);
        builder = new DataSet.Builder(row.getBasalRowWithReadings().getName(), row.getDecimals());
        DataSet basal = builder.build();
        addAccuDataPoints(basal, row.getBasalRowWithReadings().getReadings(), dateLimit, row.getAccumulationPeriod(), true);
        return new InsulinDataSet(row.getName(), bolus, basal, row.getDecimals());
    }

    /**
     * Adds one point per reading in chronological order. A start index of -1 skips the loop and
     * adds nothing. Non-numeric readings get a point with no y value.
     */
    private static void addDataPoints(DataSet dataSet, List<FlowsheetReading> readings, Date dateLimit) {
        FlowsheetReading reading;
        DataPoint dataPoint;

        int startIndex = getStartIndex(readings, dateLimit);
        for (int i = startIndex; i >= 0; i--) {
            reading = readings.get(i);
            // x is epoch milliseconds.
            double x = reading.getInstantTaken().getTime();

            boolean isAbnormal = reading.isAbnormal();
            if (reading.isNumericValue()) {
                double y = reading.getNumericValue();
                dataPoint = new DataPoint(x, y, isAbnormal, reading.getStrictMetadata());
            } else {
                dataPoint = new DataPoint(x, isAbnormal, reading.getStrictMetadata());
            }

            dataSet.addDataPoint(dataPoint);
        }
    }

    /**
     * Grouping with no half-period shift, so each point sits at the start of its bucket.
     */
    private static void addAccuDataPoints(DataSet dataSet, List<FlowsheetReading> readings, Date dateLimit, String accumulationPeriod) {
        addAccuDataPoints(dataSet, readings, dateLimit, accumulationPeriod, false);
    }

    /**
     * Sums runs of readings whose truncated dates match and emits one point per run, oldest first.
     * Equal buckets are adjacent only because the list is sorted.
     */
    private static void addAccuDataPoints(DataSet dataSet, List<FlowsheetReading> readings, Date dateLimit, String accumulationPeriod, boolean adjustHalfTime) {
        int startIndex = getStartIndex(readings, dateLimit);
        // This also covers an empty list with no dateLimit, since the start index is then size - 1
        // = -1.
        if (startIndex == -1) return;

        FlowsheetReading reading = readings.get(startIndex);
        int[] fieldsToRemove = dateFieldsToRemoveForPeriod(accumulationPeriod);

        Date dateCurrent = DateUtil.dateByRemovingFields(reading.getInstantTaken(), fieldsToRemove);
        double yCurrent = reading.getNumericValue();
        boolean isAbnormalCurrent = reading.isAbnormal();
        long offset;

        if (readings.size() > 1) {
            for (int i = startIndex - 1; i >= 0; i--) {
                // If truncation returned null, no points are produced at all.
                if (dateCurrent != null) {
                    reading = readings.get(i);
                    Date dateObj = DateUtil.dateByRemovingFields(reading.getInstantTaken(), fieldsToRemove);

                    if (dateCurrent.compareTo(dateObj) == 0) {
                        yCurrent += reading.getNumericValue(); // add onto the current data point
                        isAbnormalCurrent |= reading.isAbnormal();
                    } else {
                        if (adjustHalfTime) {
                            offset = secondsInHalfOfPeriod(accumulationPeriod, dateCurrent) * 1000;
                        } else {
                            offset = 0;
                        }
                        dataSet.addDataPoint(new DataPoint(dateCurrent.getTime() + offset, yCurrent, isAbnormalCurrent, null));
                        yCurrent = reading.getNumericValue();
                        isAbnormalCurrent = reading.isAbnormal();
                        dateCurrent = dateObj;
                    }
                }
            }
        }

        // Flushes the last open bucket, which the loop never emits itself.
        if (dateCurrent != null) {
            // Checks if dateCurrent was not modified for some reason as a result of dateByRemovingFields
            if (adjustHalfTime) {
                // The offset is converted to milliseconds to match getTime().
                offset = secondsInHalfOfPeriod(accumulationPeriod, dateCurrent) * 1000;
            } else {
                offset = 0;
            }
            dataSet.addDataPoint(new DataPoint(dateCurrent.getTime() + offset, yCurrent, false, null));
        }
    }

    /**
     * Used to determine which field of a date associated with a data point are going to be zeroed out
     * in order to properly group to data points together.
     */
    public static int[] dateFieldsToRemoveForPeriod(String accumulationPeriod) {
        int[] fieldsToRemove;
        switch (accumulationPeriod) {
            case "2": // Hours
                fieldsToRemove = new int[]{Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
                break;
            case "3": // Days
                fieldsToRemove = new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
                break;
            case "5": // Months
                fieldsToRemove = new int[]{Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
                break;
            default: // Default to seconds
                fieldsToRemove = new int[]{Calendar.MILLISECOND};
                break;
        }
        return fieldsToRemove;
    }

    /**
     * @return the offset in seconds from the center of the time period the data point is at.
     */
    public static long secondsInHalfOfPeriod(String accumulationPeriod, Date date) {
        switch (accumulationPeriod) {
            case "2": //Hours
                return 30 * 60;  //Half an hour in seconds
            case "3": //Days
                return 12 * 60 * 60;  //Half of a day in seconds
            case "5": //Months
                Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());//Calendar is necessary to adjust the date
                calendar.setTime(date);
                calendar.add(Calendar.MONTH, 1);
                Float days = DateUtil.daysInRange(date, calendar.getTime()) / 2.0F;
                return (long) (days * 24 * 60 * 60);
        }
        return 0;
    }

    /**
     * Return the index at which the list of FlowsheetReading should be starting from. The list will be stored
     * in with earliest dates at the end and the most recent dates in the beginning.
     */
    private static int getStartIndex(List<FlowsheetReading> readings, Date dateLimit) {
        //if there is no date limit, just return the last index of the list
        if (dateLimit == null) {
            return readings.size() - 1;
        }

        //put the bounds on the list
        for (int i = readings.size() - 1; i >= 0; i--) {
            if (!readings.get(i).getInstantTaken().before(dateLimit)) {
                return i;
            }
        }
        return -1;
    }
}
