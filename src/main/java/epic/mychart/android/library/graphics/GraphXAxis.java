package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Date;

/**
 * The x-axis view of a graph view
 */
@SuppressWarnings("WeakerAccess")
public class GraphXAxis extends LinearLayout {
    private View _dynamicLabelView;
    private View _tickView;
    private ConstraintLayout _genericLabelView;

    private TextView _genericLabelLeft;
    private TextView _genericLabelMiddle;
    private TextView _genericLabelRight;

    private Paint _tickPaint;
    private Paint _labelPaint;

    private CanvasHelper _canvasHelper;

    /**
     * Logical sizes come from integer resources and are read in field initializers, before any
     * constructor body runs. They are the coordinate space that the canvas helper maps onto device
     * pixels.
     */
    private double _logicalWidth = getResources().getInteger(R.integer.wp_graph_view_width);
    private double _logicalPaddingLeft = getResources().getInteger(R.integer.wp_graph_view_y_axis_width);
    private double _logicalPaddingRight = getResources().getInteger(R.integer.wp_graph_view_data_padding_right);
    private int _labelPadding;

    private Date _startDate;
    private Date _endDate;
    private GraphView.GraphType _graphType;

    public GraphXAxis(Context context) {
        super(context);

        _canvasHelper = new LineCanvasHelper();
        _labelPadding = getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_label_padding);
        _tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public GraphXAxis(Context context, AttributeSet attrs) {
        super(context, attrs);

        _canvasHelper = new LineCanvasHelper();
        _labelPadding = getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_label_padding);
        _tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public GraphXAxis(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _canvasHelper = new LineCanvasHelper();
        _labelPadding = getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_label_padding);
        _tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Initializes the graph x axis view
     * @param parentView The parent view of the graph view and its axes
     */
    public void init(View parentView) {
        // LinearLayout is a ViewGroup, which skips onDraw by default. Without this call the hourly
        // ticks and labels would never be painted.
        setWillNotDraw(false);

        _tickView = parentView.findViewById(R.id.wp_graph_x_axis_ticks);
        _dynamicLabelView = parentView.findViewById(R.id.wp_graph_x_axis_dynamic_labels);

        _genericLabelView = (ConstraintLayout)parentView.findViewById(R.id.wp_graph_x_axis_generic_labels);
        _genericLabelLeft = (TextView)parentView.findViewById(R.id.wp_graph_x_axis_generic_label_left);
        _genericLabelMiddle = (TextView)parentView.findViewById(R.id.wp_graph_x_axis_generic_label_middle);
        _genericLabelRight = (TextView)parentView.findViewById(R.id.wp_graph_x_axis_generic_label_right);

        _tickPaint.setStyle(Paint.Style.STROKE);
        _tickPaint.setColor(getResources().getColor(R.color.wp_graph_text));
        _tickPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_tick_width));

        _labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _labelPaint.setTextAlign(Paint.Align.CENTER);
        _labelPaint.setColor(getResources().getColor(R.color.wp_graph_text));
        // The label size is multiplied by the system font scale so axis labels follow the user's
        // text size setting.
        float scale = getResources().getConfiguration().fontScale;
        _labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size) * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shouldShowDynamicAxis()) {
            // The helper is re-initialised on every draw with the current pixel size, so a resize
            // is picked up. Logical height and vertical padding are 0 because only the x mapping
            // is used here.
            _canvasHelper.init(getWidth(), getHeight(), _logicalWidth, 0, _logicalPaddingLeft, _logicalPaddingRight, 0, 0);

            drawTicksAndLabelsForDay(canvas);
        }
    }

    /**
     * Sets up the graph x-axis to show the tick marks
     *
     * @param startDate The start date of the x-axis. This should have a time of 0:00 AM
     * @param endDate The end date of the x-axis. This should have a time of 0:00 AM
     */
    public void setupFor(Date startDate, Date endDate, GraphView.GraphType graphType) {
        _startDate = startDate;
        _endDate = endDate;
        _graphType = graphType;

        if (shouldShowDynamicAxis()) {
            // INVISIBLE rather than GONE keeps the tick row's space in the layout. The ticks
            // themselves are painted on this view's canvas, from y = 0 down.
            _tickView.setVisibility(INVISIBLE);
            _dynamicLabelView.setVisibility(VISIBLE);
            _genericLabelView.setVisibility(GONE);

            // Determine the proper height for the label view
            int labelHeight = getTextHeight("0") + _labelPadding;
            if (!DateFormat.is24HourFormat(getContext())) {
                // We double the height for non-24 hour format because we have an "am/pm" label below.
                labelHeight *= 2;
            }
            _dynamicLabelView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, labelHeight));
        } else {
            _tickView.setVisibility(GONE);
            _dynamicLabelView.setVisibility(GONE);
            _genericLabelView.setVisibility(VISIBLE);

            setGenericLabels();
        }
    }

    /**
     * Returns true if the dynamic axis should be shown, instead of the generic labels at the
     * left, middle, and right of the x-axis
     *
     * @return Returns true if logical x values are "times", and therefore should show a user-friendly
     * 24h axis. Otherwise, it'll show generic labels for the min, mean, and max.
     */
    private boolean shouldShowDynamicAxis() {
        // The hourly axis is used only for a single-day range that is not a bar graph. Every other
        // case falls back to the three generic date labels.
        return DateUtil.isSameDay(_startDate, _endDate) && _graphType != GraphView.GraphType.BAR;
    }

    /**
     * Draws the ticks and labels for the time axis, one tick per hour.
     * @param canvas The canvas to draw on
     */
    private void drawTicksAndLabelsForDay(Canvas canvas) {
        float startX = _canvasHelper.getDeviceDataStartX();
        // The drawing width is split into 24 hourly gaps. For example, 480 px gives 20 px per
        // hour.
        float spacingPerHour = (float)_canvasHelper.getDrawingAreaDeviceWidth() / 24;

        Rect dynamicLabelRect = new Rect();
        _dynamicLabelView.getDrawingRect(dynamicLabelRect);
        // The label view's rect is converted into this view's coordinates, because its text is
        // drawn on this view's canvas. _dynamicLabelView must be a descendant of this view, or the
        // framework throws IllegalArgumentException.
        offsetDescendantRectToMyCoords(_dynamicLabelView, dynamicLabelRect);

        // There are 25 iterations, hours 0 through 24, so the last tick lands on the right edge of
        // the drawing area.
        for (int currentHour = 0; currentHour < 25; currentHour++) {
            // Every sixth hour gets a large tick
            int tickLength = currentHour % 6 == 0 ?
                    getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_tick_height_large) :
                    getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_tick_height_small);

            canvas.drawLine(startX, 0, startX, tickLength, _tickPaint);

            String topLabelText = topLabelForHour(currentHour);
            String bottomLabelText = bottomLabelForHour(currentHour);
            int topLabelHeight = getTextHeight(topLabelText);
            int bottomLabelHeight = getTextHeight(bottomLabelText);
            int labelPadding = _labelPadding;

            if (!StringUtil.isNullOrEmpty(topLabelText)) {
                // If the item to be printed has a top label, print it
                canvas.drawText(topLabelText, startX, dynamicLabelRect.top + topLabelHeight, _labelPaint);
            }

            if (!StringUtil.isNullOrEmpty(bottomLabelText)) {
                // If the item to be printed has a bottom label, print it
                canvas.drawText(bottomLabelText, startX, dynamicLabelRect.top + topLabelHeight + bottomLabelHeight + labelPadding, _labelPaint);
            }

            startX += spacingPerHour;
        }
    }

    /**
     * Returns null except at hours 0, 6, 12, 18 and 24. In 12-hour mode hours 0 and 24 read "12",
     * and 18 reads "6".
     */
    private String topLabelForHour(int hourNumber) {
        // If the top label is set to null and the bottom label is set to something, we don't
        // actually draw the top label. We only set top labels when we want bottom labels, so
        // the bottom labels will be bottom-aligned.
        String topLabel = null;
        boolean is24HourFormat = DateFormat.is24HourFormat(getContext());

        switch (hourNumber) {
            case 0:
                topLabel = is24HourFormat ? "00" : "12";
                break;
            case 6:
                topLabel = is24HourFormat ? "06" : "6";
                break;
            case 12:
                topLabel = "12";
                break;
            case 18:
                topLabel = is24HourFormat ? "18" : "6";
                break;
            case 24:
                topLabel = is24HourFormat ? "00" : "12";
                break;
        }

        return topLabel;
    }

    /**
     * Returns null in 24-hour mode. In 12-hour mode it labels hours 0 and 24 as am and 12 as pm,
     * and all other hours as null.
     */
    private String bottomLabelForHour(int hourNumber) {
        String bottomLabel = null;
        boolean is24HourFormat = DateFormat.is24HourFormat(getContext());

        // When not running in 24-hour format, we use am/pm labels
        if (!is24HourFormat) {
            switch (hourNumber) {
                case 0:
                case 24:
                    bottomLabel = getResources().getString(R.string.wp_generic_am);
                    break;
                case 12:
                    bottomLabel = getResources().getString(R.string.wp_generic_pm);
                    break;
            }
        }

        return bottomLabel;
    }

    /**
     * Updates the labels to show the start, middle, and end dates in the x-axis
     */
    private void setGenericLabels() {
        Date middleDate = DateUtil.getDateBetween(_startDate, _endDate);

        // This is reached only when the dynamic axis is off. Here a same-day range means a bar
        // graph, which shows a single "today" label.
        if (DateUtil.isSameDay(_startDate, _endDate) && _graphType == GraphView.GraphType.BAR) {
            // Show the current date only
            _genericLabelLeft.setText("");
            _genericLabelMiddle.setText(getResources().getString(R.string.wp_generic_today));
            _genericLabelRight.setText("");
        } else {
            // Determine how much information to show. If we're in the same year, omit the year.
            DateUtil.DateFormatType dateFormatType = DateUtil.DateFormatType.MEDIUM_WITHOUT_YEAR;
            if (!DateUtil.isSameYear(_startDate, _endDate)) {
                dateFormatType = DateUtil.DateFormatType.MEDIUM;
            }

            _genericLabelLeft.setText(DateUtil.dateToString(getContext(), _startDate, dateFormatType));
            _genericLabelMiddle.setText(DateUtil.dateToString(getContext(), middleDate, dateFormatType));
            _genericLabelRight.setText(DateUtil.dateToString(getContext(), _endDate, dateFormatType));
        }
    }

    /**
     * Gets the pixel height of the provided text using the current label paint
     * @param textLabel The text to measure
     * @return The text height
     */
    private int getTextHeight(String textLabel) {
        // Null or empty text measures 0 high, so hours without a label add nothing to the baseline
        // offsets.
        if (StringUtil.isNullOrEmpty(textLabel)) {
            return 0;
        }

        Rect textBoundsRect = new Rect();
        _labelPaint.getTextBounds(textLabel, 0, textLabel.length(), textBoundsRect);

        // This is the height of the glyph bounds of this exact text, not the font's full line
        // height.
        return textBoundsRect.height();
    }
}
