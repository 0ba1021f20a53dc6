/*
 * Feeds a RecyclerView with the rows of a task event's detail screen. Until updateEventDetails
 * supplies details, it shows a single header row bound to the event. After that it shows up to
 * three rows (frequency, comments, status), each present only when its data is non-blank or set.
 * getItemCount and getItemViewType derive the rows from the same tests in the same order.
 * onCreateViewHolder turns each view type into a layout and holder, and onBindViewHolder binds
 * each holder according to its runtime type.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IEventDetailsTaskViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IProviderViewDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.TaskDescriptionViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.TaskFrequencyViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.TaskStatusViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderViewHolder;

class TaskDetailsAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the two
     * places must use the same four values.
     */
    private static final int TASK_HEADER_VIEW_TYPE = 0;
    private static final int TASK_DESCRIPTION_VIEW_TYPE = 1;
    private static final int TASK_STATUS_VIEW_TYPE = 2;
    private static final int TASK_FREQUENCY_VIEW_TYPE = 3;

    private EncounterContext _encounterContext;
    private Context _context;
    private InpatientEvent _event;
    /**
     * Null until updateEventDetails is called; while null, the adapter shows only the header row.
     */
    private InpatientTaskEventDetails _eventDetails;
    /**
     * Handed to TaskStatusViewHolder so that taps on a provider in the status row reach the owning
     * screen.
     */
    private IProviderViewDelegate _delegate;

    TaskDetailsAdapter(@NonNull EncounterContext encounterContext, Context context, InpatientEvent event, IProviderViewDelegate delegate) {
        _encounterContext = encounterContext;
        _context = context;
        _event = event;
        _delegate = delegate;
    }

    /**
     * Replaces the details and redraws every row, because both the row count and the kind of row
     * at each position depend on which fields the new details carry.
     */
    void updateEventDetails(@NonNull InpatientTaskEventDetails eventDetails) {
        _eventDetails = eventDetails;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than the four constants is rejected with an exception instead of
        // getting a default row.
        if(viewType == TASK_HEADER_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.event_details_header_view_holder, parent, false);
            return new EventDetailsHeaderViewHolder(view);
        } else if(viewType == TASK_DESCRIPTION_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.event_details_task_description, parent, false);
            return new TaskDescriptionViewHolder(view);
        } else if(viewType == TASK_STATUS_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.event_details_task_status, parent, false);
            return new TaskStatusViewHolder(view);
        } else if(viewType == TASK_FREQUENCY_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.event_details_task_frequency, parent, false);
            return new TaskFrequencyViewHolder(view);
        } else {
            throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each recycled holder gets a white background before binding, so a colour from an earlier
        // bind does not carry over.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.wp_White));
        // These instanceof checks are independent, not else-if. A holder that matches more than
        // one receives each matching bind, in the order written.
        if(holder instanceof EventDetailsHeaderViewHolder) {
            EventDetailsHeaderViewHolder headerViewHolder = (EventDetailsHeaderViewHolder)holder;
            headerViewHolder.bindToEvent(_event);
        }
        if(holder instanceof IEventDetailsTaskViewHolder) {
            IEventDetailsTaskViewHolder taskHolder = (IEventDetailsTaskViewHolder)holder;
            taskHolder.bindToEventDetails(_eventDetails, _encounterContext);
        }
        if (holder instanceof TaskFrequencyViewHolder) {
            // The theme is null when the session context or its organization is missing, and the
            // frequency row receives that null.
            IPETheme theme = ContextProvider.get().getContext() == null || ContextProvider.get().getContext().getOrganization() == null ? null : ContextProvider.get().getContext().getOrganization().getTheme();
            TaskFrequencyViewHolder taskFrequencyViewHolder = (TaskFrequencyViewHolder) holder;
            taskFrequencyViewHolder.bindToEventDetails(_event, _eventDetails, theme);
        }
        if(holder instanceof TaskStatusViewHolder) {
            TaskStatusViewHolder statusHolder = (TaskStatusViewHolder)holder;
            statusHolder.bindToEventDetails(_eventDetails, _encounterContext, _delegate);
        }
    }

    @Override
    public int getItemCount() {
        // Before details arrive there is one row, the header.
        if(_eventDetails == null) {
            return 1;
        }
        // Once details are loaded, the header is not counted and one row is added for each present
        // section. Example: frequency text present, comments blank, status set but not complete
        // gives a count of 2.
        int count = 0;
        if(!StringUtils.isNullOrWhiteSpace(_eventDetails.getFrequencyDescription(_context))) {
            count++;
        }
        if(!StringUtils.isNullOrWhiteSpace(_eventDetails.getComments())) {
            count++;
        }
        if(_eventDetails.getIsComplete() || _eventDetails.getStatus() != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItemCount: when details are null, the single row maps to the header.
        if(_eventDetails == null) {
            return TASK_HEADER_VIEW_TYPE;
        }
        // offsetPosition is the position the next present section occupies, and each present
        // section that does not match moves it on by one. In the getItemCount example, position 0
        // is frequency and position 1 is status, because the blank comments are skipped.
        int offsetPosition = 0;
        if(!StringUtils.isNullOrWhiteSpace(_eventDetails.getFrequencyDescription(_context))) {
            if(position == offsetPosition) {
                return TASK_FREQUENCY_VIEW_TYPE;
            }
            offsetPosition++;
        }
        if(!StringUtils.isNullOrWhiteSpace(_eventDetails.getComments())) {
            if(offsetPosition == position) {
                return TASK_DESCRIPTION_VIEW_TYPE;
            }
            offsetPosition++;
        }
        // Both branches give the status row, so "complete or status set" acts as one condition,
        // the same one getItemCount counts.
        if(_eventDetails.getIsComplete()) {
            if(offsetPosition == position) {
                return TASK_STATUS_VIEW_TYPE;
            }
        } else if(_eventDetails.getStatus() != null) {
            if(offsetPosition == position) {
                return TASK_STATUS_VIEW_TYPE;
            }
        }
        // Reached only for a position past the counted rows. These tests must stay in step with
        // getItemCount, because onCreateViewHolder throws for this value.
        return -1;
    }
}
