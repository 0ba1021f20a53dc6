package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel for the Appointment List section for past appointments
 */
public class ApptListSectionPastViewModel extends AppointmentListSectionViewModel.PastServiceSectionViewModel implements PastAppointmentItemViewModel.IPastAppointmentItemViewModelDelegate {

    // Delegate
    private IApptListSectionPastViewModelDelegate _delegate;

    // Resources
    private final int SECTION_TITLE_RESOURCE = R.string.wp_appointments_list_past_section_title;

    public ApptListSectionPastViewModel() {
        _sectionHeaderViewModelObservable.setValue(new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE)));
    }

    // region Delegate
    /**
     * Sets the delegate if DelegateType matches IApptListSectionPastViewModelDelegate
     * @param delegate The delegate to set
     * @param <DelegateType> Ensures delegate is a IApptListSectionPastViewModelDelegate
     */
    @SuppressWarnings("unchecked")
    @Override
    public <DelegateType extends IAppointmentListSectionViewModelDelegate> void setSectionDelegate(DelegateType delegate) {
        if (delegate instanceof IApptListSectionPastViewModelDelegate) {
            _delegate = (IApptListSectionPastViewModelDelegate)delegate;
        }
    }
    // endregion

    // region ViewModel State
    @Override
    public void indicateLoading() {
        // The single loading row is also the last row, so an incremental add that arrives next
        // replaces it rather than appending after it.
        _rowViewModelsObservable.setList(new ArrayList<AppointmentListItemViewModel>() {{
            add(new LoadingViewModel());
        }});
    }

    @Override
    public void indicateLoadingError() {
        _rowViewModelsObservable.setList(new ArrayList<AppointmentListItemViewModel>() {{
            add(new GenericMessageViewModel(new StringBox.StringResourceBox(R.string.wp_generic_data_cannot_be_loaded_message)));
        }});
    }

    @Override
    public boolean sectionFeaturesAvailable() {
        // The section is available when any one of the three features is enabled.
        return Session.isFeatureEnabled("RECENTAPPTS") ||
                Session.isFeatureEnabled("RECENTVISITS") ||
                Session.isFeatureEnabled("ADMISSIONS");
    }

    /**
     * Populates the section given the information holds.
     * @param appointments The Appointments that were loaded to be shown
     * @param isComplete Whether or not the appointments passed in are fully loaded (i.e. there are no more)
     * @param errors HappyTogether errors that occurred during the load
     */
    @Override
    public void populate(List<Appointment> appointments, boolean isComplete, List<OrganizationInfo> errors) {
        StringBox.StringResourceBox failedOrganizationsPopupTitle = new StringBox.StringResourceBox(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderViewModel sectionHeaderViewModel = new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE), errors, failedOrganizationsPopupTitle);
        _sectionHeaderViewModelObservable.setValue(sectionHeaderViewModel);
        // With no appointments, isComplete is ignored. Only the message row is shown, and no
        // loading row is added.
        if (appointments.size() == 0) {
            // Clear ourselves and add "no appointments" message since there are no appointments
            _rowViewModelsObservable.setList(new ArrayList<AppointmentListItemViewModel>() {{
                add(new GenericMessageViewModel(new StringBox.StringResourceBox(R.string.wp_appointments_list_no_past_appointments_message)));
            }});
            return;
        }

        // Since we didn't return, there is an appt, so turn them all into view models
        List<AppointmentListItemViewModel> viewModels = createPastAppointmentViewModels(appointments);

        // If we aren't complete, add a loading indicator as the last row so that the user knows there are more appointments loading
        if (!isComplete) {
            // This trailing loading row is the marker addIncrementallyLoadingAppointments looks
            // for and replaces with the next page.
            viewModels.add(new LoadingViewModel());
        }

        _rowViewModelsObservable.setList(viewModels);
    }

    /**
     * Adds incrementally loaded appointments to the end of our list of appts
     * @param appointments The Appointments that were loaded to be shown
     * @param isComplete Whether or not all of the appointments have now been loaded
     * @param errors HappyTogether errors that occurred during the load
     */
    @Override
    public void addIncrementallyLoadingAppointments(List<Appointment> appointments, boolean isComplete, List<OrganizationInfo> errors) {
        List<AppointmentListItemViewModel> newViewModels = new ArrayList<>(createPastAppointmentViewModels(appointments));
        // If we aren't complete, add a loading indicator as the last row so that the user knows there are more appointments loading
        if (!isComplete) {
            // A fresh loading row goes at the end of the new page, so the next incremental add
            // again finds it as the last row.
            newViewModels.add(new LoadingViewModel());
        }

        // A trailing LoadingViewModel marks a page still in flight. Replacing it keeps at most one
        // loading row, always last. For example, [A, B, Loading] plus C and D while still
        // incomplete gives [A, B, C, D, Loading], and once complete it gives [A, B, C, D].
        if (_rowViewModelsObservable.last() instanceof LoadingViewModel) {
            PEIndexRange indexRange = new PEIndexRange(_rowViewModelsObservable.size() - 1, 1);
            _rowViewModelsObservable.replaceRange(indexRange, newViewModels);
        } else {
            _rowViewModelsObservable.appendList(newViewModels);
        }
    }

    /**
     * Triggers the delegate to begin loading more appointments
     */
    public void loadMoreAppointments() {
        // Without a delegate no more appointments are requested, and any trailing loading row
        // stays in place.
        if (_delegate == null) {
            return;
        }

        _delegate.loadMorePastAppointments();
    }

    /**
     * Creates PastAppointmentItemViewModels with the given appointments.
     * @param appointments What the items wrap
     * @return The created items
     */
    private List<AppointmentListItemViewModel> createPastAppointmentViewModels(List<Appointment> appointments) {
        // Rows keep the order of the given appointments, and each row uses this section as its
        // delegate.
        List<AppointmentListItemViewModel> retList = new ArrayList<>();
        for (Appointment appointment : appointments) {
            retList.add(new PastAppointmentItemViewModel(appointment, this));
        }

        return retList;
    }
    // endregion

    // region IPastAppointmentItemViewModelDelegate
    @Override
    public void openPastAppointment(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.openPastAppointment(appointment);
    }

    @Override
    public void showPastExternalDataPopup(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.showPastExternalDataPopup(appointment);
    }

    @Override
    public void openNotes(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.openNotes(appointment);
    }

    @Override
    public void updateBadgeCount() {
        // Forwarded like the other item callbacks, and dropped when no delegate is set.
        if (_delegate == null) {
            return;
        }

        _delegate.updateBadgeCount();
    }
    // endregion

    /**
     * Delegate for this view model
     */
    public interface IApptListSectionPastViewModelDelegate {
        /**
         * Triggered when the user taps on a past appt
         * @param appointment The appointment that was tapped
         */
        void openPastAppointment(Appointment appointment);

        /**
         * Triggered when the user taps the external error indicating
         * @param appointment The appointment that contains the failing organization
         */
        void showPastExternalDataPopup(Appointment appointment);

        /**
         * Triggered when the user taps on a past appointment that has visit notes
         * @param appointment Appointment the user tapped
         */
        void openNotes(Appointment appointment);

        /**
         * Load all past appointments without filtering for new visit notes to update the tab badge
         */
        void updateBadgeCount();

        /**
         * Load more past appointments if there are more available
         */
        void loadMorePastAppointments();
    }
}
