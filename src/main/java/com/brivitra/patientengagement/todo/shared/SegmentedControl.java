package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A segmented control widget built from text segments laid out in a horizontal LinearLayout.
 *
 * Using this Widget:
 *      1. Initialize a SegmentedControl in Java or use the widget in layout
 *      2. Specify the texts for the segments in normal reading order; in RTL layouts the
 *          left and right segment backgrounds are swapped automatically
 *      3. Specify a tint color for the widget, this will show as a border and text color when the segment is not selected.
 *      4. Specify an off color, this is the background and text color used for the selected segment
 *      5. Set an ISegmentControlHandler handler to get notified when the selection changes
 *      6. By default the text size will be 14. The size can be changed by calling setTextSize(int)
 *
 *      Call enableTouch to let the user select segments by touching them.
 */
public class SegmentedControl extends LinearLayout implements View.OnTouchListener{

    /**
     * A simple handler interface for custom segmented control.
     */
    public interface ISegmentControlHandler{

        /**
         * @param position : the current position
         */
        void selectionChangedHandler(int position);
    }

    /**
     * ISegmentControlHandler reference to listen if there was a selection event which ended up in selection change.
     */
    private ISegmentControlHandler _handler;

    /**
     * A basic implementation of AppCompatTextView to use internally.
     * This is used to dynamically create the segments and apply a segment background to view them as selectable segments.
     *
     * The class is overridden to force the onclick action when touched.
     */
    private class CustomTextView  extends AppCompatTextView {

        public CustomTextView(Context context) {
            super(context);
        }
        public CustomTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Runs the base handling, then reports the event as consumed only if callOnClick finds a
         * click listener.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            return callOnClick();
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }

    /**
     * Text size for the text segments
     */
    private int _textSize = 14;

    /**
     * The tint color for the segmented control.
     * This will be the main theme color that will be applied to segmented background, the segment frame color
     * when the segment is not selected, and text color for unselected state
     */
    private int _tintColor = Color.rgb(0, 128, 255);

    /**
     * Off color is the color applied to the background of the segmented control, when this particular segment is selected.
     * In addition this will be the text color of the selected text
     */
    private int _offColor = Color.rgb(233, 233, 233);

    /**
     * position of the currently selected segment
     */
    private int _selection = 0;

    /**
     * Stores a list of segments that are dynamically added to this layout
     */
    private List<CustomTextView> _segments = new ArrayList<SegmentedControl.CustomTextView>();

    /**
     * Create a segment control object inside an activity
     * @param context context of the activity
     */
    public SegmentedControl(Context context) {
        this(context,null);
    }

    /**
     * Instantiates a new segmented control
     * @param context context of the activity
     * @param attrs  attributes
     */
    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set the text size for the segmented control. Default text size is 14
     * @param size
     */
    public void setTextSize(int size){
        // Read only while segments are created, so call before createTextSegments.
        _textSize = size;
    }

    /**
     * Set the tint color. This will the color of the border and text when text is not selected
     * @param colorValue color value which can be set by Color.rgb
     */
    public void setTintColor(int colorValue){
        // Stroke and initial colors are fixed at creation. Later changes reach fill and text only
        // on the next selection change.
        _tintColor = colorValue;
    }

    /**
     * Set the color which will be applied to the text when it is selected
     * @param colorValue color value which can be set by Color.rgb
     */
    public void setOffColor(int colorValue){
        _offColor = colorValue;
    }

    /**
     * Set the current selection position and triggers the internal selection changed handler
     * @param position selection position index
     */
    public void setSelection(int position) {

        //change the selection
        changeSelectionHandler(position);

        // The handler is called without a null check, so it must be set before any selection
        // change. Colors are repainted even when the position is unchanged.
        if(this._selection != position) {
            _handler.selectionChangedHandler(position);
        }

        _selection = position;
    }

    /**
     * get the current selection
     */
    public int getSelection(){
        return _selection;
    }


    /**
     * Enable touch for the segmented control. This will enable the functionality to perform focus change when clicked
     */
    public void enableTouch(){
        // Only covers segments that exist at call time, so call after createTextSegments.
        this.setOnTouchListener(this);

        for(CustomTextView segment: _segments){
            segment.setOnTouchListener(this);
        }
    }

