package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel for the Appointment List section for future appointments
 */
public class ApptListSectionFutureViewModel extends AppointmentListSectionViewModel.FutureServiceSectionViewModel implements FutureAppointmentItemViewModel.IFutureAppointmentItemViewModelDelegate, LoadMoreViewModel.ILoadMoreViewModelDelegate {
    // The maximum amount of rows to load when the screen initially loads before allowing the user to load the rest
    private final int MAX_ROWS_ON_INITIAL_LOAD = 4;

    // Appointments that do not get loaded on initial load
    private final List<Appointment> _hiddenAppointments = new ArrayList<>();

    // Delegate
    private IApptListSectionFutureViewModelDelegate _delegate;

    // Resources
    private final int SECTION_TITLE_RESOURCE = R.string.wp_appointments_list_future_section_title;

    public ApptListSectionFutureViewModel() {
        _sectionHeaderViewModelObservable.setValue(new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE)));
    }

    // region Delegate
    /**
     * Sets the delegate if DelegateType matches IApptListSectionFutureViewModelDelegate
     * @param delegate The delegate to set
     * @param <DelegateType> Ensures delegate is a IApptListSectionFutureViewModelDelegate
     */
    @SuppressWarnings("unchecked")
    @Override
    public <DelegateType extends IAppointmentListSectionViewModelDelegate> void setSectionDelegate(DelegateType delegate) {
        // A delegate of any other type is ignored and the previously set delegate stays in place.
        if (delegate instanceof IApptListSectionFutureViewModelDelegate) {
            _delegate = (IApptListSectionFutureViewModelDelegate)delegate;
        }
    }
    // endregion

    // region ViewModel State
    @Override
    public void indicateLoading() {
        _rowViewModelsObservable.setList(new ArrayList<AppointmentListItemViewModel>() {{
            add(new LoadingViewModel());
        }});
        // Dropping hidden appointments keeps a stale Load More tap from appending rows from an
        // earlier load.
        _hiddenAppointments.clear();
    }

    @Override
    public void indicateLoadingError() {
        _rowViewModelsObservable.setList(new ArrayList<AppointmentListItemViewModel>() {{
            add(new GenericMessageViewModel(new StringBox.StringResourceBox(R.string.wp_generic_data_cannot_be_loaded_message)));
        }});
        _hiddenAppointments.clear();
    }

    @Override
    public boolean sectionFeaturesAvailable() {
        return Session.isFeatureEnabled("APPTREVIEW");
    }

    /**
     * Populates the section given the information holds.
     * @param upcoming Upcoming appointments that were loaded.
     *                 If there are any, then no need to show the "no appointments" message
     * @param future Future appointments that were loaded
     * @param offers WaitListEntries that were loaded
     * @param errors HappyTogether errors that occurred during the load
     * @param inProgress Appointments that are in progress (are checked into but not billed yet)
     */
    @Override
    public void populate(List<Appointment> upcoming, List<Appointment> future, List<WaitListEntry> offers, List<OrganizationInfo> errors, List<Appointment> inProgress) {
        StringBox.StringResourceBox failedOrganizationsPopupTitle = new StringBox.StringResourceBox(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderViewModel sectionHeaderViewModel = new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE), errors, failedOrganizationsPopupTitle);
        _sectionHeaderViewModelObservable.setValue(sectionHeaderViewModel);
        // Cleared before refilling so that repeated populate calls do not pile up hidden
        // appointments from earlier loads.
        _hiddenAppointments.clear();
        List<AppointmentListItemViewModel> viewModels = new ArrayList<>();
        if (future.size() > 0) {
            for (int i = 0; i < future.size(); i++) {
                // If it's within range of the max rows on initial load or only has one left, show it
                if (i < (MAX_ROWS_ON_INITIAL_LOAD - 1) || (i == MAX_ROWS_ON_INITIAL_LOAD - 1 && future.size() == MAX_ROWS_ON_INITIAL_LOAD)) {
                    viewModels.add(new FutureAppointmentItemViewModel(future.get(i), this));
                // Else, store it as a hidden appointment
                } else {
                    _hiddenAppointments.add(future.get(i));
                }
            }
            if (_hiddenAppointments.size() > 0) {
                viewModels.add(new LoadMoreViewModel(this));
            }
        } else if (upcoming.size() == 0){
            viewModels.add(new GenericMessageViewModel(new StringBox.StringResourceBox(R.string.wp_appointments_list_future_list_no_appointments_message)));
        }
        _rowViewModelsObservable.setList(viewModels);
    }
    // endregion

    // region Loading More
    /**
     * Loads all the hidden appointments into the list
     */
    private void loadHiddenAppointments() {
        List<AppointmentListItemViewModel> hiddenViewModels = new ArrayList<>();
        for (Appointment hiddenAppointment : _hiddenAppointments) {
            hiddenViewModels.add(new FutureAppointmentItemViewModel(hiddenAppointment, this));
        }

        // The Load More row is normally the last row, so replacing that one slot swaps the button
        // for the hidden rows in place. If the last row is anything else, the hidden rows are
        // appended after it.
        if (_rowViewModelsObservable.last() instanceof LoadMoreViewModel) {
            PEIndexRange indexRange = new PEIndexRange(_rowViewModelsObservable.size() - 1, 1);
            _rowViewModelsObservable.replaceRange(indexRange, hiddenViewModels);
        } else {
            _rowViewModelsObservable.appendList(hiddenViewModels);
        }
        // Cleared after moving the hidden rows into the list, so a second tap on Load More adds
        // nothing twice.
        _hiddenAppointments.clear();
    }
    // endregion

    // region FutureAppointmentItemViewModel.IFutureAppointmentItemViewModelDelegate
    @Override
    public void tappedFutureAppointment(AppointmentListItemViewModel viewModel, Appointment appointment) {
        // Taps are dropped until a delegate of the matching type has been set.
        if (_delegate == null) {
            return;
        }

        _delegate.tappedFutureAppointment(appointment);
    }

    @Override
    public void showFutureExternalDataPopup(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.showFutureExternalDataPopup(appointment);
    }
    // endregion

    // region LoadMoreViewModel.ILoadMoreViewModelDelegate
    @Override
    public void tappedLoadMore(LoadMoreViewModel viewModel) {
        loadHiddenAppointments();
    }
    // endregion

    /**
     * Delegate for this view model
     */
    public interface IApptListSectionFutureViewModelDelegate extends IAppointmentListSectionViewModelDelegate {
        /**
         * Triggered when the user taps on a future appointment
         * @param appointment The appointment that was tapped
         */
        void tappedFutureAppointment(Appointment appointment);

        /**
         * Triggered when the user taps the external error indicator
         * @param appointment The appointment that contains the failing organization
         */
        void showFutureExternalDataPopup(Appointment appointment);
    }
}
