/*
 * Draws bolus and basal insulin values as vertical bars rising from the data area's start Y, one
 * bar per point, placed by timestamp within the selected period. setDatesForRange sets the period
 * and raw X limits, setupDataSet supplies the data, and onDraw initializes the InsulinCanvasHelper
 * with showBolus and showBasal, copies in the X limits, then draws two Y labels and the bars.
 * Bolus bars use the normal color and basal bars a half-lightness copy; when both series are shown
 * they share each bar slot side by side.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.utilities.color.ColorConverter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataSetBuilder;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class InsulinGraphView extends GraphDataView {

    private InsulinDataSet _dataSet;
    private InsulinCanvasHelper _insulinCanvasHelper = new InsulinCanvasHelper();

    /**
     * Read on each draw; setting either to false drops that series from both the Y scale and the
     * bars.
     */
    public boolean showBolus = true;
    public boolean showBasal = true;
    public InsulinGraphView(Context context) {
        super(context);
    }

    public InsulinGraphView(Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public InsulinGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setDatesForRange(DayWeekMonthYear periodType){
        // For YEAR, both ends are truncated with the fields returned for "5" and then moved
        // forward one month; the end also steps back one second, so it stops just before the
        // following month boundary.
        if (periodType == DayWeekMonthYear.YEAR) {
            int[] fields = FlowsheetDataSetBuilder.dateFieldsToRemoveForPeriod("5");
            Date startDate = DateUtil.dateByRemovingFields(periodType.getStartDate(), fields);
            Calendar startCal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            startCal.setTime(startDate);
            startCal.add(Calendar.MONTH, 1);
            _startDate = startCal.getTime();

            Date endDate = DateUtil.dateByRemovingFields(periodType.getEndDate(), fields);
            Calendar endCal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            endCal.setTime(endDate);
            endCal.add(Calendar.MONTH, 1);
            endCal.add(Calendar.SECOND, -1);
            _endDate = endCal.getTime();
        }
        else {
            _startDate = periodType.getStartDate();
            _endDate = periodType.getEndDate();
        }
        // Raw X limits are the period bounds in milliseconds; onDraw copies them into the helper,
        // so this must run before the first draw.
        _rawMinX = _startDate.getTime();
        _rawMaxX = _endDate.getTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Precondition: setupDataSet and a positive logical size must come before drawing.
        if(_dataSet == null || _logicalWidth <= 0 || _logicalHeight <= 0)
        {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        getInsulinCanvasHelper().init(_dataSet, getWidth(), getHeight(), _logicalWidth, _logicalHeight, _logicalPaddingLeft, _logicalPaddingRight,
                                 _logicalPaddingTop, _logicalPaddingBottom, showBolus, showBasal);
        // The X limits are applied after init, using the period from setDatesForRange.
        getInsulinCanvasHelper().setRawMinX(_rawMinX);
        getInsulinCanvasHelper().setRawMaxX(_rawMaxX);

        drawInsulinYTexts(canvas);
        drawGraphData(canvas);
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return getInsulinCanvasHelper();
    }

    public InsulinCanvasHelper getInsulinCanvasHelper()
    {
        return _insulinCanvasHelper;
    }

    public void setupDataSet(InsulinDataSet dataSet)
    {
        _dataSet = dataSet;
    }

    @Override
    public boolean isShowingData() {
        // Requires setupDataSet to have been called first.
        return !_dataSet.isEmpty();
    }

    private void drawGraphData(Canvas canvas) {
        int color = getResources().getColor(R.color.wp_graph_normal);
        int lightColor = ColorConverter.colorWithLightnessMultiplied(color, 0.5f);

        // bluePaint draws bolus bars in wp_graph_normal, and greenPaint draws basal bars in its
        // half-lightness copy.
        Paint bluePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
        Paint greenPaint = new Paint (Paint.ANTI_ALIAS_FLAG);

        bluePaint.setColor(color);
        greenPaint.setColor(lightColor);

        float barWidth = getBarWidth();
        // Stays 0 unless both series are shown, so a single series is centered on its timestamp.
        float offset = 0;

        AtomicInteger bolusIndex = new AtomicInteger(0);
        AtomicInteger basalIndex = new AtomicInteger(0);
        DataPoint[] dataPoints;

        // Points arrive merged in X order; when bolus and basal share an X, both come back in one
        // call and are drawn in the same slot.
        while (true)
        {
            dataPoints = _dataSet.nextDataPoints(bolusIndex, basalIndex, !showBolus, !showBasal);
            DataPoint bolus = dataPoints[0];
            DataPoint basal = dataPoints[1];
            if (bolus == null && basal == null)
            {
                break;
            }
            else
            {
                //Draw bolus and basal with checkbox option
                if(showBasal && showBolus){
                    //Because it's 2 bars in 1 width space, each bar must be half as thick
                    bluePaint.setStrokeWidth(barWidth/2);
                    greenPaint.setStrokeWidth(barWidth/2);

                    //Since there're 2 bars, offset each bar's x value, so they don't overlap
                    offset = barWidth/4;
                }
                else{
                    //Draw bolus or basal with checkbox option
                    bluePaint.setStrokeWidth(barWidth);
                    greenPaint.setStrokeWidth(barWidth);
                }

                // Example with barWidth 16 and both series shown: strokes are 8 wide and centered
                // 4 px left and right of the timestamp, so the bars cover fx−8 to fx and fx to
                // fx+8 without overlapping.
                if(bolus != null)
                    drawBar(canvas, bolus.getX(), bolus.getY(), bluePaint, -offset);

                if(basal != null)
                    drawBar(canvas, basal.getX(), basal.getY(), greenPaint, offset);
            }
        }
    }

    private void drawBar(Canvas canvas, double x, double y, Paint paint, float offset){
        // Each bar runs from the helper's data-area start Y to the value's Y, so its height grows
        // with the value; x is rounded before the offset is added.
        float fx = Math.round(getInsulinCanvasHelper().rawXToDeviceX(x));
        float bottom = getInsulinCanvasHelper().getDeviceDataStartY();
        float top = getInsulinCanvasHelper().rawYToDeviceY(y);

        canvas.drawLine(fx + offset, bottom, fx + offset, top, paint);
    }

    public float getBarWidth() {
        int maxBarWidth = getResources().getDimensionPixelSize(R.dimen.wp_graph_max_insulin_bar_width);
        float spaceBetweenBars = getResources().getDimensionPixelSize(R.dimen.wp_graph_insulin_space_between_bars);

        // The slot count follows the period length: one day or less gives 24 hourly slots, 2 to 31
        // days one slot per day, and longer periods 12 slots.
        double totalBars = (double) DateUtil.daysInRange(_startDate, _endDate);
        if (totalBars <= 1) {
            totalBars = 24;
        }
        else if (totalBars > 1 && totalBars <= 31) {
            totalBars = (int) totalBars;
        }
        else if (totalBars > 31) {
            totalBars = 12;
        }

        // Example: a logical width of 350, 7 days and 10 px spacing give 50 − 5 = 45, kept if the
        // maximum is larger, then reduced to 44 by the loop below.
        float barWidth = Math.round(Math.min(getInsulinCanvasHelper().getDrawingAreaLogicalWidth()/totalBars - spaceBetweenBars/2, maxBarWidth));
        //make sure that it is a multiple of 4, so the halved bars and their quarter-width offsets land on whole pixels.
        while (barWidth % 4 > 0) {
            barWidth--;
        }
        return barWidth;
    }

    private void drawInsulinYTexts(Canvas canvas) {
        // Only two labels are drawn: the scale's maximum and the lowest visible value, not the
        // zero that the scale's minimum is pinned to.
        Set<GraphText> yValues = new HashSet<>();
        yValues.add(new GraphText(getInsulinCanvasHelper().getRawMaxY(), _dataSet.getDecimals()));
        yValues.add(new GraphText(getInsulinCanvasHelper().getTrueRawMinY(), _dataSet.getDecimals()));
        drawTexts(yValues, canvas);
    }

    // Returns a string containing the last bolus value followed by the last basal value in parentheses.
    public String getLastReadingString(int decimalPoints)
    {
        // Delegates to the data set, so setupDataSet must be called first.
        return _dataSet.getLastReadingString(decimalPoints);
    }

}
