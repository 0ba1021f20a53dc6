/*
 * Turns one medication-administration event's details into a flat RecyclerView list. The list
 * holds an event header, an optional hidden-confidential-medications notice, one row per
 * medication, and a titled header above each linked-medication group that has an order link type.
 * buildModelList records these rows as an ordered list of sections, each holding row kinds. Every
 * position lookup walks those sections in the same order to turn an adapter position into a view
 * type, a medication, a linked group, or grouping and divider flags. The lookups also read the
 * details directly, so the sections must be rebuilt whenever the details change.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IEventDetailsMedAdminViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IProviderViewDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.MedAdminHiddenViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.MedInfoViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.SectionHeaderViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderViewHolder;

import java.util.ArrayList;

/**
 * Adapter for a list of med admin items in event details.
 */
public class MedAdminAdapter extends RecyclerView.Adapter {
    private enum ViewHolderType { HEADER, HIDDEN_MED_HEADER, MED_INFO, ORDERING_PROVIDER, STATUS, LINKED_MEDICATIONS_HEADER }

    /**
     * Integer view types returned by getItemViewType and switched on in onCreateViewHolder; the
     * two sets must stay in step or onCreateViewHolder throws.
     */
    private final static int EVENT_HEADER_VIEW_TYPE = 0;
    private final static int EVENT_MED_INFO_VIEW_TYPE = 1;
    private final static int EVENT_LINKED_MED_HEADER_VIEW_TYPE = 4;
    private final static int EVENT_MED_ADMIN_HIDDEN_VIEW_TYPE = 5;
    /**
     * Rows in the first section: 1 when only the event header is shown, 2 when the
     * hidden-medication notice follows it. Medication lookups and the divider rule use it as the
     * offset of the first row after the headers.
     */
    private int _numHeaders;

    private InpatientMedAdminEventDetails _eventDetails;
    private Context _context;
    private IProviderViewDelegate _delegate;
    /**
     * Ordered sections: index 0 is always the header section, then unlinked medications, then
     * linked groups, in the order the details list them.
     */
    private ArrayList<MedAdminSection> _models;
    private Fragment _parentFragment;
    private IComponentHost _componentHost;
    private InpatientEvent _event;
    private EncounterContext _encounterContext;

    MedAdminAdapter(EncounterContext encounterContext, InpatientMedAdminEventDetails eventDetails, Context context, InpatientEvent event, IProviderViewDelegate providerViewDelegate,
                    IComponentHost host, Fragment parentFragment) {
        _encounterContext = encounterContext;
        _eventDetails = eventDetails;
        _context = context;
        _event = event;
        _delegate = providerViewDelegate;
        _componentHost = host;
        _parentFragment = parentFragment;
        buildModelList();
    }

