/*
 * Binds a section-title row: a String item becomes both the header text and its spoken
 * description, and the text takes the organization theme's header color when a theme is available.
 */
package com.brivitra.patientengagement.careteam.views;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

public class ProviderListSectionHeaderViewHolder extends ProviderListViewHolderParent
{
    private final TextView _textView;

    public ProviderListSectionHeaderViewHolder(View itemView)
    {
        super(itemView);
        _textView = itemView.findViewById(R.id.wp_careteam_sectionheader_textview);
    }

    @Override
    public void bind(Object item, PatientContext patientContext)
    {
        // Non-string items, including null, return with the row unchanged.
        String headerTitle = item instanceof String ? (String)item : null;

        if(headerTitle == null)
        {
            return;
        }

        _textView.setText(headerTitle);
        _textView.setContentDescription(headerTitle);

        IPETheme theme = null;

        // The patient context is dereferenced without a check, so it must not be null when a
        // string item is bound.
        IPEOrganization organization = patientContext.getOrganization();

        if(organization != null)
        {
            theme = organization.getTheme();
        }

        // With no organization or theme, the text keeps its current color, which on a recycled
        // holder is whatever an earlier bind applied.
        if(theme != null)
        {
            int brandedTextColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            _textView.setTextColor(brandedTextColor);
        }
    }
}
