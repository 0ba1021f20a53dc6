/*
 * Decides whether the get-ready screen shows a questionnaires section for an appointment and
 * builds that section's rows. populate first asks shouldDisplayItem. It then uses
 * AppointmentQuestionnaireInfo to collect the appointments and surgical cases that have unfilled
 * questionnaires, and publishes one QuestionnaireDetailViewModel per row through
 * _questionnaireDetailViewModelsObservable. Each row uses this object as its delegate, and row
 * taps are forwarded unchanged to the section delegate set through setItemDelegate; with no
 * delegate set, taps are dropped.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.ArrayList;
import java.util.List;

/**
 * A view model for the section of questionnaires inside of the get ready screen
 */
public class QuestionnairesSectionViewModel implements IGetReadyItemViewModel, QuestionnaireDetailViewModel.IQuestionnaireDetailViewModelDelegate {

    /**
     * Stays null until setItemDelegate receives an object that implements the section delegate
     * interface.
     */
    private IQuestionnairesSectionViewModelDelegate _delegate;

    /**
     * Starts as an empty list, so observers see no rows before the first populate.
     */
    public final PEChangeObservable<ArrayList<QuestionnaireDetailViewModel>> _questionnaireDetailViewModelsObservable = new PEChangeObservable<>(new ArrayList<QuestionnaireDetailViewModel>());

    public QuestionnairesSectionViewModel() {
    }

    @Override
    public void setItemDelegate(Object itemDelegate) {
        // Any other object, including null, is ignored and leaves the previous delegate in place.
        if (itemDelegate instanceof IQuestionnairesSectionViewModelDelegate) {
            this._delegate = (IQuestionnairesSectionViewModelDelegate) itemDelegate;
        }
    }

    @Override
    public void populate(GetReadyItemViewModelPopulator populator) {
        // Publishing an empty list, rather than just returning, clears the rows left by an earlier
        // populate.
        if (!shouldDisplayItem(populator)) {
            this._questionnaireDetailViewModelsObservable.setValue(new ArrayList<QuestionnaireDetailViewModel>());
            return;
        }

        Appointment appointment = populator._appointment;
        AppointmentQuestionnaireInfo quesInfo = AppointmentQuestionnaireInfo.generateInfoForAppointment(appointment);

        ArrayList<QuestionnaireDetailViewModel> viewModelsToDisplay = new ArrayList<>();
        // At most one row stands for the appointment itself, even when it is composite with
        // several sub-appointments needing answers. That row's constructor launches directly when
        // exactly one sub-appointment qualifies, and otherwise routes the tap through
        // openQuestionnaireSelectionForCompositeAppointment.
        if (quesInfo.getAppointmentsWithUnfilledQuestionnaires().size() > 0) {
            viewModelsToDisplay.add(new QuestionnaireDetailViewModel(appointment, this, false));
        }
        // Each surgical case with an unfilled questionnaire adds its own row after the appointment
        // row.
        for (SurgicalCase sc : quesInfo.getSurgeriesWithUnfilledQuestionnaires()) {
            viewModelsToDisplay.add(new QuestionnaireDetailViewModel(sc, this));
        }

        this._questionnaireDetailViewModelsObservable.setValue(viewModelsToDisplay);
    }

