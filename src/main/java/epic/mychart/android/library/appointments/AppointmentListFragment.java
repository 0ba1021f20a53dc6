/*
 * Shows the patient's appointment list as sticky-header sections driven by an
 * AppointmentListViewModel, and turns the view model's events into screens, dialogs and alerts.
 * onCreate gets the view model, then onCreateView builds the recycler adapter, fills the sections
 * from the view model's section view models and binds every event observable to a handler on this
 * fragment. A local broadcast receiver reloads future or past data and updates the refresh banner,
 * while activity results from web scheduling and cancellation decide whether future data is
 * reloaded. The _suppressFutureAppointmentsLoad flag is shared by the receiver, launchScheduling
 * and the web scheduling result so that one scheduling round gets only one reload.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentAlertUtil;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.appointments.ViewModels.ApptListSectionPastViewModel;
import epic.mychart.android.library.community.CommunityService;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter.StickyHeaderSectionAdapter;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Also serves as the visit guide loading fragment's delegate, so a loaded guide comes back to
 * onGetGuideResponse.
 */
public class AppointmentListFragment extends MyChartFragment implements PatientVisitGuideLoadingFragment.IPatientVisitGuideLoadedListener {

    /**
     * Request codes separate results in onPostLoginActivityResult: web scheduling may reload
     * future data, and cancellation results come from both the direct and request cancel flows.
     */
    private static final int REQUEST_CODE_WEB_SCHEDULING = 2;
    private static final int REQUEST_CODE_CANCEL_APPT = 4;
    /**
     * Intent extra holding a CSN. It is written by makeAppointmentsListComponentActivityIntent and
     * read back from the host activity's intent in launchDetailsIfCsnPassedIn.
     */
    private static final String CSN_TO_LAUNCH = "epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN";

