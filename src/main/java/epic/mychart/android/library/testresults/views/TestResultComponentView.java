package epic.mychart.android.library.testresults.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.UiUtil;

import java.text.NumberFormat;

/**
 * Custom view that displays a test result component as a graph
 */
public class TestResultComponentView extends View {
    //Graph positioning
    private static final double GRAPH_VALUE_AREA = .9;
    /**
     * The value arrow is kept between 10% (GRAPH_PERCENT_PADDING) and 90% (GRAPH_VALUE_AREA) of
     * the width, and setComponent rescales the axis when the value would fall outside. The two
     * must add up to 1 for that rescaling to land exactly on those bounds.
     */
    private static final double GRAPH_PERCENT_PADDING = .1;

    private TestComponent _component;
    private double _beginValue;
    private int _valueHeight;
    private int _valueColor;
    private int _valueOffset;
    private TextPaint _valuePaint;
    private NumberFormat _valueFormatter;
    private int _arrowSize;
    private Path _arrowPath;
    private int _graphHeight;
    private float _graphPositionTop;
    private TextPaint _rangeLabelPaint;
    private int _rangeLabelHeight;
    private int _rangeLabelOffset;
    private Paint _graphInRangePaint;
    private Paint _graphOutOfRangePaint;
    private int _rangeMinimumWidth;
    private boolean _isRTL;

    /**
     * Runs from 0 to 1. It scales both the arrow's distance from the left edge and the number
     * shown. At exactly 1 the component's own value string is drawn instead of a formatted one.
     */
    private float _animationProgress;

    /**
     * Relative position of the low point.  0 = at the absolute left of the graph, 1 = at the
     * absolute right of graph.
     */
    private float _lowRelativePosition;
    /**
     * Relative position of the high point.  0 = at the absolute left of the graph, 1 = at the
     * absolute right of graph.
     */
    private float _highRelativePosition;
    /**
     * Relative position of the value.  0 = at the absolute left of the graph, 1 = at the absolute
     * right of graph.
     */
    private float _valueRelativePosition;

    /**
     * Absolute distance from the left edge of the view that we should draw the low range label.
     * If -1, indicates that we should use _lowHighLabelAbsolutePositionX instead.
     */
    private float _lowLabelAbsolutePositionX;
    /**
     * Absolute distance from the left edge of the view that we should draw the high range label.
     * If -1, indicates that we should use _lowHighLabelAbsolutePositionX instead.
     */
    private float _highLabelAbsolutePositionX;
    /**
     * Absolute distance from the left edge of the view that we should draw the midpoint label.
     * If -1, indicates that we should use _lowLabelAbsolutePositionX and _highLabelAbsolutePositionX
     * instead.
     */
    private float _lowHighLabelAbsolutePositionX;

    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final Path _arrowPathOffset = new Path();
    private final Rect _displayTextBounds = new Rect();

