/*
 * Summarises changes to to-do tasks: bind writes the title in semi-bold and shows the added-tasks
 * row only when there is added-task text. It shows a single care-team message when the clinic or
 * the PCP was notified, and it toggles the watermark. Every optional view is set visible or gone
 * on each bind, so a cell bound again never keeps the previous item's state. initViewBindings must
 * run first to fill the view fields.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoChangesFeedItem;

/**
 * Feed cell that shows information about changes to the user's ToDo tasks
 */
public class ToDoChangesFeedCell extends FeedCell {
    private LinearLayout _newTasksDisplay;
    private LinearLayout _careTeamContactedDisplay;
    private TextView _addedTasksText;
    private TextView _careTeamContactedText;
    private ImageView _waterMarkImage;

    public ToDoChangesFeedCell(Context context) {
        super(context);
    }

    public ToDoChangesFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoChangesFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        _newTasksDisplay = (LinearLayout) findViewById(R.id.wp_todo_added_tasks_container);
        _careTeamContactedDisplay = (LinearLayout) findViewById(R.id.wp_todo_clinician_contacted_container);
        _addedTasksText = (TextView) findViewById(R.id.wp_todo_added_tasks_text);
        // Starts hidden, so the added-tasks row stays out of view until a bind finds text for it.
        _newTasksDisplay.setVisibility(GONE);
        _careTeamContactedText = (TextView) findViewById(R.id.wp_todo_care_team_contacted_text);
        _waterMarkImage = (ImageView) findViewById(R.id.wp_watermark);
    }

    /**
     * @param model The {@link ToDoChangesFeedItem} to bind to the view.
     */
    @Override
    public void bind(@NonNull AbstractFeedItem model) {
        super.bind(model);
        if (model instanceof ToDoChangesFeedItem) {
            ToDoChangesFeedItem toDoChangesFeedItem = (ToDoChangesFeedItem) model;
            _displayTextControl.setSemiBoldText(toDoChangesFeedItem.getTitleDisplayText());
            // Whitespace-only text counts as absent and hides the whole container, not just the
            // text.
            if (!StringUtils.isNullOrWhiteSpace(toDoChangesFeedItem.getAddedTasksText())) {
                _newTasksDisplay.setVisibility(VISIBLE);
                _addedTasksText.setText(toDoChangesFeedItem.getAddedTasksText());
            } else {
                _newTasksDisplay.setVisibility(GONE);
            }
            // When both flags are true, only one message is shown. The clinic check runs first, so
            // the clinic text wins; for example, clinic true and PCP true gives the
            // clinic-contacted string.
            if (toDoChangesFeedItem.isClinicNotified() || toDoChangesFeedItem.isPcpNotified()) {
                _careTeamContactedDisplay.setVisibility(VISIBLE);
                if (toDoChangesFeedItem.isClinicNotified()) {
                    // Messages come from string resources, so they follow the device locale.
                    _careTeamContactedText.setText(getContext().getResources().getString(R.string.wp_homepage_todo_changes_clinic_contacted));
                } else {
                    _careTeamContactedText.setText(getContext().getResources().getString(R.string.wp_homepage_todo_changes_pcp_contacted));
                }
            } else {
                _careTeamContactedDisplay.setVisibility(GONE);
            }
            if (!toDoChangesFeedItem.shouldShowWatermark()) {
                _waterMarkImage.setVisibility(GONE);
            } else {
                _waterMarkImage.setVisibility(VISIBLE);
            }
        }
    }
}
