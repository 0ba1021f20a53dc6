/*
 * Shows a section header string in the problem list and handles its top padding. The padding the
 * layout inflates with is saved once, and every text bind restores it, so a recycled holder drops
 * any extra padding it had before. setExtraTopPadding then overrides the top padding for the
 * header that follows the principal problem, and an optional theme colors the text.
 */
package com.brivitra.patientengagement.problemlist.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.problemlist.R;

public class EncounterSpecificProblemListSectionHeaderViewHolder extends EncounterSpecificProblemListViewHolder {
    private final View _view;
    private final TextView _sectionHeaderTextView;
    private final IPETheme _theme;
    private final Context _context;
    /**
     * Captured at construction, before any extra padding has been applied, so it always holds the
     * layout's own top padding.
     */
    private final int _defaultTopPadding;

    public EncounterSpecificProblemListSectionHeaderViewHolder(final View view, final IPETheme theme, final Context context) {
        super(view);
        _view = view;
        _sectionHeaderTextView = view.findViewById(R.id.wp_problemlist_sectionheader_textview);
        _defaultTopPadding = view.getPaddingTop();
        _theme = theme;
        _context = context;
    }

    @Override
    public void setViewText(final String text) {
        _sectionHeaderTextView.setText(text);
        // Resets top padding to the saved default so a holder recycled from position 2 does not
        // keep the extra space; the other three sides stay unchanged.
        _view.setPadding(_view.getPaddingLeft(), _defaultTopPadding, _view.getPaddingRight(), _view.getPaddingBottom());
        if (_theme != null) {
            // Without a theme the text keeps the color set in the layout.
            _sectionHeaderTextView.setTextColor(_theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Replaces the top padding with the double general padding dimension instead of adding to it;
     * setViewText must run first, since it would otherwise reset this value.
     */
    public void setExtraTopPadding() {
        if (_view == null || _context == null || _context.getResources() == null) {
            return;
        }
        int extraPaddingHeight = _context.getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
        _view.setPadding(_view.getPaddingLeft(), extraPaddingHeight, _view.getPaddingRight(), _view.getPaddingBottom());
    }

    @Override
    public void setupInlineEducationView(IInlineEducationSource inlineEducationSource, IComponentHost componentHost, EncounterContext encounterContext, Fragment parentFragment) {
        //Since no view for inline education source in section header, so do nothing here
    }
}
