/*
 * Shows a to-do summary as up to five category rows (genpat, medication, questionnaire, education
 * and flowsheet), each a container with a label inside. The child views are looked up lazily on
 * the first bind, and every row starts hidden. bind then reads each category's count from the
 * model and builds a pluralized label for it. ShowHideUpdateTask shows a row only when its count
 * is positive.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoSummaryFeedItem;

public class FeedToDoTaskControl extends LinearLayout {

    /**
     * Each category has a container row, switched between VISIBLE and GONE, and a TextView inside
     * it for the label. All of these stay null until init() runs.
     */
    private LinearLayout _genpatContainer;
    private TextView _genpatText;
    private LinearLayout _medContainer;
    private TextView _medText;
    private LinearLayout _questContainer;
    private TextView _questText;
    private LinearLayout _eduContainer;
    private TextView _eduText;
    private LinearLayout _flowsheetContainer;
    private TextView _flowsheetText;

    private LinearLayout _taskListContainer;
    private LinearLayout _stackedProgressContainer;

    /**
     * None of the constructors look up children, because an inflated layout adds its child views
     * only after this view is constructed. The lookup waits for the first bind.
     */
    public FeedToDoTaskControl(Context context) {
        super(context);
    }

    public FeedToDoTaskControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedToDoTaskControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the child views inside this layout and hides every category row, so a row appears only
     * once bind sees a positive count for it. This must run after the children are attached, or
     * the lookups return null and the setVisibility calls throw.
     */
    private void init() {
        View contentView = this;

        _taskListContainer = (LinearLayout) contentView.findViewById(R.id.wp_todo_summary_task_layout);
        _stackedProgressContainer = (LinearLayout) contentView.findViewById(R.id.wp_todo_progress);

        _genpatContainer = (LinearLayout) contentView.findViewById(R.id.wp_task_genpat_container);
        _medContainer = (LinearLayout) contentView.findViewById(R.id.wp_task_med_container);
        _questContainer = (LinearLayout) contentView.findViewById(R.id.wp_task_quest_container);
        _eduContainer = (LinearLayout) contentView.findViewById(R.id.wp_task_edu_container);
        _flowsheetContainer = (LinearLayout) contentView.findViewById(R.id.wp_task_flowsheet_container);

        _genpatText = (TextView) contentView.findViewById(R.id.wp_task_genpat_text);
        _medText = (TextView) contentView.findViewById(R.id.wp_task_med_text);
        _questText = (TextView) contentView.findViewById(R.id.wp_task_quest_text);
        _eduText = (TextView) contentView.findViewById(R.id.wp_task_edu_text);
        _flowsheetText = (TextView) contentView.findViewById(R.id.wp_task_flowsheet_text);

        _genpatContainer.setVisibility(GONE);
        _medContainer.setVisibility(GONE);
        _questContainer.setVisibility(GONE);
        _eduContainer.setVisibility(GONE);
        _flowsheetContainer.setVisibility(GONE);

    }

    /**
     * Initializes on the first call, which it detects by the genpat container still being null. A
     * null model changes nothing, so the rows keep whatever the previous bind left.
     */
    public void bind(ToDoSummaryFeedItem model) {
        if (_genpatContainer == null) {
            init();
        }
        if (model != null) {
            int genpatCount, medCount, questCount, eduCount, flowsheetCount;
            genpatCount = model.getNumGenPatTasks();
            medCount = model.getNumMedTasks();
            questCount = model.getNumQuestTasks();
            eduCount = model.getNumEduTasks();
            flowsheetCount = model.getNumFlowsheetTasks();

            String genpatString;
            String medString;
            String questString;
            String eduString;
            String flowsheetString;

            // getQuantityString takes the count twice: once to pick the plural form and once as
            // the format argument. A count of 1 picks the singular entry with 1 filled in; a count
            // of 3 picks the plural entry with 3.
            genpatString = getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_genpattask_label, genpatCount, genpatCount);
            medString = getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_medicationtask_label, medCount, medCount);
            questString = getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_questionnairetask_label, questCount, questCount);
            eduString = getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_educationtask_label, eduCount, eduCount);
            flowsheetString = getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_flowsheettask_label, flowsheetCount, flowsheetCount);

            // Every category goes through the same show/hide rule. These calls can run in any
            // order, because each touches only its own container and label.
            ShowHideUpdateTask(genpatCount, genpatString, _genpatContainer, _genpatText);
            ShowHideUpdateTask(medCount, medString, _medContainer, _medText);
            ShowHideUpdateTask(questCount, questString, _questContainer, _questText);
            ShowHideUpdateTask(eduCount, eduString, _eduContainer, _eduText);
            ShowHideUpdateTask(flowsheetCount, flowsheetString, _flowsheetContainer, _flowsheetText);
        }

    }

    /**
     * When taskCount is above zero, shows the container and sets its label. For zero or a negative
     * count it hides the container and leaves the old label text, which cannot be seen while the
     * row is GONE.
     */
    private void ShowHideUpdateTask(int taskCount, @NonNull String text, @NonNull LinearLayout container, @NonNull TextView textView) {
        if (taskCount > 0) {
            container.setVisibility(VISIBLE);
            textView.setText(text);
        } else {
            container.setVisibility(GONE);
        }

    }

}
