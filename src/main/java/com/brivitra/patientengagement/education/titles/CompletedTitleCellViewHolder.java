/*
 * Holds one RecyclerView row for an education title. The constructor finds the title and date
 * labels and tints the checkmark with the theme's positive-button color. bindToTitle then fills
 * the labels from an EducationTitle and forwards taps on the row to the listener. The date label
 * shows the completion date when one is set, and otherwise the assigned date.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

/**
 * CompletedTitleCellViewHolder
 * <p>
 * Both ViewHolder and Cell Adapter. Binds view with date to given cell.
 */

class CompletedTitleCellViewHolder extends RecyclerView.ViewHolder {
    private TextView _titleView;
    private TextView _dateView;

    /**
     * The theme and the checkmark view are used without null checks, so the layout must contain
     * the checkmark and a theme must be passed.
     */
    CompletedTitleCellViewHolder(View cellView, IPETheme theme) {
        super(cellView);
        ImageView imageView = cellView.findViewById(R.id.checkmark);
        imageView.setColorFilter(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));

        _titleView = cellView.findViewById(R.id.title_label);
        _dateView = cellView.findViewById(R.id.completed_date_label);
    }

    void bindToTitle(final EducationTitle title,
                     final EducationTitlesRecyclerViewAdapter.OnEducationTitleInteractionListener tapListener) {
        Context context = itemView.getContext();

        // title
        if (_titleView != null) {
            _titleView.setText(title.getDisplayName());
        }

        // date
        if (_dateView != null) {
            // EducationTitle.setIsTitleComplete clears the completion date when a title is marked
            // incomplete, so a null date here means no completion time is known.
            if (title.getTitleCompletedAt() != null) {
                String dateString = DateUtil.getDateString(title.getTitleCompletedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
                _dateView.setText(context.getString(R.string.wp_education_title_completed, dateString));
            }
            else {
                // Falls back to the assigned date, shown under a different label so the two kinds
                // of date can be told apart.
                String dateString = DateUtil.getDateString(title.getTitleAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
                _dateView.setText(context.getString(R.string.wp_education_title_assigned_date_label, dateString));
            }
        }

        // on item click
        if (tapListener != null) {
            // The click listener captures this bind's title, so each rebind of a recycled row
            // replaces it with the new title.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapListener.didSelectEducationTitle(title);
                }
            });
        }
    }
}
