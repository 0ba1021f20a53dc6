package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * A view model for a questionnaire row.
 */
public class QuestionnaireDetailViewModel extends FutureDetailItemViewModel {

    private IQuestionnaireDetailViewModelDelegate _delegate;

    //this could be utilized for a panel appointment containing multiple sub-appointments with questionnaires
    private Appointment _compositeAppointment;
    /**
     * CSN and organization used for a direct launch. They stay null for a composite appointment
     * unless exactly one sub-appointment has unfilled questionnaires; the tap then opens the
     * selection instead.
     */
    private String _csnForQuestionnaireLaunch;
    private OrganizationInfo _orgInfoForQuestionnaireLaunch;

    /**
     * Constructor for an appointment
     *
     * @param appointment    The appointment for which questionnaires should be displayed.
     */
    public QuestionnaireDetailViewModel(Appointment appointment, IQuestionnaireDetailViewModelDelegate delegate, boolean useVisitTypeHeader) {
        _delegate = delegate;
        commonInit();

        if (useVisitTypeHeader) {
            setHeaderString(appointment.getVisitTypeNameStringInfo());
        } else {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_questionnaires_header_title));
            setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_questionnaires_details_message));
        }

        // Only the composite is kept for the selection fallback. A plain appointment always gets a
        // direct-launch CSN.
        if(appointment.isCompositeAppointment()) {
            _compositeAppointment = appointment;

            QuestionnairesSectionViewModel.AppointmentQuestionnaireInfo appointmentInfo =
                    QuestionnairesSectionViewModel.AppointmentQuestionnaireInfo.generateInfoForCompositeAppointment(appointment);

            // With exactly one unfilled sub-appointment, the row skips the selection dialog and
            // launches that sub-appointment's CSN with the composite's organization info. With
            // zero or several, the CSN stays null.
            if(appointmentInfo.getAppointmentsWithUnfilledQuestionnaires().size() == 1) {
                _csnForQuestionnaireLaunch = appointmentInfo.getAppointmentsWithUnfilledQuestionnaires().get(0).getCsn();
                _orgInfoForQuestionnaireLaunch = appointment.getOrganizationInfo();
            }
        } else {
            _csnForQuestionnaireLaunch = appointment.getCsn();
            _orgInfoForQuestionnaireLaunch = appointment.getOrganizationInfo();
        }
    }

    /**
     * Constructor for a surgical case
     * @param sc The surgical case for which questionnaires should be displayed.
     */
    public QuestionnaireDetailViewModel(SurgicalCase sc, IQuestionnaireDetailViewModelDelegate delegate) {
        _delegate = delegate;
        commonInit();
        setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_questionnaires_header_title));
        final Date caseDate = sc.getDateAndTime();
        if (caseDate != null) {
            // Generated when shown, so the date is formatted with the display context. With no
            // case date, no details line is set.
            setDetailsString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    String dateStr = DateUtil.dateToString(context, caseDate, DateUtil.DateFormatType.LONG_WITHOUT_YEAR);
                    return context.getString(R.string.wp_appointment_surgical_questionnaire_details, dateStr);
                }
            }));
        }

        // Organization info is never set here, so a surgical-case launch passes a null orgInfo to
        // the delegate.
        _csnForQuestionnaireLaunch = sc.getCsn();
    }

    private void commonInit(){
        IconTextButtonViewModel icTextBtnViewModel = new IconTextButtonViewModel(
                new StringBox.StringResourceBox(R.string.wp_future_appointment_answer_questionnaires_button_title), R.drawable.wp_icon_questionnaire);
        setButtonViewModel(icTextBtnViewModel);
    }

    /**
     * Method for handling clicking on the questionnaire(s) button
     */
    public void tappedQuestionnaire(){
        if (_delegate == null) return;
        // A direct launch wins over selection. A null or whitespace CSN falls through, and with no
        // composite either the tap does nothing.
        if(!StringUtils.isNullOrWhiteSpace(_csnForQuestionnaireLaunch)) {
            _delegate.openQuestionnaire(_csnForQuestionnaireLaunch,_orgInfoForQuestionnaireLaunch);
        } else if(_compositeAppointment != null) {
            _delegate.openQuestionnaireSelectionForCompositeAppointment(_compositeAppointment);
        }
    }

    public interface IQuestionnaireDetailViewModelDelegate {
        /**
         * Method for handling opening to the questionnaires page for the given appointment.
         */
        void openQuestionnaire(String csn, OrganizationInfo orgInfo);

        /**
         * Method for handling opening questionnaire selection for a composite appointment.
         * This will happen when there are multiple records with questionnaires within a composite appointment.
         */
        void openQuestionnaireSelectionForCompositeAppointment(Appointment compoAppt);
    }
}
