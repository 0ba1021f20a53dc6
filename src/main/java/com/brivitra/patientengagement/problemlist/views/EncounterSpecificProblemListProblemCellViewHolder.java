/*
 * Shows one problem row: its name in a text view and, when an education source can be attached, an
 * inline education button. Once the button accepts a source, tapping anywhere on the cell is
 * forwarded to the button's own click handler, so the whole row opens the education content.
 */
package com.brivitra.patientengagement.problemlist.views;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.problemlist.R;

public class EncounterSpecificProblemListProblemCellViewHolder extends EncounterSpecificProblemListViewHolder {
    private final TextView _problemTextView;
    private final InlineEducationView _inlineEducationButton;
    private final ConstraintLayout _problemListCell;

    public EncounterSpecificProblemListProblemCellViewHolder(View view) {
        super(view);
        // All three views are looked up once here by ID from the cell layout and reused on every
        // bind.
        _problemTextView = view.findViewById(R.id.wp_problemlist_encounterspecific_problemtext);
        _inlineEducationButton = view.findViewById(R.id.wp_problemlist_inlineeducation);
        _problemListCell = view.findViewById(R.id.wp_problemlist_cell);
    }

    @Override
    public void setViewText(final String text) {
        _problemTextView.setText(text);
    }

    @Override
    public void setupInlineEducationView(IInlineEducationSource inlineEducationSource, IComponentHost componentHost, EncounterContext encounterContext, Fragment parentFragment) {
        // The button's boolean result decides everything below: true wires the cell click and
        // shows the button, false hides it.
        if (_inlineEducationButton.setInlineEducationSource(inlineEducationSource, componentHost, encounterContext, encounterContext, parentFragment)) {
            _problemListCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Invoke onclick on Inline Education View, which will respond to the click on problem list cell view
                    _inlineEducationButton.onInlineEducationViewClick();
                }
            });
            _inlineEducationButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            _inlineEducationButton.setVisibility(View.GONE);
        }
    }
}
