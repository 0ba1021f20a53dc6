/*
 * Builds and fills the header row of an inpatient task's details, which also shows how often the
 * task repeats. The constructor adds an EventDetailsHeaderView into the row's header container and
 * caches the frequency label. Binding then fills that header from the event, applies the theme's
 * background when one is given, and sets the frequency text.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderView;

/**
 * Displays the header with frequency information for event details for inpatient tasks.
 */
public class TaskFrequencyViewHolder extends RecyclerView.ViewHolder {

    private View _rootView;
    private EventDetailsHeaderView _headerView;
    private TextView _taskFrequencyLabel;

    public TaskFrequencyViewHolder(View view) {
        super(view);
        _rootView = view;

        // The header is created and added once per holder, so a recycled row reuses its single
        // header instead of stacking a new one on each bind.
        LinearLayout headerContainer = view.findViewById(R.id.event_details_header_view_container);
        _headerView = new EventDetailsHeaderView(_rootView.getContext());
        headerContainer.addView(_headerView);
        getViews();
    }

    private void getViews() {
        _taskFrequencyLabel = _rootView.findViewById(R.id.event_details_task_frequency);
    }

    /**
     * Bind values to view.
     */
    public void bindToEventDetails(InpatientEvent inpatientEvent,
                                   InpatientTaskEventDetails inpatientTaskEventDetails,
                                   IPETheme theme) {
        _headerView.bindToEvent(inpatientEvent);
        // With a null theme no colors are set here, so the row keeps the layout's or a previous
        // binding's colors.
        if (theme != null) {
            _rootView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _taskFrequencyLabel.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _taskFrequencyLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
        }
        // The frequency text is set whether or not a theme is present.
        _taskFrequencyLabel.setText(inpatientTaskEventDetails.getFrequencyDescription(itemView.getContext()));
    }
}