    /**
     * Disable touch for the segmented control. Making this will restrict the segmented contol segments from getting clicked.
     * Use disable touch if you are going to set the selection programmatically
     */
    public void disableTouch(){
        this.setOnTouchListener(null);

        for(CustomTextView segment: _segments){
            segment.setOnTouchListener(null);
        }
    }

    /**
     * Set a handler for the interface ISegmentControlHandler so can receive the selection changes
     * @param handler : handler instance
     */
    public void setHandler(ISegmentControlHandler handler){
        _handler = handler;
    }

    /**
     * This method creates text segments and add them to the linear layout. Every text segments will added in the same order of the
     * List, so define the list in the order you want to appear them on the segmented control.
     *
     * @param segmentTexts series of text to be applied to each segment
     */
    public void createTextSegments(List<String> segmentTexts){

        //already rendered.. this is to prevent calling the method more than onces and create duplicates
        if(_segments.size() != 0){
            // A second call does nothing, so segment texts cannot be replaced once created.
            return;
        }

        //at least two segments are needed
        if(segmentTexts.size() < 2){
            // Fewer than two texts leaves the control empty. setSelection then fails, because
            // changeSelectionHandler indexes _segments.
            return;
        }

        Configuration configuration = getContext().getResources().getConfiguration();
        int i = 0;
        for(String segmentText : segmentTexts){

            CustomTextView textView = new CustomTextView(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    1);

            // Each segment overlaps its neighbours by 2 px on each side, so adjacent 4 px strokes
            // do not draw side by side.
            params.setMargins(-2, 0, -2, 0); //get rid of double stroke on the inner segments

            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Padding is in pixels. setTextSize takes the value in sp.
            textView.setPadding(0, 15, 0, 15);
            textView.setTextSize(_textSize);
            textView.setText(segmentText);
            textView.setTextColor(_tintColor);

            Drawable drawable = null;

            // The first segment takes the outer-left shape. In RTL a horizontal LinearLayout
            // places the first child at the right edge, so the right-curved shape is used.
            if (i == 0) {
                //left control
                if(configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    //Since this is RTL navigation, we need to use right curved segmented corners
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_right_segment, null);
                }
                else{
                    //Not a RTL navigation, use the default
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_left_segment, null);
                }
            }
            else if(i == segmentTexts.size() - 1){
                //right control
                if(configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    //RTL navigation
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_left_segment, null);
                }
                else{
                    //Not a RTL navigation
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_right_segment, null);
                }
            }
            else{
                //mid control
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_mid_segment, null);
            }

            textView.setLayoutParams(params);
            textView.setBackground(drawable.mutate());

            //Now feed the colors to the designed segments
            GradientDrawable background = (GradientDrawable)textView.getBackground();
            // The cast requires every segment drawable resource to inflate to a GradientDrawable.
            background.setStroke(4, _tintColor);

            // Only the stored _selection is highlighted here. Any other segment keeps the
            // drawable's own fill.
            if(i == _selection){
                background.setColor(_tintColor);
                textView.setTextColor(_offColor);
            }

            addView(textView);
            textView.setFocusable(true);
            _segments.add(textView);

            i++;
        }
    }

    /**
     * Handler method to make necessary changes to the segment control to make selected segment visible.
     * @param position the current selection position
     */
    private void changeSelectionHandler(int position){

        //reset all back to initial colors
        for(TextView view : _segments){
            // position must be within 0..size-1, or _segments.get throws.
            GradientDrawable background = (GradientDrawable) view.getBackground();
            background.setColor(_offColor);
            view.setTextColor(_tintColor);
        }

        //now apply the selection color
        TextView textView = _segments.get(position);
        ((GradientDrawable)textView.getBackground()).setColor(_tintColor);
        textView.setTextColor(_offColor);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event on the container or on a segment, not only on release.
        this.performClick();

        int i = 0;
        for(CustomTextView view : _segments){
            // Down, move and up all reselect the same index. The handler is notified only when the
            // index differs.
            if(view == v){
                //set the selection now
                setSelection(i);
                view.performClick();
                return true;
            }
            i++;
        }
        // Touches on the container itself are not consumed.
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
