package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The view model for a single section in an appointment list view.
 */
public class ApptListSectionVisitGuideViewModel extends AppointmentListSectionViewModel.FutureServiceSectionViewModel
        implements VisitGuideItemViewModel.IVisitGuideItemViewModelDelegate {

    // region Members
    private IApptListSectionVisitGuideViewModelDelegate _delegate;
    // endregion

    // region Implements AppointmentListSectionViewModel

    @Override
    public boolean showSectionHeader() {
        // We never want to show the section header for the visit guide - it's just
        // a button.
        return false;
    }

    /**
     * Delegates of other types are ignored, so an earlier matching delegate is kept.
     */
    @Override
    public <DelegateType extends IAppointmentListSectionViewModelDelegate> void setSectionDelegate(DelegateType delegate) {
        if(delegate instanceof IApptListSectionVisitGuideViewModelDelegate) {
            _delegate = (IApptListSectionVisitGuideViewModelDelegate) delegate;
        }
    }


    /**
     * Both the 2017 availability check and the PATIENTVISITGUIDE flag must pass. If either fails,
     * the section is unavailable.
     */
    @Override
    public boolean sectionFeaturesAvailable() {
        // Check feature flag for visit guide feature.
        return (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.VISIT_GUIDE) &&
                Session.isFeatureEnabled("PATIENTVISITGUIDE"));
    }

    /**
     * At most one row is produced, however many appointments qualify. Wait-list entries, failed
     * organizations and past appointments are not used.
     */
    @Override
    public void populate(List<Appointment> upcomingVisits, List<Appointment> extValidationUpcomingVisits,
                         List<WaitListEntry> waitListEntries, List<OrganizationInfo> unusedFailedOrganizations,
                         List<Appointment> pastAppointments) {
        // Determine if we have appointments that support the visit guide and if
        // so, add the option.
        List<Appointment> appointmentsList = new ArrayList<>();
        // Both lists must not be null. Their order here does not change the result, because any
        // single match is enough.
        appointmentsList.addAll(extValidationUpcomingVisits);
        appointmentsList.addAll(upcomingVisits);
        
        if(visitGuideAvailableForAppointments(appointmentsList)) {
            List<AppointmentListItemViewModel> itemViewModels = new ArrayList<>();
            itemViewModels.add(new VisitGuideItemViewModel(this));
            _rowViewModelsObservable.setList(itemViewModels);
        } else {
            _rowViewModelsObservable.removeAll();
        }
    }

    /**
     * Returns true at the first appointment that has PVG available and is neither external nor an
     * upcoming ED visit. An empty list gives false.
     */
    private boolean visitGuideAvailableForAppointments(List<Appointment> appointments) {
        // Determine if we have any appointments that support visit guide.
        for (Appointment appointment : appointments) {
            if (appointment.isPVGAvailable() && !appointment.isExternal() && !appointment.isUpcomingED()) {
                return true;
            }
        }
        return false;
    }
    // endregion

    // region IVisitGuideItemViewModelDelegate implementation

    @Override
    public void tappedVisitGuide() {
        // Without a delegate, the tap is dropped.
        if(_delegate == null) {
            return;
        }

        _delegate.openVisitGuide();
    }

    // endregion

    // region Internal Interfaces

    /**
     * Declares an interface for communicating with a delegate of an {@link ApptListSectionVisitGuideViewModel}.
     */
    public interface IApptListSectionVisitGuideViewModelDelegate {

        /**
         * Tells the delegate that the visit guide button was tapped.
         */
        void openVisitGuide();

    }

    // endregion
}
