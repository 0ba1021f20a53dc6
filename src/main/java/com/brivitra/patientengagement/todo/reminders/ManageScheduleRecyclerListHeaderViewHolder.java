/*
 * Holds the schedule list's header row: the constructor paints it in the organization's branded
 * background and header text colors, and setupForDisplay only sets its text.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

public class ManageScheduleRecyclerListHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView _scheduleHeader;

    public ManageScheduleRecyclerListHeaderViewHolder(View itemView) {
        super(itemView);
        _scheduleHeader = (TextView) itemView.findViewById(R.id.wp_reminder_schedule_info_header);
        // The colors apply only when the session context, organization and theme all exist,
        // otherwise the layout's own colors stay; they are set once per holder, not on each bind.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization org = ContextProvider.get().getContext().getOrganization();
            _scheduleHeader.setBackgroundColor(org.getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _scheduleHeader.setTextColor(org.getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public void setupForDisplay(String dateString) {
        _scheduleHeader.setText(dateString);
    }
}
