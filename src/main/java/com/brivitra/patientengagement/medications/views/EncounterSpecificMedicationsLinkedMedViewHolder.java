/*
 * Renders a group of linked medications as one list row. A label chosen from the group's link type
 * sits above a container, and each bind refills that container with one inflated single-medication
 * row per medication in the group. Every nested row gets its own SingleMed holder, bound with the
 * same confidential-highlight flag and proxy list carried in LinkedMedInformation. The host,
 * fragment and encounter context used for inline education are stored by
 * setComponentHostAndViewFragment and read during bindView. That setter must therefore run before
 * binding, or nested rows with an education source receive null for all three.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.brivitra.patientengagement.medications.models.OrderLinkType;

import java.util.List;

/**
 * The model type is LinkedMedInformation, and each bound row shows one label plus any number of
 * nested medication rows.
 */
public class EncounterSpecificMedicationsLinkedMedViewHolder extends EncounterSpecificMedicationsViewHolder<EncounterSpecificMedicationsLinkedMedViewHolder.LinkedMedInformation> {

    private final TextView _labelView;
    private final LinearLayout _container;
    private final Context _context;
    /**
     * Set only through setComponentHostAndViewFragment, together with the next two fields; it
     * stays null until then and is passed unchanged to nested rows.
     */
    private IComponentHost _componentHost;
    private Fragment _parentFragment;
    private EncounterContext _encounterContext;

    public EncounterSpecificMedicationsLinkedMedViewHolder(final View itemView, Context context) {
        super(itemView);
        _labelView = (TextView) itemView.findViewById(R.id.wp_linked_cell_label);
        // The gray label colour is set once here and no bind changes it.
        _labelView.setTextColor(Color.DKGRAY);

        _container = (LinearLayout) itemView.findViewById(R.id.wp_linked_cell_container);
        _context = context;
    }

    @Override
    public void bindView(@NonNull LinkedMedInformation linkedMedInformation) {

        final EncounterSpecificLinkedMedicationsGroup group = linkedMedInformation.getEncounterSpecificLinkedMedicationsGroup();
        final boolean highlightConfidentialMeds = linkedMedInformation.isHighlightConfMeds();
        final List<String> proxiesWhoCantAccessConfMeds = linkedMedInformation.getProxiesWhoCantAccessConfMeds();

        // A null group leaves the label and container exactly as the previous bind left them,
        // because this return comes before both are reset.
        if (group == null) return;

        setLabelText(group.getOrderLinkType());

        // Holders are reused, so clearing first is required: without it, rows from a previously
        // bound group would stay and new ones would be appended after them.
        _container.removeAllViews();

        for (EncounterSpecificMedication med : group.getLinkedMedications()) {
            // Inflated with attachToRoot false so the row gets the container's layout params but
            // is attached only by the addView below, after it has been bound.
            final View itemView = LayoutInflater.from(_context).inflate(R.layout.wp_med_encounterspecific_standard_constraintlayout, _container, false);
            // The nested holder is a local and is not recycled; a new view and a new holder are
            // made for every medication on every bind.
            EncounterSpecificMedicationsSingleMedViewHolder holder = new EncounterSpecificMedicationsSingleMedViewHolder(itemView, _context);

            holder.bindView(new EncounterSpecificMedicationsSingleMedViewHolder.SingleMedInformation(med, highlightConfidentialMeds, proxiesWhoCantAccessConfMeds));

            // Education is wired per medication only when it has a source, and the medication
            // itself is passed as the education source.
            if (med.hasEducationSource()) {
                holder.setupInlineEducationView(med, _componentHost, _encounterContext, _parentFragment);
            }

            _container.addView(itemView);
        }

    }

    /**
     * Maps AND and OR to their label strings; any other link type leaves the label empty, which
     * hides the view. Switching on a null enum throws NullPointerException, so the type must not
     * be null.
     */
    private void setLabelText(final OrderLinkType orderLinkType) {
        String linkLabel = "";
        switch (orderLinkType) {
            case AND:
                linkLabel = _context.getString(R.string.wp_medications_encounterspecific_linked_medication_and_label);
                break;
            case OR:
                linkLabel = _context.getString(R.string.wp_medications_encounterspecific_linked_medication_or_label);
                break;
        }

        // Blank covers both the unmatched case and a string resource that resolves to whitespace
        // only.
        if (StringUtils.isNullOrWhiteSpace(linkLabel)) {
            _labelView.setVisibility(View.GONE);
        } else {
            _labelView.setVisibility(View.VISIBLE);
            _labelView.setText(linkLabel);
        }
    }

    /**
     * Calling this on the linked holder has no effect; callers must supply these values through
     * setComponentHostAndViewFragment before binding.
     */
    @Override
    public void setupInlineEducationView(@NonNull IInlineEducationSource educationSource, @NonNull IComponentHost hostComponent, @NonNull EncounterContext encounterContext, @NonNull Fragment parentFragment) {
        // Work handled in bindView
    }

    /**
     * The argument order differs from setupInlineEducationView, with the fragment before the
     * encounter context. The values take effect on the next bindView, not on rows already built.
     */
    public void setComponentHostAndViewFragment(@NonNull IComponentHost hostComponent, @NonNull Fragment parentFragment, @NonNull EncounterContext encounterContext) {
        _componentHost = hostComponent;
        _parentFragment = parentFragment;
        _encounterContext = encounterContext;
    }

    @SuppressWarnings("unused")
    public static class LinkedMedInformation {
        private final EncounterSpecificLinkedMedicationsGroup _encounterSpecificLinkedMedicationsGroup;
        private final boolean _highlightConfMeds;
        private final List<String> _proxiesWhoCantAccessConfMeds;

        public LinkedMedInformation(EncounterSpecificLinkedMedicationsGroup group, boolean highlightConfMeds, List<String> proxiesWhoCantAccessConfMeds) {
            _encounterSpecificLinkedMedicationsGroup = group;
            _highlightConfMeds = highlightConfMeds;
            _proxiesWhoCantAccessConfMeds = proxiesWhoCantAccessConfMeds;
        }

        @NonNull
        EncounterSpecificLinkedMedicationsGroup getEncounterSpecificLinkedMedicationsGroup() {
            return _encounterSpecificLinkedMedicationsGroup;
        }

        boolean isHighlightConfMeds() {
            return _highlightConfMeds;
        }

        List<String> getProxiesWhoCantAccessConfMeds() {
            return _proxiesWhoCantAccessConfMeds;
        }
    }

}
