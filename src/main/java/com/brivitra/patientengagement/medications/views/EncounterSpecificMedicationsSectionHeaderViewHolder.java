/*
 * Binds a section-header row: it sets the header text, restores the top padding captured at
 * construction, and applies the theme's header text colour when a theme is present. The
 * two-argument bind then optionally replaces that top padding with the double general padding
 * dimension. Restoring the padding on every bind keeps a recycled header from carrying extra
 * padding set for an earlier position.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;

public class EncounterSpecificMedicationsSectionHeaderViewHolder extends EncounterSpecificMedicationsViewHolder<String> {

    private final TextView _sectionHeaderTextView;
    private final IPETheme _theme;
    private final View _view;
    private final Context _context;
    /**
     * The top padding as inflated, captured before any bind can change it; every rebind uses it as
     * the baseline.
     */
    private final int _defaultTopPadding;

    public EncounterSpecificMedicationsSectionHeaderViewHolder(View view, IPETheme theme, Context context) {
        super(view);
        _view = view;
        _sectionHeaderTextView = (TextView) view.findViewById(R.id.wp_sectionheader_textview);
        _defaultTopPadding = view.getPaddingTop();
        _theme = theme;
        _context = context;
    }

    @Override
    public void bindView(String headerText) {
        _sectionHeaderTextView.setText(headerText);
        _view.setPadding(_view.getPaddingLeft(), _defaultTopPadding, _view.getPaddingRight(), _view.getPaddingBottom());
        // With no theme, the text colour stays as the layout defines it.
        if (_theme != null) {
            _sectionHeaderTextView.setTextColor(_theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    // A version of bindView which allows extra padding to be added to the top of the header.
    public void bindView(String headerText, boolean shouldAddExtraTopPadding) {
        bindView(headerText);
        // Runs after the single-argument bind, so the extra padding overrides the default that
        // bind just restored.
        if (shouldAddExtraTopPadding) {
            setExtraTopPadding();
        }
    }

    private void setExtraTopPadding() {
        // If any of these is missing, the default padding restored by bindView stays in place.
        if (_view == null || _context == null || _context.getResources() == null) return;

        // This value replaces the default top padding rather than being added to it.
        final int padding = _context.getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
        _view.setPadding(_view.getPaddingLeft(), padding, _view.getPaddingRight(), _view.getPaddingBottom());
    }

    @Override
    public void setupInlineEducationView(@NonNull IInlineEducationSource educationSource, @NonNull IComponentHost hostComponent, @NonNull EncounterContext encounterContext, @NonNull Fragment parentFragment) {
        // Not implemented for EncounterSpecificMedicationsSectionHeaderViewHolder
    }

}
