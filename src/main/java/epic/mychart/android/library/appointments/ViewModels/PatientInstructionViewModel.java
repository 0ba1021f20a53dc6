/*
 * Supplies the header and instruction text for an instructions item through two public
 * observables, which views read. A surgical case, a single appointment (through populate), a
 * composite appointment or a component appointment can each fill them, and each path picks one
 * text source by a fixed order of preference. InstructionsInfo pairs the chosen text with whether
 * it is HTML, or is null when nothing is available. The static shouldDisplay checks follow the
 * same order of preference, so callers can skip the item before populating it.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.StringBox;

public class PatientInstructionViewModel implements IGetReadyItemViewModel {
    /**
     * Immutable pair of instruction text and an HTML flag, so the view knows whether to render the
     * text as markup.
     */
    public static class InstructionsInfo {
        public final StringBox _instructions;
        public final boolean _instructionsAreHtml;

        private InstructionsInfo(StringBox instructions, boolean instructionsAreHtml) {
            _instructions = instructions;
            _instructionsAreHtml = instructionsAreHtml;
        }

        /**
         * Order of preference: surgery first, then non-blank HTML, then non-blank plain text, else
         * null. For example, a surgery that also has HTML instructions still gets the default
         * surgery resource text with the flag false.
         */
        public static InstructionsInfo makeForSingleAppointment(Appointment appointment) {
            //Get correct instructions
            if (appointment.isSurgery()) {
                return new InstructionsInfo(new StringBox.StringResourceBox(R.string.wp_future_appointment_default_surgery_patient_instructions), false);
            } else if (!StringUtils.isNullOrWhiteSpace(appointment.getHtmlPatientInstruction())) {
                return new InstructionsInfo(new StringBox.ConcreteStringBox(appointment.getHtmlPatientInstruction()), true);
            } else if (!StringUtils.isNullOrWhiteSpace(appointment.getPatientInstruction())) {
                return new InstructionsInfo(new StringBox.ConcreteStringBox(appointment.getPatientInstruction()), false);
            } else {
                return null;
            }
        }
    }

    /**
     * Both observables start null; with the no-argument constructor they stay null until one of
     * the populate methods runs.
     */
    public final PEChangeObservable<InstructionsInfo> _instructionInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _headerStringObservable = new PEChangeObservable<>(null);

    public PatientInstructionViewModel() {}

    /**
     * The surgical case's getPatientInstructions text is treated as HTML (flag true), and the
     * plain text is used only when the HTML text is null or blank.
     */
    public PatientInstructionViewModel(SurgicalCase surgicalCase) {
        _headerStringObservable.setValue(new StringBox.StringResourceBox(R.string.wp_appointment_surgical_instructions));

        //Get correct instructions
        if (!StringUtils.isNullOrWhiteSpace(surgicalCase.getPatientInstructions())) {
            _instructionInfoObservable.setValue(new InstructionsInfo(new StringBox.ConcreteStringBox(surgicalCase.getPatientInstructions()), true));
        } else if (!StringUtils.isNullOrWhiteSpace(surgicalCase.getPlainPatientInstructions())) {
            _instructionInfoObservable.setValue(new InstructionsInfo(new StringBox.ConcreteStringBox(surgicalCase.getPlainPatientInstructions()), false));
        } else {
            _instructionInfoObservable.setValue(null);
        }
    }

    @Override
    public void populate(final GetReadyItemViewModelPopulator populator) {
        // When the item should not display, the method returns early and both observables keep
        // their previous values.
        if (!shouldDisplayItem(populator)) {
            return;
        }

        _headerStringObservable.setValue(new StringBox.StringResourceBox(R.string.wp_future_appointment_patient_instructions_header_title));
        _instructionInfoObservable.setValue(InstructionsInfo.makeForSingleAppointment(populator._appointment));
    }

    /**
     * Unlike makeForSingleAppointment, this path has no surgery default and leaves the header
     * observable as it was.
     */
    public void populateWithCompositeAppointment(Appointment appointment) {
        if (!StringUtils.isNullOrWhiteSpace(appointment.getHtmlPatientInstruction())) {
            _instructionInfoObservable.setValue(new InstructionsInfo(new StringBox.ConcreteStringBox(appointment.getHtmlPatientInstruction()), true));
        } else if (!StringUtils.isNullOrWhiteSpace(appointment.getPatientInstruction())) {
            _instructionInfoObservable.setValue(new InstructionsInfo(new StringBox.ConcreteStringBox(appointment.getPatientInstruction()), false));
        } else {
            _instructionInfoObservable.setValue(null);
        }
    }

    /**
     * Uses the visit type name as the header, so each component of a composite visit is titled by
     * its own visit.
     */
    public void populateWithComponentAppointment(final Appointment appointment) {
        _headerStringObservable.setValue(appointment.getVisitTypeNameStringInfo());
        _instructionInfoObservable.setValue(InstructionsInfo.makeForSingleAppointment(appointment));
    }

    /**
     * Delegates are ignored; this item raises no UI events.
     */
    @Override
    public void setItemDelegate(Object itemDelegate) {

    }

    /**
     * True exactly when the surgical-case constructor would store non-null InstructionsInfo.
     */
    public static boolean shouldDisplay(SurgicalCase surgicalCase) {
        return (!StringUtils.isNullOrWhiteSpace(surgicalCase.getPatientInstructions())) || (!StringUtils.isNullOrWhiteSpace(surgicalCase.getPlainPatientInstructions()));
    }

    public static boolean shouldDisplayItem(final GetReadyItemViewModelPopulator populator) {
        return shouldDisplayItem(populator._appointment);
    }

    /**
     * Follows the same order as makeForSingleAppointment, so it returns true exactly when that
     * method returns non-null.
     */
    public static boolean shouldDisplayItem(final Appointment appointment) {
        if (appointment.isSurgery()) { // If it's a surgery we show patient instructions no matter what.
            return true;
        } else if (!StringUtils.isNullOrWhiteSpace(appointment.getHtmlPatientInstruction())) { // Otherwise we need to make sure we have patient instructions
            return true;
        } else return !StringUtils.isNullOrWhiteSpace(appointment.getPatientInstruction());
    }
}
