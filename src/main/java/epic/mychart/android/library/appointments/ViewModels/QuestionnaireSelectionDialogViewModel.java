/*
 * Builds the rows of a dialog that lets the user choose which part of a composite appointment to
 * answer questionnaires for, and turns a row tap into an open-questionnaire event. Each row is a
 * QuestionnaireDetailViewModel with this class as its delegate. A tap therefore comes back through
 * openQuestionnaire, which fires _openQuestionnaireObservable with the chosen CSN and organization
 * info.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * viewModel for the questionnaire selection dialog.
 */
public class QuestionnaireSelectionDialogViewModel extends ComponentApptDialogViewModel<QuestionnaireDetailViewModel> implements
        QuestionnaireDetailViewModel.IQuestionnaireDetailViewModelDelegate {

    /**
     * Observers receive one event for each row tap that resolves to a CSN; populating fires
     * nothing here.
     */
    public final PEEventInfoObservable<FutureDetailsViewModel.OpenQuestionnaireEventInfo> _openQuestionnaireObservable = new PEEventInfoObservable<>();

    @Override
    public void populateWithCompositeAppointment(Appointment appointment) {
        // A non-composite appointment returns before anything is published, so observers keep
        // whatever population they last received.
        if(!appointment.isCompositeAppointment()) return;
        PopulationInfo<QuestionnaireDetailViewModel> popInfo = new PopulationInfo<>();
        // Rows are derived synchronously from the appointment's own data, so the population is
        // never reported as loading.
        popInfo.setLoading(false);

        QuestionnairesSectionViewModel.AppointmentQuestionnaireInfo appointmentInfo = QuestionnairesSectionViewModel.AppointmentQuestionnaireInfo.generateInfoForCompositeAppointment(appointment);

        List<QuestionnaireDetailViewModel> rowsToDisplay = new ArrayList<>();
        // Sub-appointment rows come before surgical case rows. A non-composite sub-appointment
        // gives its row its own CSN, so tapping that row launches the questionnaire directly.
        for(Appointment subAppt : appointmentInfo.getAppointmentsWithUnfilledQuestionnaires()) {
            // Passing true heads each row with the sub-appointment's visit type name instead of
            // the generic questionnaire title and details text.
            rowsToDisplay.add(new QuestionnaireDetailViewModel(subAppt, QuestionnaireSelectionDialogViewModel.this, true));
        }
        for(SurgicalCase surgicalCase : appointmentInfo.getSurgeriesWithUnfilledQuestionnaires()) {
            rowsToDisplay.add(new QuestionnaireDetailViewModel(surgicalCase, QuestionnaireSelectionDialogViewModel.this));
        }

        popInfo.setRowViewModels(rowsToDisplay);
        popInfo.setTitle(new StringBox.StringResourceBox(R.string.wp_future_appointment_questionnaires_header_title));
        popInfo.setSubtitle(new StringBox.StringResourceBox(R.string.wp_future_appointment_questionnaires_details_message));
        _populationInfoObservable.setValue(popInfo);
    }

    @Override
    public void openQuestionnaire(String csn, OrganizationInfo orgInfo) {
        _openQuestionnaireObservable.fire(new FutureDetailsViewModel.OpenQuestionnaireEventInfo(csn,orgInfo));
    }

    @Override
    public void openQuestionnaireSelectionForCompositeAppointment(Appointment compoAppt) {
        //this should never happen. this is to prevent infinite recursion if we happen to pass in a composite appt with nested composite appts
        LogUtil.getInstance().i("openQuestionnaireSelectionForCompositeAppointment should never get called in " +
                "QuestionnaireSelectionDialogViewModel. We may have a panel appointment containing another panel appointment.");
    }
}
