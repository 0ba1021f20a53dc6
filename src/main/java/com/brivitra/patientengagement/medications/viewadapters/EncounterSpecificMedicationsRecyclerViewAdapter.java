/*
 * Flattens an encounter-specific medications response into one mixed list of section-header
 * strings, single medications and linked medication groups, and shows it in a RecyclerView.
 * setData builds that list in a fixed order: non-PRN singles, non-PRN linked groups, an optional
 * header string, PRN singles, then PRN linked groups. getItemViewType turns each entry's runtime
 * type into an int code, onCreateViewHolder turns the code back into an enum and inflates the
 * matching layout, and onBindViewHolder checks both the holder type and the entry type before
 * binding. The confidential-medication settings and the host, fragment and encounter context are
 * stored on the adapter and handed to each card as it binds.
 */
package com.brivitra.patientengagement.medications.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;
import com.brivitra.patientengagement.medications.views.EncounterSpecificMedicationsLinkedMedViewHolder;
import com.brivitra.patientengagement.medications.views.EncounterSpecificMedicationsSectionHeaderViewHolder;
import com.brivitra.patientengagement.medications.views.EncounterSpecificMedicationsSingleMedViewHolder;
import com.brivitra.patientengagement.medications.views.EncounterSpecificMedicationsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which loads appropriate data for the encounter-specific medications list.
 */
public class EncounterSpecificMedicationsRecyclerViewAdapter extends RecyclerView.Adapter<EncounterSpecificMedicationsViewHolder> {
    /**
     * Holds only String headers, EncounterSpecificMedication and
     * EncounterSpecificLinkedMedicationsGroup entries as built by setData; any other type would
     * map to UNKNOWN and get a header holder with nothing bound.
     */
    private List<Object> _data = new ArrayList<>();
    private IComponentHost _componentHost;
    private Fragment _parentFragment;
    private EncounterContext _encounterContext;
    /**
     * Stays null when the encounter has no organization, and is then passed as null to every
     * section header holder.
     */
    private IPETheme _theme;
    /**
     * Both confidential-medication fields are replaced on each setData call and passed into every
     * single and linked card when it binds.
     */
    private boolean _highlightConfMeds;
    /**
     * Stores the caller's list reference as given, so later changes to that list show up in cards
     * bound afterwards.
     */
    private List<String> _proxiesWhoCantAccessConfMeds;

    /**
     * Constructor for the adapter that creates and adds all of the data in a medications response into the appropriate section of the higher-level
     * recycler view.
     *
     * @param context - A context for fetching resources.
     * @param encounterContext - The encounter context, used for theming and inline education.
     * @param meds - The medication response to display.
     * @param componentHost - The component host used for inline education.
     * @param parentFragment - The fragment hosting this adapter.
     */
    public EncounterSpecificMedicationsRecyclerViewAdapter(Context context, @NonNull EncounterContext encounterContext, GetEncounterSpecificMedicationsResponse meds, IComponentHost componentHost, Fragment parentFragment) {
        _componentHost = componentHost;
        _parentFragment = parentFragment;
        _encounterContext = encounterContext;

        // Guard keeps a missing organization from failing the constructor; the theme is simply
        // left unset.
        if (_encounterContext.getOrganization() != null) {
            _theme = _encounterContext.getOrganization().getTheme();
        }
        setData(context, meds);
    }

    /**
     * Function set the data to display in this adapter.
     * @param context - A context for fetching resources.
     * @param meds - The medication response to display.
     */
    public void setData(Context context, GetEncounterSpecificMedicationsResponse meds) {
        // Requires a non-null response, since its getters are called directly.
        setData(context, meds.getMedications(), meds.getLinkedMedications(), meds.getPrnMedications(), meds.getLinkedPrnMedications(), meds.getHighlightConfMeds(), meds.getProxiesWhoCantAccessConfMeds());
    }

