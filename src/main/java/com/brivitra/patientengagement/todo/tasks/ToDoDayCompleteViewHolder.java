package com.brivitra.patientengagement.todo.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

public class ToDoDayCompleteViewHolder extends ToDoBaseCellViewHolder<ToDoDayCompletedDataItem> {
    private LinearLayout _thumbContainer;
    private LinearLayout _progressContainer;
    private ArcProgress _progressArc;

    private TextView _header;
    private TextView _details;
    private TextView _empty;
    private ImageView _thumbsUp;

    /**
     * The arc's text, stroke colors and bottom label are set only here, so a reused holder keeps
     * the arc colors of the time of day it was created in.
     */
    public ToDoDayCompleteViewHolder(View itemView) {
        super(itemView);
        _thumbContainer = itemView.findViewById(R.id.thumbContainer);
        _header = itemView.findViewById(R.id.wp_header_text);
        _details = itemView.findViewById(R.id.wp_details_text);
        _empty = itemView.findViewById(R.id.wp_no_tasks_text);
        _thumbsUp = itemView.findViewById(R.id.wp_thumbs_up);

        _progressContainer = itemView.findViewById(R.id.progressContainer);
        TextView progressTitle = itemView.findViewById(R.id.progressTitle);
        progressTitle.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _progressArc = itemView.findViewById(R.id.progressArc);
        _progressArc.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _progressArc.setFinishedStrokeColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _progressArc.setUnfinishedStrokeColor(ToDoThemeUtil.getSoftColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _progressArc.setBottomText(itemView.getContext().getString(R.string.wp_todo_complete));
    }

    @Override
    public void setupViewForDisplay(ToDoDayCompletedDataItem dataItem, ToDoTasks todoTasks) {
        int tasksToday = dataItem.getTotalTasksToday();
        int finished = dataItem.getFinishedTasksCount();
        int skipped = dataItem.getSkippedTasksCount();

        // A total of zero or less takes the empty branch below.
        if (tasksToday > 0) {//there are tasks today
            _empty.setVisibility(View.GONE);//EMPTY viewHolder
            // This compares only the finished count with the total, so the skipped count affects
            // the message and not the choice of layout.
            if (finished == tasksToday) {//you completed all tasks
                _progressContainer.setVisibility(View.GONE);//Progress viewHolder
                _thumbContainer.setVisibility(View.VISIBLE);//Thumb viewHolder
                _thumbsUp.setVisibility(View.VISIBLE);
                _header.setVisibility(View.VISIBLE);
                _details.setVisibility(View.VISIBLE);
                if (skipped == 0) {//you completed all tasks, all finished
                    _header.setText(R.string.wp_todo_nice_work);
                    _details.setText(R.string.wp_todo_tasks_completed);
                } else {//but you skipped some
                    _header.setText(R.string.wp_todo_thanks);
                    _details.setText(R.string.wp_todo_no_more_tasks);
                }
            } else {//still have tasks to complete now
                _progressContainer.setVisibility(View.VISIBLE);//Progress viewHolder
                // Math.round returns a whole number, so the arc only gets whole values; for
                // example, 66.6 becomes 67.0, and the spoken text below reads 67.
                float progress = Math.round(todoTasks.getTodayTaskProgress());
                _progressArc.setProgress(progress);
                _thumbContainer.setVisibility(View.GONE); //Thumb viewHolder
                // The arc draws its value as graphics, so the content description gives screen
                // readers the same percentage as text.
                String accessibilityText = itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText, String.valueOf((int) progress));
                _progressArc.setContentDescription(accessibilityText);
            }
        } else {//You have no tasks today
            // Both containers are hidden explicitly because a recycled holder may still show the
            // layout from an earlier bind.
            _progressContainer.setVisibility(View.GONE);
            _thumbContainer.setVisibility(View.GONE);
            _empty.setVisibility(View.VISIBLE);//Empty viewHolder
            _empty.setText(R.string.wp_todo_no_tasks_today);
        }
        // These colors are reapplied on every bind, so they follow the time of day at bind time,
        // unlike the arc colors set in the constructor.
        _header.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _details.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _empty.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        // The thumb drawable is tinted even when it is hidden, so it already has the right color
        // when the all-finished layout shows it.
        UiUtil.colorifyDrawable(_thumbsUp.getDrawable(), ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
    }
}
