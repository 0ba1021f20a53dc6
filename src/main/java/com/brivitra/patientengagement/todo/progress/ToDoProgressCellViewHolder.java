package com.brivitra.patientengagement.todo.progress;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ProgressBar;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;

import java.text.NumberFormat;

/**
 * ToDoProgressCellViewHolder - Provides the host layout for each cell in the recycler view
 *      representing all patient To-Do task types, including their number of tasks as well
 *      as how many tasks are due today.
 *
 */
public class ToDoProgressCellViewHolder extends ToDoProgressBaseViewHolder<TaskTypeProgress> {

    /**
     * Gray is used for task types with no tasks and for the empty bar. Faded green is the bar
     * background and bright green is the completed part.
     */
    private static final int FADED_GRAY_COLOR = Color.LTGRAY;
    private static final int FADED_GREEN_COLOR = Color.rgb(222,245,226);
    private static final int BRIGHT_GREEN_COLOR = Color.rgb(83,204,110);

    private TextView _dueTodayTextView;
    private TextView _taskTypeTextView;
    private LinearLayout _dueTodayLayout;
    private ImageView _taskTypeWatermarkImage;
    private ProgressBar _progressBar;
    private TextView _progressLabel;
    private ImageView _checkmark;

    public ToDoProgressCellViewHolder(View itemView) {
        super(itemView);

        // Each cell sets its own item background from the light item color.
        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_coloritembackground_light));

        _dueTodayLayout = (LinearLayout) itemView.findViewById(R.id.wp_todo_progress_cell_due_today);
        _dueTodayTextView = (TextView)itemView.findViewById(R.id.wp_progress_cell_due_today_text);
        _progressLabel = (TextView) itemView.findViewById(R.id.wp_todo_progress_fraction_text);
        _taskTypeTextView = (TextView)itemView.findViewById(R.id.wp_todo_progress_title_category);

        _taskTypeWatermarkImage = (ImageView) itemView.findViewById(R.id.wp_todo_progress_category_watermark_image);

        _progressBar = (ProgressBar) itemView.findViewById(R.id.wp_todo_progress_cell_progress_bar);
        // These colors are set once here, because holders are reused across rows.
        _progressBar.setEmptyBarColor(FADED_GRAY_COLOR);
        _progressBar.setBackgroundBarColor(FADED_GREEN_COLOR);
        _progressBar.setCompletionBarColor(BRIGHT_GREEN_COLOR);

        _checkmark = (ImageView) itemView.findViewById(R.id.wp_todo_progress_bar_checkmark);
    }

    /**
     * bindView - Sets the fields of the ViewHolder for a particular task type
     *
     * @param progressItem - the full set of data for a particular task type (e.g. overall, general, mar, etc.)
     */
    @Override
    public void bindView(TaskTypeProgress progressItem) {
        //Set progress and text that shows progress of the task type
        _progressBar.setCompletionPercentage(progressItem.getPercentComplete());
        // With zero total tasks, the label shows the no-tasks text and the label and title turn
        // gray. The content description is cleared here so the label text itself is read.
        if(progressItem.getTotalTasks() == 0) {
            _progressLabel.setText(R.string.wp_todo_progress_subtitle_no_tasks);
            _progressLabel.setContentDescription(null);

            //Set faded color for text
            _progressLabel.setTextColor(FADED_GRAY_COLOR);
            _taskTypeTextView.setTextColor(FADED_GRAY_COLOR);
        }
        else {
            // The visible label is a completed/total fraction built by StringUtils, for example 3
            // of 5. The content description gives the same counts through a localized string for
            // screen readers.
            _progressLabel.setText(getProgressString(progressItem));
            _progressLabel.setContentDescription(getProgressAccessibilityString(progressItem));
            //Set colors for text
            _taskTypeTextView.setTextColor(Color.BLACK);
            _progressLabel.setTextColor(Color.BLACK);
        }

        //Show checkmark, via an animation, if the progress field is completely full
        updateCompletionCheckmark(progressItem.getPercentComplete());
    }

    /**
     * setTaskTypeTextView - Sets the task type text field (on the left border of the cell)
     *
     * @param progressItem - the full set of data for a particular task type (e.g. overall, general, mar, etc.)
     */
    public void setTaskTypeTextView(TaskTypeProgress progressItem) {
        _taskTypeTextView.setText(getContentName(progressItem));
    }

    /**
     * setTaskTypeWatermarkImage - Resets the icon located in the upper right corner to correspond
     *      to the task type being reported
     *
     * @param resource - the reference ID of an image retrieved from a previous method defined in
     *      TaskInstance (i.e TaskInstance.getWatermarkImage(TaskDocType docType)).
     */
    public void setTaskTypeWatermarkImage(int resource) {
        _taskTypeWatermarkImage.setImageResource(resource);
    }

    /**
     * setDueToday - Updates the small "# tasks due today" to either a positive number in text,
     *      or hides the entire text field of this item.
     *
     * @param tasksDueToday - the number of tasks of a specific approved type that are due today.
     */
    public void setDueToday(int tasksDueToday) {
        // Zero or negative counts hide the badge. Setting 0x0 layout params as well as hiding it
        // makes the badge take no space, which INVISIBLE alone would not do.
        if(tasksDueToday > 0) {
            // Locale-aware grouping. For example, 1234 is shown as 1,234 in a US English locale.
            NumberFormat intFormatter = NumberFormat.getInstance();
            String tasksDueTodayString = intFormatter.format(tasksDueToday);
            String dueTodayString = _dueTodayTextView.getContext().getString(R.string.wp_todo_progress_tasks_due_today, tasksDueTodayString);
            _dueTodayTextView.setText(dueTodayString);

            // Restore the wrap_content size that the hidden branch shrank to 0x0, since holders
            // are reused.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _dueTodayLayout.setVisibility(View.VISIBLE);
            _dueTodayLayout.setLayoutParams(layoutParams);

        }
        else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
            _dueTodayLayout.setLayoutParams(layoutParams);
            _dueTodayLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * getProgressString - Creates a string representation of the fractional progress of the task type.
     *
     * @param progressData - the set of data for the task, fetched from the server
     * @return A string of the form "x / y" (completed tasks / total tasks)
     */
    private String getProgressString(TaskTypeProgress progressData) {
        return StringUtils.getFractionString(progressData.getCompleteTasks(), progressData.getTotalTasks());
    }

    private String getProgressAccessibilityString(TaskTypeProgress progressData){
        // The counts are passed as plain String.valueOf text, not through the fraction formatter
        // used for the visible label.
        return _dueTodayTextView.getContext().getString(R.string.wp_todo_progress_completion_accessibility_label, String.valueOf(progressData.getCompleteTasks()), String.valueOf(progressData.getTotalTasks()));
    }

    /**
     * updateCompletionCheckmark - Called by bindView - fades in the check mark at the very end
     *      of the progress bar once the percent value reaches 100%.
     *
     * @param progressBarPercent This is not re-calculated, it uses the percent already set in the
     *                           progress bar.  If that value is NaN or negative, it will
     *                           be set to 0; values over 1 are capped at 1.
     */
    private void updateCompletionCheckmark(float progressBarPercent) {
        //Check for isNaN or (progress percentage > 100)
        AnimatorSet buttonStateChange = new AnimatorSet();
        // Safe default values
        if (Double.isNaN(progressBarPercent) || progressBarPercent < 0) {
            // Clamp to the range 0 to 1. NaN or a negative value becomes 0, and a value above 1
            // becomes 1, so 1.2 counts as complete.
            progressBarPercent = 0;
        }

        if (progressBarPercent > 1) {
            progressBarPercent = 1;
        }

        // Exact comparison: only a value of 1 or a value clamped down from above 1 starts the
        // fade. Values below 1 hide the checkmark.
        if (progressBarPercent == 1) {
            // Animate from the current alpha to fully opaque over 200 ms. A checkmark that is
            // already opaque shows no visible change.
            ObjectAnimator fadeInButton = ObjectAnimator.ofFloat(_checkmark, "alpha",_checkmark.getAlpha(), 1.f);
            fadeInButton.setDuration(200L);
            buttonStateChange.play(fadeInButton);
            buttonStateChange.start();
            Log.e("AnimationStarted", String.valueOf(progressBarPercent));
        }
        else {
            _checkmark.setAlpha(0.f);
        }
    }

    /**
     * getContentName - finds the string resource of the task type found in the passed in task type
     * @param passedInTask - the TaskTypeProgress container object to read the docType field from
     * @return the display name of the task type
     */
    private String getContentName(TaskTypeProgress passedInTask) {
        Context context = _taskTypeTextView.getContext();
        Task.TaskDocType taskDocType = passedInTask.getDocType();
        // Any doc type not listed falls back to the general title, the same text as GENERIC.
        switch(taskDocType) {
            case OVERALL:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_overall);
            case GENERIC:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_general);
            case EDUCATION:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_education);
            case FLOWSHEET:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_flowsheets);
            case MAR:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_medications);
            case QUESTIONNAIRE:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_questionnaires);
            default:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_general);
        }
    }
}