    /**
     * Function set the data to display in this adapter.
     * @param context - A context for fetching resources.
     * @param meds - The non-PRN medications.
     * @param linkedMeds - The non-PRN medications that are linked.
     * @param prnMeds - The list of PRN meds.
     * @param linkedPrnMeds - The list of PRN medications that are linked.
     * @param highlightConfMeds - Whether confidential medications should be highlighted.
     * @param proxiesWhoCantAccessConfMeds - The proxies who can't access confidential medications.
     */
    public void setData(Context context, ArrayList<EncounterSpecificMedication> meds, ArrayList<EncounterSpecificLinkedMedicationsGroup> linkedMeds, ArrayList<EncounterSpecificMedication> prnMeds, ArrayList<EncounterSpecificLinkedMedicationsGroup> linkedPrnMeds, boolean highlightConfMeds, List<String>proxiesWhoCantAccessConfMeds) {
        // A fresh list replaces the old one, but no change notification is sent here, so a caller
        // refreshing a live adapter must notify it afterwards.
        _data = new ArrayList<>();
        _data.addAll(meds);
        _data.addAll(linkedMeds);
        // Picks at most one header. With no non-PRN meds and two PRN meds the list becomes
        // [PRN-only header, prn1, prn2]; with one non-PRN med and one PRN med it becomes [med, PRN
        // header, prn]; with only non-PRN meds no header is added. If every list is empty the
        // PRN-only header is still added, so the count is 1.
        if (meds.isEmpty() && linkedMeds.isEmpty()) {
            _data.add(context.getResources().getString(R.string.wp_medications_encounterspecific_prn_only_header_label));
        } else if (!prnMeds.isEmpty() || !linkedPrnMeds.isEmpty()) {
            _data.add(context.getResources().getString(R.string.wp_medications_encounterspecific_prn_header_label));
        }
        _data.addAll(prnMeds);
        _data.addAll(linkedPrnMeds);
        _highlightConfMeds = highlightConfMeds;
        _proxiesWhoCantAccessConfMeds = proxiesWhoCantAccessConfMeds;
    }

    @NonNull
    @Override
    public EncounterSpecificMedicationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is one of the codes produced by getItemViewType for the same position.
        EncounterSpecificMedicationsViewType medicationsViewType = EncounterSpecificMedicationsViewType.fromInt(viewType);
        EncounterSpecificMedicationsViewHolder viewHolder;
        View singleMedicationsView;

