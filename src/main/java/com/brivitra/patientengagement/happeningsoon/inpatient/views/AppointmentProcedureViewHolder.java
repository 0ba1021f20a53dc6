package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProcedure;

/**
 * An {@link RecyclerView.ViewHolder} to display the procedure's information and the inline education button
 * if applicable.
 */
public class AppointmentProcedureViewHolder extends RecyclerView.ViewHolder {
    private TextView _textView;
    private InlineEducationView _inlineEducationButton;
    private ConstraintLayout _container;

    /**
     * Creates a new {@link AppointmentProcedureViewHolder} to display the procedure's information and the inline
     * education button if applicable.
     * @param itemView The root {@link View} of the {@link AppointmentProcedureViewHolder}.
     */
    public AppointmentProcedureViewHolder(@NonNull View itemView) {
        super(itemView);
        _textView = (TextView) itemView.findViewById(R.id.event_details_appointment_procedure_name);
        _inlineEducationButton = (InlineEducationView) itemView.findViewById(R.id.event_details_appointment_procedure_inlineeducation);
        _container = (ConstraintLayout) itemView.findViewById(R.id.event_details_appointment_container);
    }

    /**
     * Sets the procedure's name in the holder.
     * @param inpatientEventDetailsProcedure The {@link InpatientEventDetailsProcedure} to which to bind
     *                                 the view holder
     */
    public void bindToProcedure(@NonNull final InpatientEventDetailsProcedure inpatientEventDetailsProcedure){
        // Procedure name and visit type write to the same label, so whichever bind runs last sets
        // the text.
        _textView.setText(inpatientEventDetailsProcedure.getName());
    }

    /**
     * Sets the appointment's visit type in the text view.
     * @param visitType The appointment's visit type.
     */
    public void bindToVisitType(final String visitType){
        _textView.setText(visitType);
    }

    /**
     * Sets up this holder's {@link InlineEducationView} with the given {@link IInlineEducationSource}
     * and the other provided parameters, showing the button only if it was set up.
     * @param inlineEducationSource The {@link IInlineEducationSource} to set the inline educations with
     * @param arguments The {@link IComponentHost} to pass to the InlineEducationView
     * @param encounterContext The encounter context to set the inline educations with
     * @param fragmentContainer The {@link Fragment} hosting this view
     */
    public void setupInlineEducationView(@NonNull IInlineEducationSource inlineEducationSource,
                                         @NonNull IComponentHost arguments,
                                         EncounterContext encounterContext,
                                         Fragment fragmentContainer) {
        // setInlineEducationSource reports whether the button could be set up. The encounter
        // context is passed for both of its context parameters.
        if (_inlineEducationButton.setInlineEducationSource(inlineEducationSource, arguments, encounterContext,
                encounterContext, fragmentContainer)) {

            // The listener goes on the whole row container and forwards to the button's own
            // handler, so a tap anywhere in the row opens the education content.
            _container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _inlineEducationButton.onInlineEducationViewClick();
                }
            });

            _inlineEducationButton.setVisibility(View.VISIBLE);
        } else {
            // When set-up fails the button is hidden and no listener is added by this call.
            _inlineEducationButton.setVisibility(View.GONE);
        }

    }
}
