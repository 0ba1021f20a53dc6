package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IEventDetailsTaskViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

/**
 * An implementation of {@link IEventDetailsTaskViewHolder} that represents a free-text task description.
 */
public class TaskDescriptionViewHolder extends RecyclerView.ViewHolder implements IEventDetailsTaskViewHolder {
    private TextView _taskDescriptionLabel;
    private View _rootView;

    /**
     * Creates a new TaskDescriptionViewHolder instance.
     * @param itemView The root view for this view holder.
     */
    public TaskDescriptionViewHolder(@NonNull View itemView) {
        super(itemView);
        _rootView = itemView;
        getViews();
    }

    /**
     * The holder has a single label, looked up once at construction.
     */
    private void getViews(){
        _taskDescriptionLabel = (TextView) _rootView.findViewById(R.id.event_details_task_label);
    }

    /**
     * Sets the label text of this view holder to the free-text task description.
     * @param eventDetails An InpatientTaskEventDetails that represents a task.
     * @param encounterContext The EncounterContext for this task. Does not affect this implementation.
     */
    @Override
    public void bindToEventDetails(final InpatientTaskEventDetails eventDetails, final EncounterContext encounterContext) {
        // The label shows the task's comments. eventDetails must be non-null, and encounterContext
        // is not read here.
        _taskDescriptionLabel.setText(eventDetails.getComments());
    }
}
