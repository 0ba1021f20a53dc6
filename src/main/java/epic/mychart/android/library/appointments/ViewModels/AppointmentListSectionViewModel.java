package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which represents the view model for a single list section within the appointment list.  Each section holds
 * an optional section header view model and the row view models displayed within the section.
 */
public abstract class AppointmentListSectionViewModel {
    /**
     * Starts null, so showSectionHeader() returns false until a header view model with a title is
     * set.
     */
    public final PEChangeObservable<SectionHeaderViewModel> _sectionHeaderViewModelObservable = new PEChangeObservable<>(null);
    /**
     * Starts empty, so shouldDisplaySection() returns false until rows are added.
     */
    public final PEListObservable<AppointmentListItemViewModel> _rowViewModelsObservable = new PEListObservable<>(new ArrayList<AppointmentListItemViewModel>());

    /**
     * Sections are built by reflection through a public no-argument constructor, so each subclass
     * needs one as well.
     */
    public AppointmentListSectionViewModel() {}

    /**
     * Indicates whether the section features are available to the user.
     *
     * @return True if the section's features are available, false otherwise.
     */
    public boolean sectionFeaturesAvailable() {
        // When a subclass returns false, AppointmentListViewModel skips this section for loading,
        // error and populate calls, so its rows stay as they are.
        return true;
    }

    /**
     * Puts the section in a loading state.
     */
    public void indicateLoading() {
        // Clearing the rows also hides the section, since shouldDisplaySection() needs at least
        // one row.
        _rowViewModelsObservable.removeAll();
    }

    /**
     * Puts the section into an error loading state.
     */
    public void indicateLoadingError() {
        // At this level this has the same effect as loading: the rows are cleared and the section
        // stays hidden until it is repopulated.
        _rowViewModelsObservable.removeAll();
    }

    /**
     * Allows each section to receive its delegate instance.
     *
     * @param delegate The delegate instance.
     * @param <DelegateType> The type of the delegate. Used for expanded compatibility.
     */
    public <DelegateType extends IAppointmentListSectionViewModelDelegate> void setSectionDelegate(DelegateType delegate) {

    }

    /**
     * Indicates whether the given section should be displayed.
     *
     * @return True if the given section should be displayed, false otherwise.
     */
    public boolean shouldDisplaySection() {
        // A section with no rows is hidden, including while loading or after a load error.
        return sectionFeaturesAvailable() && _rowViewModelsObservable.size() > 0;
    }

    /**
     * Indicates if the header for a section should be shown.
     *
     * @return True if the header for a section should be shown, false otherwise.
     */
    public boolean showSectionHeader() {
        SectionHeaderViewModel headerViewModel = _sectionHeaderViewModelObservable.getValue();
        if (headerViewModel == null) { return false; }

        // Any non-null title shows the header; the title text itself is not checked.
        return (headerViewModel.getSectionTitleObservable().getValue() != null);
    }

    /**
     * Specific appointment list section view model class for those sections which operate from the future
     * appointment service.
     */
    public abstract static class FutureServiceSectionViewModel extends AppointmentListSectionViewModel {
        /**
         * Populates the section with data.
         *
         * @param upcomingAppointments The upcoming appointments to be displayed by the section row view models.
         * @param futureAppointments The future appointments to be displayed by the section row view models.
         * @param waitListEntries The wait list entries to be used in generating row view models for displaying wait
         *                        list offers.
         * @param sgxOrgInfoList A list of organization info.
         * @param inProgressAppointments The in-progress appointments to be displayed by the section row view models.
         */
        public abstract void populate(List<Appointment> upcomingAppointments,
                                      List<Appointment> futureAppointments,
                                      List<WaitListEntry> waitListEntries,
                                      List<OrganizationInfo> sgxOrgInfoList,
                                      List<Appointment> inProgressAppointments);
    }

    /**
     * Specific appointment list section view model class for those sections which operate from the past
     * appointment service.
     */
    public abstract static class PastServiceSectionViewModel extends AppointmentListSectionViewModel {
        /**
         * Populates the section with data.
         *
         * @param pastAppointments The past appointments to be displayed by the section.
         * @param isDoneLoading Indicates whether the given batch of past appointments represents the final batch
         *                      which the user can retrieve.
         * @param sgxOrgInfoList The organizations which are still loading or failed.
         */
        public abstract void populate(List<Appointment> pastAppointments, boolean isDoneLoading,
                                      List<OrganizationInfo> sgxOrgInfoList);

        /**
         * Adds on an incrementally loaded set of appointments which can be used to filter, order, and create a set of
         * row view models in which to generate past appointment cells for.
         *
         * @param appointments The set of appointments which can be used to filter, order, and create a set of row view
         *                     models in which to generate past appointment cells for.
         * @param isDoneLoading Indicates whether the given batch of past appointments represents the final batch
         *                      which the user can retrieve.
         * @param sgxOrgInfoList The organizations which are still loading or failed.
         */
        public abstract void addIncrementallyLoadingAppointments(List<Appointment> appointments,
                                                                 boolean isDoneLoading,
                                                                 List<OrganizationInfo> sgxOrgInfoList);
    }
}
