/*
 * Draws a one-day chart with one vertical bar per hour, each running from a point's lowest to
 * highest value, with half-disk caps at both ends and a dot at the mean. setupDataSet supplies the
 * data, and getRawXForHour places bars on the day of the start date, which setDatesForRange fills
 * with today when unset. onDraw initializes the shared HourlyTrendCanvasHelper and calls
 * applyWarningYRangeToMinMax before drawing the warning band, the Y labels and the bars. Each bar
 * is split where it crosses the data set's warning limits, so segments and caps outside the range
 * use the lightened abnormal color and the rest use the lightened normal color.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.utilities.color.ColorConverter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;

public class HourlyTrendGraph extends GraphDataView
{
    /**
     * Stroke width of every bar and diameter of every cap, in device pixels; recomputed on each
     * drawGraphData call and kept even.
     */
    private float _barWidth;
    /**
     * Diameter of the mean dot, derived from _barWidth in drawGraphData.
     */
    private float _meanDotWidth;
    private HourlyTrendDataSet _dataSet;

    public HourlyTrendGraph(Context context)
    {
        super(context);
    }

    public HourlyTrendGraph(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HourlyTrendGraph(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public double getDataSetMean(){
        return _dataSet.getMean();
    }

    /**
     * One helper per view, re-initialized on every onDraw so coordinate conversions follow the
     * current view size and dates.
     */
    private HourlyTrendCanvasHelper _hourlyTrendCanvasHelper = new HourlyTrendCanvasHelper();
    public void setupDataSet(HourlyTrendDataSet dataSet)
    {
        _dataSet = dataSet;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Precondition: setupDataSet and a positive logical size must come before the first draw.
        if (_dataSet == null || _logicalWidth <= 0 || _logicalHeight <= 0)
        {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        // An empty data set draws nothing, not even the warning band or labels.
        if (_dataSet.isEmpty())
        {
            return;
        }

        // init must run first, because every later drawing step converts raw values to device
        // coordinates through this helper.
        getHourlyTrendCanvasHelper().init(_dataSet, getWidth(), getHeight(), _logicalWidth, _logicalHeight, _logicalPaddingLeft, _logicalPaddingRight,
                _logicalPaddingTop, _logicalPaddingBottom, getStartDate(), getEndDate());
        getHourlyTrendCanvasHelper().applyWarningYRangeToMinMax(_dataSet);

        drawWarningRect(canvas, _dataSet);
        drawYTexts(canvas, _dataSet.getBaseDataSet());
        drawGraphData(canvas);
    }

    @Override
    public boolean isShowingData() {
        // Requires setupDataSet to have been called first.
        return !_dataSet.isEmpty();
    }

    @Override
    public CanvasHelper getCanvasHelper()
    {
        return getHourlyTrendCanvasHelper();
    }

    public HourlyTrendCanvasHelper getHourlyTrendCanvasHelper()
    {
        return _hourlyTrendCanvasHelper;
    }

    /**
     * These initializers run during construction, after the superclass constructor; bars and caps
     * use the half-lightness variants, while the mean dot uses the full colors.
     */
    int normalColor = getResources().getColor(R.color.wp_graph_normal);
    int abnormalColor = getResources().getColor(R.color.wp_graph_abnormal);
    int lightNormalColor = ColorConverter.colorWithLightnessMultiplied(getResources().getColor(R.color.wp_graph_normal), 0.5f);
    int lightAbnormalColor = ColorConverter.colorWithLightnessMultiplied(getResources().getColor(R.color.wp_graph_abnormal), 0.5f);

    public void drawGraphData(Canvas canvas)
    {
        // Example: a 480 px drawing area and 8 px spacing give 480/24 − 4 = 16, kept if the
        // maximum is larger; a result of 17 would become 16 below.
        int maxBarWidth = getResources().getDimensionPixelSize(R.dimen.wp_graph_max_trends_bar_width);
        float spaceBetweenBars = getResources().getDimensionPixelSize(R.dimen.wp_graph_trends_space_between_bars);

        // Fit one bar per hour (24 bars) into the drawing area, leaving half the bar spacing, capped at the maximum bar width.
        _barWidth = Math.round(Math.min(getHourlyTrendCanvasHelper().getDrawingAreaDeviceWidth()/24.0 - spaceBetweenBars/2, maxBarWidth));
        if (_barWidth % 2 == 1) {
             //For odd width set it to even value, so we don't have 0.5 bitmap position.
            _barWidth--;
        }

        // The dot is narrower than the bar by the offset dimension, so some bar color shows on
        // each side of it.
        _meanDotWidth = _barWidth - getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_trend_dot_width_offset);

        for(HourlyTrendDataPoint tmhTrendDataPoint : _dataSet.getTrendData()){
            if(tmhTrendDataPoint == null)
                continue;
            // low and high begin as the point's own values and get clamped to the warning limits
            // for the normal segment; alteredLow and alteredHigh keep the real values whenever a
            // cap falls outside the range.
            double low = tmhTrendDataPoint.getLowestValue();
            double high = tmhTrendDataPoint.getHighestValue();
            // x is the timestamp of half past this hour, so each bar sits in the middle of its
            // hour.
            double x = getRawXForHour(tmhTrendDataPoint.getHourOfDay());
            double alteredLow = 0;
            double alteredHigh = 0;
            boolean drawNormalBar = true;
            boolean normalLowColor = true;
            boolean normalHighColor = true;

            // Example with warning range 70–180 and a point from 50 to 200: this draws an abnormal
            // segment 50–70, the next block draws 180–200, the normal bar covers 70–180, and both
            // caps are abnormal.
            if(_dataSet.isWarningMinYSet() && tmhTrendDataPoint.getLowestValue() < _dataSet.getWarningMinY()) {
                low = _dataSet.getWarningMinY();
                alteredLow = tmhTrendDataPoint.getLowestValue();
                normalLowColor = false;
                double abnormalTop = low;

                // The whole bar lies below the warning range, so the cap is altered and no normal bar is drawn.
                if(tmhTrendDataPoint.getHighestValue() < _dataSet.getWarningMinY()){
                    abnormalTop = alteredHigh = tmhTrendDataPoint.getHighestValue();
                    drawNormalBar = false;
                    normalHighColor = false;
                }

                drawBar(canvas, x, alteredLow, abnormalTop, lightAbnormalColor);
            }

            // Example with range 70–180 and a point from 190 to 220: one abnormal segment 190–220,
            // no normal bar, and both caps abnormal at 220 and 190.
            if(_dataSet.isWarningMaxYSet() && tmhTrendDataPoint.getHighestValue() > _dataSet.getWarningMaxY()){
                high = _dataSet.getWarningMaxY();
                alteredHigh = tmhTrendDataPoint.getHighestValue();
                normalHighColor = false;
                double abnormalBottom = high;

                // The whole bar lies above the warning range, so the cap is altered and no normal bar is drawn.
                if(tmhTrendDataPoint.getLowestValue() > _dataSet.getWarningMaxY()){
                    abnormalBottom = alteredLow = tmhTrendDataPoint.getLowestValue();
                    drawNormalBar = false;
                    normalLowColor = false;
                }

                drawBar(canvas, x, abnormalBottom, alteredHigh, lightAbnormalColor);
            }

            // The normal part of the bar is drawn between the values clamped to the warning range.
            if(drawNormalBar){
                drawBar(canvas, x, low, high, lightNormalColor);
            }

            // The caps are drawn separately. If the high cap is not normal then alteredHigh has been set, so pass that in instead. Same goes for alteredLow.
            drawHalfCircle(canvas, x, normalHighColor ? high : alteredHigh, true, normalHighColor ? lightNormalColor : lightAbnormalColor);
            // The low cap is the lower half-disk, so it hangs below the bar's bottom end.
            drawHalfCircle(canvas, x, normalLowColor ? low : alteredLow, false, normalLowColor ? lightNormalColor : lightAbnormalColor);

            // And the mean dot color changes based on whether the mean value lies outside the warning range.
            boolean abnormalMean = (_dataSet.isWarningMaxYSet() && tmhTrendDataPoint.getMeanValue() > _dataSet.getWarningMaxY())
                    || (_dataSet.isWarningMinYSet() && tmhTrendDataPoint.getMeanValue() < _dataSet.getWarningMinY());
            // Drawn last so the dot sits on top of the bar and caps.
            drawMeanDot(canvas, x, tmhTrendDataPoint.getMeanValue(), abnormalMean ? abnormalColor : normalColor);
        }
    }

    /**
     * _graphPaint is shared with the cap and dot drawing, so style, width and color must be set on
     * every call.
     */
    private void drawBar(Canvas canvas, double x, double low, double high, int color){
        _graphPaint.setStyle(Paint.Style.STROKE);
        _graphPaint.setStrokeWidth(_barWidth);
        _graphPaint.setColor(color);

        float fx = getHourlyTrendCanvasHelper().rawXToDeviceX(x);
        float fLow = getHourlyTrendCanvasHelper().rawYToDeviceY(low);
        float fHigh = getHourlyTrendCanvasHelper().rawYToDeviceY(high);

        // Round the coordinates so the line is not drawn at half-pixel positions
        canvas.drawLine(Math.round(fx), Math.round(fLow), Math.round(fx), Math.round(fHigh), _graphPaint);
    }

    private void drawHalfCircle(Canvas canvas, double x, double y, boolean topHalf, int color){
        float fx = getHourlyTrendCanvasHelper().rawXToDeviceX(x);
        float fy = getHourlyTrendCanvasHelper().rawYToDeviceY(y);

        // Canvas angles run clockwise from the 3 o'clock position, so −180 sweeps through 12
        // o'clock for the upper half and +180 through 6 o'clock for the lower half.
        float sweepAngle = topHalf ? -180.0f : 180.0f;

        // startingAngle is 0 since we're drawing a semi-circle
        Path semicircle = new Path();
        // The oval is a square of side _barWidth centered on the bar end, matching the bar's
        // width; because _barWidth is even its half is a whole pixel, and close() adds the flat
        // edge through the center so the fill is a half-disk.
        semicircle.addArc(new RectF(Math.round(fx - _barWidth / 2), Math.round(fy - _barWidth / 2),
                Math.round(fx + _barWidth / 2), Math.round(fy + _barWidth / 2)), 0, sweepAngle);
        semicircle.close();

        _graphPaint.setStyle(Paint.Style.FILL);
        _graphPaint.setColor(color);
        canvas.drawPath(semicircle, _graphPaint);
    }

    private void drawMeanDot(Canvas canvas, double x, double meanValue, int color)
    {
        float fx = getHourlyTrendCanvasHelper().rawXToDeviceX(x);
        float fy = getHourlyTrendCanvasHelper().rawYToDeviceY(meanValue);

        Path meanDot = new Path();
        // Radius is half the dot width, centered on the mean value.
        meanDot.addCircle(fx, fy, _meanDotWidth / 2, Path.Direction.CW);
        meanDot.close();

        _graphPaint.setStyle(Paint.Style.FILL);
        _graphPaint.setColor(color);
        canvas.drawPath(meanDot, _graphPaint);
    }

    private double getRawXForHour(int hour)
    {
        // Hours outside 0–23 return −1 instead of a timestamp.
        if(hour < 0 || hour > 23){
            return -1;
        }
        // The date comes from the start date and only the hour and minute are replaced, so seconds
        // and milliseconds carry over; for a start of 00:00:00.000 and hour 13 the result is 13:30
        // on that day.
        Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
        cal.setTime(new Date(getStartDate().getTime()));
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 30);
        return cal.getTime().getTime();
    }

    /**
     * The range argument is not used; only dates still null are filled, and dates already set are
     * left as they are.
     */
    @Override
    public void setDatesForRange(DayWeekMonthYear range)
    {
        //For hourly graph we use today's date as a 1 day date range when no dates are set.
        //Start of the day.
        if (_startDate == null)
        {
            // Start of today: 00:00:00.000.
            Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            calendar.setTime(new Date());
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            _startDate = calendar.getTime();
        }

        //End of the day.
        if (_endDate == null)
        {
            // End of today: 23:59:59 with milliseconds set to 0.
            Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            calendar.setTime(new Date());
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            _endDate = calendar.getTime();
        }
    }
}
