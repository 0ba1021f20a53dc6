/*
 * Turns inpatient event details into a flat list of row models that a RecyclerView shows as a
 * date/time header followed by titled sections. buildViewHolderList always starts the list with an
 * event header row. It then fills the rest from the appointment details if those are set, or else
 * from the surgery details. getItemViewType reports each model's ViewHolderType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder and binds
 * the model's data. The constructor builds a header-only list so something shows while loading,
 * and each updateEventDetails call rebuilds the whole list and refreshes the view.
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
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IProviderViewDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientAppointmentEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientSurgeryEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.AppointmentInstructionsViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.AppointmentProcedureViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.AppointmentProviderViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.SectionHeaderViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderViewHolder;

import java.util.ArrayList;

/**
 * Recycler view adapter for appointment details.
 */
public class AppointmentDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Each constant is both a model's ViewHolderType and the value getItemViewType returns, so the
     * values must stay distinct; procedure and visit type rows share a holder class but keep
     * separate types so binding can tell them apart.
     */
    private static final int EVENT_HEADER_VIEW_TYPE = 0;
    private static final int SECTION_HEADER_VIEW_TYPE = 1;
    private static final int APPOINTMENT_PROCEDURE_VIEW_TYPE = 2;
    private static final int APPOINTMENT_VISIT_TYPE_VIEW_TYPE = 3;
    private static final int APPOINTMENT_PROVIDER_VIEW_TYPE = 4;
    private static final int APPOINTMENT_INSTRUCTIONS_VIEW_TYPE = 5;

    /**
     * These references are only stored here and passed on to the view holders during binding; the
     * adapter does not change them.
     */
    private EncounterContext _encounterContext;
    private Context _context;
    private InpatientEvent _event;
    private IProviderViewDelegate _providerDelegate;
    private IComponentHost _componentHost;
    private Fragment _parentFragment;

    /**
     * At most one of these is used per rebuild: appointment details win whenever they are
     * non-null, so surgery details show only while no appointment details have been set.
     */
    private InpatientAppointmentEventDetails _appointmentDetails;
    private InpatientSurgeryEventDetails _surgeryDetails;
    /**
     * Stays null until buildViewHolderList first runs; getItemCount and getItemViewType both check
     * for that.
     */
    private ArrayList<AppointmentViewHolderModel> _models;

    AppointmentDetailsAdapter(EncounterContext encounterContext, Context context, InpatientEvent event, IProviderViewDelegate delegate, IComponentHost componentHost, Fragment parentFragment) {
        super();
        _encounterContext = encounterContext;
        _context = context;
        _event = event;
        _providerDelegate = delegate;
        _componentHost = componentHost;
        _parentFragment = parentFragment;

        // With a null context no list is built, so getItemCount reports 0 until an
        // updateEventDetails call builds one.
        if (context != null) {
            //Build the initial view holder list to populate with the loading header
            buildViewHolderList();
        }
    }

    /**
     * Updates the appointment details in the adapter and regenerates the view holder models.
     * @param appointmentDetails updated details
     */
    void updateEventDetails(InpatientAppointmentEventDetails appointmentDetails) {
        // The new details are kept across later updates, so a later surgery update still shows
        // these appointment rows.
        _appointmentDetails = appointmentDetails;
        buildViewHolderList();
        notifyDataSetChanged();
    }

    /**
     * Updates the details for the surgery in the adapter and regenerates the view holder models.
     * @param surgeryDetails the updated details
     */
    void updateEventDetails(InpatientSurgeryEventDetails surgeryDetails) {
        // These details appear only if no appointment details were ever set on this adapter,
        // because the rebuild checks appointment details first.
        _surgeryDetails = surgeryDetails;
        buildViewHolderList();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent's context and attachToRoot false lets the RecyclerView attach
        // and lay out each row itself.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == EVENT_HEADER_VIEW_TYPE) {
            View eventView = layoutInflater.inflate(R.layout.event_details_header_view_holder, parent, false);
            return new EventDetailsHeaderViewHolder(eventView);
        } else if (viewType == SECTION_HEADER_VIEW_TYPE) {
            View sectionHeaderView = layoutInflater.inflate(R.layout.event_details_section_header, parent, false);
            return new SectionHeaderViewHolder(sectionHeaderView);
        } else if (viewType == APPOINTMENT_PROCEDURE_VIEW_TYPE || viewType == APPOINTMENT_VISIT_TYPE_VIEW_TYPE) {
            View procedureView = layoutInflater.inflate(R.layout.event_details_appointment_procedure, parent, false);
            return new AppointmentProcedureViewHolder(procedureView);
        } else if (viewType == APPOINTMENT_PROVIDER_VIEW_TYPE) {
            View appointmentProviderView = layoutInflater.inflate(R.layout.event_details_appointment_provider, parent, false);
            return new AppointmentProviderViewHolder(appointmentProviderView);
        } else if (viewType == APPOINTMENT_INSTRUCTIONS_VIEW_TYPE) {
            View instructionsView = layoutInflater.inflate(R.layout.event_details_appointment_instructions_view_holder, parent, false);
            return new AppointmentInstructionsViewHolder(instructionsView);
        }

        // Reached for any type not listed above, including the -1 that getItemViewType returns
        // when no list exists.
        throw new IllegalArgumentException("Invalid Viewtype");
    }

    /**
     * The organization theme is looked up again on every bind and only section headers use it; if
     * there is no organization context or organization, theme stays null and is passed as null.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Get the theme from the current organization
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        IPEOrganization organization;
        IPETheme theme = null;
        // organization is assigned inside the condition, so getOrganization is only called once
        // the context is known to be non-null.
        if (organizationContext != null && (organization = organizationContext.getOrganization()) != null) {
            theme = organization.getTheme();
        }

        //Paint the actual cell to be white
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.wp_White));

        // The type comes from the model, which matches what getItemViewType returned for this
        // position, so the casts below fit the holder onCreateViewHolder made for it.
        int viewHolderType = _models.get(position).ViewHolderType;
        if (viewHolderType == EVENT_HEADER_VIEW_TYPE) {
            ((EventDetailsHeaderViewHolder)holder).bindToEvent(_event);
        } else if (viewHolderType == SECTION_HEADER_VIEW_TYPE) {
            ((SectionHeaderViewHolder)holder).bindToText(_models.get(position).SectionHeaderText, theme);
        } else if (viewHolderType == APPOINTMENT_PROCEDURE_VIEW_TYPE){
            InpatientEventDetailsProcedure procedure = _models.get(position).Procedure;
            AppointmentProcedureViewHolder viewHolder = (AppointmentProcedureViewHolder)holder;

            //If the procedure has an education source, set it up with the education view
            if (procedure.hasEducationSource()) {
                // Runs before bindToProcedure, and only for procedures with an education source;
                // the component host and parent fragment are passed only on this path.
                viewHolder.setupInlineEducationView(procedure, _componentHost, _encounterContext, _parentFragment);
            }

            viewHolder.bindToProcedure(procedure);
        } else if (viewHolderType == APPOINTMENT_VISIT_TYPE_VIEW_TYPE) {
            ((AppointmentProcedureViewHolder)holder).bindToVisitType(_models.get(position).VisitType);
        } else if (viewHolderType == APPOINTMENT_PROVIDER_VIEW_TYPE) {
            ((AppointmentProviderViewHolder)holder).bindToProvider(_models.get(position).Provider, _encounterContext, _providerDelegate);
        } else if (viewHolderType == APPOINTMENT_INSTRUCTIONS_VIEW_TYPE) {
            AppointmentInstructionsViewHolder instructionsViewHolder = ((AppointmentInstructionsViewHolder)holder);
            AppointmentViewHolderModel model = _models.get(position);

            // makeInstructions fills only one of the two fields, so at most one branch runs; if
            // the stored string was null, both are null and nothing is bound to the row.
            if (model.InstructionsHTML != null) {
                instructionsViewHolder.bindToHTML(model.InstructionsHTML, _encounterContext);
            } else if (model.Instructions != null) {
                instructionsViewHolder.bindToPlainText(model.Instructions);
            }
        } else {
            throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    @Override
    public int getItemCount() {
        // A null list means it was never built because the context was null.
        if (_models != null) {
            return _models.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (_models != null) {
            return _models.get(position).ViewHolderType;
        } else {
            // -1 matches no view type constant, so onCreateViewHolder would throw for it; with a
            // null list the count is 0, so no rows are requested.
            return -1;
        }
    }

    /**
     * Constructs _models based on the current state of appointment and surgery details.
     */
    private void buildViewHolderList() {
        // A new list on every rebuild drops all old rows, so calling this again with the same
        // details gives the same rows. Example: an appointment with two procedures, one provider,
        // notes and HTML instructions yields nine rows: event header, section, procedure,
        // procedure, section, provider, section, notes, instructions.
        _models = new ArrayList<>();

        //First, add the header for the event (date / time)
        _models.add(AppointmentViewHolderModel.makeEventHeader());

        // Appointment details are checked first; with neither set, the list is only the event
        // header row.
        if (_appointmentDetails != null) {
            buildAppointmentViewHolderList();
        } else if (_surgeryDetails != null) {
            buildSurgeryViewHolderList();
        }

        //The order of the view holder list will be event header, section header, [procedures / visittypes], section header, [providers], section header, [instructions]
        notifyDataSetChanged();
    }

    /**
     * Constructs _models assuming _appointmentDetails is not null.
     */
    private void buildAppointmentViewHolderList() {
        //Add the appropriate models to the adapter
        if (_appointmentDetails.hasProcedures()) {
            //If we have procedures, we don't have visit types
            _models.add(AppointmentViewHolderModel.makeSectionHeader(_context.getString(R.string.wp_happening_soon_appointment_details_procedures)));

            // Each procedure gets its own row, in the order getProcedures returns them.
            for (InpatientEventDetailsProcedure procedure : _appointmentDetails.getProcedures()) {
                _models.add(AppointmentViewHolderModel.makeProcedure(procedure));
            }
        } else if (_appointmentDetails.hasVisitTypes()) {
            //If we have visit types, we don't have procedures
            _models.add(AppointmentViewHolderModel.makeSectionHeader(_context.getString(R.string.wp_happening_soon_appointment_details_procedures)));

            // Visit types go under the same procedures heading string as procedures, and are used
            // only when there are no procedures.
            for (String visitType : _appointmentDetails.getVisitTypeNames()) {
                _models.add(AppointmentViewHolderModel.makeVisitType(visitType));
            }
        }

        //Check if we have any providers, and add them to the model if so
        if (_appointmentDetails.hasProviders()) {
            // The providers section header is added only when there are providers, so an empty
            // section never appears.
            _models.add(AppointmentViewHolderModel.makeSectionHeader(_context.getString(R.string.wp_happening_soon_appointment_details_providers)));
            for (InpatientEventDetailsProvider provider : _appointmentDetails.getProviders()) {
                _models.add(AppointmentViewHolderModel.makeProvider(provider));
            }
        }

        //Now, add the instructions
        if (_appointmentDetails.hasInstructions() || _appointmentDetails.hasNotes()) {
            // One heading covers both notes and instructions; notes are added first, so they
            // appear above the instructions row.
            _models.add(AppointmentViewHolderModel.makeSectionHeader(_context.getString(R.string.wp_happening_soon_appointment_details_instructions)));

            if (_appointmentDetails.hasNotes()) {
                _models.add(AppointmentViewHolderModel.makeInstructions(_appointmentDetails.getPatientNotes(), false));
            }
            if (_appointmentDetails.hasInstructions()) {
                // HTML instructions take priority over plain ones; if hasInstructions is true but
                // both getters return null, the heading is shown with no instruction row under it.
                if (_appointmentDetails.getInstructionsHTML() != null) {
                    _models.add(AppointmentViewHolderModel.makeInstructions(_appointmentDetails.getInstructionsHTML(), true));
                } else if (_appointmentDetails.getInstructions() != null) {
                    _models.add(AppointmentViewHolderModel.makeInstructions(_appointmentDetails.getInstructions(), false));
                }
            }
        }
    }

    /**
     * Constructs _models assuming _surgeryDetails is not null.
     */
    private void buildSurgeryViewHolderList() {
        // Same section order as for appointments, but surgeries have no visit types and no patient
        // notes.
        if (_surgeryDetails.hasProcedures()) {
            _models.add(AppointmentViewHolderModel.makeSectionHeader(_context.getString(R.string.wp_happening_soon_appointment_details_procedures)));

            for (InpatientEventDetailsProcedure procedure : _surgeryDetails.getProcedures()) {
                _models.add(AppointmentViewHolderModel.makeProcedure(procedure));
            }
        }

        if (_surgeryDetails.hasProviders()) {
            _models.add(AppointmentViewHolderModel.makeSectionHeader(_context.getString(R.string.wp_happening_soon_appointment_details_providers)));
            for (InpatientEventDetailsProvider provider : _surgeryDetails.getProviders()) {
                _models.add(AppointmentViewHolderModel.makeProvider(provider));
            }
        }

        // The heading is added only when hasInstructions is true; the HTML text is preferred over
        // plain text, as for appointments.
        if (_surgeryDetails.hasInstructions()) {
            _models.add(AppointmentViewHolderModel.makeSectionHeader(_context.getString(R.string.wp_happening_soon_appointment_details_instructions)));
            if (_surgeryDetails.hasInstructions()) {
                if (_surgeryDetails.getInstructionsHTML() != null) {
                    _models.add(AppointmentViewHolderModel.makeInstructions(_surgeryDetails.getInstructionsHTML(), true));
                } else if (_surgeryDetails.getInstructions() != null) {
                    _models.add(AppointmentViewHolderModel.makeInstructions(_surgeryDetails.getInstructions(), false));
                }
            }
        }
    }

    /**
     * ViewHolder model for appointment details.
     */
    private static class AppointmentViewHolderModel {

        /**
         * A single model type serves every row; only the fields that match ViewHolderType are set
         * by the factory methods, and the rest stay null.
         */
        String SectionHeaderText;
        InpatientEventDetailsProcedure Procedure;
        String VisitType;
        InpatientEventDetailsProvider Provider;
        String Instructions;
        String InstructionsHTML;

        /**
         * Decides both the layout used for the row and which field onBindViewHolder reads.
         */
        int ViewHolderType;

        static AppointmentViewHolderModel makeEventHeader() {
            AppointmentViewHolderModel headerModel = new AppointmentViewHolderModel();
            headerModel.ViewHolderType = EVENT_HEADER_VIEW_TYPE;
            return headerModel;
        }

        static AppointmentViewHolderModel makeSectionHeader(String text) {
            AppointmentViewHolderModel sectionHeaderModel = new AppointmentViewHolderModel();
            sectionHeaderModel.ViewHolderType = SECTION_HEADER_VIEW_TYPE;
            sectionHeaderModel.SectionHeaderText = text;
            return sectionHeaderModel;
        }

        static AppointmentViewHolderModel makeProcedure(InpatientEventDetailsProcedure procedure) {
            AppointmentViewHolderModel procedureModel = new AppointmentViewHolderModel();
            procedureModel.ViewHolderType = APPOINTMENT_PROCEDURE_VIEW_TYPE;
            procedureModel.Procedure = procedure;
            return procedureModel;
        }

        static AppointmentViewHolderModel makeVisitType(String visitType) {
            AppointmentViewHolderModel visitTypeModel = new AppointmentViewHolderModel();
            visitTypeModel.ViewHolderType = APPOINTMENT_VISIT_TYPE_VIEW_TYPE;
            visitTypeModel.VisitType = visitType;
            return visitTypeModel;
        }

        static AppointmentViewHolderModel makeProvider(InpatientEventDetailsProvider provider) {
            AppointmentViewHolderModel providerModel = new AppointmentViewHolderModel();
            providerModel.ViewHolderType = APPOINTMENT_PROVIDER_VIEW_TYPE;
            providerModel.Provider = provider;
            return providerModel;
        }

        /**
         * hasHTML sends the text to InstructionsHTML, which binds as HTML, or else to
         * Instructions, which binds as plain text; the other field stays null.
         */
        static AppointmentViewHolderModel makeInstructions(String instructions, boolean hasHTML) {
            AppointmentViewHolderModel instructionsModel = new AppointmentViewHolderModel();
            instructionsModel.ViewHolderType = APPOINTMENT_INSTRUCTIONS_VIEW_TYPE;
            if (hasHTML) {
                instructionsModel.InstructionsHTML = instructions;
            } else {
                instructionsModel.Instructions = instructions;
            }
            return instructionsModel;
        }
    }
}
