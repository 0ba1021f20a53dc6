/*
 * Holds a section header row whose root view is itself the TextView.
 */
package com.brivitra.patientengagement.education.titles;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;

class SectionHeaderCellViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    SectionHeaderCellViewHolder(TextView itemView, IPETheme theme) {
        super(itemView);

        textView = itemView;
        // The colour is set once, at creation, from the theme's header text colour; only the text
        // changes on each bind.
        textView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    void setText(int resourceId) {
        textView.setText(resourceId);
    }
}
