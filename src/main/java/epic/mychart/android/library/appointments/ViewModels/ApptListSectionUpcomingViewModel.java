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
 * The view model for a single section in an appointment list view.
 */
public class ApptListSectionUpcomingViewModel extends AppointmentListSectionViewModel.FutureServiceSectionViewModel
                                              implements UpcomingAppointmentItemViewModel.IUpcomingAppointmentItemViewModelDelegate {

    /**
     * The constructor's placeholder header and the header rebuilt in populate both use this
     * resource, so the section title stays the same between the two.
     */
    private final int SECTION_TITLE_RESOURCE = R.string.wp_appointments_list_upcoming_section_title;

    
    /**
     * Stays null until setSectionDelegate receives an IApptListSectionUpcomingViewModelDelegate;
     * until then, row callbacks are dropped.
     */
    private IApptListSectionUpcomingViewModelDelegate _delegate;

    // region Constructors

    public ApptListSectionUpcomingViewModel() {
        // Provide the already known header info.
        _sectionHeaderViewModelObservable.setValue(
                new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE))
        );
    }

    // endregion

    // region Implements AppointmentListSectionViewModel


    @Override
    public <DelegateType extends IAppointmentListSectionViewModelDelegate> void setSectionDelegate(DelegateType delegate) {
        // A delegate of any other type is ignored rather than cast, so an earlier matching
        // delegate is kept.
        if(delegate instanceof IApptListSectionUpcomingViewModelDelegate) {
            _delegate = (IApptListSectionUpcomingViewModelDelegate) delegate;
        }
    }

    @Override
    public boolean sectionFeaturesAvailable() {
        // Only the APPTREVIEW feature flag decides whether this section is available.
        return Session.isFeatureEnabled("APPTREVIEW");
    }

    /**
     * Only upcomingVisits produce rows. The other lists are ignored, except failedOrganizations,
     * which goes into the header.
     */
    @Override
    public void populate(List<Appointment> upcomingVisits, List<Appointment> extValidationUpcomingVisits,
                         List<WaitListEntry> waitListEntries, List<OrganizationInfo> failedOrganizations,
                         List<Appointment> pastAppointments) {
        StringBox upcomingSectionTitle = new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE);
        StringBox popupTitle = new StringBox.StringResourceBox(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderViewModel sectionHeaderViewModel = new SectionHeaderViewModel(upcomingSectionTitle,
                failedOrganizations, popupTitle);
        // The header is replaced before the empty check, so failed organizations still reach the
        // header when there are no rows.
        _sectionHeaderViewModelObservable.setValue(sectionHeaderViewModel);

        // upcomingVisits must not be null, because size() is called on it directly.
        if(upcomingVisits.size() == 0) {
            // There are no upcoming visits, so just remove whatever was there before.
            _rowViewModelsObservable.removeAll();
            return;
        }

        // Populate the row view models.
        List<AppointmentListItemViewModel> itemViewModels = new ArrayList<>();
        for(Appointment appointment : upcomingVisits) {
            // Each row gets this section as its delegate, so its taps come back through the
            // methods below before reaching _delegate.
            itemViewModels.add(new UpcomingAppointmentItemViewModel(appointment, this));
        }
        // Replaces the whole row list, in the same order as upcomingVisits.
        _rowViewModelsObservable.setList(itemViewModels);
    }
    // endregion

    // region IUpcomingAppointmentItemViewModelDelegate implementation

    @Override
    public void tappedCancelAppointment(Appointment appointment,
                                        AppointmentService.AppointmentCancellationType cancellationType) {
        // Taps that arrive before a matching delegate is set are dropped without any signal.
        if(_delegate == null) {
            return;
        }

        _delegate.tappedCancelAppointment(appointment, cancellationType);
    }

    @Override
    public void tappedEcheckin(Appointment appointment) {
        if(_delegate == null) {
            return;
        }

        _delegate.tappedEcheckin(appointment);
    }

    @Override
    public void tappedUpcomingAppointment(Appointment appointment) {
        if(_delegate == null) {
            return;
        }

        _delegate.tappedUpcomingAppointment(appointment);
    }

    @Override
    public void showUpcomingExternalDataPopup(Appointment appointment) {
        if(_delegate == null) {
            return;
        }

        _delegate.showUpcomingExternalDataPopup(appointment);
    }
    @Override
    public void tappedArrivedButton(Appointment appointment) {
        if(_delegate == null) {
           return;
        }

        _delegate.tappedArrivedButton(appointment);
    }

    // endregion

    // region Internal Interfaces

    /**
     * Declares an interface for communicating with a delegate of an {@link ApptListSectionUpcomingViewModel}.
     */
    public interface IApptListSectionUpcomingViewModelDelegate {

        /**
         * Notifies the delegate that an upcoming appointment was tapped.
         *
         * @param appointment The {@link Appointment} to view details for.
         */
        void tappedUpcomingAppointment(Appointment appointment);

        /**
         * Notifies the delegate that an upcoming appointment's "Cancel" option was tapped.
         *
         * @param appointment The {@link Appointment} to cancel.
         * @param cancellationType The {@link AppointmentService.AppointmentCancellationType} determining how to handle the appointment.
         */
        void tappedCancelAppointment(Appointment appointment,
                                     AppointmentService.AppointmentCancellationType cancellationType);

        /**
         * Notifies the delegate that an upcoming appointment's eCheck-In option was tapped.
         *
         * @param appointment The {@link Appointment} to check in for.
         */
        void tappedEcheckin(Appointment appointment);

        /**
         * Tells the delegate to display the external data popup for a given {@link Appointment}.
         *
         * @param appointment The {@link Appointment} with associated external data to display.
         */
        void showUpcomingExternalDataPopup(Appointment appointment);

        /**
         * Notifies the delegate that an appointment's "Arrived" button was tapped.
         *
         * @param appointment The {@link Appointment} to update.
         */
        void tappedArrivedButton(Appointment appointment);

    }

    // endregion
}
