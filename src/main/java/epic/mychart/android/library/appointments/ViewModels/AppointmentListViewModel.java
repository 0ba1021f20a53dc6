package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentListResult;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class which contains the view model logic for the appointment list view.
 */
public class AppointmentListViewModel extends ViewModel implements CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate,
                                                                   ApptListSectionFutureViewModel.IApptListSectionFutureViewModelDelegate,
                                                                   ApptListSectionOffersViewModel.IApptListSectionOffersViewModelDelegate,
                                                                   ApptListSectionPastViewModel.IApptListSectionPastViewModelDelegate,
                                                                   ApptListSectionUpcomingViewModel.IApptListSectionUpcomingViewModelDelegate,
                                                                   ApptListSectionVisitGuideViewModel.IApptListSectionVisitGuideViewModelDelegate {
    /**
     * Holds one section view model per AppointmentListSectionType, added in enum order, so the
     * entry at position i belongs to the type whose index() is i. Every lookup by index() depends
     * on this.
     */
    public final List<AppointmentListSectionViewModel> _sectionViewModels = new ArrayList<AppointmentListSectionViewModel>() {
        {
            // Generate all of the appointment list section view models from the ordered set of section types using each type's view model class.
            for (AppointmentListSectionType sectionType : AppointmentListSectionType.orderedSections()) {
                Class<? extends AppointmentListSectionViewModel> viewModelClass = sectionType.getViewModelClass();
                try {
                    // getConstructor() finds only a public no-argument constructor, so each view
                    // model class must declare one, either explicitly or by default.
                    add(viewModelClass.getConstructor().newInstance());
                } catch (Exception ex) {
                    // Any reflection failure, including an exception thrown by the constructor,
                    // becomes an Error during field initialization, so this view model cannot be
                    // created at all.
                    throw new Error("View model manager class does not implement the required constructor with no parameters");
                }
            }
        }
    };
    /**
     * These are the section types fed by the future appointment service; populate calls follow
     * this order.
     */
    private final List<AppointmentListSectionType> _sectionsLoadedInFutureService;
    /**
     * These are the section types fed by the past appointment service.
     */
    private final List<AppointmentListSectionType> _sectionsLoadedInPastService;

    /**
     * Read once at construction; later changes to scheduling availability are not picked up.
     */
    public final boolean _showSchedulingButton = AppointmentService.isSchedulingAvailable();

    public final PEEventInfoObservable<WaitListEntry> _waitListConfirmAcceptOfferObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> _waitListConfirmDeclineOfferObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<CallInformation> _waitListErrorRespondingObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListRespondedToOfferEventInfo> _waitListRespondedToOfferObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OpenFutureAppointmentEventInfo> _openFutureAppointmentObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openPastAppointmentObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openNotesObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openEcheckinObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _cancelAppointmentDirectObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _cancelAppointmentRequestObservable = new PEEventInfoObservable<>();

    public final PEEventInfoObservable<Appointment> _cancelAppointmentCallObservable = new PEEventInfoObservable<>();
    public final PEEventObservable _updateBadgeCountObservable = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> _showHelloPatientArrivedPopup = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _externalDataPopupObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Boolean> _setupRefreshBannerObservable = new PEEventInfoObservable<>();
    public final PEEventObservable _openRefreshViewObservable = new PEEventObservable();
    public final PEEventObservable _openVisitGuideObservable = new PEEventObservable();

    public final PEChangeObservable<Boolean> _showDataLoadingIndicatorObservable = new PEChangeObservable<>(false);

    private boolean _hasDataLoaded = false;
    private boolean _showExternalOrgRefreshBanner = false;

    /**
     * Per-organization paging trackers for the 2017 service. They are sent with each request,
     * replaced wholesale by each response, and cleared on a load from the start.
     */
    private final List<IncrementalLoadingTracker> _nextPastAppointmentMap = new ArrayList<>();
    /**
     * Start value for the 2010 paging key; it is restored whenever a load starts from the
     * beginning.
     */
    private final String INITIAL_LOAD_DAT = "-1";
    private String _nextPastAppointmentDatToLoad = INITIAL_LOAD_DAT;

    public AppointmentListViewModel() {
        // Initialize section arrangement ordering for service loading (i.e. future and past appointment services)
        _sectionsLoadedInFutureService = new ArrayList<AppointmentListSectionType>() {{
            add(AppointmentListSectionType.PVG);
            add(AppointmentListSectionType.OFFERS);
            add(AppointmentListSectionType.UPCOMING);
            add(AppointmentListSectionType.FUTURE);
            add(AppointmentListSectionType.INPROGRESS);
        }};
        _sectionsLoadedInPastService = new ArrayList<AppointmentListSectionType>() {{
            add(AppointmentListSectionType.PAST);
        }};

        // Set section delegates
        for (AppointmentListSectionViewModel sectionViewModel : _sectionViewModels) {
            // Runs after the field initializers, so every section view model already exists. This
            // instance is passed as the delegate to every section, whatever its type.
            sectionViewModel.setSectionDelegate(this);
        }
    }

    /**
     * @return Indicates whether this class has loaded necessary data.
     */
    public boolean hasDataLoaded() {
        return _hasDataLoaded;
    }

    /**
     * Loads the future and past appointment data, putting the affected sections into a loading state.
     */
    public void loadData() {
        // Set before the loads start, so it stays true even if a security check skips a load or a
        // service call fails.
        _hasDataLoaded = true;

        // First load the future service info (i.e. future appointments service endpoint, etc.)
        loadFutureDataInternal();

        // Then, load the past appointments.
        loadPastDataInternal(true);
    }

    /**
     * Reloads the future appointment data for the appointment list.
     */
    public void reloadFutureAppointmentData() {
        loadFutureDataInternal();
    }

    /**
     * Reloads the past appointment data for the appointment list.
     */
    public void reloadPastAppointmentData() {
        loadPastDataInternal(true);
    }

    /**
     * An action which informs the view model to send a confirmed acceptance result for a given wait list offer to the web service.
     *
     * @param offerEntry The wait list entry within which the specific wait list offer details exist.
     */
    public void confirmedAcceptOffer(@NonNull final WaitListEntry offerEntry) {
        respondToWaitListEntryInternal(offerEntry, true);
    }

    /**
     * An action which informs the view model to send a confirmed decline result for a given wait list offer to the web service.
     *
     * @param offerEntry The wait list entry within which the specific wait list offer details exist.
     */
    public void confirmedDeclineOffer(@NonNull final WaitListEntry offerEntry) {
        respondToWaitListEntryInternal(offerEntry, false);
    }

    /**
     * Loads the data to populate the given future appointment sections.
     */
    private void loadFutureDataInternal() {
        final List<AppointmentListSectionType> sectionsToLoad = _sectionsLoadedInFutureService;

        // First ensure the future appointment service can even be accessed before loading the future appointment section data.
        if (!AppointmentService.currentPatientHasSecurityForFutureAppointmentServiceInfo()) {
            // Without access nothing is cleared and no callback runs, so the future sections keep
            // whatever rows they had.
            return;
        }

        // Put the given sections into a loading state.
        indicateLoadingInSections(sectionsToLoad);

        // Sections are populated only in the success callback; until then they stay in the loading
        // state set above.
        AppointmentService.loadFutureAppointments(new AppointmentService.IOnFutureAppointmentsLoadListener() {
            @Override
            public void onFutureAppointmentsLoaded(AppointmentListResult futureAppointmentsResponse, List<OrganizationInfo> sgxOrgInfoList) {
                // Used for FutureSoon appointments
                FutureAppointmentSplitResult splitResult = new FutureAppointmentSplitResult(futureAppointmentsResponse.getAppointments());
                final List<Appointment> futureAppointments = splitResult.getFutureAppointments();
                final List<Appointment> upcomingAppointments = splitResult.getUpcomingAppointments();
                final List<Appointment> inProgressAppointments = splitResult.getInProgressAppointments();
                // Every future-service section gets the same three split lists and the same wait
                // list entries, and picks what it displays.
                for (AppointmentListSectionType sectionType : sectionsToLoad) {
                    // Sections with unavailable features were never put into loading and are not
                    // populated here either.
                    AppointmentListSectionViewModel sectionViewModel = getSectionViewModel(sectionType);

                    // Populate the model with the appropriately filtered data.
                    if ((sectionViewModel != null) && sectionViewModel.sectionFeaturesAvailable() &&
                            (sectionViewModel instanceof AppointmentListSectionViewModel.FutureServiceSectionViewModel)) {

                        AppointmentListSectionViewModel.FutureServiceSectionViewModel futureSectionViewModel =
                                (AppointmentListSectionViewModel.FutureServiceSectionViewModel) sectionViewModel;
                        futureSectionViewModel.populate(upcomingAppointments, futureAppointments,
                                futureAppointmentsResponse.getEntries(), sgxOrgInfoList, inProgressAppointments);
                    }
                }
            }

            @Override
            public void onFutureAppointmentsNotLoaded(CallInformation errorCall) {
                // On failure, all future-service sections with available features get
                // indicateLoadingError().
                indicateLoadingErrorInSections(_sectionsLoadedInFutureService);
            }
        });
    }

    /**
     * Loads the data to populate the given past appointment sections, optionally loading more past appointment data but
     * not overwriting any previous data.
     *
     * @param loadFromStart Indicates whether this load should load past appointment details from the beginning,
     *                      overwriting the previous past appointment data, or should load past appointment details
     *                      appending details after any existing data.
     */
    private void loadPastDataInternal(final boolean loadFromStart) {
        // First ensure the past appointment service can even be accessed prior to returning to loading state.
        if (!AppointmentService.currentPatientHasSecurityForPastAppointmentServiceInfo()) {
            // Without access the banner is hidden, but the past sections are not cleared. This
            // also applies when loading more pages.
            _setupRefreshBannerObservable.fire(false);
            return;
        }

        // Loading more keeps the existing rows and banner state; only a load from the start clears
        // them.
        if (loadFromStart) {
            // Put the given sections into a loading state.
            indicateLoadingInSections(_sectionsLoadedInPastService);

            // Reset the refresh banner observable when reloading past appointment data.
            _setupRefreshBannerObservable.fire(false);
        }

        // The feature flag picks the paging scheme: per-organization trackers for 2017, or a
        // single continuation key for 2010.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            // Use the 2017+ service to load past appointment data.
            loadPastAppointments2017(loadFromStart);
        } else {
            // Use the 2010 web service to load past appointment data.
            loadPastAppointments2010(loadFromStart);
        }
    }

    /**
     * Loads the past appointments from the 2017 web service.
     *
     * @param loadFromStart Indicates whether this load should load past appointment details from the beginning,
     *                      overwriting the previous past appointment data, or should load past appointment
     *                      details  appending details after any existing data.
     */
    private void loadPastAppointments2017(final boolean loadFromStart) {
        // First update local variable storing the status of external orgs and whether or not we need to display the data refresh views.
        if (loadFromStart) {
            // Clearing the trackers discards paging state from earlier loads. Resetting the flag
            // lets the banner fire again in this cycle.
            _nextPastAppointmentMap.clear();
            _showExternalOrgRefreshBanner = false;
        }

        AppointmentService.loadPastAppointments2017(_nextPastAppointmentMap, new AppointmentService.IPastAppointmentsLoadListener2017() {
            @Override
            public void onPastAppointmentsLoaded(List<Appointment> pastAppointments,
                                                 List<IncrementalLoadingTracker> nextPastAppointmentMap,
                                                 List<OrganizationInfo> allOrganizationList,
                                                 boolean showExternalOrgRefreshView) {
                // Update the next past appointment map to reflect the current information.
                _nextPastAppointmentMap.clear();
                // The trackers are replaced rather than merged, so the list holds only the
                // trackers from the latest response.
                _nextPastAppointmentMap.addAll(nextPastAppointmentMap);
                // An empty tracker list counts as done.
                final boolean isDoneLoading = arePastAppointmentDoneLoading(_nextPastAppointmentMap);

                // Filter out organizations that have since finished loading; remaining are orgs that are still loading or finished with an error.
                List<OrganizationInfo> loadingOrFailedOrgs = filterFailedOrganizations(allOrganizationList, _nextPastAppointmentMap);

                // Once the appointments and organization lists have loaded, we want to load the sections with this data.
                updatePastServiceViewModels(pastAppointments, loadingOrFailedOrgs, loadFromStart, isDoneLoading);

                // Show the refresh banner once if the service asks for the external organization refresh view.
                if (!_showExternalOrgRefreshBanner && showExternalOrgRefreshView) {
                    // The flag limits the true banner event to once per load-from-start cycle,
                    // however many pages ask for it.
                    _showExternalOrgRefreshBanner = true;
                    _setupRefreshBannerObservable.fire(true);
                }
            }

            @Override
            public void onPastAppointmentsNotLoaded(CallInformation errorCall) {
                // Reported even when a later page fails, so available past sections get
                // indicateLoadingError().
                indicateLoadingErrorInSections(_sectionsLoadedInPastService);
            }
        });
    }

    /**
     * Loads the past appointments from the 2010 web service.
     *
     * @param loadFromStart Indicates whether this load should load past appointment details from the beginning,
     *                      overwriting the previous past appointment data, or should load past appointment
     *                      details  appending details after any existing data.
     */
    private void loadPastAppointments2010(final boolean loadFromStart) {
        if (loadFromStart) {
            // Restores the start value so paging restarts instead of continuing from the last key.
            _nextPastAppointmentDatToLoad = INITIAL_LOAD_DAT;
        }

        AppointmentService.loadPastAppointments2010(_nextPastAppointmentDatToLoad, new AppointmentService.IPastAppointmentLoadListener2010() {
            @Override
            public void onPastAppointmentsLoaded(List<Appointment> pastAppointments, String nextPastAptDat) {
                // Update the next past appointment date we'll load from moving forward.
                _nextPastAppointmentDatToLoad = nextPastAptDat;
                // A null or blank key from the service marks the final page.
                final boolean hasFinishedLoadingAppointmentsWithoutError = arePastAppointmentsDoneLoading(_nextPastAppointmentDatToLoad);

                // Once the appointments have loaded, we want to load the data into the sections from this data.
                updatePastServiceViewModels(pastAppointments, null, loadFromStart, hasFinishedLoadingAppointmentsWithoutError);
            }

            @Override
            public void onPastAppointmentsNotLoaded(CallInformation errorCall) {
                indicateLoadingErrorInSections(_sectionsLoadedInPastService);
            }
        });
    }

    /**
     * Sends a request to accept or decline the given wait list offer.
     *
     * @param offerEntry The wait list entry within which the specific wait list offer details exist.
     * @param accept Whether to accept or decline the offer.
     */
    private void respondToWaitListEntryInternal(@NonNull final WaitListEntry offerEntry, final boolean accept) {
        AppointmentService.respondToWaitListEntry(offerEntry, accept, new AppointmentService.IRespondToWaitListOfferListener() {
            @Override
            public void onSuccessRespondingToWaitList(RespondToOfferResponse response) {
                _waitListRespondedToOfferObservable.fire(new WaitListRespondedToOfferEventInfo(response, accept));
                // Future data is reloaded after the event fires, so the offers section is rebuilt
                // from a fresh service response.
                reloadFutureAppointmentData();
            }

            @Override
            public void onErrorRespondingToWaitList(CallInformation errorCall) {
                _waitListErrorRespondingObservable.fire(errorCall);
            }
        });
    }

    /**
     * Passes the loaded past appointments and the organizations which are still loading or failed to the past
     * service sections, either replacing or appending to their existing data.
     */
    private void updatePastServiceViewModels(@NonNull final List<Appointment> pastAppointments,
                                             @Nullable List<OrganizationInfo> loadingOrFailedOrgs,
                                             final boolean loadFromStart, final boolean isDoneLoading) {
        // If no list of organizations was given, use an empty list.
        if (loadingOrFailedOrgs == null) {
            // Sections never receive a null organization list.
            loadingOrFailedOrgs = new ArrayList<>();
        }

        // Only sections which have a section view model can be loaded.
        final int numberOfSectionsToLoad = _sectionViewModels.size();

        // We have to update all sections specific to the Past appointment service (i.e. those which include the past section).
        for (AppointmentListSectionType sectionType : _sectionsLoadedInPastService) {
            // Don't load sections not considered within the section count limit.
            if (sectionType.index() >= numberOfSectionsToLoad) { continue; }

            // Skip sections which are missing, unavailable, or not past service sections.
            AppointmentListSectionViewModel sectionViewModel = getSectionViewModel(sectionType);
            if (!(sectionViewModel != null && sectionViewModel.sectionFeaturesAvailable() &&
                    (sectionViewModel instanceof AppointmentListSectionViewModel.PastServiceSectionViewModel))) {
                continue;
            }

            AppointmentListSectionViewModel.PastServiceSectionViewModel pastServiceSectionViewModel =
                    (AppointmentListSectionViewModel.PastServiceSectionViewModel) sectionViewModel;

            // A load from the start replaces the section's data; otherwise the page is appended.
            if (loadFromStart) {
                pastServiceSectionViewModel.populate(pastAppointments, isDoneLoading, loadingOrFailedOrgs);
            } else {
                pastServiceSectionViewModel.addIncrementallyLoadingAppointments(pastAppointments, isDoneLoading, loadingOrFailedOrgs);
            }
        }
    }

    /**
     * Indicates to the given sections that they are in a loading state.
     *
     * @param sections The section types to be updated to a loading state.
     */
    private void indicateLoadingInSections(@NonNull final List<AppointmentListSectionType> sections) {
        for (AppointmentListSectionType sectionType : sections) {
            // This indexes the list directly, so unlike getSectionViewModel() it relies on an
            // entry existing for every section type.
            AppointmentListSectionViewModel sectionViewModel = _sectionViewModels.get(sectionType.index());
            // Sections with unavailable features keep their rows.
            if (!sectionViewModel.sectionFeaturesAvailable()) { continue; }
            sectionViewModel.indicateLoading();
        }
    }

    /**
     * Indicates to the given sections that there was an error attempting to load their data source.
     *
     * @param sections The section types to be updated to an error state.
     */
    private void indicateLoadingErrorInSections(@NonNull final List<AppointmentListSectionType> sections) {
        for (AppointmentListSectionType sectionType : sections) {
            // Follows the same direct-index rule as indicateLoadingInSections().
            AppointmentListSectionViewModel sectionViewModel = _sectionViewModels.get(sectionType.index());
            if (!sectionViewModel.sectionFeaturesAvailable()) { continue; }
            sectionViewModel.indicateLoadingError();
        }
    }

    /**
     * @return The set of organizations from the given list whose loading trackers are not yet done.
     */
    @NonNull
    private List<OrganizationInfo> filterFailedOrganizations(List<OrganizationInfo> allOrganizationList,
                                                             List<IncrementalLoadingTracker> pastAppointmentMap) {
        List<OrganizationInfo> filteredOrganizationList = new ArrayList<>();
        List<String> completedOrganizationIdList = new ArrayList<>();

        // With no organizations, a new empty list is returned. With no trackers, the given list
        // itself is returned, not a copy.
        if (allOrganizationList == null || allOrganizationList.size() == 0) { return filteredOrganizationList; }
        if (pastAppointmentMap.size() == 0) { return allOrganizationList; }

        // Create a collection of organization id's which are done loading.
        for (IncrementalLoadingTracker tracker : pastAppointmentMap) {
            if (tracker.isDone()) {
                // Organizations are matched by ID. Example: orgs A, B and C, with tracker A done
                // and tracker B not done, leaves B and C; C has no tracker and is kept.
                completedOrganizationIdList.add(tracker.getOrganizationInfo().getOrganizationID());
            }
        }

        // Keep any organization which is not yet done loading.
        for (OrganizationInfo org : allOrganizationList) {
            if (!completedOrganizationIdList.contains(org.getOrganizationID())) {
                filteredOrganizationList.add(org);
            }
        }

        return filteredOrganizationList;
    }

    /**
     * Determines whether all of the incremental loading trackers are done, thereby indicating whether
     * all past appointments are complete.
     *
     * @param nextPastAppointmentMap the set of incremental loading trackers identifying each organization's current loading state.
     * @return Whether all past appointments from the organizations have been loaded.
     */
    private boolean arePastAppointmentDoneLoading(List<IncrementalLoadingTracker> nextPastAppointmentMap) {
        // Starts true, so an empty list counts as done, while trackers [done, not done] give
        // false. The loop does not stop at the first unfinished tracker, which does not change the
        // result.
        boolean isDoneLoading = true;

        for(IncrementalLoadingTracker logItem : nextPastAppointmentMap) {
            if (!logItem.isDone()) {
                isDoneLoading = false;
            }
        }

        return isDoneLoading;
    }

    /**
     * Determines if the next past appointment date is null or white space, indicating the end of past appointments.
     *
     * @param nextPastAppointmentDat the next past appointment date used to determine if we've loaded all past appointments.
     * @return True if the given next past appointment date is null or white space, false otherwise.
     */
    private boolean arePastAppointmentsDoneLoading(String nextPastAppointmentDat) {
        return StringUtils.isNullOrWhiteSpace(nextPastAppointmentDat);
    }

    private AppointmentListSectionViewModel getSectionViewModel(@NonNull final AppointmentListSectionType sectionType) {
        int targetIndex = sectionType.index();
        // Returns null for a type with no entry; callers check for null.
        if (targetIndex >= _sectionViewModels.size()) { return null; }

        return _sectionViewModels.get(targetIndex);
    }

    private void openFutureAppointmentInternal(@NonNull final Appointment tappedAppointment) {
        // Attempt to retrieve the tapped appointment's wait list entry to be passed along.
        AppointmentListSectionViewModel offersSectionViewModel = getSectionViewModel(AppointmentListSectionType.OFFERS);
        WaitListEntry relevantOfferEntry = null;
        // The entry stays null unless the offers section is an ApptListSectionOffersViewModel;
        // instanceof also rejects null.
        if (offersSectionViewModel instanceof ApptListSectionOffersViewModel) {
            ApptListSectionOffersViewModel offersViewModel = (ApptListSectionOffersViewModel)offersSectionViewModel;
            relevantOfferEntry = offersViewModel.getWaitListEntryForAppointment(tappedAppointment);
        }

        // Fire off the open future appointment observable with the chosen appointment.
        _openFutureAppointmentObservable.fire(new OpenFutureAppointmentEventInfo(tappedAppointment, relevantOfferEntry));
    }

    //
    // Delegate Implementations
    //

    //region PVGModule Implementation
    @Override
    public void openVisitGuide() {
        _openVisitGuideObservable.fire();
    }
    //endregion

    //region FutureCollapsibleModule Implementation
    @Override
    public void launchRefreshView() {
        _openRefreshViewObservable.fire();
    }

    @Override
    public void tappedFutureAppointment(@NonNull Appointment appointment) {
        openFutureAppointmentInternal(appointment);
    }

    @Override
    public void showFutureExternalDataPopup(@NonNull final Appointment saveSignInMapHeaderAppt) {
        _externalDataPopupObservable.fire(saveSignInMapHeaderAppt);
    }

    @Override
    public void tappedAcceptOffer(@NonNull WaitListEntry offerToAccept) {
        _waitListConfirmAcceptOfferObservable.fire(offerToAccept);
    }

    @Override
    public void tappedDeclineOffer(@NonNull WaitListEntry offerToDecline) {
        _waitListConfirmDeclineOfferObservable.fire(offerToDecline);
    }

    @Override
    public void tappedCancelAppointment(@NonNull Appointment tappedAppointment, AppointmentService.AppointmentCancellationType cancellationType) {
        // A null cancellation type throws NullPointerException here. There is no default branch,
        // so any other type does nothing.
        switch (cancellationType) {
            case DIRECT:
                _cancelAppointmentDirectObservable.fire(tappedAppointment);
                break;
            case REQUEST:
                _cancelAppointmentRequestObservable.fire(tappedAppointment);
                break;
            case CALL:
                // A call cancellation fires nothing when the appointment has no primary phone.
                if (tappedAppointment.hasPrimaryPhone()) {
                    _cancelAppointmentCallObservable.fire(tappedAppointment);
                }
        }
    }

    @Override
    public void tappedEcheckin(@NonNull final Appointment appointment) {
        // For composite appointments, open eCheck-in for the first component appointment which is eligible for
        // eCheck-in and not yet completed.
        if (appointment.isCompositeAppointment()) {
            // Only the first eligible component that is not yet completed is opened; if none
            // qualifies, nothing fires.
            for (Appointment subAppt : appointment.getComponentAppointments()) {
                if (AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(subAppt) &&
                        subAppt.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    _openEcheckinObservable.fire(subAppt);
                    return;
                }
            }
        } else {
            // Single appointments are passed on without an eligibility check here.
            _openEcheckinObservable.fire(appointment);
        }
    }
    //endregion

    //region UpcomingCollapsibleModule Implementation
    @Override
    public void tappedUpcomingAppointment(@NonNull Appointment tappedAppointment) {
        openFutureAppointmentInternal(tappedAppointment);
    }

    @Override
    public void showUpcomingExternalDataPopup(Appointment saveSignInMapHeaderAppt) {
        _externalDataPopupObservable.fire(saveSignInMapHeaderAppt);
    }

    @Override
    public void tappedArrivedButton(@NonNull Appointment tappedAppointment) {
        _showHelloPatientArrivedPopup.fire(tappedAppointment);
    }
    //endregion

    //region PastCollapsibleModule Implementation
    @Override
    public void openPastAppointment(@NonNull Appointment tappedAppointment) {
        _openPastAppointmentObservable.fire(tappedAppointment);
    }

    @Override
    public void openNotes(@NonNull Appointment notesAppointment) {
        _openNotesObservable.fire(notesAppointment);
    }

    @Override
    public void updateBadgeCount() {
        _updateBadgeCountObservable.fire();
    }

    @Override
    public void showPastExternalDataPopup(Appointment saveSignInMapHeaderAppt) {
        _externalDataPopupObservable.fire(saveSignInMapHeaderAppt);
    }

    @Override
    public void loadMorePastAppointments() {
        // Appends the next page; existing past rows are kept.
        loadPastDataInternal(false);
    }
    //endregion

    /**
     * Event details for a response to a wait list offer.
     */
    public static class WaitListRespondedToOfferEventInfo {
        public RespondToOfferResponse _offerResponse;
        public boolean _accept;

        WaitListRespondedToOfferEventInfo(@NonNull final RespondToOfferResponse offerResponse, final boolean accept) {
            this._offerResponse = offerResponse;
            this._accept = accept;
        }
    }

    /**
     * Defines an appointment and matching wait list entry where applicable to be passed along with their tap event when opening future appointment details.
     */
    public static class OpenFutureAppointmentEventInfo {
        public Appointment _appointment;
        public WaitListEntry _entry;

        OpenFutureAppointmentEventInfo(Appointment appointment, WaitListEntry entry) {
            this._appointment = appointment;
            this._entry = entry;
        }
    }

    /**
     * Separates a list of future appointments into In-Progress, upcoming (FutureSoon) and Future appointments.
     */
    private class FutureAppointmentSplitResult {

        private List<Appointment> _futureAppointments = new ArrayList<>();
        private List<Appointment> _upcomingAppointments = new ArrayList<>();
        private List<Appointment> _inProgressAppointments = new ArrayList<>();

        /**
         * E-Visits and on-demand video visits go to the In-Progress list; the other appointments are split by the
         * future soon end date.
         */
        FutureAppointmentSplitResult(List<Appointment> allAppointments) {
            // Null or empty input leaves all three lists empty.
            if (allAppointments == null || allAppointments.size() == 0) {
                return;
            }

            // Read once per split, so every appointment is compared against the same cutoff.
            Date futureSoonEndDate = AppointmentService.getFutureSoonEndDate();

            for (int i=0; i < allAppointments.size(); i++) {
                Appointment appt = allAppointments.get(i);
                // The date must be non-null unless the appointment is in progress, since after()
                // is called on it.
                Date apptDate = appt.getDate();

                // Checked first, so e-visits and on-demand video visits count as in progress
                // whatever their date.
                if (isInProgressAppointment(appt)) {
                    _inProgressAppointments.add(appt);
                }
                else if (apptDate.after(futureSoonEndDate)) {
                    // Only dates strictly after the cutoff are future; an appointment exactly at
                    // the cutoff is upcoming.
                    _futureAppointments.add(appt);
                }
                else {
                    // Anything at or before the cutoff, including dates already past, is upcoming.
                    _upcomingAppointments.add(appt);
                }
            }
        }

        Boolean isInProgressAppointment(Appointment appointment) {
            if (appointment.isEVisit()) {
                return true;
            } else if (appointment.isOnDemandVideoVisit()) {
                return true;
            }
            return false;
        }

        List<Appointment> getFutureAppointments() {
            return _futureAppointments;
        }
        List<Appointment> getUpcomingAppointments() {
            return _upcomingAppointments;
        }
        List<Appointment> getInProgressAppointments() { return _inProgressAppointments; }
    }
}