        switch (medicationsViewType) {
            case MEDICATION_CARD_CELL:
                singleMedicationsView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wp_med_encounterspecific_standard_cell,
                            parent,
                            false);
                // Both card holders get the parent's context; the header holder below also gets
                // the theme, which may be null.
                viewHolder = new EncounterSpecificMedicationsSingleMedViewHolder(singleMedicationsView, parent.getContext());
                break;
            case LINKED_MEDICATION_CARD_CELL:
                singleMedicationsView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_med_encounterspecific_linked_cell,
                                parent,
                                false);
                viewHolder = new EncounterSpecificMedicationsLinkedMedViewHolder(singleMedicationsView, parent.getContext());
                break;
            // UNKNOWN falls through to the header layout, so every view type code yields a holder
            // rather than null.
            case SECTION_HEADER:
            default:
                View sectionHeaderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_med_encounterspecific_sectionheader,
                                parent,
                                false);
                viewHolder = new EncounterSpecificMedicationsSectionHeaderViewHolder(sectionHeaderView, _theme, parent.getContext());
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = _data.get(position);
        // The order of checks does not matter, since the three stored types are unrelated classes.
        if (data instanceof String) {
            return EncounterSpecificMedicationsViewType.SECTION_HEADER.value;
        } else if (data instanceof EncounterSpecificMedication){
            return EncounterSpecificMedicationsViewType.MEDICATION_CARD_CELL.value;
        } else if (data instanceof EncounterSpecificLinkedMedicationsGroup) {
            return EncounterSpecificMedicationsViewType.LINKED_MEDICATION_CARD_CELL.value;
        }
        // Reached only if an entry of some other type were placed in the list.
        return EncounterSpecificMedicationsViewType.UNKNOWN.value;
    }

    @Override
    public void onBindViewHolder(@NonNull EncounterSpecificMedicationsViewHolder holder, int position) {
        String sectionHeaderLabel;
        EncounterSpecificMedication presentationMedicationEntry;
        EncounterSpecificLinkedMedicationsGroup linkedMedicationEntry;
        Object data;

        data = _data.get(position);

        // Checking the entry type as well as the holder type means a mismatched pair binds nothing
        // instead of failing on a cast. The spacer is skipped only at position 0, so a header that
        // follows non-PRN meds gets one while a leading PRN-only header does not.
        if (holder instanceof EncounterSpecificMedicationsSectionHeaderViewHolder && data instanceof String) {
            sectionHeaderLabel = (String) _data.get(position);
            // Display the spacer after the first header. This is indicated by a non-zero position.
            boolean showSpacer = position != 0;
            ((EncounterSpecificMedicationsSectionHeaderViewHolder)holder).bindView(sectionHeaderLabel, showSpacer);
        } else if (holder instanceof EncounterSpecificMedicationsSingleMedViewHolder && data instanceof EncounterSpecificMedication) {
            presentationMedicationEntry = (EncounterSpecificMedication)data;
            ((EncounterSpecificMedicationsSingleMedViewHolder)holder).bindView(
                    new EncounterSpecificMedicationsSingleMedViewHolder.SingleMedInformation(presentationMedicationEntry, _highlightConfMeds, _proxiesWhoCantAccessConfMeds));
            // The inline education view is set up only for meds that report an education source,
            // either from the available medications context or from the server flag.
            if (presentationMedicationEntry.hasEducationSource()) {
                ((EncounterSpecificMedicationsSingleMedViewHolder)holder).setupInlineEducationView(presentationMedicationEntry, _componentHost, _encounterContext, _parentFragment);
            }
        } else if (holder instanceof EncounterSpecificMedicationsLinkedMedViewHolder && data instanceof EncounterSpecificLinkedMedicationsGroup) {
            ((EncounterSpecificMedicationsLinkedMedViewHolder)holder).setComponentHostAndViewFragment(_componentHost, _parentFragment, _encounterContext);
            // The linked holder receives the host, fragment and encounter context just before its
            // group is bound, along with the same confidential-medication settings used for single
            // cards.
            linkedMedicationEntry = (EncounterSpecificLinkedMedicationsGroup) _data.get(position);
            ((EncounterSpecificMedicationsLinkedMedViewHolder)holder).bindView(new EncounterSpecificMedicationsLinkedMedViewHolder.LinkedMedInformation(linkedMedicationEntry, _highlightConfMeds, _proxiesWhoCantAccessConfMeds));
        }
    }



    @Override
    public int getItemCount() {
        // Counts header strings as items, so it can be non-zero even when the response had no
        // medications.
        return _data.size();
    }

    /**
     * Each constant's value is the int code handed to RecyclerView as the view type; fromInt is
     * its reverse mapping.
     */
    private enum EncounterSpecificMedicationsViewType {
        UNKNOWN(0), // Should never be used.  This is the default.
        SECTION_HEADER(1),
        MEDICATION_CARD_CELL(2),
        LINKED_MEDICATION_CARD_CELL(3);

        private final int value;

        EncounterSpecificMedicationsViewType(int value) {
            this.value = value;
        }

        /**
         * Maps 1 to 3 back to their constants; every other int, including 0, returns UNKNOWN,
         * which onCreateViewHolder treats as a header.
         */
        static EncounterSpecificMedicationsViewType fromInt(int value) {

            switch (value) {
                case 1:
                    return SECTION_HEADER;
                case 2:
                    return MEDICATION_CARD_CELL;
                case 3:
                    return LINKED_MEDICATION_CARD_CELL;
            }
            return UNKNOWN;
        }
    }
}
