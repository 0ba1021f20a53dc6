/*
 * Builds the in-progress section of the appointment list. populate turns the in-progress list into
 * one row per appointment, reusing the upcoming-appointment row type, and empties the section when
 * that list is empty; the upcoming, future and offers lists are ignored. Each populate rebuilds
 * the header so it carries the errors list and a popup title. Taps on rows come back through this
 * object and go on to a delegate of the upcoming section's delegate type. Until setSectionDelegate
 * receives such a delegate, those taps do nothing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel for the Appointment List section for in progress appointments (checked in but not billed yet)
 */
public class ApptListSectionInProgressViewModel extends AppointmentListSectionViewModel.FutureServiceSectionViewModel implements UpcomingAppointmentItemViewModel.IUpcomingAppointmentItemViewModelDelegate {

    // Delegate
    private ApptListSectionUpcomingViewModel.IApptListSectionUpcomingViewModelDelegate _delegate;

    // Resources
    private final int SECTION_TITLE_RESOURCE = R.string.wp_appointments_list_in_progress_section_title;

    public ApptListSectionInProgressViewModel() {
        // Gives the section a plain title header before the first populate, which later replaces
        // it with one that carries errors.
        _sectionHeaderViewModelObservable.setValue(new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE)));
    }

    // region Delegate
    /**
     * Sets the delegate if DelegateType matches IApptListSectionUpcomingViewModelDelegate
     * @param delegate The delegate to set
     * @param <DelegateType> Ensures delegate is a IApptListSectionUpcomingViewModelDelegate
     */
    @SuppressWarnings("unchecked")
    @Override
    public <DelegateType extends IAppointmentListSectionViewModelDelegate> void setSectionDelegate(DelegateType delegate) {
        // A delegate of any other type is ignored and the previous delegate stays in place, so the
        // cast below cannot fail.
        if (delegate instanceof ApptListSectionUpcomingViewModel.IApptListSectionUpcomingViewModelDelegate) {
            _delegate = (ApptListSectionUpcomingViewModel.IApptListSectionUpcomingViewModelDelegate)delegate;
        }
    }
    // endregion

    // region ViewModel State
    @Override
    public boolean sectionFeaturesAvailable() {
        return Session.isFeatureEnabled("APPTREVIEW");
    }

    @Override
    public void populate(List<Appointment> upcoming, List<Appointment> future, List<WaitListEntry> offers, List<OrganizationInfo> errors, List<Appointment> inProgress) {
        StringBox.StringResourceBox failedOrganizationsPopupTitle = new StringBox.StringResourceBox(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderViewModel sectionHeaderViewModel = new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE), errors, failedOrganizationsPopupTitle);
        _sectionHeaderViewModelObservable.setValue(sectionHeaderViewModel);
        // With no in-progress appointments, the rows are removed and no message row is added, but
        // the header set above remains.
        if (inProgress.size() == 0) {
            // Clear ourselves since we have no in progress appointments
            _rowViewModelsObservable.removeAll();
            return;
        }
        List<AppointmentListItemViewModel> viewModels = new ArrayList<>();
        for (Appointment appt : inProgress) {
            // Each row gets this object as its delegate, so its taps return through the methods
            // below; rows keep the order of the inProgress list.
            viewModels.add(new UpcomingAppointmentItemViewModel(appt, this));
        }

        // setList replaces any rows left from an earlier populate in one step.
        _rowViewModelsObservable.setList(viewModels);
    }
    // endregion

    // region UpcomingAppointmentItemViewModel.IUpcomingAppointmentItemViewModelDelegate
    @Override
    public void tappedCancelAppointment(Appointment appointment, AppointmentService.AppointmentCancellationType cancellationType) {
        // Every forwarded action uses this guard: without a matching delegate, the tap is dropped
        // silently.
        if (_delegate == null) {
            return;
        }

        // The cancellation type from the row is passed on unchanged.
        _delegate.tappedCancelAppointment(appointment, cancellationType);
    }

    @Override
    public void tappedEcheckin(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.tappedEcheckin(appointment);
    }

    @Override
    public void tappedUpcomingAppointment(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.tappedUpcomingAppointment(appointment);
    }

    @Override
    public void showUpcomingExternalDataPopup(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.showUpcomingExternalDataPopup(appointment);
    }

    @Override
    public void tappedArrivedButton(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.tappedArrivedButton(appointment);
    }
    // endregion
}
