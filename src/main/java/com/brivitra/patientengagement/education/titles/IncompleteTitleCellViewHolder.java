/*
 * Holds and fills the row for a title shown as not complete; buildCellList also uses this row type
 * for every title when sections are not separated.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

class IncompleteTitleCellViewHolder extends RecyclerView.ViewHolder {

    /**
     * Either view may be null if the inflated layout lacks its id; bindToTitle then skips that
     * view.
     */
    private TextView _titleView;
    private TextView _assignedDateView;

    IncompleteTitleCellViewHolder(View itemView) {
        super(itemView);

        _titleView = itemView.findViewById(R.id.title_label);
        _assignedDateView = itemView.findViewById(R.id.assigned_date_label);
    }

    void bindToTitle(final EducationTitle title, final EducationTitlesRecyclerViewAdapter.OnEducationTitleInteractionListener tapListener) {
        Context context = itemView.getContext();

        if (_titleView != null) {
            _titleView.setText(title.getDisplayName());
        }

        if (_assignedDateView != null) {
            // The assigned date is formatted in the long month, date and year style and inserted
            // into the format string resource.
            String dateString = DateUtil.getDateString(title.getTitleAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
            _assignedDateView.setText(context.getString(R.string.wp_education_title_assigned_date_label, dateString));
        }

        // The click handler captures this title, so each bind that has a listener replaces the
        // handler.
        if (tapListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tapListener.didSelectEducationTitle(title);
                }
            });
        }
    }
}
