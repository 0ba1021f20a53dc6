package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

/**
 * An implementation of {@link RecyclerView.ViewHolder} that represents a single medication administration header.
 * Designed to function as either a text-only header or a header meant to label a group of linked medications.
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private View _rootView;
    private TextView _sectionHeaderTextView;

    /**
     * Creates a new SectionHeaderViewHolder instance.
     * @param itemView The root view for this view holder.
     */
    public SectionHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        _rootView = itemView;
        getViews();
    }

    private void getViews(){
        _sectionHeaderTextView = (TextView) _rootView.findViewById(R.id.event_details_med_admin_section_header_text);
    }

    /**
     * Binds the views in this SectionHeaderViewHolder to the provided medication linked group and theme.
     * @param linkedGroup The LinkedMedicationsGroup to bind to.
     * @param theme An IPETheme with which to style the section header.
     */
    public void bindToLinkedMedGroup(InpatientMedAdminEventDetails.LinkedMedicationsGroup linkedGroup, IPETheme theme) {
        // The header hides for a null group, a null medication list or an empty list. It shows
        // only when the group holds at least one medication.
        if (linkedGroup == null || linkedGroup.getMedications() == null || linkedGroup.getMedications().size() <= 0) {
            _sectionHeaderTextView.setVisibility(View.GONE);
        } else {
            // The header text is the group's order link type name, resolved with this view's
            // context.
            _sectionHeaderTextView.setText(linkedGroup.getOrderLinkType().getName(_rootView.getContext()));
            _sectionHeaderTextView.setVisibility(View.VISIBLE);
            // Without a theme the text keeps the colors from the layout.
            if(theme != null){
                _sectionHeaderTextView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                _sectionHeaderTextView.setTextColor(theme.getBrandedColor(itemView.getContext(),IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
        }
    }

    /**
     * Binds the views in this SectionHeaderViewHolder to the provided text and theme.
     * @param text The text to display in the section header.
     * @param theme An IPETheme with which to style the section header.
     */
    public void bindToText(String text, IPETheme theme) {
        // text must be non-null. toUpperCase uses the default locale, so "section" shows as
        // "SECTION". This bind always makes the header visible.
        _sectionHeaderTextView.setText(text.toUpperCase());
        _sectionHeaderTextView.setVisibility(View.VISIBLE);
        if (theme != null) {
            _sectionHeaderTextView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _sectionHeaderTextView.setTextColor(theme.getBrandedColor(itemView.getContext(),IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
