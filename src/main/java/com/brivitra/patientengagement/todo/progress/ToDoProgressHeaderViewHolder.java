/*
 * Binds the header row of the progress list, which holds a themed arc showing the overall percent
 * complete and a segmented control for picking the range. The constructor colours the arc from the
 * time-of-day theme and builds the three segment labels in the order last week, last month and
 * last three months. That order makes a segment index equal to the ProgressRange value used by
 * setSegmentedControlRange. bindView reacts only to OVERALL progress, and the enable, selection
 * and handler setters pass straight through to the SegmentedControl.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

import java.util.ArrayList;

/**
 * A subclass of ToDoProgressBaseViewHolder for the progress header.
 * It shows a segmented control for choosing the progress range and an arc with the
 * overall percentage of tasks completed.
 * **/
public class ToDoProgressHeaderViewHolder extends ToDoProgressBaseViewHolder<TaskTypeProgress> {

    /**
     * Holds the last OVERALL progress shown on the arc.
     */
    private TaskTypeProgress _data;
    private SegmentedControl _segmentedControl;
    private ArcProgress _progressArc;

    public ToDoProgressHeaderViewHolder(View itemView, Context context, ViewGroup parent) {
        super(itemView);

        _segmentedControl = itemView.findViewById(R.id.wp_header_segmented_control_id);
        // setupSegmentedControl uses _segmentedControl, so the view lookup above has to run first.
        setupSegmentedControl(context);

        _progressArc = itemView.findViewById(R.id.wp_todo_progress_header_arc);
        _progressArc.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _progressArc.setFinishedStrokeColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _progressArc.setUnfinishedStrokeColor(ToDoThemeUtil.getSoftColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _progressArc.setBottomText(itemView.getContext().getString(R.string.wp_todo_complete));
    }

    /** Called by the outside world. Calls method to handle the input provided to this class **/
    @Override
    public void bindView(TaskTypeProgress data) {
        // Rows of any other doc type are ignored, so the arc keeps its previous value.
        if (data.getDocType() == Task.TaskDocType.OVERALL){
            _data = null;
            this._data = data;
            updateWithProgress(_data);
        }
    }

    /** Shows the overall percent complete on the progress arc **/
    private void updateWithProgress(TaskTypeProgress progress) {
        if (progress.getDocType() == Task.TaskDocType.OVERALL){
            _data = progress;
            // Scales the fraction to a whole percent, for example 0.456 becomes 45.6 and rounds to
            // 46.
            int percentComplete = Math.round(progress.getPercentComplete() * 100.0F);
            _progressArc.setProgress(percentComplete);
            // Screen readers get the same rounded percent that the arc displays.
            String accessibilityText = itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText, String.valueOf(percentComplete));
            _progressArc.setContentDescription(accessibilityText);
        }
        else {
            // For a non-OVERALL row the arc is reset from a fresh OVERALL progress object, and
            // that value is passed to setProgress without scaling.
            _data = new TaskTypeProgress(Task.TaskDocType.OVERALL);
            _progressArc.setProgress(_data.getPercentComplete());
        }
    }

    public void setEnableSegmentedControl(boolean enable) {
        if (enable) {
            _segmentedControl.enableTouch();
        }
        else {
            _segmentedControl.disableTouch();
        }
    }

    public void setSegmentedControlRange(ToDoProgressDisplayFragment.ProgressRange range) {
        // The segment index is the range's value, so LAST_MONTH selects index 1.
        _segmentedControl.setSelection(range.getValue());
    }

    public void setSegmentedControlHandler(SegmentedControl.ISegmentControlHandler handler) {
        _segmentedControl.setHandler(handler);
    }

    private void setupSegmentedControl(Context context) {
        _segmentedControl.setTintColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _segmentedControl.setOffColor(ToDoThemeUtil.getBackgroundColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));


        // The order of these labels fixes the segment indices, and those indices must line up with
        // ProgressRange values 0 to 2.
        ArrayList<String> segmentPrompts = new ArrayList<>();
        segmentPrompts.add(context.getString(R.string.wp_todo_progress_range_last_week));
        segmentPrompts.add(context.getString(R.string.wp_todo_progress_range_last_month));
        segmentPrompts.add(context.getString(R.string.wp_todo_progress_range_last_three_months));
        _segmentedControl.createTextSegments(segmentPrompts);
    }
}
