package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;

/**
 * An appointment instructions view holder. Used to display appointment instructions on the inpatient event details screen.
 */

public class AppointmentInstructionsViewHolder extends RecyclerView.ViewHolder {
    private FrameLayout _htmlContainer;
    private TextView _plainTextInstructionsLabel;
    private View _rootView;

    /**
     * Creates a new AppointmentInstructionsViewHolder instance.
     * @param itemView The root view for this view holder.
     */
    public AppointmentInstructionsViewHolder(@NonNull View itemView) {
        super(itemView);
        _rootView = itemView;
        getViews();
    }

    /**
     * Both views come from the item layout. Each bind shows one of them and hides the other.
     */
    private void getViews(){
        _plainTextInstructionsLabel = (TextView) _rootView.findViewById(R.id.wp_event_details_plain_text_instructions);
        _htmlContainer = (FrameLayout) _rootView.findViewById(R.id.wp_event_details_html_instructions_container);
    }

    public void bindToPlainText(@NonNull String plainText){
        // The HTML container is hidden, so only the plain-text label is visible for this row.
        _htmlContainer.setVisibility(View.GONE);
        _plainTextInstructionsLabel.setVisibility(View.VISIBLE);
        _plainTextInstructionsLabel.setText(plainText);
    }

    public void bindToHTML(@NonNull String htmlString, EncounterContext context){
        // Each HTML bind builds a new AppointmentInstructionsHTMLView and adds it to the
        // container, replacing any children left from an earlier bind.
        AppointmentInstructionsHTMLView appointmentInstructionsHTMLView = new AppointmentInstructionsHTMLView(
                _rootView.getContext());
        appointmentInstructionsHTMLView.bindToHTML(htmlString, context);
        _plainTextInstructionsLabel.setVisibility(View.GONE);
        _htmlContainer.setVisibility(View.VISIBLE);
        _htmlContainer.removeAllViews();
        _htmlContainer.addView(appointmentInstructionsHTMLView);
    }
}