    /**
     * Action handled by _broadcastReceiver in the same way as the arrival update action: future
     * data is reloaded and alerts are invalidated.
     */
    public static final String BROADCAST_REFRESH_FUTURE_APPOINTMENTS = "epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments";
    /**
     * Feature key passed to CommunityService when the refresh banner checks loading status
     * asynchronously.
     */
    private static final String FEATURE_RECENT_VISITS = "70";
    private RecyclerView _appointmentListRecyclerView;
    private AppointmentListAdapter _appointmentListSectionedAdapter;
    private BottomButton _schedulingButton;
    private AppointmentListViewModel _viewModel;
    private CommunityDataSourceRefreshView _refreshBanner;
    /**
     * Set from the view model's _setupRefreshBannerObservable. A banner-update broadcast shows the
     * banner only while this is true.
     */
    private boolean _showExternalOrgRefreshBanner = false;
    /**
     * The list counts as available when at least one of these security points is enabled for the
     * patient, not all of them.
     */
    private static final Set<String> APPOINTMENTS_SECURITY_POINTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "AUTOWAITLIST",
            "APPTREVIEW",
            "RECENTAPPTS",
            "RECENTVISITS",
            "ADMISSIONS")));

    // Set when a broadcast already reloaded the future appointments, so the next web scheduling result skips the reload.
    private boolean _suppressFutureAppointmentsLoad = false;
    // Set when the alerts for the current patient should be invalidated on destroy.
    private boolean _updateBadgeCount;

    // Sections
    private final List<StickyHeaderSectionAdapter.Section> _sections = new ArrayList<>();
    /**
     * Always added as the last section, so the list can scroll its final rows above the scheduling
     * button. Its height is 0 while the button is hidden.
     */
    private final AppointmentListAdapter.FooterSpacerSection _footerSpacerSection = new AppointmentListAdapter.FooterSpacerSection(0);

    public static AppointmentListFragment getInstance() {
        return new AppointmentListFragment();
    }

    public static Intent makeAppointmentsListComponentActivityIntent(Context context) {
        return makeAppointmentsListComponentActivityIntent(context, null);
    }

    /**
     * Returns null when there is no current patient or no appointment security point is enabled,
     * so callers must handle null. A null, empty or whitespace CSN adds no extra, and the list
     * then opens without jumping to details.
     */
    public static Intent makeAppointmentsListComponentActivityIntent(Context context, String csn) {
        if (!appointmentsListAvailableCurrentPatient()) {
            return null;
        }
        Intent intent = ComponentActivity.makeIntent(context, AppointmentListFragment.getInstance());
        if (!StringUtils.isNullOrWhiteSpace(csn)) {
            intent.putExtra(CSN_TO_LAUNCH, csn);
        }

        return intent;
    }

    //used to check whether the appointment list is available for the current patient
    public static boolean appointmentsListAvailableCurrentPatient() {
        PatientAccess patient = Session.getCurrentPatient();
        if (patient == null) {
            return false;
        }
        return appointmentsListAvailable(patient.getPatientIndex());
    }

    //used to check whether any of the appointment security points is enabled for the patient
    public static boolean appointmentsListAvailable(int patientIndex) {
        return Session.areAnyOfFeaturesEnabled(APPOINTMENTS_SECURITY_POINTS, patientIndex);
    }

    public AppointmentListFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reads the CSN extra from the host activity's intent. The activity is attached by
        // onCreate. It opens future details only on first creation, and only when that feature is
        // available for the current patient.
        if (savedInstanceState == null) {
            launchDetailsIfCsnPassedIn();
        }
        // ViewModelProviders keeps the view model across configuration changes, so onCreateView
        // checks hasDataLoaded to avoid a second load after rotation.
        _viewModel = ViewModelProviders.of(this).get(AppointmentListViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupRecyclerView has to run before populateWithViewModel, because populating hands the
        // sections to the adapter that setupRecyclerView creates.
        View view = inflater.inflate(R.layout.wp_apt_appointments, container, false);

        _appointmentListRecyclerView = view.findViewById(R.id.appointments_list_recycler_view);
        _schedulingButton = view.findViewById(R.id.wp_appointment_schedule_bottom_button);
        _refreshBanner = view.findViewById(R.id.wp_h2g_refresh_banner);
        setupRecyclerView();
        if (_viewModel != null) {
            populateWithViewModel(_viewModel);
            if (!_viewModel.hasDataLoaded()) {
                _viewModel.loadData();
            }
        }

        Context context = getContext();
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
            intentFilter.addAction(BROADCAST_REFRESH_FUTURE_APPOINTMENTS);
            intentFilter.addAction("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE");
            intentFilter.addAction("epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE");

            // Registered on each view creation and unregistered in onDestroy. The four actions
            // match the cases in _broadcastReceiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(_broadcastReceiver, intentFilter);
        }

        //Apply the organization's background color
        IPETheme organizationTheme = ContextProvider.getThemeForCurrentOrganization();
        if (organizationTheme != null) {
            // Paints the root view with the current organization's branded background color.
            // Without a theme the layout's own background stays.
            view.setBackgroundColor(organizationTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_broadcastReceiver);
            // _updateBadgeCount is set only by the view model's _updateBadgeCountObservable, so
            // alerts are invalidated on destroy only after that event fired.
            if (_updateBadgeCount) {
                AlertsManager.getInstance().invalidateAlertsForPatient(context, Session.getCurrentPatient());
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // For web scheduling, a broadcast that came in while scheduling was open has already
        // reloaded the list, so the result only clears the flag. For example, a broadcast sets the
        // flag to true, then the result skips the reload and resets it to false.
        switch (requestCode) {
            case REQUEST_CODE_WEB_SCHEDULING:
                if (!_suppressFutureAppointmentsLoad) {
                    if (_viewModel != null)
                        _viewModel.reloadFutureAppointmentData();
                } else {
                    _suppressFutureAppointmentsLoad = false;
                }
                break;
            case REQUEST_CODE_CANCEL_APPT:
                // A missing result intent or a missing flag counts as not a direct cancel, so
                // nothing is reloaded.
                boolean isDirCancel = data != null && data.getBooleanExtra("isDirCancel", false);
                if (isDirCancel) {
                    ArrayList<String> cancelledAppts = data.getStringArrayListExtra("extras_canceled_appts");
                    // Future data reloads only when at least one appointment was cancelled.
                    // Arrival info is still marked stale for any direct cancel result, even an
                    // empty one.
                    if (cancelledAppts != null && cancelledAppts.size() > 0) {
                        if (_viewModel != null)
                            _viewModel.reloadFutureAppointmentData();
                    }
                    AppointmentLocationManager.setAppointmentArrivalInfoUpToDate(false);
                }
                break;
        }
    }

    /**
     * Rebuilds all sections from the view model each time the view is created, so earlier bindings
     * are removed and _sections is cleared before new ones are added.
     */
    private void populateWithViewModel(AppointmentListViewModel viewModel) {
        if (viewModel == null) {
            return;
        }
        PEBindingManager.removeBindingsFromObserver(this);
        _sections.clear();
        for (AppointmentListSectionViewModel sectionViewModel : viewModel._sectionViewModels) {
            AppointmentListAdapter.Section section;
            // Past section view models need the PastSection adapter type, and every other section
            // uses the plain Section.
            if (sectionViewModel instanceof ApptListSectionPastViewModel) {
                section = new AppointmentListAdapter.PastSection();
            } else {
                section = new AppointmentListAdapter.Section();
            }

            section.setViewModel(sectionViewModel);
            _sections.add(section);
        }
        // The footer spacer goes after every data section so it stays at the bottom.
        _sections.add(_footerSpacerSection);
        _appointmentListSectionedAdapter.setSections(_sections);

        if (viewModel._showSchedulingButton) {
            showSchedulingButton();
        } else {
            hideSchedulingButton();
        }

        // The handlers receive the fragment as an argument and use it rather than capturing this.
        addVisitGuideEventBindings(viewModel);
        addAppointmentEventBindings(viewModel);
        addWaitListEventBindings(viewModel);
        addH2GEventBindings(viewModel);
    }

    private void addVisitGuideEventBindings(AppointmentListViewModel viewModel) {
        // The bound fragment is the loading dialog's delegate, so its result arrives in
        // onGetGuideResponse. With no activity attached, nothing is shown.
        viewModel._openVisitGuideObservable.bind(this, fragment -> {
            PatientVisitGuideLoadingFragment loadingFragment = PatientVisitGuideLoadingFragment.newInstance();
            loadingFragment.setVisitGuideLoadedDelegate(fragment);

            FragmentActivity fragmentActivity = fragment.getActivity();
            if (fragmentActivity == null) return;

            loadingFragment.setRetainInstance(false);
            loadingFragment.show(fragmentActivity.getSupportFragmentManager(), "appointments.pvgloading");
        });
    }

    private void addAppointmentEventBindings(AppointmentListViewModel viewModel) {
        viewModel._openFutureAppointmentObservable.bind(this, (fragment, futureAppointment) -> {
            if (fragment.getContext() == null || futureAppointment == null){
                return;
            }

            // The wait list entry is attached to the appointment before the details intent is
            // built, so the details screen gets both.
            Appointment appointment = futureAppointment._appointment;
            appointment.setWaitListEntry(futureAppointment._entry);
            if (FutureAppointmentFragment.futureDetailsAvailableForCurrentPatient()) {
                Intent intent = FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(fragment.getContext(), appointment);
                if(intent == null) return;
                fragment.startActivity(intent);
            }
        });

        viewModel._openPastAppointmentObservable.bind(this, (fragment, appointment) -> {
            if (appointment == null){
                return;
            }

            Intent intent;
            // Picks the viewer: DXR appointments use the DXR web view, mobile-optimized AVS with a
            // usable CSN uses the AVS web view, and everything else, including mobile-optimized
            // AVS with a blank CSN, uses the after visit summary activity keyed by DAT.
            if (appointment.isDXRAppointment()) {
                intent = AppointmentAvsWebViewActivity.makeDXRVisitDetailsWebViewIntent(fragment.getContext(),
                        appointment.getReferenceID(), appointment.getOrganizationInfo());
            } else if (appointment.getAvsType() == Appointment.AvsType.MobileOptimized && !StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
                intent = AppointmentAvsWebViewActivity.makeAvsWebViewIntent(fragment.getContext(), appointment.getCsn(),
                        appointment.getOrganizationInfo(),
                        appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission,
                        appointment.isClinicalInformationAvailable(), null);
            } else {
                intent = AppointmentAfterVisitSummaryActivity.makeIntent(fragment.getContext(),
                        appointment.getDat(), appointment.getOrganizationInfo(),
                        appointment.isInpatientContext());
            }
            if(intent == null) return;
            fragment.startActivity(intent);
        });

        viewModel._openNotesObservable.bind(this, (fragment, appointment) -> {
            if (appointment == null){
                return;
            }

            // The fourth argument is true whenever the AVS type is not MobileOptimized. The last
            // argument marks past admissions.
            Intent intent = AppointmentAvsWebViewActivity.makeNotesWebViewIntent(fragment.getContext(), appointment.getCsn(),
                    appointment.getOrganizationInfo(), appointment.getAvsType() != Appointment.AvsType.MobileOptimized,
                    appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission);
            if(intent == null) return;
            fragment.startActivity(intent);
        });

        viewModel._updateBadgeCountObservable.bind(this, fragment -> _updateBadgeCount = true);

        viewModel._cancelAppointmentDirectObservable.bind(this, (fragment, appointment) -> {
            Context context = fragment.getContext();
            if (context == null || appointment == null) {
                return;
            }

            // Direct and request cancellation both use REQUEST_CODE_CANCEL_APPT and differ only in
            // the boolean passed to the cancel intent. The result handler reloads only when the
            // result reports a direct cancel.
            fragment.startActivityForResult(CancelAppointmentActivity.makeIntent(context, appointment, true),
                    REQUEST_CODE_CANCEL_APPT);
        });

        viewModel._cancelAppointmentRequestObservable.bind(this, (fragment, appointment) -> {
            Context context = fragment.getContext();
            if (context == null || appointment == null) {
                return;
            }

            fragment.startActivityForResult(CancelAppointmentActivity.makeIntent(context, appointment, false),
                    REQUEST_CODE_CANCEL_APPT);
        });

        viewModel._cancelAppointmentCallObservable.bind(this, (fragment, appointment) -> {
            Context context = fragment.getContext();
            if (context == null || appointment == null) {
                return;
            }

            AppointmentAlertUtil.showCallToCancelAlert(context, appointment);
        });

        viewModel._openEcheckinObservable.bind(this, (fragment, appointment) -> {
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }

            // A missing appointment or blank CSN shows a generic server error toast instead of
            // opening check-in.
            if (appointment == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
                Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                return;
            }

            fragment.startActivity(
                    WebCheckInOnlineActivity.makeCheckInOnlineIntent(context, appointment.getCsn(),
                            appointment.getOrganizationInfo(),
                            appointment.isInpatientContext(), false, appointment.isEVisit()));
        });

        viewModel._showHelloPatientArrivedPopup.bind(this, (fragment, appointment) -> {
            Context context = fragment.getContext();
            if (context == null || appointment == null) {
                return;
            }

            // Check-in data pairs the current session patient with the tapped appointment. The
            // activity is started from the context, not from the fragment.
            CheckInData checkInData = new CheckInData(Session.getCurrentPatient(), appointment);
            Intent intent = AppointmentArrivalCheckInActivity.makeIntent(context, Session.getCurrentPatientContext(),
                    checkInData);
            context.startActivity(intent);
        });

        // A null or false value, or a detached fragment, hides the loading dialog. Only true with
        // a context shows it.
        viewModel._showDataLoadingIndicatorObservable.bindAndFire(this, (fragment, oldValue, newValue) -> {
            if (fragment.getContext() == null || newValue == null || !newValue) {
                fragment.hideLoadingDialog();
            } else {
                fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
            }
        });
    }

    private void addWaitListEventBindings(AppointmentListViewModel viewModel) {
        viewModel._waitListConfirmAcceptOfferObservable.bind(this, (fragment, entry) -> {
            if (fragment.getContext() == null || entry == null) {
                return;
            }

            // The confirm callback reads fragment._viewModel when the user confirms, not when the
            // alert opens, and skips the call if the view model is null by then.
            AppointmentAlertUtil.showConfirmAcceptOfferAlert(fragment.getContext(), entry, () -> {
                AppointmentListViewModel fragmentViewModel = fragment._viewModel;
                if (fragmentViewModel != null) {
                    fragmentViewModel.confirmedAcceptOffer(entry);
                }
            });
        });

        viewModel._waitListConfirmDeclineOfferObservable.bind(this, (fragment, entry) -> {
            if (fragment.getContext() == null || entry == null) {
                return;
            }

            AppointmentAlertUtil.showConfirmDeclineOffer(fragment.getContext(), entry, () -> {
                AppointmentListViewModel fragmentViewModel = fragment._viewModel;
                if (fragmentViewModel != null) {
                    fragmentViewModel.confirmedDeclineOffer(entry);
                }
            });
        });

        // On a wait list response error, alerts are invalidated after the error alert, so badge
        // counts are recomputed.
        viewModel._waitListErrorRespondingObservable.bind(this, (fragment, arg) -> {
            if (fragment.getContext() == null) {
                return;
            }

            AppointmentAlertUtil.showWaitListErrorRespondingAlert(fragment.getContext());
            AlertsManager.getInstance().invalidateAlertsForPatient(fragment.getContext(), Session.getCurrentPatient());
        });

        viewModel._waitListRespondedToOfferObservable.bind(this, (fragment, response) -> {
            if (fragment.getContext() == null || response == null) {
                return;
            }

            // The alert text depends on the offer response and on whether the offer was accepted.
            AppointmentAlertUtil.showRespondedToOfferAlert(fragment.getContext(), response._offerResponse, response._accept);
            AlertsManager.getInstance().invalidateAlertsForPatient(fragment.getContext(), Session.getCurrentPatient());
        });
    }

    private void addH2GEventBindings(AppointmentListViewModel viewModel){
        // The banner is given the view model each time sections are repopulated.
        _refreshBanner.setupBanner(getContext(), viewModel);
        viewModel._externalDataPopupObservable.bind(this, (fragment, appointment) -> {
            if (fragment.getContext() == null || appointment.getOrgInfoList() == null) {
                return;
            }
            Context context = fragment.getContext();
            CommunityDataSourceFragment externalDataPopUp = CommunityDataSourceFragment.newInstance(appointment.getOrgInfoList(), appointment.getVisitTypeName(context), true);
            // The context is cast to FragmentActivity to reach its fragment manager, so this
            // handler needs the fragment to be hosted by a FragmentActivity.
            externalDataPopUp.show(((FragmentActivity)(context)).getSupportFragmentManager(), "OrganizationInfoPopup");
        }) ;

        viewModel._setupRefreshBannerObservable.bind(this, (fragment, showBanner) ->{
            if (showBanner != null) {
                // The flag is stored before setupH2GRefreshBanner runs, because that method and
                // the receiver both read it. A null value leaves both the flag and the banner
                // unchanged.
                _showExternalOrgRefreshBanner = showBanner;
                fragment.setupH2GRefreshBanner();
            }
        });
        viewModel._openRefreshViewObservable.bind(this, fragment -> {
            // Opens the account update screen for the appointments context. No intent means
            // nothing happens.
            Intent intent = CommunityUtil.getIntentForCommunityUpdateMyAccount(fragment.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.APPOINTMENTS);
            if(intent != null) {
                fragment.startActivity(intent);
            }
        });
    }

    // Setup the Recycler View
    private void setupRecyclerView(){
        // Without a context, no adapter or layout manager is set.
        Context context = getContext();
        if (context == null) {
            return;
        }
        _appointmentListSectionedAdapter = new AppointmentListAdapter(getContext());
        _appointmentListRecyclerView.setLayoutManager(new AppointmentListLayoutManager(getContext()));
        _appointmentListRecyclerView.setAdapter(_appointmentListSectionedAdapter);
    }

    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();

            if (StringUtils.isNullOrWhiteSpace(action)) {
                return;
            }
            switch (action) {
                case "APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED":
                // Both actions reload future appointments and also invalidate the current
                // patient's alerts, so badge counts follow the new data. Nothing happens while the
                // view model is null.
                case AppointmentListFragment.BROADCAST_REFRESH_FUTURE_APPOINTMENTS:
                    if (_viewModel != null) {
                        _viewModel.reloadFutureAppointmentData();
                        // Marks the future list as already reloaded, so the next web scheduling
                        // result skips its own reload. Starting web scheduling or its result clears
                        // the flag, so only a broadcast during scheduling causes a skip.
                        _suppressFutureAppointmentsLoad = true;
                        if(context != null){
                            AlertsManager.getInstance().invalidateAlertsForPatient(context, Session.getCurrentPatient());
                        }
                    }
                    break;
                case "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE":
                    if (_viewModel != null){
                        // A connection update affects only past appointment data, so future data
                        // is left alone.
                        _viewModel.reloadPastAppointmentData();
                    }
                    break;
                case "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE":
                    // The status comes from the broadcast's serializable extra and may be null.
                    // The banner is updated and shown only when the view model has asked for it.
                    CommunityDataSourceRefreshView.CommunityDataRefreshStatus updatedStatus = (CommunityDataSourceRefreshView.CommunityDataRefreshStatus)intent.getSerializableExtra("epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY");
                    if (_showExternalOrgRefreshBanner) {
                        _refreshBanner.updateBannerText(getString(R.string.wp_future_appointment_past_appointments_alert_title), updatedStatus);
                        _refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Runs only on first creation. A missing activity, missing intent or blank CSN extra means the
     * list shows without opening details.
     */
    private void launchDetailsIfCsnPassedIn() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return;

        Intent intent = fragmentActivity.getIntent();
        if (intent == null) return;

        String csnToLookFor = intent.getStringExtra(CSN_TO_LAUNCH);

        if (StringUtils.isNullOrWhiteSpace(csnToLookFor)) return;

        if (FutureAppointmentFragment.futureDetailsAvailableForCurrentPatient()) {
            // Opens details by CSN rather than by an Appointment object, since only the CSN was
            // passed in.
            Intent newIntent = FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(fragmentActivity, csnToLookFor, false, null, null, true);
            startActivity(newIntent);
        }
    }

    private void showSchedulingButton() {
        _schedulingButton.setVisibility(View.VISIBLE);
        // Giving the button the recycler view ties the button's behaviour to list scrolling.
        _schedulingButton.setOnClickListener(v -> launchScheduling());
        _schedulingButton.setRecyclerView(_appointmentListRecyclerView);

        int schedulingBottomButtonGeneralMargin = 0;
        if(getContext() != null){
            schedulingBottomButtonGeneralMargin = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin));
        }

        final int finalGeneralMargin = schedulingBottomButtonGeneralMargin;
        // Recomputes the footer spacer on each layout pass, because the button's height is known
        // only after layout. For example, a 120 px button with a 16 px margin gives 120 + 16 * 2 =
        // 152 px.
        _schedulingButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            _footerSpacerSection.setSpacerHeight(_schedulingButton.getHeight() + (finalGeneralMargin * 2));
        });
    }

    private void hideSchedulingButton() {
        _schedulingButton.setVisibility(View.GONE);
        // The spacer drops to zero so no empty gap stays below the list.
        _footerSpacerSection.setSpacerHeight(0);
    }

    private void launchScheduling(){
        // Native scheduling starts without a result. Web scheduling starts for a result so the
        // list can reload afterward, and any other scheduling type does nothing.
        SchedulingType schedulingType = AppointmentService.getSchedulingType();
        if(schedulingType == SchedulingType.NATIVE){
            startActivity(ScheduleStartActivity.makeStartIntent(getContext(), ScheduleStartActivity.Origin.APPOINTMENTS_ACTIVITY));

        }else if(schedulingType == SchedulingType.WEB){
            Intent intent = new Intent(getContext(), WebSchedulingActivity.class);
            // The flag is cleared before web scheduling starts, so only a broadcast during this
            // scheduling round can make the result skip its reload.
            _suppressFutureAppointmentsLoad = false;
            startActivityForResult(intent, REQUEST_CODE_WEB_SCHEDULING);
        }
    }

    private void setupH2GRefreshBanner() {
        if (_showExternalOrgRefreshBanner) {
            // With async loading, this only marks the feature as checking and starts the status
            // request, leaving the banner as it is. Without async loading, the banner is shown at
            // once with NORMAL status.
            if (CommunityUtil.canAsynLoadingExternalData()) {
                CommunityService.getInstance().setFeatureIsCurrentlyCheckingStatus(FEATURE_RECENT_VISITS);
                CommunityService.launchCommunityLoadingStatusRequest(getContext());
            } else {
                _refreshBanner.updateBannerText(getString(R.string.wp_future_appointment_past_appointments_alert_title), CommunityDataSourceRefreshView.CommunityDataRefreshStatus.NORMAL);
                _refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            _refreshBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetGuideResponse(GetVisitGuideResponse response) {
        if (response == null || getContext() == null)
        {
            return;
        }
        // Opens the visit guide data as a PDF in a component activity. A null response or a
        // detached fragment ignores the result.
        PdfFragment fragment = PdfFragment.newInstance(getContext(), response.getData(), null, true);
        startActivity(ComponentActivity.makeIntent(getContext(), fragment));
    }
}