    /**
     * Static method to check if this viewModel should display in the get ready screen
     */
    public static boolean shouldDisplayItem(GetReadyItemViewModelPopulator populator) {
        // The eCheck-In test below applies only to non-composite appointments; for composite ones,
        // generateInfoForCompositeAppointment applies the same test to each sub-appointment
        // instead.
        Appointment appointment = populator._appointment;
        //Do not display questionnaires while an unfinished eCheck-In with questionnaires is available
        if (!appointment.isCompositeAppointment() &&
                appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed &&
                AppointmentDisplayManager.isEcheckinAvailableForAppointment(appointment) &&
                !AppointmentDisplayManager.hasECheckInStepsAndNoQuestionnaires(appointment)) {
            return false;
        }
        // An external appointment is hidden unless the session reports the MO_HAPPYTOGETHER
        // feature; internal appointments skip this test.
        if (appointment.isExternal() && !Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_HAPPYTOGETHER)) {
            return false;
        }
        // With the mobile-optimized web feature unavailable, the section is hidden for every
        // appointment.
        if (!WebPageService.isMobileOptimizedFeatureAvailable()) {
            return false;
        }
        AppointmentQuestionnaireInfo quesInfo = AppointmentQuestionnaireInfo.generateInfoForAppointment(appointment);
        // True when either list is non-empty. For example, no unfilled appointment questionnaires
        // but one surgical case with an unfilled one gives true.
        return !(quesInfo.getAppointmentsWithUnfilledQuestionnaires().size() <= 0 && quesInfo.getSurgeriesWithUnfilledQuestionnaires().size() <= 0);
    }

    @Override
    public void openQuestionnaire(String csn,OrganizationInfo orgInfo) {
        if (this._delegate != null) {
            this._delegate.openQuestionnaire(csn,orgInfo);
        }
    }

    @Override
    public void openQuestionnaireSelectionForCompositeAppointment(Appointment compoAppt) {
        if(this._delegate != null) {
            this._delegate.openQuestionnaireSelectionForCompositeAppointment(compoAppt);
        }
    }

    /**
     * Result holder listing the appointments and surgical cases that still have at least one
     * unfilled questionnaire. Both lists start empty and only the static generators below fill
     * them.
     */
    public static class AppointmentQuestionnaireInfo {

        private List<Appointment> _appointmentsWithUnfilledQuestionnaires = new ArrayList<>();
        private List<SurgicalCase> _surgeriesWithUnfilledQuestionnaires = new ArrayList<>();

        public static AppointmentQuestionnaireInfo generateInfoForAppointment(Appointment appointment) {
            // Composite appointments are examined through their component appointments, not
            // through their own questionnaire lists.
            if(appointment.isCompositeAppointment()) {
                return generateInfoForCompositeAppointment(appointment);
            } else {
                return generateInfoForSingleAppointment(appointment);
            }
        }

        public static AppointmentQuestionnaireInfo generateInfoForSingleAppointment(Appointment appointment) {
            AppointmentQuestionnaireInfo quesInfo = new AppointmentQuestionnaireInfo();
            boolean incompleteQuestionnaire = false;
            // The appointment is added at most once: the first unfilled regular questionnaire adds
            // it and ends the loop, and history questionnaires are checked only when every regular
            // one is filled.
            for (Questionnaire q : appointment.getQuestionnaires()) {
                if (!q.isFilled()) {
                    quesInfo._appointmentsWithUnfilledQuestionnaires.add(appointment);
                    incompleteQuestionnaire = true;
                    break;
                }
            }
            if (!incompleteQuestionnaire) {
                for (HistoryQuestionnaire hq : appointment.getHistoryQuestionnaires()) {
                    if (!hq.isFilled()) {
                        quesInfo._appointmentsWithUnfilledQuestionnaires.add(appointment);
                        break;
                    }
                }
            }

            // Each case is added at most once, on its first unfilled questionnaire. Cases are
            // checked even when the appointment itself has nothing unfilled.
            for (SurgicalCase sc : appointment.getCases()) {
                for (Questionnaire q : sc.getQuestionnaires()) {
                    if (!q.isFilled()) {
                        quesInfo._surgeriesWithUnfilledQuestionnaires.add(sc);
                        break;
                    }
                }
            }

            return quesInfo;
        }

        public static AppointmentQuestionnaireInfo generateInfoForCompositeAppointment(Appointment compositeAppointment) {
            AppointmentQuestionnaireInfo quesInfo = new AppointmentQuestionnaireInfo();

            // Only one level of components is examined; a component that is itself composite is
            // judged by its own questionnaire lists.
            for (Appointment subApp : compositeAppointment.getComponentAppointments()) {
                // A sub-appointment counts only when eCheck-In is unavailable for it, is already
                // completed, or has steps but no questionnaires; otherwise neither it nor its
                // cases are listed. For example, sub A with no eCheck-In and one unfilled
                // questionnaire, plus sub B with a pending eCheck-In holding questionnaires,
                // yields only A.
                if((!AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(subApp) ||
                        subApp.getECheckInStatus() == Appointment.ECheckInStatus.Completed ||
                        AppointmentDisplayManager.hasECheckInStepsAndNoQuestionnaires(subApp))) {
                    // Same at-most-once rule as for a single appointment: regular questionnaires
                    // first, then history questionnaires only if all regular ones are filled.
                    boolean incompleteAppQuesInfo = false;
                    for (Questionnaire q : subApp.getQuestionnaires()) {
                        if (!q.isFilled()) {
                            incompleteAppQuesInfo = true;
                            break;
                        }
                    }
                    if (!incompleteAppQuesInfo) {
                        for (HistoryQuestionnaire hq : subApp.getHistoryQuestionnaires()) {
                            if (!hq.isFilled()) {
                                incompleteAppQuesInfo = true;
                                break;
                            }
                        }
                    }
                    if(incompleteAppQuesInfo) {
                        quesInfo._appointmentsWithUnfilledQuestionnaires.add(subApp);
                    }

                    for (SurgicalCase sc : subApp.getCases()) {
                        for (Questionnaire q : sc.getQuestionnaires()) {
                            if (!q.isFilled()) {
                                quesInfo._surgeriesWithUnfilledQuestionnaires.add(sc);
                                break;
                            }
                        }
                    }
                }
            }

            return quesInfo;
        }

        /**
         * Returns the internal list itself, so changes made by a caller show up in this object.
         */
        public List<Appointment> getAppointmentsWithUnfilledQuestionnaires() {
            return _appointmentsWithUnfilledQuestionnaires;
        }

        public List<SurgicalCase> getSurgeriesWithUnfilledQuestionnaires() {
            return _surgeriesWithUnfilledQuestionnaires;
        }
    }

    public interface IQuestionnairesSectionViewModelDelegate {

        /**
         * Method for handling opening to the questionnaires page for the given appointment.
         */
        void openQuestionnaire(String csn,OrganizationInfo orgInfo);

        /**
         * Method for handling opening questionnaire selection for a composite appointment.
         * This will happen when there are multiple records with questionnaires within a composite appointment.
         */
        void openQuestionnaireSelectionForCompositeAppointment(Appointment compoAppt);
    }
}