    /**
     * Provides an updated event details object to the adapter, updates the RecyclerView Adapter's data accordingly, and invokes
     * notifyDataSetChanged to refresh the list.
     * @param eventDetails The new inpatient medAdmin Event Details to be used in the adapter.
     */
    public void updateEventDetails(InpatientMedAdminEventDetails eventDetails) {
        _eventDetails = eventDetails;
        // Rebuilt before the notification because the item count and every position lookup read
        // _models.
        buildModelList();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View standardView;
        switch (viewType) {
            case EVENT_HEADER_VIEW_TYPE:
                standardView = inflater.inflate(R.layout.event_details_header_view_holder, parent, false);
                return new EventDetailsHeaderViewHolder(standardView);
            case EVENT_MED_ADMIN_HIDDEN_VIEW_TYPE:
                standardView = inflater.inflate(R.layout.event_details_med_admin_hidden_header, parent, false);
                return new MedAdminHiddenViewHolder(standardView);
            case EVENT_MED_INFO_VIEW_TYPE:
                standardView = inflater.inflate(R.layout.event_details_med_admin_info, parent, false);
                return new MedInfoViewHolder(standardView);
            case EVENT_LINKED_MED_HEADER_VIEW_TYPE:
                standardView = inflater.inflate(R.layout.event_details_section_header, parent, false);
                return new SectionHeaderViewHolder(standardView);
        }
        throw new IllegalArgumentException("Invalid Viewtype");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Theme stays null when there is no organization context or organization, and the row
        // binders receive it as is.
        IPETheme theme = null;
        IPEOrganization organization;
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && (organization = organizationContext.getOrganization()) != null) {
            theme = organization.getTheme();
        }
        // Set on every bind so each row, new or recycled, starts from the same white background.
        viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.wp_White));

        if (viewHolder instanceof MedInfoViewHolder) {
            IEventDetailsMedAdminViewHolder holder = (IEventDetailsMedAdminViewHolder)viewHolder;
            InpatientMedAdminEventDetails.MedicationInstance medicationThing = getMedicationForPosition(position);
            Boolean isMedGroup = getIsGroupForPosition(position);
            Boolean showDivider =  getShowDividerForPosition(position);
            holder.bindToMed(medicationThing,_encounterContext, isMedGroup, theme, _delegate, showDivider);
            // Only medications that carry an education source get the inline education view, which
            // needs the component host and parent fragment.
            if (medicationThing.hasEducationSource()) {
                ((MedInfoViewHolder) viewHolder).setupInlineEducationView(medicationThing, _componentHost, _encounterContext, _parentFragment);
            }
        }
        if(viewHolder instanceof EventDetailsHeaderViewHolder) {
            ((EventDetailsHeaderViewHolder)viewHolder).bindToEvent(_event);
        }

        if(viewHolder instanceof SectionHeaderViewHolder) {
            ((SectionHeaderViewHolder) viewHolder).bindToLinkedMedGroup(getLinkedMedsForPosition(position), theme);
        }
        // This row is added only when the details highlight confidential medications, so
        // _eventDetails is set whenever it is bound.
        if(viewHolder instanceof MedAdminHiddenViewHolder) {
            ((MedAdminHiddenViewHolder) viewHolder).bind(_eventDetails.isHighlightConfMeds(), _eventDetails.getProxiesWhoCantAccessConfMeds(), theme);
        }
    }

    private void buildModelList() {
        _models = new ArrayList<>();

        ArrayList<ViewHolderType> sectionTypes = new ArrayList<>();
        sectionTypes.add(ViewHolderType.HEADER);
        if (_eventDetails != null && _eventDetails.isHighlightConfMeds()) {
            sectionTypes.add(ViewHolderType.HIDDEN_MED_HEADER);
        }
        _numHeaders = sectionTypes.size();
        _models.add(new MedAdminSection(null, sectionTypes, false));
        // Without details the list stops at the header section, so no medication row exists to
        // reach the lookups that read _eventDetails.
        if (_eventDetails == null) {
            return;
        }
        // Unlinked medications form one section with grouping off; an empty list adds no section.
        if (_eventDetails.getMedications() != null) {
            sectionTypes = new ArrayList<>();
            for (InpatientMedAdminEventDetails.MedicationInstance medicationInstance : _eventDetails.getMedications()) {
                addToList(medicationInstance, sectionTypes);
            }

            if (sectionTypes.size() > 0) {
                _models.add(new MedAdminSection(null, sectionTypes, false));
            }
        }
        if (_eventDetails.getLinkedMedications() != null) {
            // Each linked group with at least one medication becomes its own section with grouping
            // on; groups with a null or empty medication list add nothing.
            for (InpatientMedAdminEventDetails.LinkedMedicationsGroup group : _eventDetails.getLinkedMedications()) {
                if (group.getMedications() != null) {
                    sectionTypes = new ArrayList<>();
                    for (InpatientMedAdminEventDetails.MedicationInstance medicationInstance : group.getMedications()) {
                        addToList(medicationInstance, sectionTypes);
                    }

                    if (sectionTypes.size() > 0) {
                        String orderLinkName = null;
                        // The link header row and title are added only when the group has an order
                        // link type; without one the group still gets its medication rows.
                        if(group.getOrderLinkType() != null) {
                            orderLinkName = group.getOrderLinkType().getName(_context);
                            sectionTypes.add(0, ViewHolderType.LINKED_MEDICATIONS_HEADER);
                        }
                        _models.add(new MedAdminSection(orderLinkName, sectionTypes, true));
                    }
                }
            }
        }
    }



    private void addToList(InpatientMedAdminEventDetails.MedicationInstance medicationInstance, ArrayList<ViewHolderType> list) {
        list.add(ViewHolderType.MED_INFO);
    }

    @Override
    public int getItemCount() {
        // Total rows are the summed row kinds of all sections, e.g. header plus notice plus two
        // medications gives 4.
        int count = 0;
        for (MedAdminSection section : _models) {
            count += section.getViewHolderTypes().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps a running start index to find the section holding the position; the offset inside
        // that section picks the row kind. Example: sections of sizes 1, 2 and 2 span positions 0,
        // 1-2 and 3-4, so position 3 is row 0 of the third section.
        int counter = 0;
        for (MedAdminSection section : _models) {
            int nextCounter = counter + section.getViewHolderTypes().size();
            if (nextCounter > position) {
                ViewHolderType type = section.getViewHolderTypes().get(position - counter);
                switch (type) {
                    case HEADER:
                        return EVENT_HEADER_VIEW_TYPE;
                    case HIDDEN_MED_HEADER:
                        return EVENT_MED_ADMIN_HIDDEN_VIEW_TYPE;
                    case MED_INFO:
                        return EVENT_MED_INFO_VIEW_TYPE;
                    case LINKED_MEDICATIONS_HEADER:
                        return EVENT_LINKED_MED_HEADER_VIEW_TYPE;
                }
            }
            counter = nextCounter;
        }
        throw new IllegalStateException("Unable to determine viewtype for position");
    }

    /**
     * Lists the medications in the order buildModelList added their rows, then walks sections
     * after the header, taking the next medication at each MED_INFO row until the running position
     * matches. Example with one header row, medications A and B, and a linked group with header
     * and C: positions 1 to 4 are A, B, group header, C, so position 4 returns C.
     */
    private InpatientMedAdminEventDetails.MedicationInstance getMedicationForPosition(int position) {
        int counter = _numHeaders;
        int medkey = 0;
        ArrayList<InpatientMedAdminEventDetails.MedicationInstance> medThings = new ArrayList<>();
        if (_eventDetails.getMedications() != null) {
            medThings.addAll(_eventDetails.getMedications());
        }
        if (_eventDetails.getLinkedMedications() != null) {
            for(InpatientMedAdminEventDetails.LinkedMedicationsGroup group : _eventDetails.getLinkedMedications()) {
                if(group.getMedications() != null) {
                    medThings.addAll(group.getMedications());
                }
            }
        }
        InpatientMedAdminEventDetails.MedicationInstance thing = null;
        for (int i = 1; i < _models.size(); i++) {
            MedAdminSection section = _models.get(i);
            for(int j = 0; j < section.getViewHolderTypes().size(); j++) {
                if(section.getViewHolderTypes().get(j) == ViewHolderType.MED_INFO) {
                    thing = medThings.get(medkey);
                    medkey++;

                }
                if (position == counter) {
                    return thing;
                }
                counter++;
            }
        }
        return thing;
    }

    /**
     * Only called for SectionHeaderViewHolder rows; medkey skips groups that got no link header row.
     */
    private InpatientMedAdminEventDetails.LinkedMedicationsGroup getLinkedMedsForPosition(int position) {
        int counter = 1;
        int medkey = 0;
        InpatientMedAdminEventDetails.LinkedMedicationsGroup thing = null;
        // Each link header row moves medkey to the next group that has a link header and remembers
        // it; any row returns the group of the last header seen.
        for (int i = 1; i < _models.size(); i++) {
            MedAdminSection section = _models.get(i);
            for (ViewHolderType t : section.getViewHolderTypes()) {
                if(t == ViewHolderType.LINKED_MEDICATIONS_HEADER) {
                    while (!hasLinkHeader(_eventDetails.getLinkedMedications().get(medkey))) {
                        medkey++;
                    }
                    thing = _eventDetails.getLinkedMedications().get(medkey);
                    medkey++;
                }
                if (position == counter) {
                    return thing;
                }
                counter++;
            }
        }
        return thing;
    }


    /**
     * True exactly when buildModelList gave the group a LINKED_MEDICATIONS_HEADER row: a non-null,
     * non-empty medication list and an order link type.
     */
    private boolean hasLinkHeader(InpatientMedAdminEventDetails.LinkedMedicationsGroup group) {
        return group.getMedications() != null && group.getMedications().size() > 0 && group.getOrderLinkType() != null;
    }

    /**
     * The total is compared after adding each section, so the section containing the position is
     * found. Header and unlinked rows give false, and linked-group rows give true.
     */
    private Boolean getIsGroupForPosition(int position) {
        int counter = 0;
        for (MedAdminSection section : _models) {
            counter += section.getViewHolderTypes().size();
            if (counter > position) {
                return section.getIsMedGroup();
            }
        }
        throw new IllegalStateException("Unable to determine IsGroup for position");
    }

    /**
     * Example with one header row, two unlinked medications and a linked group [header, C, D]:
     * positions 0 and 1 get no divider from the first check. Position 2 gets one because its
     * section has two rows. Position 4 gets none as the first row after the group's start at 3,
     * and position 5 gets one.
     */
    private Boolean getShowDividerForPosition(int position) {
        // the first section doesn't support dividers
        if(position < _numHeaders+1) {
            return false;
        }

        int counter = 0;
        for (MedAdminSection section : _models) {
            int nextCounter = counter + section.getViewHolderTypes().size();
            if (nextCounter > position) {
                if(section.getIsMedGroup() == false) {
                    // if there is only one item in the section, do not include
                    return section.getViewHolderTypes().size() > 1;
                }
                else {
                    // if it is the first item in its section, do not include
                    return (position > counter + 1);
                }
            }
            counter = nextCounter;
        }
        return true;
    }

    /**
     * One block of consecutive rows: their row kinds in display order and whether they belong to a
     * linked group. The title holds the order link name for a linked group with a header and is
     * null otherwise.
     */
    private class MedAdminSection {
        private String _title;
        private ArrayList<ViewHolderType> _viewHolderTypes;
        private Boolean _isMedGroup;

        MedAdminSection(String title, ArrayList<ViewHolderType> viewHolderTypes, Boolean isMedGroup) {
            _title = title;
            _viewHolderTypes = viewHolderTypes;
            _isMedGroup = isMedGroup;
        }

        public String getTitle() {
            return _title;
        }

        ArrayList<ViewHolderType> getViewHolderTypes() {return _viewHolderTypes;}

        Boolean getIsMedGroup() {return _isMedGroup;}
    }
}
