package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetReadyItemViewModel for displaying patient instructions for an appointment with multiple
 * component appointments. These component appointments of a composite appointment will each have
 * their own patient instructions, as well as the composite appointment itself.
 */
public class CompositePatientInstructionsViewModel implements IGetReadyItemViewModel {
    /**
     * String info for the string displayed in the header of the section.
     */
    public final PEChangeObservable<StringBox> _headerStringObservable = new PEChangeObservable<>(null);

    /**
     * PatientInstructionViewModels for the patient instructions of the composite appointment and its component appointments.
     */
    public final PEChangeObservable<List<PatientInstructionViewModel>> _componentAppointmentInstructionViewMOdels = new PEChangeObservable<>(null);

    /**
     * This item needs no delegate, so any delegate passed in is ignored.
     */
    @Override
    public void setItemDelegate(Object delegate) {

    }

    @Override
    public void populate(GetReadyItemViewModelPopulator populator) {
        // When the item is hidden, the observables keep their earlier values, which start out
        // null.
        if (!shouldDisplayItem(populator)) { return; }

        _headerStringObservable.setValue(new StringBox.StringResourceBox(R.string.wp_future_appointment_patient_instructions_header_title));
        List<PatientInstructionViewModel> viewModelList = new ArrayList<>();

        // The composite's own instructions come first, followed by its components in order.
        if (PatientInstructionViewModel.shouldDisplayItem((populator._appointment))) {
            PatientInstructionViewModel viewModel = new PatientInstructionViewModel();
            viewModel.populateWithCompositeAppointment(populator._appointment);
            viewModelList.add(viewModel);
        }

        List<Appointment> componentAppointments = populator._appointment.getComponentAppointments();
        for (Appointment appt : componentAppointments) {
            // Components without instructions are skipped, so list positions do not match
            // component indices.
            if (PatientInstructionViewModel.shouldDisplayItem(appt)) {
                PatientInstructionViewModel viewModel = new PatientInstructionViewModel();
                viewModel.populateWithComponentAppointment(appt);
                viewModelList.add(viewModel);
            }
        }

        _componentAppointmentInstructionViewMOdels.setValue(viewModelList);
    }

    public static boolean shouldDisplayItem(GetReadyItemViewModelPopulator populator) {
        final Appointment appt = populator._appointment;

        // Only composite appointments qualify.
        if (!appt.isCompositeAppointment()) { return false; }

        return ListUtil.containsWhere(appt.getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
            @Override
            public boolean apply(Appointment appointment) {
                return PatientInstructionViewModel.shouldDisplayItem(appointment);
            }
        });
    }
}
