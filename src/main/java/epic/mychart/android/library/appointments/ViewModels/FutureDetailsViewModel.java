/*
 * Drives the detail screen for one upcoming appointment. It loads the appointment by its
 * identifier through AppointmentService, builds an ordered list of section view models from the
 * appointment's display configuration, and exposes observables that the screen watches for state
 * and one-shot events. Section view models call back through their delegate interfaces, and most
 * of those callbacks just fire the matching event observable for the screen to handle.
 * Initialization info must be set before the first loadData; each load resets shown state first,
 * while wait list responses and custom feature loading refresh only chosen sections in place
 * through SectionInfo.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.custominterfaces.ILoadingListener;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FdiContextItem;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel representing the ViewMaterial for showing a detailed view of a single future appointment card.
 */
public class FutureDetailsViewModel extends ViewModel implements
        ComponentVisitSectionViewModel.IComponentVisitSectionViewModelDelegate,
        GetReadySectionViewModel.IGetReadySectionViewModelDelegate,
        InpatientDetailsViewModel.IInpatientDetailsViewModelDelegate,
        LinkedOfferViewModel.ILinkedOfferViewModelDelegate,
        ProviderDepartmentViewModel.IProviderDepartmentViewModelDelegate,
        TimeAndWaitListViewModel.ITimeAndWaitListViewModelDelegate,
        UpcomingAppointmentArrivalViewModel.IWPUpcomingAppointmentArrivalViewModelDelegate{
    /**
     * Ordered section list shown on screen; the constructor gives it a back-reference to this view
     * model, which becomes the delegate of every section it creates.
     */
    public final SectionInfo _sectionInfo = new SectionInfo();
    /**
     * Populated on every successful load, whether or not the appointment is telemedicine, and told
     * about conference room changes separately from the banner section.
     */
    public final StartVideoButtonViewModel _startVideoVisitViewModel = new StartVideoButtonViewModel();
    /**
     * Banner text about limited actions on external data; a null value means no banner. Set by
     * populateExternalActionsInformation and cleared by reset.
     */
    public final PEChangeObservable<StringBox> _externalActionsMessageObservable = new PEChangeObservable<>(null);

    /**
     * True only while a details request is in flight: set just before the service call and cleared
     * in both callbacks and in reset.
     */
    public final PEChangeObservable<Boolean> _showDataLoadingIndicatorObservable = new PEChangeObservable<>(false);
    /**
     * Turned on after a load only for telemedicine appointments that are neither inpatient context
     * nor upcoming ED; reset turns it off before every load.
     */
    public final PEChangeObservable<Boolean> _showVideoCardObservable = new PEChangeObservable<>(false);


    // Interaction events
    public final PEEventObservable _checkOnDemandNotificationsSignupObservable = new PEEventObservable();
    /**
     * Fired in place of the load error event when a just-scheduled appointment fails to load.
     */
    public final PEEventObservable _closeFutureDetailsObservable = new PEEventObservable();
    /**
     * Carries the failed call's information when a details load fails for an appointment that was
     * not just scheduled.
     */
    public final PEEventInfoObservable<CallInformation> _errorLoadingAppointmentObservable = new PEEventInfoObservable<>();
    /**
     * Fired with the caller's organization when the service returns an appointment that has
     * neither a CSN nor a DAT value.
     */
    public final PEEventInfoObservable<OrganizationInfo> _errorLoadingAppointmentMissingDetailsObservable = new PEEventInfoObservable<>();
    /**
     * Fired from a successful load when shouldShowEcheckinAlertForAppointment passes and the
     * appointment has a non-blank CSN.
     */
    public final PEEventInfoObservable<Appointment> _echeckinRequiredForVideoVisitObservable = new PEEventInfoObservable<>();
    /**
     * Carries a listener the screen calls once custom features are loaded, which lets this class
     * refresh the GET_READY section afterwards.
     */
    public final PEEventInfoObservable<ILoadingListener> _loadCustomFeaturesObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<LaunchCustomFeatureEventInfo> _launchCustomFeatureObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<LaunchMapsEventInfo> _launchMapsObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _addAppointmentToCalendarObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<String> _callPhoneNumberObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<EarlyArrivalReasonEventInfo> _showEarlyArrivalReasonObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<CallInformation> _waitListErrorRespondingObservable = new PEEventInfoObservable<>();
    /**
     * The event info type belongs to AppointmentListViewModel; it pairs the service response with
     * whether the offer was accepted.
     */
    public final PEEventInfoObservable<AppointmentListViewModel.WaitListRespondedToOfferEventInfo> _waitListRespondedToOfferObservable = new PEEventInfoObservable<>();
    public final PEEventObservable _waitListConfirmRemovalObservable = new PEEventObservable();
    public final PEEventInfoObservable<CallInformation> _waitListErrorAddingObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<CallInformation> _waitListErrorRemovingObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> _waitListConfirmAcceptOfferObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> _waitListConfirmDeclineOfferObservable = new PEEventInfoObservable<>();
    public final PEEventObservable _changeAppointmentGetTypeObservable = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> _rescheduleAppointmentObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _cancelAppointmentDirectObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _cancelAppointmentRequestObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _cancelAppointmentCallObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _cannotCancelAppointmentErrorObservable = new PEEventInfoObservable<>();
    /**
     * Fired when a section reports the arrived button was tapped.
     */
    public final PEEventInfoObservable<Appointment> _showHelloPatientArrivedPopup = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<CallInformation> _errorConfirmingAppointmentObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<PayCopayEventInfo> _payCopayObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openCopaySelectionObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openEcheckinObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openPostEcheckinDetailsObservable = new PEEventInfoObservable<>();
    public final PEEventObservable _openOnboardingScreenObservable = new PEEventObservable();
    public final PEEventInfoObservable<OpenQuestionnaireEventInfo> _openQuestionnaireObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openQuestionnaireSelectionObservable = new PEEventInfoObservable<>();
    public final PEEventObservable _openVisitGuideObservable = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> _openEcheckinSelectionObservable = new PEEventInfoObservable<>();
    /**
     * Fired after every successful load: with the appointment when it is composite, and with null
     * otherwise.
     */
    public final PEEventInfoObservable<Appointment> _updateCompositeAppointmentPopupObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openInboxObservable = new PEEventInfoObservable<>();

    //Information from initialization (before we have the data to construct the model)
    private String _csnFromInitialization;
    /**
     * Applies only to the initial identifier; loads that reuse the loaded appointment's CSN always
     * pass false.
     */
    private boolean _isCsnEncryptedFromInitialization = false;
    private WaitListEntry _waitListEntryFromInitialization;
    private OrganizationInfo _organizationInfoFromInitialization;
    /**
     * When true, a failed load closes the screen instead of reporting an error.
     */
    private boolean _justScheduled = false;
    /**
     * Guards the e-check-in alert, but reset clears it at the start of every load, so the alert
     * can fire again on each reload.
     */
    private boolean _haveShownEcheckinAlert = false;
    /**
     * Request to open the arrival check-in screen once the appointment has loaded.
     */
    private boolean _arriveAppointment = false;
    /**
     * Set true when the arrival activity is started; reset never clears it, so the activity starts
     * at most once for this view model.
     */
    private boolean _arrivedAppointment = false;

    //The actual model
    private Appointment _appointment;

    /**
     * Wires the back-reference before any section can be created, because SectionInfo hands it to
     * each new section as its delegate.
     */
    public FutureDetailsViewModel() {
        _sectionInfo._futureDetailsViewModel = this;
    }

    /********************************************************
     * Public facing API                                    *
     ********************************************************/
    public Appointment getAppointment() {
        // Null before the first successful load, after a failed or unusable load, and between a
        // reset and the next success.
        return _appointment;
    }

    /**
     * Before any appointment has loaded, the values stored by setInitializationInfo are used;
     * afterwards the loaded appointment's own CSN (as unencrypted), wait list entry and
     * organization are reused.
     */
    public void loadData(Context context) {
        if (_appointment == null) {
            loadFutureDetailsInternal(context, _csnFromInitialization, _isCsnEncryptedFromInitialization, _waitListEntryFromInitialization, _organizationInfoFromInitialization);
        } else {
            loadFutureDetailsInternal(context, _appointment.getCsn(), false, _appointment.getWaitListEntry(), _appointment.getOrganizationInfo());
        }

        // Runs on every loadData call, but returns early unless the feature is available and the
        // session does not hold the loaded marker.
        loadCustomFeaturesInternal(context);
    }

    public void loadDataWithNewCsn(Context context, String csn, boolean isCsnEncrypted) {
        // A null wait list entry is passed, so the appointment loaded by the new CSN carries none;
        // the organization comes from the current appointment or from initialization.
        loadFutureDetailsInternal(context, csn, isCsnEncrypted, null, getCurrentOrganizationInfo());
        //Not loading any custom link information since we already did that the first time
    }

    //Used for setting up initialization info (prerequisite info for loading data)
    public void setInitializationInfo(String csn, boolean isCsnEncrypted, OrganizationInfo organizationInfo, WaitListEntry waitListEntry, boolean justScheduled, boolean arriveAppointment, boolean arrivedAppointment) {
        // Only stores values; nothing is requested until loadData is called.
        _csnFromInitialization = csn;
        _isCsnEncryptedFromInitialization = isCsnEncrypted;
        _organizationInfoFromInitialization = organizationInfo;
        _justScheduled = justScheduled;
        _waitListEntryFromInitialization = waitListEntry;
        _arriveAppointment = arriveAppointment;
        _arrivedAppointment = arrivedAppointment;
    }

    public void confirmedWaitListRemoval() {
        // Acts on the first displayed TIME_AND_WAIT_LIST section; when none is displayed the
        // lookup returns null and the instanceof check ends the call.
        IFutureDetailsSectionViewModel viewModel = _sectionInfo.getFirstSectionViewModel(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
        if (!(viewModel instanceof TimeAndWaitListViewModel)) {
            return;
        }

        ((TimeAndWaitListViewModel)viewModel).confirmedWaitListRemoval();
    }

    public void confirmedAcceptWaitListEntry(Context context, WaitListEntry waitListEntry) {
        // Accepting goes straight to the service; the confirmation prompt was already shown
        // through _waitListConfirmAcceptOfferObservable.
        respondToWaitListInternal(context, waitListEntry, true);
    }

    public void confirmedDeclineWaitListEntry(Context context, WaitListEntry waitListEntry) {
        // Same path as accepting, with accept false, which changes how the response decides
        // between a full reload and a local section refresh.
        respondToWaitListInternal(context, waitListEntry, false);
    }

    public void selectedChangeAppointmentType(AppointmentService.ChangeAppointmentType changeAppointmentType) {
        // Ignored while no appointment is loaded.
        if (_appointment == null) {
            return;
        }

        // Any value other than these two fires no event.
        switch (changeAppointmentType) {
            case RESCHEDULE:
                _rescheduleAppointmentObservable.fire(_appointment);
                break;
            case CANCEL:
                // Cancelling goes through the cancellation type lookup, unlike rescheduling, which
                // fires its event directly.
                cancelAppointment(_appointment);
                break;
        }
    }

    public void videoConferenceRoomNowFull() {
        // The banner may not be displayed; a null lookup result fails the instanceof check, so
        // only the start video button is updated.
        IFutureDetailsSectionViewModel viewModel = _sectionInfo.getFirstSectionViewModel(FutureDetailsSectionType.VIDEO_VISIT);
        if (viewModel instanceof VideoVisitBannerViewModel) {
            ((VideoVisitBannerViewModel)viewModel).indicateConferenceRoomFull();
        }
        _startVideoVisitViewModel.indicateConferenceRoomFull();
    }

    public void videoConferenceRoomNowAvailable() {
        // The video banner is optional; the start video button is always told the room is available.
        IFutureDetailsSectionViewModel viewModel = _sectionInfo.getFirstSectionViewModel(FutureDetailsSectionType.VIDEO_VISIT);
        if (viewModel instanceof VideoVisitBannerViewModel) {
            ((VideoVisitBannerViewModel)viewModel).indicateConferenceRoomAvailable();
        }
        _startVideoVisitViewModel.indicateConferenceRoomAvailable();
    }

    /********************************************************
     * Internal helpers                                     *
     ********************************************************/
    //Loads the appointment information
    private void loadFutureDetailsInternal(final Context context, String csn, final boolean isCsnEncrypted, final WaitListEntry waitListEntry, final OrganizationInfo organizationInfo) {
        // A blank identifier returns before reset, so whatever is displayed stays as it is; this
        // also covers reloads where the response had no appointment.
        if (StringUtils.isNullOrWhiteSpace(csn)) {
            return;
        }
        // Clears the sections, configuration, banner and video state so the previous appointment
        // is not shown while the request is pending.
        reset();

        _showDataLoadingIndicatorObservable.setValue(true);
        // Both callbacks clear the loading indicator first, so it never stays on after a response.
        AppointmentService.loadFutureAppointmentDetails(csn, isCsnEncrypted, organizationInfo, new AppointmentService.IOnFutureAppointmentDetailsLoadListener() {
            @Override
            public void onFutureAppointmentDetailsLoaded(final Appointment appointment) {
                _showDataLoadingIndicatorObservable.setValue(false);
                // An appointment with neither identifier cannot be used, so the screen is sent
                // elsewhere and all state is cleared again.
                if (StringUtils.isNullOrWhiteSpace(appointment.getCsn()) && StringUtils.isNullOrWhiteSpace(appointment.getDat())) {
                    //If we have an appointment with no identifier, then we're not able to get a response.  Pull out
                    //to a different screen instead of populating this view with an empty appointment
                    _errorLoadingAppointmentMissingDetailsObservable.fire(organizationInfo);
                    _appointment = null;
                    reset();
                    return;
                }

                _appointment = appointment;
                // The caller's wait list entry replaces whatever came back; passing null leaves
                // the appointment with no entry.
                appointment.setWaitListEntry(waitListEntry);

                // The caller's organization wins over the loaded one. Example: the caller passes
                // an organization with a blank name and the loaded one is named "North"; the
                // caller's object is given the name "North" and then set on the appointment.
                if (organizationInfo != null) {
                    if (StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName()) && appointment.getOrganizationInfo() != null) {
                        organizationInfo.setOrganizationName(appointment.getOrganizationInfo().getOrganizationName());
                    }
                    appointment.setOrganizationInfo(organizationInfo);
                }

                // Location access requires both enabled location services and the fine location
                // permission; the populator uses it to decide and fill sections.
                final boolean hasLocationAccess = LocationUtil.areLocationServicesEnabled(context) && PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                // The reset at the start of this load cleared the stored configuration, so a
                // non-null configuration here takes the rebuild branch and creates fresh section
                // view models.
                _sectionInfo.updateAllSectionInfo(
                        AppointmentDisplayConfiguration.displayConfigurationForAppointment(appointment),
                        new FutureDetailsSectionViewModelPopulator(appointment, hasLocationAccess));

                // Runs after the organization merge, so the banner uses the organization now
                // attached to the appointment.
                populateExternalActionsInformation(appointment);

                _startVideoVisitViewModel.populateWithAppointment(context, appointment);
                // The video card stays hidden for inpatient and upcoming ED contexts even when the
                // appointment is telemedicine.
                if (!appointment.isInpatientContext() && !appointment.isUpcomingED() && appointment.isTelemedicine()) {
                    _showVideoCardObservable.setValue(true);
                }

                String csn = appointment.getCsn();
                // The two events are exclusive: when the e-check-in alert fires, the on-demand
                // notification check is skipped for this load.
                if (shouldShowEcheckinAlertForAppointment(appointment) && !StringUtils.isNullOrWhiteSpace(csn)){
                    _echeckinRequiredForVideoVisitObservable.fire(appointment);
                    _haveShownEcheckinAlert = true;
                }else if (appointment.isOnDemandVideoVisit()) {
                    _checkOnDemandNotificationsSignupObservable.fire();
                }

                // Fires null for non-composite appointments, so observers get a value from every
                // successful load.
                if(appointment.isCompositeAppointment()){
                    _updateCompositeAppointmentPopupObservable.fire(appointment);
                }else{
                    _updateCompositeAppointmentPopupObservable.fire(null);
                }

                // Starts the check-in activity only when it was requested and not yet started; the
                // flag is set before the start so later reloads skip it.
                if (_arriveAppointment && !_arrivedAppointment) {
                    _arrivedAppointment = true;
                    Intent intent = AppointmentArrivalCheckInActivity.makeIntent(context, Session.getCurrentPatientContext(), new CheckInData(Session.getCurrentPatient(), appointment));
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFutureAppointmentDetailsNotLoaded( CallInformation callInformation) {
                // The appointment is cleared, but the sections already reset at the start of the
                // load stay empty.
                _showDataLoadingIndicatorObservable.setValue(false);
                _appointment = null;
                if (_justScheduled) {
                    _closeFutureDetailsObservable.fire();
                } else {
                    _errorLoadingAppointmentObservable.fire(callInformation);
                }
            }
        });
    }

    /**
     * Reports whether the arrival check-in activity has been started by this view model.
     */
    public boolean hasArrivedAppointment() {
        return _arrivedAppointment;
    }

    /**
     * Sends the accept or decline answer, then either reloads the appointment or clears the wait
     * list entry locally, depending on the response status.
     */
    private void respondToWaitListInternal( final Context context, WaitListEntry waitListEntry, final boolean accept) {
        AppointmentService.respondToWaitListEntry(waitListEntry, accept, new AppointmentService.IRespondToWaitListOfferListener() {
            @Override
            public void onSuccessRespondingToWaitList(RespondToOfferResponse response) {
                // Fired for every successful response, before any reload or refresh starts.
                _waitListRespondedToOfferObservable.fire(new AppointmentListViewModel.WaitListRespondedToOfferEventInfo(response, accept));
                // Reload when an accept succeeded, or when the call failed but the offer is
                // already Accepted. Example: a decline that returns Failure with offer status
                // Accepted still triggers a full reload.
                boolean reloadAppointmentData = (accept && response.getStatus() == RespondToOfferResponse.OfferResponseStatus.Success) ||
                        (response.getStatus() == RespondToOfferResponse.OfferResponseStatus.Failure && response.getOfferStatus() == Offer.OfferStatus.Accepted);

                if (reloadAppointmentData) {
                    Appointment appointment = response.getAppointment();
                    // A response with no appointment gives a null CSN, which makes
                    // loadFutureDetailsInternal return before resetting anything.
                    String csn = appointment == null ? null : appointment.getCsn();
                    // The reloaded appointment gets no wait list entry, because null is passed in
                    // its place.
                    loadFutureDetailsInternal(context, csn, false, null, getCurrentOrganizationInfo());
                } else {
                    // A failure with the offer still Active leaves the screen untouched; any other
                    // non-reload outcome, such as a successful decline, clears the entry locally.
                    boolean reloadedWaitList = response.getStatus() == RespondToOfferResponse.OfferResponseStatus.Failure && response.getOfferStatus() == Offer.OfferStatus.Active;
                    if (!reloadedWaitList && _appointment != null) {
                        //Waitlist opening has been removed, but that's the only thing that happened
                        _appointment.setWaitListEntry(null);

                        // Location access is checked again here, at response time.
                        final boolean hasLocationAccess = LocationUtil.areLocationServicesEnabled(context) && PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                        // Only the WAIT_LIST_OFFER and TIME_AND_WAIT_LIST entries are repopulated
                        // or hidden; every other section keeps its view model.
                        _sectionInfo.updateInfos(new ArrayList<FutureDetailsSectionType>() {{ add(FutureDetailsSectionType.WAIT_LIST_OFFER); add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);}},
                                new FutureDetailsSectionViewModelPopulator(_appointment, hasLocationAccess));
                    }
                }
            }

            @Override
            public void onErrorRespondingToWaitList(CallInformation callInformation) {
                // The error is forwarded and the displayed appointment is left as it was.
                _waitListErrorRespondingObservable.fire(callInformation);
            }
        });
    }

    /**
     * Asks the screen to load custom features once per session and refreshes the GET_READY section
     * when they arrive.
     */
    private void loadCustomFeaturesInternal(Context context) {
        // Determine if this functionality is available. If not, just return without doing anything.
        if (!Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.APPOINTMENT_FDI_LINKS)) {
            return;
        }

        // Is the data already loaded on the static object?
        if (Session.exists("keep_appointmentLinksLoaded")) {
            return;
        }

        // try to get the items loaded
        final Context finalContext = context;
        // The screen does the loading and calls finishedLoading on this listener when it is done.
        _loadCustomFeaturesObservable.fire(new ILoadingListener() {
            @Override
            public void finishedLoading() {
                // Location access is read when loading finishes, not when the request was made.
                final boolean hasLocationAccess = LocationUtil.areLocationServicesEnabled(finalContext) && PermissionUtil.checkPermission(finalContext, Manifest.permission.ACCESS_FINE_LOCATION);

                // We now have custom features to display (if any)
                if(_sectionInfo.isDisplayingData() && _appointment != null) {
                    _sectionInfo.updateInfos(new ArrayList<FutureDetailsSectionType>() {{ add(FutureDetailsSectionType.GET_READY); }},
                            new FutureDetailsSectionViewModelPopulator(_appointment, hasLocationAccess));
                }
            }
        });
    }

    /**
     * Clears displayed state only; initialization values, _justScheduled and _arrivedAppointment
     * survive, so reloads keep those settings.
     */
    private void reset() {
        _appointment = null;
        _sectionInfo.resetSectionInfoAndConfiguration();

        _startVideoVisitViewModel.reset();
        _externalActionsMessageObservable.setValue(null);
        _haveShownEcheckinAlert = false;

        // Turned off here; loadFutureDetailsInternal turns it back on right after calling reset.
        _showDataLoadingIndicatorObservable.setValue(false);
        _showVideoCardObservable.setValue(false);
    }

    private void populateExternalActionsInformation(Appointment appointment) {
        // Reads the appointment's organization, which by this point already holds the caller's
        // organization when one was given.
        OrganizationInfo organizationInfo = getCurrentOrganizationInfo();
        String orgName = organizationInfo == null ? null : organizationInfo.getOrganizationName();
        StringBox info = null;
        // A banner needs all three: the session cannot act on external data, the appointment is
        // external, and an organization name exists. Inside that, an unavailable
        // cross-organization feature gives the "unavailable" banner, other non-on-demand visits
        // get the "some actions" banner, and on-demand visits get none.
        if (!Session.canTakeActionsOnExternalData() && appointment.isExternal() && !StringUtils.isNullOrWhiteSpace(orgName)) {
            if (!TelemedicineUtil.isXorgFeatureAvailable()) {
                info = new StringBox.StringResourceBox(R.string.wp_future_appointment_external_actions_unavailable_banner, orgName);
            } else if (!appointment.isOnDemandVideoVisit()){
                //For on demand, actions are never available for external data
                info = new StringBox.StringResourceBox(R.string.wp_future_appointment_some_actions_available_external_banner, orgName);
            }
        }

        // A null value clears any banner left from an earlier appointment.
        _externalActionsMessageObservable.setValue(info);
    }

    /**
     * Returns true only when the alert has not fired this load, the appointment is telemedicine,
     * cannot be joined, is not external, and the cannot-join reason is incomplete e-check-in.
     */
    private boolean shouldShowEcheckinAlertForAppointment(Appointment appointment) {
        if (_haveShownEcheckinAlert) {
            return false;
        }

        if (!appointment.isTelemedicine()) {
            return false;
        }

        if (appointment.canJoinVideoVisit()) {
            return false;
        }

        if (appointment.isExternal()) {
            return false;
        }

        return appointment.getCannotJoinReason() == InitVideoResponse.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE;

    }

    private OrganizationInfo getCurrentOrganizationInfo() {
        // Prefers the loaded appointment's organization and falls back to the one given at
        // initialization.
        return _appointment != null ? _appointment.getOrganizationInfo() : _organizationInfoFromInitialization;
    }

    private void cancelAppointment(Appointment appointment) {
        // The service decides which cancellation route applies to this appointment, and each route
        // fires its own event.
        AppointmentService.AppointmentCancellationType appointmentCancellationType = AppointmentService.getCancellationTypeForAppointment(appointment);

        switch (appointmentCancellationType) {
            case DIRECT:
                _cancelAppointmentDirectObservable.fire(appointment);
                break;
            case REQUEST:
                _cancelAppointmentRequestObservable.fire(appointment);
                break;
            case CALL:
                // With no primary phone number, the CALL route fires no event at all.
                if (appointment.hasPrimaryPhone()) {
                    _cancelAppointmentCallObservable.fire(appointment);
                }
                break;
            case NONE:
                _cannotCancelAppointmentErrorObservable.fire(appointment);
                break;
        }
    }

    /********************************************************
     * Delegate events                                      *
     ********************************************************/
    @Override
    public void errorConfirmingAppointment(CallInformation callInformation, Appointment appointment) {
        // Only the call information is forwarded; the appointment argument is not sent to the
        // screen.
        _errorConfirmingAppointmentObservable.fire(callInformation);
    }

    @Override
    public void payCopay(Appointment appointment, CopayDetailViewModel.CopayWorkflow copayWorkflow) {
        // Bundles the appointment and workflow so the screen gets both through one event.
        _payCopayObservable.fire(new PayCopayEventInfo(appointment, copayWorkflow));
    }

    @Override
    public void launchCompositeCopaySelectionDialog(Appointment appointment) {
        _openCopaySelectionObservable.fire(appointment);
    }

    @Override
    public void openEcheckin(Appointment appointment){
        _openEcheckinObservable.fire(appointment);
    }

    @Override
    public void openInbox(Appointment appointment) {
        _openInboxObservable.fire(appointment);
    }

    @Override
    public void tappedEcheckinButtonWithCompositeAppointment(Appointment appointment) {
        // Three routes: show the selection dialog when it applies; otherwise open e-check-in for
        // one component with an incomplete check-in; otherwise show post e-check-in details.
        if (EcheckinSelectionDialogViewModel.shouldDisplayEcheckinSelectionForAppointment(appointment)) {
            _openEcheckinSelectionObservable.fire(appointment);
        } else {
            if (AppointmentDisplayManager.hasIncompleteEcheckinsAvailableInCompositeAppointment(appointment)) {
                // Launch single appointment verification
                for (Appointment compAppt : appointment.getComponentAppointments()) {
                    if (AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(compAppt)) {
                        if (compAppt.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                            _openEcheckinObservable.fire(compAppt);
                            break;
                        }
                    }
                }
            } else {
                _openPostEcheckinDetailsObservable.fire(appointment);
            }
        }
    }

    @Override
    public void openPostEcheckinDetails(Appointment appointment){
        _openPostEcheckinDetailsObservable.fire(appointment);
    }

    @Override
    public void launchCustomFeature(CustomFeature customFeature, List<FdiContextItem> fdiContexts) {
        // Wraps the feature and its context items so the screen can launch the feature with them.
        _launchCustomFeatureObservable.fire(new LaunchCustomFeatureEventInfo(customFeature, fdiContexts));
    }

    @Override
    public void openOnboardingScreen(){
        _openOnboardingScreenObservable.fire();
    }

    @Override
    public void openQuestionnaire(String csn, OrganizationInfo organizationInfo){
        // Packs the CSN and organization into one event payload.
        _openQuestionnaireObservable.fire(new OpenQuestionnaireEventInfo(csn, organizationInfo));
    }

    @Override
    public void openQuestionnaireSelectionForCompositeAppointment(Appointment appointment) {
        _openQuestionnaireSelectionObservable.fire(appointment);
    }

    @Override
    public void openVisitGuide(){
        _openVisitGuideObservable.fire();
    }

    @Override
    public void launchMaps(String location, LatLng coordinates) {
        // Packs the location text and coordinates so the screen receives both through one event.
        _launchMapsObservable.fire(new LaunchMapsEventInfo(location, coordinates));
    }

    @Override
    public void tappedAcceptOffer(WaitListEntry waitListEntry) {
        // Only asks for confirmation; the service is called later through
        // confirmedAcceptWaitListEntry.
        _waitListConfirmAcceptOfferObservable.fire(waitListEntry);
    }

    @Override
    public void tappedDeclineOffer(WaitListEntry waitListEntry) {
        // Only asks for confirmation; the service is called later through
        // confirmedDeclineWaitListEntry.
        _waitListConfirmDeclineOfferObservable.fire(waitListEntry);
    }

    @Override
    public void callPhoneNumber(String phoneNumber) {
        _callPhoneNumberObservable.fire(phoneNumber);
    }

    @Override
    public void tappedCancelOrReschedule(Appointment appointment) {
        // Asks the screen which change the user wants; the answer comes back through
        // selectedChangeAppointmentType.
        _changeAppointmentGetTypeObservable.fire();
    }

    @Override
    public void reschedule(Appointment appointment) {
        _rescheduleAppointmentObservable.fire(appointment);
    }

    @Override
    public void cancelDirect(Appointment appointment) {
        _cancelAppointmentDirectObservable.fire(appointment);
    }

    @Override
    public void cancelRequest(Appointment appointment) {
        _cancelAppointmentRequestObservable.fire(appointment);
    }

    @Override
    public void cancelCall(Appointment appointment) {
        _cancelAppointmentCallObservable.fire(appointment);
    }

    @Override
    public void errorCannotCancelAppointment(Appointment appointment) {
        _cannotCancelAppointmentErrorObservable.fire(appointment);
    }

    @Override
    public void confirmWaitListRemoval() {
        // Asks for confirmation; confirmedWaitListRemoval later passes the answer to the time and
        // wait list section.
        _waitListConfirmRemovalObservable.fire();
    }

    @Override
    public void errorAddingToWaitList(CallInformation callInformation) {
        _waitListErrorAddingObservable.fire(callInformation);
    }

    @Override
    public void errorRemovingFromWaitList(CallInformation callInformation) {
        _waitListErrorRemovingObservable.fire(callInformation);
    }

    @Override
    public void showEarlyArrivalReason(String title, String message) {
        _showEarlyArrivalReasonObservable.fire(new EarlyArrivalReasonEventInfo(message, title));
    }

    @Override
    public void addToCalendar(Appointment appointment) {
        _addAppointmentToCalendarObservable.fire(appointment);
    }

    @Override
    public void tappedArrivedButton(Appointment appointment) {
        // Fires the arrived popup event with the tapped appointment.
        _showHelloPatientArrivedPopup.fire(appointment);
    }

    @Override
    public void tappedEcheckInButton(Appointment appointment) {
        _openEcheckinObservable.fire(appointment);
    }

    /********************************************************
     * Inner classes                                        *
     ********************************************************/
    public static class SectionInfo {
        /**
         * Back-reference set by the outer constructor and given to every section view model as its
         * delegate.
         */
        private FutureDetailsViewModel _futureDetailsViewModel;

        private AppointmentDisplayConfiguration _currentConfiguration; //If the configuration is non-null, we've populated the section view material list with information

        /**
         * One entry per section type in configuration order; hidden sections keep a placeholder
         * entry with a null view model so they hold their position.
         */
        public final PEListObservable<ViewModelInfo> sectionViewModelInfos = new PEListObservable<>(new ArrayList<ViewModelInfo>());

        private void updateAllSectionInfo(AppointmentDisplayConfiguration configuration, FutureDetailsSectionViewModelPopulator populator) {
            // Compared by reference, so a different configuration object rebuilds the list even if
            // it lists the same sections.
            if (_currentConfiguration == configuration) {
                //If we're already displaying this configuration, then we don't need to re-populate the collection of views.
                // We just need to make sure the ViewMaterial data is up-to-date.
                updateInfos(configuration.getOrderedFutureAppointmentDetailSections(), populator);
            } else {
                //If we're changing which sections we're displaying, make sure we create new instances of their ViewMaterial's so
                // that initialization is handled appropriately.
                _currentConfiguration = configuration;

                // Built off to the side and published at once, so observers see the finished list
                // instead of one change per section.
                List<ViewModelInfo> viewModels = new ArrayList<>();
                for (FutureDetailsSectionType sectionType : configuration.getOrderedFutureAppointmentDetailSections()) {

                    if (sectionType.shouldDisplaySection(populator)) {
                        IFutureDetailsSectionViewModel viewModel;
                        try {
                            // Each section class is created reflectively through its no-argument
                            // constructor; any failure is turned into an Error rather than
                            // handled.
                            viewModel = sectionType.getSectionViewModelClass().newInstance();
                        } catch (Exception e) {
                            //This indicates an issue in the code, not user-run time errors
                            throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                        }
                        // The delegate is set before populate, so a section that reports events
                        // while populating already has a target.
                        viewModel.setSectionDelegate(_futureDetailsViewModel);
                        viewModel.populate(populator);

                        ViewModelInfo viewModelInfo = new ViewModelInfo(sectionType, viewModel);
                        viewModels.add(viewModelInfo);
                    } else {
                        // A hidden section still gets an entry, which lets updateInfos show it
                        // later at the same index.
                        viewModels.add(new ViewModelInfo(sectionType, null));
                    }
                }

                // Replaces the whole observable list in one call.
                sectionViewModelInfos.setList(viewModels);
            }
        }

        /**
         * Repopulates, creates or hides only the listed types among existing entries; a type not
         * already in the list cannot be added here. Example: a GET_READY placeholder with a null
         * view model gets a new, populated view model once shouldDisplaySection returns true.
         */
        private void updateInfos(List<FutureDetailsSectionType> updatedSectionViewModels, FutureDetailsSectionViewModelPopulator populator) {
            for (int i = 0; i < sectionViewModelInfos.size(); i++) {
                ViewModelInfo currentInfo = sectionViewModelInfos.get(i);
                // Entries with no info are skipped.
                if (currentInfo == null) {
                    continue;
                }

                FutureDetailsSectionType sectionType = currentInfo._type;
                IFutureDetailsSectionViewModel viewModel = currentInfo._viewModel;

                if (updatedSectionViewModels.contains(sectionType)) {
                    if (sectionType.shouldDisplaySection(populator)) {
                        if (viewModel == null) {
                            //The section wasn't displayed before, so create its view model now
                            IFutureDetailsSectionViewModel newViewModel;
                            try {
                                newViewModel = sectionType.getSectionViewModelClass().newInstance();
                            } catch (Exception e) {
                                //This indicates an issue in the code, not user-run time errors
                                throw new Error("Each FutureDetailSectionViewModel should implement a constructor with no parameters");
                            }
                            newViewModel.setSectionDelegate(_futureDetailsViewModel);
                            newViewModel.populate(populator);
                            // Replacing at the same index keeps the section's place in the order.
                            sectionViewModelInfos.replace(i, new ViewModelInfo(sectionType, newViewModel));
                        } else {
                            // An existing section is repopulated in place, so it keeps its state
                            // apart from what populate changes.
                            viewModel.populate(populator);
                        }
                    } else {
                        //If we shouldn't be displaying this section, then make sure we're not.
                        sectionViewModelInfos.replace(i, new ViewModelInfo(sectionType, null));
                    }
                }
            }
        }

        private void resetSectionInfoAndConfiguration() {
            _currentConfiguration = null;
            // With the configuration null and the list empty, isDisplayingData returns false until
            // the next rebuild.
            sectionViewModelInfos.removeAll();
        }

        /**
         * Hidden placeholders are skipped; returns null when the type is absent or only present as
         * hidden.
         */
        private IFutureDetailsSectionViewModel getFirstSectionViewModel(FutureDetailsSectionType sectionType) {
            for (ViewModelInfo viewModelInfo : sectionViewModelInfos) {
                if (viewModelInfo._type == sectionType && viewModelInfo._viewModel != null) {
                    return viewModelInfo._viewModel;
                }
            }
            return null;
        }

        private boolean isDisplayingData() {
            // Needs both a stored configuration and at least one entry, placeholders included.
            return _currentConfiguration != null && sectionViewModelInfos.size() > 0;
        }

        /**
         * Pairs a section type with its view model; a null view model marks a hidden section that
         * keeps its place. The private constructor means only SectionInfo creates these.
         */
        public static class ViewModelInfo {
            public final FutureDetailsSectionType _type;
            public final IFutureDetailsSectionViewModel _viewModel;

            private ViewModelInfo(FutureDetailsSectionType type, IFutureDetailsSectionViewModel fdiSectionViewModel) {
                _type = type;
                _viewModel = fdiSectionViewModel;
            }
        }
    }

    //Event info objects
    public static class EarlyArrivalReasonEventInfo {
        /**
         * Title and message of the early arrival prompt, as delivered by showEarlyArrivalReason.
         */
        public final String _earlyArrivalReason;
        public final String _arriveByString;

        EarlyArrivalReasonEventInfo(String arriveByString, String earlyArrivalReason) {
            _earlyArrivalReason = earlyArrivalReason;
            _arriveByString = arriveByString;
        }
    }

    public static class LaunchMapsEventInfo {
        /**
         * Address text and coordinates forwarded from the section that asked to open maps.
         */
        public final String _address;
        public final LatLng _departmentCoordinates;

        LaunchMapsEventInfo(String address, LatLng departmentCoordinates) {
            _address = address;
            _departmentCoordinates = departmentCoordinates;
        }
    }

    public static class OpenQuestionnaireEventInfo {
        /**
         * The appointment identifier and organization for the questionnaire to open.
         */
        public final String _csn;
        public final OrganizationInfo _organizationInfo;

        OpenQuestionnaireEventInfo(String csn, OrganizationInfo organizationInfo) {
            _csn = csn;
            _organizationInfo = organizationInfo;
        }
    }

    public static class PayCopayEventInfo {
        /**
         * The appointment and the copay workflow the section asked to start.
         */
        public final Appointment _appointment;
        public final CopayDetailViewModel.CopayWorkflow _copayWorkflow;

        PayCopayEventInfo(Appointment appointment, CopayDetailViewModel.CopayWorkflow copayWorkflow) {
            _appointment = appointment;
            _copayWorkflow = copayWorkflow;
        }
    }

    public static class LaunchCustomFeatureEventInfo {
        /**
         * The custom feature and the context items it should be launched with.
         */
        public final CustomFeature _customFeature;
        public final List<FdiContextItem> _contextItems;

        LaunchCustomFeatureEventInfo(CustomFeature customFeature, List<FdiContextItem> fdiContexts) {
            _customFeature = customFeature;
            _contextItems = fdiContexts;
        }
    }
}