    public TestResultComponentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public TestResultComponentView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize(context);
    }

    public TestResultComponentView(Context context) {
        // Chains through the three-argument constructor, so initialize runs once per instance.
        this(context, null);
    }

    public TestResultComponentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize(Context context) {

        _isRTL = false;

        _arrowSize = (int) context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_arrow_height);

        _graphHeight = (int) context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_bar_height);
        _rangeMinimumWidth = (int) context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_range_minimum_width);

        _valuePaint = UiUtil.getPaintFromTextStyle(context, R.style.WP_Text_TestResultValue);
        _valuePaint.setTextAlign(Paint.Align.CENTER);

        _valueColor = _valuePaint.getColor();

        Paint.FontMetricsInt metricsInt = _valuePaint.getFontMetricsInt();
        // Text height from ascent to descent. _valueOffset is the baseline that puts the top of
        // the value text at y = 0.
        _valueHeight = metricsInt.descent - metricsInt.ascent;
        _valueOffset = -metricsInt.ascent;

        _rangeLabelPaint = UiUtil.getPaintFromTextStyle(context, R.style.WP_Text_Caption);
        _rangeLabelPaint.setTextAlign(Paint.Align.CENTER);

        metricsInt = _rangeLabelPaint.getFontMetricsInt();
        _rangeLabelHeight = metricsInt.descent - metricsInt.ascent;
        _rangeLabelOffset = -metricsInt.ascent;

        // Vertical stack, top to bottom: value text, arrow, bar, range labels. onMeasure sums the
        // same four heights.
        _graphPositionTop = _valueHeight + _arrowSize;

        _graphInRangePaint = UiUtil.getPaintFromColorResource(context, R.color.wp_ComponentGraphInRangeColor);
        _graphInRangePaint.setStyle(Paint.Style.FILL);

        _graphOutOfRangePaint = UiUtil.getPaintFromColorResource(context, R.color.wp_ComponentGraphOutOfRangeColor);
        _graphOutOfRangePaint.setStyle(Paint.Style.FILL);

        // Triangle with its tip at the origin and its base _arrowSize above. onDraw offsets it so
        // the tip touches the top of the bar.
        _arrowPath = new Path();
        _arrowPath.moveTo(0, 0);
        _arrowPath.lineTo(_arrowSize, -_arrowSize);
        _arrowPath.lineTo(-_arrowSize, -_arrowSize);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to draw until setComponent has run.
        if (_component == null) {
            return;
        }

        int viewWidth = getMeasuredWidth();

        //Calculate the x positions of the low, high and value points
        float lowPosition = getHorizontalDistanceAdjustedForRTL(viewWidth, (float)viewWidth * _lowRelativePosition);
        float highPosition = getHorizontalDistanceAdjustedForRTL(viewWidth, (float)viewWidth * _highRelativePosition);
        // Multiplying by the progress slides the arrow in from the left edge as the animation
        // runs.
        float valuePosition = getHorizontalDistanceAdjustedForRTL(viewWidth, (float)viewWidth * _valueRelativePosition * _animationProgress);
        // A narrow normal range is widened by _rangeMinimumWidth, split evenly on both sides. This
        // uses integer division, so an odd width loses one pixel.
        if(highPosition - lowPosition < _rangeMinimumWidth){ //Make sure there is enough room for the graph bar
            lowPosition -= _rangeMinimumWidth / 2;
            highPosition += _rangeMinimumWidth / 2;
        }


        //Calculate the displayed value
        String valueText;
        // The final frame shows the value string exactly as received. In-between frames
        // interpolate from _beginValue, the value at the left edge, with the same number of
        // decimals as the final string.
        if(_animationProgress == 1F){
            valueText = _component.getValue();
        }
        else {
            double rangedValue = (_component.getNumericValue() - _beginValue) * _animationProgress + _beginValue;
            valueText = _valueFormatter.format(rangedValue);
        }

        //Make sure the value text is not being drawn cut off
        _valuePaint.getTextBounds(valueText, 0, valueText.length(), _displayTextBounds);
        int textHalfWidth = (_displayTextBounds.right - _displayTextBounds.left) / 2;
        // Keeps the text's center at least half its width from either edge. For example, 60 px
        // wide text in a 400 px view is centered between 30 and 370. The arrow is not clamped and
        // stays at the true position.
        float valueDisplayPosition = Math.max(Math.min(valuePosition, viewWidth - textHalfWidth), textHalfWidth); //Make sure the value text is not being drawn cut off

        //Draw the value and arrow
        canvas.drawText(valueText, valueDisplayPosition, _valueOffset, _valuePaint);
        _arrowPath.offset(valuePosition, _graphPositionTop, _arrowPathOffset);
        canvas.drawPath(_arrowPathOffset, _valuePaint);

        //Draw the graph bars
        canvas.drawRect(0, _graphPositionTop, viewWidth, _graphPositionTop + _graphHeight, _graphOutOfRangePaint);
        canvas.drawRect(Math.min(lowPosition, highPosition), _graphPositionTop, Math.max(lowPosition, highPosition), _graphPositionTop + _graphHeight, _graphInRangePaint);

        //Draw the labels
        if(_lowHighLabelAbsolutePositionX > -1){ //If the low and high point labels are too close together, combine them
            // Labels sit right under the bar; _rangeLabelOffset puts the baseline so the text top
            // meets the bar's bottom.
            canvas.drawText(_component.getDisplayRange(), _lowHighLabelAbsolutePositionX, _graphPositionTop + _graphHeight + _rangeLabelOffset, _rangeLabelPaint);
        } else { //If the label strings are long, draw them separately so they don't overlap and cut off.
            canvas.drawText(_component.getLow(), _lowLabelAbsolutePositionX, _graphPositionTop + _graphHeight + _rangeLabelOffset, _rangeLabelPaint);
            canvas.drawText(_component.getHigh(), _highLabelAbsolutePositionX, _graphPositionTop + _graphHeight + _rangeLabelOffset, _rangeLabelPaint);
        }
    }

    /**
     * Sets the current component for the cell, and triggers the animation for the cell.
     *
     * @param component The component to display for this cell
     * @param animate Whether to animate the component display.
     */
    public void setComponent(TestComponent component, boolean animate) {
        _component = component;
        // Decimals come from the value string so animated frames match the final text's precision.
        _valueFormatter = getNumberFormat(component);

        // The paint is shared across calls, so a normal component must restore the color captured
        // in initialize after an abnormal one changed it.
        if (component.isAbnormal()) {
            _valuePaint.setColor(AndroidApi.getColor(getContext(), R.color.wp_abnormal));
        } else {
            _valuePaint.setColor(_valueColor);
        }

        //Put a buffer of half the range on each side of the low/high points
        double range = component.getNumericHigh() - component.getNumericLow();
        // The axis spans the normal range plus half of it on each side. Example: low 10, high 20,
        // value 15 gives range 10 and an axis from 5 to 25. The value sits at (15 - 5) / 20 = 0.5,
        // low at 0.25 and high at 0.75.
        double buffer = range / 2; //Buffer to put on each side of low/high points
        double beginValue = component.getNumericLow() - buffer;
        double endValue = component.getNumericHigh() + buffer;
        double valueRange = endValue - beginValue;
        _valueRelativePosition = ((float)(component.getNumericValue() - beginValue)) / (float)valueRange;

        //Rescale the graph so that the value point stays inside the padded area.
        if(_valueRelativePosition > GRAPH_VALUE_AREA){ //Value point near the end of the graph
            // Stretches the right end so the value lands at exactly 0.9, since the expression
            // reduces to (value - begin) / 0.9. Example: low 10, high 20, value 30 gives a span of
            // 25 / 0.9 = 27.8, low at 0.18 and high at 0.54. The left end stays put.
            valueRange = (component.getNumericValue() - GRAPH_PERCENT_PADDING*beginValue)/GRAPH_VALUE_AREA - beginValue; //Extend the graph past the value point
            _valueRelativePosition = ((float)(component.getNumericValue()-beginValue)) / (float)valueRange;
        }
        else if(_valueRelativePosition < GRAPH_PERCENT_PADDING){ //Value point near the start of the graph
            // Moves the left end so the value lands at exactly 0.1 while the right end stays put.
            // Example: low 10, high 20, value 0 gives begin = (0 - 2.5) / 0.9 = -2.78 and a span
            // of 27.78, with low at 0.46 and high at 0.82.
            beginValue = (component.getNumericValue() - GRAPH_PERCENT_PADDING*endValue)/GRAPH_VALUE_AREA; //Move the start of the graph before the value point
            buffer = component.getNumericLow() - beginValue; //Distance from the start of the graph to the low point
            valueRange = endValue - beginValue; //The range is the distance between the left and right side of the graph.
            _valueRelativePosition = ((float)(component.getNumericValue()-beginValue)) / (float)valueRange;
        }

        // Kept as the number shown at the start of the animation.
        _beginValue = beginValue;
        _lowRelativePosition = (float)buffer / (float)valueRange;
        _highRelativePosition = (float)(buffer + range) / (float)valueRange;

        // Label positions depend on the relative positions just computed, so this must follow
        // them. Before layout the width is 0, and onSizeChanged repeats the call.
        measureRelativePositions();

        if(animate) {
            doAnimation();
        } else {
            // Without animation the final state is drawn at once.
            _animationProgress = 1F;
        }
    }

    /**
     * Obtain the desired formatter based on the precision of the component's value
     *
     * @param component Component used to obtain precision
     *
     * @return NumberFormat Formatter
     */
    private NumberFormat getNumberFormat(TestComponent component) {
        // Minimum and maximum are set equal so every frame shows the same decimal count, keeping
        // trailing zeros. For example, "5.00" stays at 2 digits.
        int fractionDigits = getFractionDigits(component);
        NumberFormat formatter = NumberFormat.getNumberInstance(LocaleUtil.getFormatterLocale());

        if (fractionDigits != -1) {
            formatter.setMaximumFractionDigits(fractionDigits);
            formatter.setMinimumFractionDigits(fractionDigits);
        }

        return formatter;
    }

    /**
     * Mirrors a left-based distance across the view when _isRTL is set; otherwise the distance is
     * returned unchanged.
     */
    private float getHorizontalDistanceAdjustedForRTL(int viewWidth, float originalDistance) {
        if (_isRTL) {
            return viewWidth - originalDistance;
        } else {
            return originalDistance;
        }
    }

    /**
     * Obtain the number of digits that should be used on the right side of the decimal
     *
     * @param component Component used to obtain precision
     *
     * @return Number of fraction digits. 0 if value has no decimal
     */
    private int getFractionDigits(TestComponent component) {
        // Counts the characters after the first '.'; a value with no '.' gets 0 digits.
        int decimalIndex = component.getValue().indexOf('.');
        int fractionDigits = -1;

        if (decimalIndex == -1) {
            fractionDigits = 0;
        }
        else {
            // Example: "12.50" has length 5 and the '.' at index 2, so 5 - 2 - 1 = 2.
            fractionDigits = component.getValue().length() - decimalIndex - 1;
        }

        return fractionDigits;
    }

    /**
     * Sets the parameters and runs the animation
     */
    private void doAnimation() {
        // Reset first so frames drawn during the 50 ms start delay show the starting state.
        _animationProgress = 0F;
        // The update listener passes each animated value to setAnimationProgress.
        ValueAnimator animation = ValueAnimator.ofFloat(0F, 1F);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setAnimationProgress((Float) animator.getAnimatedValue());
            }
        });
        animation.setDuration(500);
        animation.setStartDelay(50);
        animation.setInterpolator(new DecelerateInterpolator());

        animation.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sum of the four stacked parts drawn in onDraw.
        int preferredHeight = _rangeLabelHeight+_graphHeight+_valueHeight+_arrowSize;

        // With a preferred width of 0, the view only gets a nonzero width from an exact width
        // spec. Under wrap_content it measures 0 wide and measureRelativePositions does nothing.
        setMeasuredDimension(
            resolveSizeAndState(0, widthMeasureSpec, 1),
            resolveSizeAndState(preferredHeight, heightMeasureSpec, 1));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Label positions are stored in pixels, so they are recomputed for the new width.
        measureRelativePositions();
    }

    /**
     * Calculates where to position the high/low labels to prevent overlapping and cutting off when drawn.
     */
    private void measureRelativePositions() {
        if (_component == null) {
            return;
        }

        int viewWidth = getMeasuredWidth();
        float lowAbsolutePositionX;
        float highAbsolutePositionX;

        // The view is not laid out yet; onSizeChanged calls this again once the width is known.
        if (viewWidth == 0) {
            return;
        }

        //Measure the size of the labels
        Rect labelBounds = new Rect();
        String lowString = _component.getLow();
        String highString = _component.getHigh();

        _rangeLabelPaint.getTextBounds(lowString, 0, lowString.length(), labelBounds);
        // These are half-widths despite the names, since labels are drawn centered.
        int lowLabelWidth = (labelBounds.right - labelBounds.left)/2;

        _rangeLabelPaint.getTextBounds(highString, 0, highString.length(), labelBounds);
        int highLabelWidth = (labelBounds.right - labelBounds.left)/2;

        lowAbsolutePositionX = (float)viewWidth * _lowRelativePosition;
        highAbsolutePositionX = (float)viewWidth * _highRelativePosition;

        //Make sure labels stay on the view, instead of going off to the left/right
        if(lowAbsolutePositionX - lowLabelWidth < 0) { //Keep the low label's edge on the view
            // Clamp so a centered label's edge stays on the view.
            lowAbsolutePositionX = lowLabelWidth;
        }
        if(highAbsolutePositionX + highLabelWidth > viewWidth) { //Keep the high label's edge on the view
            highAbsolutePositionX = viewWidth - highLabelWidth;
        }

        //Check if low and high labels are too close to each other or overlapping
        if(lowAbsolutePositionX + lowLabelWidth > highAbsolutePositionX - highLabelWidth){
             //If they are too close to each other, look up and center the combined label
            lowString = _component.getDisplayRange();
            // Labels overlap when the low label's right edge passes the high label's left edge.
            // For example, low at 100 with half-width 20 ends at 120, and high at 130 with
            // half-width 15 starts at 115. The combined range label is then centered between the
            // two points and clamped to the view.
            _rangeLabelPaint.getTextBounds(lowString, 0, lowString.length(), labelBounds);
            lowLabelWidth = (labelBounds.right - labelBounds.left)/2;
            _lowHighLabelAbsolutePositionX = Math.max(Math.min(((float)viewWidth * (_lowRelativePosition+_highRelativePosition))/2F, viewWidth-lowLabelWidth), lowLabelWidth);

            //Negative position = Do not draw low and high labels separately
            _lowLabelAbsolutePositionX = -1;
            _highLabelAbsolutePositionX = -1;
        } else {
            _lowHighLabelAbsolutePositionX = -1;
            // Positions are computed left-based and mirrored here for RTL.
            _lowLabelAbsolutePositionX = getHorizontalDistanceAdjustedForRTL(viewWidth, lowAbsolutePositionX);
            _highLabelAbsolutePositionX = getHorizontalDistanceAdjustedForRTL(viewWidth, highAbsolutePositionX);
        }

    }

    /**
     * Method to be called by the animator's update listener
     * @param animationProgress Current progress of the animation, ranging from 0F-1F
     */
    private void setAnimationProgress(float animationProgress) {
        // Called by the animator on every frame; invalidate makes onDraw pick up the new progress.
        _animationProgress = animationProgress;
        invalidate();
    }
}
