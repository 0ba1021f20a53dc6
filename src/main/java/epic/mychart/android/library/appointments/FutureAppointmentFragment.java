/*
 * Shows the details of one upcoming appointment and acts on the user's choices about it: copay
 * payment, e-check-in, questionnaires, wait-list offers, rescheduling or cancelling, directions,
 * calendar entries and joining a video visit. In onCreate the fragment reads the appointment key
 * from its host activity's intent and hands it to a FutureDetailsViewModel. In onCreateView it
 * binds to that view model's observables and starts a load. Each observable either rebuilds the
 * section views or opens a dialog, activity or alert. Results of launched activities come back
 * through the request codes below and usually lead to a reload, or to a local broadcast that this
 * fragment also receives. Four inner helpers share the fragment's fields: one loads custom feature
 * links, one pins the scroll position while sections rebuild, one runs the multi-step video visit
 * start, and one offers push-notification signup.
 */
package epic.mychart.android.library.appointments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.mvvmObserver.IPEEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentAlertUtil;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailsViewModel;
import epic.mychart.android.library.appointments.Views.ComponentApptSelectionDialog;
import epic.mychart.android.library.appointments.Views.CopaySelectionDialog;
import epic.mychart.android.library.appointments.Views.EcheckinSelectionDialog;
import epic.mychart.android.library.appointments.Views.IFutureDetailsSectionView;
import epic.mychart.android.library.appointments.Views.QuestionnaireSelectionDialog;
import epic.mychart.android.library.appointments.Views.StartVideoButton;
import epic.mychart.android.library.appointments.Views.VideoConnectingView;
import epic.mychart.android.library.billing.BillPaymentActivity;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.ILoadingListener;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.CustomFeatureService;
import epic.mychart.android.library.telemedicine.GetProviderStatusResponse;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.telemedicine.VideoError;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;
import epic.mychart.android.library.utilities.CalendarUtil;
import epic.mychart.android.library.utilities.Constants;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomFeatureImageLoader;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.webapp.Parameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FutureAppointmentFragment extends MyChartFragment implements Observer<VideoResponse>, PatientVisitGuideLoadingFragment.IPatientVisitGuideLoadedListener, CopaySelectionDialog.ICopaySelectionDialogDelegate, EcheckinSelectionDialog.IEcheckinSelectionDialogDelegate, QuestionnaireSelectionDialog.IQuestionnaireSelectionDialogDelegate {
    static final String CSN_KEY = "csn";
    /**
     * Extra names written by the intent factories below and read back in onCreate; the writer and
     * the reader must keep using the same constants.
     */
    private static final String EXTRAS_CSN = "CSN";
    private static final String EXTRAS_IS_ENCRYPTED = "is_encrypted";
    private static final String EXTRAS_ORGANIZATION_INFO = "extras_organization_info";
    private static final String EXTRAS_WAIT_LIST_ENTRY = "extras_wait_list_entry";
    private static final String EXTRAS_SCHEDULED = "scheduled";
    /**
     * Also reused as the saved-state key for _startVideoVisitOnLoad, so a recreated fragment can
     * tell whether an auto-start has already happened.
     */
    private static final String EXTRAS_START_VIDEO_VISIT = "startVideoVisit";
    /**
     * Feature codes checked by futureDetailsAvailableForPatientAtIndex; filled once in the static
     * block and wrapped unmodifiable, so the set cannot change after class loading.
     */
    private static final Set<String> FUTURE_DETAILS_SECURITY_POINTS;
    /**
     * Fragment tag of whichever composite-appointment selection dialog is showing; onCreateView
     * looks the dialog up by this tag after recreation to set its delegate again.
     */
    private static final String COMPOSITE_APPT_POPUP_DIALOG_TAG = "composite appointment popup dialog tag";
    private static final String ACTIVE_COMPOSITE_APPT_POPUP_TYPE_BUNDLE_KEY = "active component popup type bundle key";
    private static final String ARRIVED_APPOINTMENT_KEY = "arrived_appointment";
    /**
     * Saved-state key that is only written while rescheduling is in flight, so its absence reads
     * back as false in onCreate.
     */
    private static final String WEB_SCHEDULING_ACTIVITY_LAUNCHED = "web_scheduling_activity_in_flight";

    /**
     * Names matched case-insensitively against the "queryparameters" list in onCreate when the
     * screen is opened from a link rather than from typed extras.
     */
    public static final String IS_CSN_ENCRYPTED_PARAMETER_KEY = "isCsnEncrypted";
    public static final String CSN_QUERY_PARAMETER_KEY = "csn";
    public static final String ARRIVE_APPOINTMENT_QUERY_PARAMETER_KEY = "ArriveAppointment";

    /**
     * Request codes passed to startActivityForResult; onPostLoginActivityResult switches on them,
     * so each must stay distinct and must not equal AppointmentArrivalSetupActivity.REQUEST_CODE,
     * which onActivityResult checks separately.
     */
    private static final int REQUEST_CODE_CANCEL_APPT = 2;
    private static final int REQUEST_CODE_COPAY_PAYMENT = 11;
    private static final int REQUEST_CODE_VIDEO_CONFERENCE = 12;
    private static final int REQUEST_CODE_E_CHECK_IN = 13;
    private static final int REQUEST_CODE_ADDITIONAL_STEPS = 14;
    private static final int REQUEST_CODE_QUESTIONNAIRES = 15;
    private static final int REQUEST_CODE_RESCHEDULING = 16;
    private static final int REQUEST_CODE_WAIT_ROOM = 17;

    /**
     * Key read from the video activity's result in onVideoActivityResult; any non-null string
     * stored under it is passed straight to the kicked-out alert.
     */
    public static final String VIDYO_RESULT_ERROR_KEY = "vidyo_result_error_key";
    public static final String VIDYO_ERROR_BACKGROUND_TIMEOUT = "vidyo_error_background_timeout";
    public static final String VIDYO_ERROR_KICKED_OUT = "vidyo_error_kicked_out";
    public static final String VIDYO_ERROR_LOST_INTERNET = "vidyo_error_lost_internet";

    /**
     * Boolean extra returned by a payment activity; only a true value triggers a reload in
     * onCopayActivityResult.
     */
    public static final String COPAY_PAYMENT_MADE = "CopayPaymentMade";

    /**
     * Set in onAttach only when the host context implements IComponentHost, otherwise it stays
     * null; onCreateView hands it to the video card.
     */
    private IComponentHost _componentHost;

    private ScrollView _scrollView;
    private LinearLayout _sectionContainerLinearLayout;
    private TextView _externalActionsLabel;
    private StartVideoButton _startVideoButton;
    private VideoCardView _videoCardView;
    private VideoConnectingView _videoConnectingIndicator;

    /**
     * Type of the single selection dialog this fragment tracks. It is set together with the weak
     * reference below in launchComponentAppointmentSelectionDialog, and both are cleared together
     * on close or dismissal.
     */
    private CompositeAppointmentSelectionPopupType _activeComponentAppointmentPopupType;
    /**
     * Weak so the dialog can be collected once its FragmentManager drops it; every use checks
     * get() for null before calling into the dialog.
     */
    private WeakReference<ComponentApptSelectionDialog> _activeComponentAppointmentPopup;

    /**
     * True from launching web rescheduling until its result is handled. While it is true,
     * onCreateView and the broadcast receiver skip loadData, so onReschedulingActivityResult alone
     * decides how to reload.
     */
    private boolean _webSchedulingActivityInFlight;
    /**
     * One-shot request to start the video visit as soon as the start button becomes visible;
     * cleared when it fires.
     */
    private boolean _startVideoVisitOnLoad;
    private final CustomFeatureLoaderHelper _customFeatureLoaderHelper = new CustomFeatureLoaderHelper();
    private final DisableScrollingHelper _scrollingHelper = new DisableScrollingHelper();
    private final VideoHelper _videoHelper = new VideoHelper(this);
    private final OnDemandNotificationHelper _onDemandNotificationHelper = new OnDemandNotificationHelper();

    private FutureDetailsViewModel _viewModel;
    /**
     * Set after the first successful video card setup, so later show events only toggle visibility
     * instead of loading the video link again.
     */
    private boolean _hasHandledVideoCard = false;

    static {
        Set<String> futureDetailsSecurityPoints = new HashSet<>();
        futureDetailsSecurityPoints.add("APPTREVIEW");
        FUTURE_DETAILS_SECURITY_POINTS = Collections.unmodifiableSet(futureDetailsSecurityPoints);
    }

    /**
     * Returns a fresh fragment each time; all configuration travels through the host activity's
     * intent rather than through fragment arguments.
     */
    public static FutureAppointmentFragment getInstance() {
        return new FutureAppointmentFragment();
    }

    /**
     * Convenience overload for a known Appointment: the CSN is treated as not encrypted and
     * scheduled is false. Returns null when the current patient lacks the feature, like the
     * overload it delegates to.
     */
    public static Intent makeFutureAppointmentDetailsComponentActivityIntent(Context context, Appointment appointment) {
        return FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(context, appointment.getCsn(), false, appointment.getOrganizationInfo(), appointment.getWaitListEntry(), false);
    }

    public static Intent makeFutureAppointmentDetailsComponentActivityIntent(Context context, String csn, boolean isEncrypted, OrganizationInfo organizationInfo, WaitListEntry waitListEntry, boolean scheduled) {
        // Callers must handle null: no intent is built unless the current patient has at least one
        // of FUTURE_DETAILS_SECURITY_POINTS enabled.
        if (!FutureAppointmentFragment.futureDetailsAvailableForCurrentPatient()) {
            return null;
        }
        Intent intent = epic.mychart.android.library.components.ComponentActivity.makeIntent(context, getInstance());
        intent.putExtra(EXTRAS_CSN, csn);
        intent.putExtra(EXTRAS_IS_ENCRYPTED, isEncrypted);
        intent.putExtra(EXTRAS_ORGANIZATION_INFO, organizationInfo);
        intent.putExtra(EXTRAS_WAIT_LIST_ENTRY, waitListEntry);
        intent.putExtra(EXTRAS_SCHEDULED, scheduled);
        return intent;
    }

    /**
     * Builds an intent with no appointment extras; onCreate then configures the view model only if
     * the caller adds "queryparameters" or the typed extras itself.
     */
    public static Intent makeFutureAppointmentDetailsComponentActivityIntent(Context context) {
        if (!FutureAppointmentFragment.futureDetailsAvailableForCurrentPatient()) {
            return null;
        }
        return ComponentActivity.makeIntent(context, getInstance());
    }

    /**
     * Adds the flag that onCreate reads into _startVideoVisitOnLoad; it changes and returns the
     * same intent, so the call can be chained.
     */
    public static Intent updateIntentToStartVideoVisit(Intent intent) {
        intent.putExtra(EXTRAS_START_VIDEO_VISIT, true);
        return intent;
    }

    public static boolean futureDetailsAvailableForCurrentPatient() {
        return futureDetailsAvailableForPatientAtIndex(null);
    }

    /**
     * A null index checks the session's current patient, and any other value checks that patient
     * index; either way the result is true when any listed feature is enabled.
     */
    public static boolean futureDetailsAvailableForPatientAtIndex(@Nullable Integer patientIndex) {
        if (patientIndex == null) {
            return Session.areAnyOfFeaturesEnabled(FUTURE_DETAILS_SECURITY_POINTS);
        }
        return Session.areAnyOfFeaturesEnabled(FUTURE_DETAILS_SECURITY_POINTS, patientIndex);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the same view model instance survives configuration changes
        // and keeps its loaded data and observable values.
        _viewModel = ViewModelProviders.of(this).get(FutureDetailsViewModel.class);

        //Whether or not we've arrived for an appointment is based on an update
        //The problem is that if we re-create the activity, we can't pull the data out of the intent
        boolean arrivedAppointment = false;
        // The rescheduling flag is read in the same branch because onSaveInstanceState always
        // writes the arrived key, while the rescheduling key is optional and getBoolean returns
        // false when it is absent.
        if(savedInstanceState != null && savedInstanceState.containsKey(ARRIVED_APPOINTMENT_KEY)) {
            arrivedAppointment = savedInstanceState.getBoolean(ARRIVED_APPOINTMENT_KEY);
            this._webSchedulingActivityInFlight = savedInstanceState.getBoolean(WEB_SCHEDULING_ACTIVITY_LAUNCHED);
        }

        //Need to load data
        Activity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        // Link launch path: the appointment is described by name/value parameters instead of typed
        // extras.
        if(intent != null && intent.hasExtra("queryparameters")) {
            ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");

            String csn = null;
            // Defaults used when a parameter is missing: the CSN is treated as encrypted, there is
            // no organization, and the appointment is not arrived.
            boolean isEncrypted = true;
            String organizationId = null;
            OrganizationInfo organizationInfo = null;
            boolean shouldArriveAppointment = false;

            for (Parameter parameter : queryParameters) {
                if (parameter.getName().equalsIgnoreCase(CSN_QUERY_PARAMETER_KEY)) {
                    csn = parameter.getValue();
                }
                if (parameter.getName().equalsIgnoreCase(IS_CSN_ENCRYPTED_PARAMETER_KEY)) {
                    // Boolean.valueOf ignores case and yields false for anything but "true", so
                    // "TRUE" gives true while "1" gives false.
                    isEncrypted = Boolean.valueOf(parameter.getValue());
                }
                if (parameter.getName().equalsIgnoreCase("h2g_org_id")) {
                    organizationId = parameter.getValue();
                }
                if (parameter.getName().equalsIgnoreCase(ARRIVE_APPOINTMENT_QUERY_PARAMETER_KEY)) {
                    try {
                        // Example: "1" arrives the appointment, "0" or "2" do not, and a
                        // non-numeric value such as "yes" throws and is caught as false.
                        shouldArriveAppointment = Integer.valueOf(parameter.getValue()) == 1;
                    } catch (NumberFormatException ignored) {
                        shouldArriveAppointment = false;
                    }
                }
            }

            // Without a CSN the screen has nothing to load, so the host activity is closed instead
            // of configuring the view model.
            if (!StringUtils.isNullOrWhiteSpace(csn)) {
                //Only create organization information if there is an organization identifier
                if (!StringUtils.isNullOrWhiteSpace(organizationId)) {
                    organizationInfo = new OrganizationInfo(organizationId, null, true);
                }
                // On this path the wait-list entry is null and scheduled is false; the arrived
                // flag restored from saved state is passed alongside the requested arrival.
                this._viewModel.setInitializationInfo(csn, isEncrypted, organizationInfo, null, false, shouldArriveAppointment, arrivedAppointment);
            } else {
                getActivity().finish();
            }
        } else {
            //Otherwise, we're pulling information out of the intent
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras != null) {
                // A ClassCastException from a mistyped extra is logged and setInitializationInfo
                // is not called for this creation.
                try {
                    String csn = extras.getString(EXTRAS_CSN);
                    OrganizationInfo organizationInfo = (OrganizationInfo) extras.get(EXTRAS_ORGANIZATION_INFO);
                    WaitListEntry waitListEntry = (WaitListEntry) extras.get(EXTRAS_WAIT_LIST_ENTRY);
                    // getBoolean returns false for missing keys, so an intent built without these
                    // extras reads the same as one that set them to false.
                    boolean isEncrypted = extras.getBoolean(EXTRAS_IS_ENCRYPTED);
                    boolean scheduled = extras.getBoolean(EXTRAS_SCHEDULED);
                    this._viewModel.setInitializationInfo(csn, isEncrypted, organizationInfo, waitListEntry, scheduled, false, false);
                } catch (ClassCastException ignored) {
                    Log.e("MyChartError", "FutureAppointmentFragment - Intent extra passed as the wrong type.");
                }
            }
        }

        this._startVideoVisitOnLoad = false;
        // Auto-start is requested only if the intent asks for it and the saved state is absent,
        // lacks the key, or still holds true. Example: after the visit auto-started,
        // onSaveInstanceState stored false, so rotating the device keeps _startVideoVisitOnLoad
        // false and the visit is not started a second time.
        if (intent != null && intent.getBooleanExtra(EXTRAS_START_VIDEO_VISIT, false) && (savedInstanceState == null || !savedInstanceState.containsKey(EXTRAS_START_VIDEO_VISIT) || savedInstanceState.getBoolean(EXTRAS_START_VIDEO_VISIT))) {
            this._startVideoVisitOnLoad = true;
        }

        Context context = getContext();
        if(context != null) {
            // Both actions lead to the same reload in _broadcastReceiver.
            // broadcastRefreshFutureAppointments sends the second action, so this fragment also
            // hears its own refresh broadcasts. The registration is paired with the unregister in
            // onDestroy.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("APPOINTMENT_ARRIVAL_STATUS_CHANGED");
            intentFilter.addAction("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
            LocalBroadcastManager.getInstance(context).registerReceiver(_broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            this._componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        if(context != null) {
            // onDestroy runs before onDetach, so getContext normally still returns the host here
            // and the receiver registered in onCreate is removed.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_broadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this._viewModel != null) {
            // Re-applies the loading dialog from the observable's current value, since a load may
            // have started or finished while the fragment was paused; a null value counts as not
            // loading.
            Boolean isLoading = this._viewModel._showDataLoadingIndicatorObservable.getValue();
            if(isLoading != null && isLoading) {
                if(getContext() != null) {
                    showLoadingDialog(getContext().getString(R.string.wp_generic_loading_info_message));
                }
            } else {
                hideLoadingDialog();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the appointment arrival (location) setup screen
        if (requestCode == AppointmentArrivalSetupActivity.REQUEST_CODE) {
            // Only a RESULT_OK from the setup screen refreshes the arrival region and reloads; the
            // region update runs before the reload.
            if (resultCode == Activity.RESULT_OK) {
                AppointmentLocationManager.updateRegion(getActivity());
                if (_viewModel != null && getContext() != null) {
                    _viewModel.loadData(getContext());
                }
            }
        }
        // Questionnaire results are handled here as well as in onPostLoginActivityResult: this
        // branch reloads only on RESULT_OK, while the other marks the selection dialog as loading
        // for any result code.
        if(requestCode == REQUEST_CODE_QUESTIONNAIRES && resultCode == Activity.RESULT_OK) {
            if(_viewModel != null && getContext() != null) {
                _viewModel.loadData(getContext());
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.wp_apt_future_appointment, container, false);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no organization theme the layout's own background stays.
        if (theme != null) {
            v.setBackgroundColor(theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        this._scrollView = v.findViewById(R.id.wp_future_appointment_scroll_view);
        this._sectionContainerLinearLayout = v.findViewById(R.id.wp_future_appointment_sections_linear_layout);
        this._videoCardView = v.findViewById(R.id.wp_video_card_container);
        this._externalActionsLabel = v.findViewById(R.id.wp_future_appointment_external_actions_unavailable_label);
        this._startVideoButton = v.findViewById(R.id.wp_start_video_button);
        this._videoConnectingIndicator = v.findViewById(R.id.wp_video_connecting_view);
        View bottomSpacer = v.findViewById(R.id.wp_scrollview_bottom_spacer);

        // onAttach runs before this method, so the host is already set or is definitely null at
        // this point.
        this._videoCardView.setComponentHost(this._componentHost);
        if (Session.getCurrentPatientContext() != null && Session.getCurrentPatientContext().getOrganization() != null) {
            this._videoCardView.applyTheme(Session.getCurrentPatientContext().getOrganization().getTheme());
        }

        // Keeps a spacer at the bottom of the scroll content as tall as the floating start-video
        // button plus one margin above and one below, so the last section can scroll clear of the
        // button. Example: a 120px button with a 16px margin gives a 152px spacer. A hidden
        // button, or one not yet measured with height 0, collapses the spacer.
        this._startVideoButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (_startVideoButton.getVisibility() == View.VISIBLE && _startVideoButton.getHeight() != 0) {
                int margin = getContext() != null ?
                        Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin)) :
                        0;
                bottomSpacer.getLayoutParams().height = _startVideoButton.getHeight() + margin * 2;
                bottomSpacer.setVisibility(View.VISIBLE);
            } else {
                bottomSpacer.setVisibility(View.GONE);
            }
        });

        // Starts every dynamic view hidden or empty; the bindings added below then show whatever
        // the view model reports.
        this.resetAllViews();

        if (this._viewModel != null && getContext() != null) {
            if(savedInstanceState != null) {
                // Restored before looking up the dialog, so the switch below knows which delegate
                // interface to set again.
                this._activeComponentAppointmentPopupType = (CompositeAppointmentSelectionPopupType) savedInstanceState.getSerializable(ACTIVE_COMPOSITE_APPT_POPUP_TYPE_BUNDLE_KEY);
            }

            //If there is an active dialog/popup
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(COMPOSITE_APPT_POPUP_DIALOG_TAG);
                // The FragmentManager recreates a showing dialog after a configuration change, and
                // its delegate is set here by type; a dialog whose saved type is missing is
                // dismissed instead.
                if(fragment instanceof ComponentApptSelectionDialog) {
                    ComponentApptSelectionDialog currentDialog = (ComponentApptSelectionDialog) fragment;
                    if(this._activeComponentAppointmentPopupType == null) {
                        //Close the persisted dialog since its type is unknown
                        currentDialog.dismiss();
                    } else {
                        switch (this._activeComponentAppointmentPopupType) {
                            case COPAY:
                                if(currentDialog instanceof CopaySelectionDialog) {
                                    ((CopaySelectionDialog) currentDialog).setDelegate(this);
                                }
                                break;
                            case ECHECKIN:
                                if(currentDialog instanceof EcheckinSelectionDialog) {
                                    ((EcheckinSelectionDialog) currentDialog).setDelegate(this);
                                }
                                break;
                            case QUESTIONNAIRE:
                                if(currentDialog instanceof QuestionnaireSelectionDialog) {
                                    ((QuestionnaireSelectionDialog) currentDialog).setDelegate(this);
                                }
                                break;
                        }
                        this._activeComponentAppointmentPopup = new WeakReference<>(currentDialog);
                        // Put into its loading state because loadData is about to run below.
                        currentDialog.indicateLoading();
                    }
                }
            }

            // Bindings are in place before the load begins, so handlers exist for whatever the
            // load emits.
            this.populateWithViewModel(this._viewModel);
            // Skipped while web rescheduling is in flight: onReschedulingActivityResult reloads
            // once the result arrives, using the new CSN on success.
            if(this._viewModel != null && !this._webSchedulingActivityInFlight) {
                this._viewModel.loadData(getContext());
            }
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The popup type is saved even when null, so onCreateView can tell a known dialog from one
        // it should dismiss.
        outState.putSerializable(ACTIVE_COMPOSITE_APPT_POPUP_TYPE_BUNDLE_KEY, this._activeComponentAppointmentPopupType);
        outState.putBoolean(EXTRAS_START_VIDEO_VISIT, this._startVideoVisitOnLoad);
        // Reads the view model directly; onCreate always creates it, and state is only saved after
        // onCreate.
        outState.putBoolean(ARRIVED_APPOINTMENT_KEY, this._viewModel.hasArrivedAppointment());

        // Written only when true; onCreate's getBoolean then yields false when the key is absent.
        if(this._webSchedulingActivityInFlight) {
            outState.putBoolean(WEB_SCHEDULING_ACTIVITY_LAUNCHED, true);
        }
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if(getContext() == null) {
            return;
        }

        // Codes without a case here are ignored.
        switch (requestCode) {
            case REQUEST_CODE_CANCEL_APPT:
                onCancelAppointmentActivityResult(resultCode);
                break;
            case REQUEST_CODE_COPAY_PAYMENT:
                onCopayActivityResult(data);
                break;
            case REQUEST_CODE_VIDEO_CONFERENCE:
                onVideoActivityResult(data);
                break;
            case REQUEST_CODE_E_CHECK_IN:
                // E-check-in changes the appointment's state, so listeners are told to refresh.
                // This fragment's own receiver gets the same broadcast and reloads, and the
                // tracked dialog shows loading in the meantime.
                broadcastRefreshFutureAppointments();
                setActiveComponentAppointmentSelectionDialogLoading();
                break;
            case REQUEST_CODE_ADDITIONAL_STEPS:
            // Additional steps and questionnaires only put the selection dialog into loading here;
            // the questionnaire reload happens in onActivityResult.
            case REQUEST_CODE_QUESTIONNAIRES:
                setActiveComponentAppointmentSelectionDialogLoading();
                break;
            case REQUEST_CODE_RESCHEDULING:
                onReschedulingActivityResult(resultCode, data);
                break;
        }
    }

    private void onCancelAppointmentActivityResult(int resultCode) {
        // Only the cancel activity's success code counts; any other result leaves the screen open.
        // On success the list is told to refresh and this screen closes, since the appointment has
        // been cancelled.
        if (resultCode == Constants.RESULT_CODE_CANCELAPPT && getContext() != null) {
            broadcastRefreshFutureAppointments();
            finishFragment();
        }
    }

    private void onCopayActivityResult(Intent data) {
        if(data == null || _viewModel == null || getContext() == null)
            return;

        //If the payment has been made, we need to refresh the page
        Bundle extras = data.getExtras();
        // A missing extra reads as false, so leaving the payment screen without paying does not
        // reload anything.
        if(extras != null && extras.getBoolean(COPAY_PAYMENT_MADE)){
            this.setActiveComponentAppointmentSelectionDialogLoading();
            _viewModel.loadData(getContext());
        }
    }

    private void onVideoActivityResult(Intent data) {
        if(data == null)
            return;

        Bundle extras = data.getExtras();
        if(extras == null)
            return;

        // The error key is passed unchanged to the alert, which picks the message; no key shows
        // nothing.
        String errorKey = extras.getString(VIDYO_RESULT_ERROR_KEY);
        //there was a problem with vidyo
        if(errorKey != null && getContext() != null) {
            AppointmentAlertUtil.showKickedOutOfVideoVisitAlert(getContext(), errorKey);
        }
    }

    private void onReschedulingActivityResult(int resultCode, Intent data) {
        if(getContext() == null) {
            return;
        }

        //Failure
        if(resultCode != Activity.RESULT_OK) {
            //We may need to reload the data if we had navigated and then backed out
            //We should not display any sort of alert
            if(this._webSchedulingActivityInFlight && this._viewModel != null) {
                // The flag is cleared after the reload so that later broadcasts and view creations
                // load data normally again.
                this._viewModel.loadData(getContext());
                this._webSchedulingActivityInFlight = false;
            }
            return;
        }

        // Success path: the alert comes first, then the refresh broadcast, then the reload.
        AppointmentAlertUtil.showAppointmentRescheduledSuccessAlert(getContext());
        broadcastRefreshFutureAppointments();

        //Only reload with the new CSN when the rescheduling was launched from this fragment
        if(this._viewModel != null && data != null && this._webSchedulingActivityInFlight) {
            // The rescheduling activity returns the new appointment's key under "eCSN".
            this._viewModel.loadDataWithNewCsn(getContext(), data.getStringExtra("eCSN"), true);
        }
        // Cleared on every success, including when data was null and no reload ran.
        this._webSchedulingActivityInFlight = false;
    }

    /**
     * Populates the fragment using the provided view model.
     * @param viewModel The {@link FutureDetailsViewModel} data source for the fragment.
     */
    private void populateWithViewModel(FutureDetailsViewModel viewModel) {
        // Called first so that bindings from an earlier view are not kept on top of the ones added
        // below.
        PEBindingManager.removeBindingsFromObserver(this);
        this.addDataBindings(viewModel);
        this.addDataLoadingBindings(viewModel);
        this.addWaitListBindings(viewModel);
        this.addProviderDepartmentBindings(viewModel);
        this.addChangeAppointmentBindings(viewModel);
        this.addGetReadyEventBindings(viewModel);
        this.addVideoVisitBindings(viewModel);
        // The notification helper is a separate observer object, so it clears and re-adds its own
        // bindings itself.
        this._onDemandNotificationHelper.beginObservingOnDemandNotificationInformation(viewModel);
    }

    private void addDataBindings(FutureDetailsViewModel viewModel) {
        //Section Data
        viewModel._sectionInfo.sectionViewModelInfos.bindAndFire(this, new IPEListEventListener<FutureAppointmentFragment, FutureDetailsViewModel.SectionInfo.ViewModelInfo>() {
            @Override
            public void onChange(FutureAppointmentFragment bindingEndPoint, List<FutureDetailsViewModel.SectionInfo.ViewModelInfo> oldData, List<FutureDetailsViewModel.SectionInfo.ViewModelInfo> data) {
                // A full change rebuilds every section from scratch, with scrolling pinned for 100
                // ms so the page does not jump while views are replaced.
                bindingEndPoint._sectionContainerLinearLayout.removeAllViews();
                bindingEndPoint._scrollingHelper.disableScrolling(100);
                for (FutureDetailsViewModel.SectionInfo.ViewModelInfo viewModelInfo : data) {
                    try {
                        // Each section type names a View class implementing
                        // IFutureDetailsSectionView, built by reflection through its constructor
                        // that takes only a Context. Any failure, including a class that is not a
                        // View, becomes an Error that stops the app rather than skipping the
                        // section.
                        View v = (View) viewModelInfo._type.getSectionViewClass().getDeclaredConstructor(Context.class).newInstance(FutureAppointmentFragment.this.getContext());
                        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // An entry without a view model still gets a hidden view, so child indexes
                        // keep matching data indexes.
                        if(viewModelInfo._viewModel == null) {
                            v.setVisibility(View.GONE);
                        } else {
                            ((IFutureDetailsSectionView) v).setViewModel(viewModelInfo._viewModel);
                        }
                        _sectionContainerLinearLayout.addView(v);
                    } catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. Also, it must" +
                                "contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor to enable abstract instantiation via" +
                                "reflection.");
                    }
                }
            }

            @Override
            public void onInsert(FutureAppointmentFragment bindingEndPoint, List<FutureDetailsViewModel.SectionInfo.ViewModelInfo> oldData, List<FutureDetailsViewModel.SectionInfo.ViewModelInfo> data, PEIndexRange indexRange) {
                bindingEndPoint._scrollingHelper.disableScrolling(100);
                // Adds the new entries at their own indexes, lowest first. Example: lower bound 2
                // and length 3 insert at 2, 3 and 4, each insert shifting later children down by
                // one.
                for(int i = indexRange.getLowerBound(); i < indexRange.getLowerBound() + indexRange.getLength(); i++) {
                    try {
                        FutureDetailsViewModel.SectionInfo.ViewModelInfo viewModelInfo = data.get(i);
                        View v = (View) viewModelInfo._type.getSectionViewClass().getDeclaredConstructor(Context.class).newInstance(FutureAppointmentFragment.this.getContext());
                        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if(viewModelInfo._viewModel == null) {
                            v.setVisibility(View.GONE);
                        } else {
                            ((IFutureDetailsSectionView) v).setViewModel(viewModelInfo._viewModel);
                        }
                        _sectionContainerLinearLayout.addView(v, i);
                    } catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. Also, it must" +
                                "contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor to enable abstract instantiation via" +
                                "reflection.");
                    }
                }
            }

            @Override
            public void onDelete(FutureAppointmentFragment bindingEndPoint, List<FutureDetailsViewModel.SectionInfo.ViewModelInfo> oldData, List<FutureDetailsViewModel.SectionInfo.ViewModelInfo> data, PEIndexRange indexRange) {
                // Removes from the highest index down so the lower indexes stay valid while
                // removing. Example: lower bound 1 and exclusive upper bound 4 remove children 3,
                // 2 and 1 in that order.
                for (int i = indexRange.getUpperBoundExclusive() - 1; i >= indexRange.getLowerBound(); i--) {
                    // Skip indices that have no view in the container
                    if (i >= 0 && _sectionContainerLinearLayout.getChildAt(i) != null) {
                        _sectionContainerLinearLayout.removeViewAt(i);
                    }
                }
            }

            @Override
            public void onReplace(FutureAppointmentFragment bindingEndPoint, List<FutureDetailsViewModel.SectionInfo.ViewModelInfo> oldData, List<FutureDetailsViewModel.SectionInfo.ViewModelInfo> data, PEIndexRange oldIndexRange, PEIndexRange newIndexRange) {
                // Old views are removed first, highest index down, and only then are the new ones
                // inserted, so each new view is added at its final index.
                for(int i = oldIndexRange.getUpperBoundExclusive()-1; i>= oldIndexRange.getLowerBound(); i--) {
                    _sectionContainerLinearLayout.removeViewAt(i);
                }

                bindingEndPoint._scrollingHelper.disableScrolling(100);
                //new area
                for(int i = newIndexRange.getLowerBound(); i < newIndexRange.getLowerBound() + newIndexRange.getLength(); i++) {
                    try {
                        FutureDetailsViewModel.SectionInfo.ViewModelInfo viewModelInfo = data.get(i);
                        View v = (View) viewModelInfo._type.getSectionViewClass().getDeclaredConstructor(Context.class).newInstance(FutureAppointmentFragment.this.getContext());
                        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if(viewModelInfo._viewModel == null) {
                            v.setVisibility(View.GONE);
                        } else {
                            ((IFutureDetailsSectionView) v).setViewModel(viewModelInfo._viewModel);
                        }
                        _sectionContainerLinearLayout.addView(v, i);
                    } catch (Exception e) {
                        throw new Error("FutureAppointmentFragment - The class that is implementing IFutureDetailsSectionView must extend from View. Also, it must" +
                                "contain the constructor that has Context as its only parameter. That is not enforced, but we need that constructor to enable abstract instantiation via" +
                                "reflection.");
                    }
                }
            }
        });

        // Hidden when there is no message, no context, or a blank resolved string; otherwise the
        // string is resolved again for setText.
        viewModel._externalActionsMessageObservable.bindAndFire(this, (bindingEndPoint, oldData, data) -> {
            if(data == null || bindingEndPoint.getContext() == null || StringUtils.isNullOrWhiteSpace(data.getString(bindingEndPoint.getContext()))) {
                bindingEndPoint._externalActionsLabel.setVisibility(View.GONE);
            } else {
                bindingEndPoint._externalActionsLabel.setText(data.getString(bindingEndPoint.getContext()));
                bindingEndPoint._externalActionsLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    private void addDataLoadingBindings(FutureDetailsViewModel viewModel) {
        // Drives the shared loading dialog; a null value hides it, and so does a detached
        // fragment.
        viewModel._showDataLoadingIndicatorObservable.bindAndFire(this, (bindingEndPoint, oldData, data) -> {
            if (bindingEndPoint.getContext() != null && data != null && data) {
                bindingEndPoint.showLoadingDialog(bindingEndPoint.getContext().getString(R.string.wp_generic_loading_info_message));
            } else {
                bindingEndPoint.hideLoadingDialog();
            }
        });

        // Load failures go to the base class handler with true; a missing-details failure shows
        // the message chosen by displayDetailsUnavailableError and passes true for
        // finishActivityAfter.
        viewModel._errorLoadingAppointmentObservable.bind(this, (bindingEndPoint, data) -> bindingEndPoint.onWebServiceTaskFailed(data, true));
        // The view model can ask the screen to close, which goes through finishFragment.
        viewModel._closeFutureDetailsObservable.bind(this, bindingEndPoint -> bindingEndPoint.finishFragment());
        viewModel._errorLoadingAppointmentMissingDetailsObservable.bind(this, (bindingEndPoint, data) -> displayDetailsUnavailableError(data, true));
    }

    private void addWaitListBindings(FutureDetailsViewModel viewModel) {
        viewModel._waitListErrorRespondingObservable.bind(this, (bindingEndPoint, data) -> {
            if(bindingEndPoint.getContext() != null) {
                AppointmentAlertUtil.showWaitListErrorRespondingAlert(bindingEndPoint.getContext());
            }
        });
        // After a response to an offer the list is told to refresh, and this fragment's receiver
        // reloads from that same broadcast.
        viewModel._waitListRespondedToOfferObservable.bind(this, (bindingEndPoint, data) -> {
            if(bindingEndPoint.getContext() != null && data != null) {
                AppointmentAlertUtil.showRespondedToOfferAlert(bindingEndPoint.getContext(), data._offerResponse, data._accept);
                bindingEndPoint.broadcastRefreshFutureAppointments();
            }
        });
        // Each confirm alert reads bindingEndPoint._viewModel at click time, so the confirm action
        // reaches whichever view model the fragment holds when the user answers.
        viewModel._waitListConfirmRemovalObservable.bind(this, bindingEndPoint -> {
            Context context = bindingEndPoint.getContext();
            if(context == null) {
                return;
            }
            AppointmentAlertUtil.showConfirmWaitListRemovalAlert(context, () -> {
                FutureDetailsViewModel futureDetailsViewModel = bindingEndPoint._viewModel;
                if(futureDetailsViewModel != null) {
                    futureDetailsViewModel.confirmedWaitListRemoval();
                }
            });
        });
        viewModel._waitListErrorAddingObservable.bind(this, (bindingEndPoint, data) -> {
            if(bindingEndPoint.getContext() != null) {
                AppointmentDisplayManager.getWaitListErrorAddingAlertInfo(bindingEndPoint.getContext()).showAlertIfValid(bindingEndPoint.getContext());
            }
        });
        viewModel._waitListErrorRemovingObservable.bind(this, (bindingEndPoint, data) -> {
            if(bindingEndPoint.getContext() != null) {
                AppointmentDisplayManager.getWaitListErrorRemovingAlertInfo(bindingEndPoint.getContext()).showAlertIfValid(bindingEndPoint.getContext());
            }
        });
        viewModel._waitListConfirmAcceptOfferObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            if(context != null && data != null) {
                // The context captured when the alert opens is the one handed to the view model on
                // confirm.
                AppointmentAlertUtil.showConfirmAcceptOfferAlert(context, data, () -> {
                    FutureDetailsViewModel futureDetailsViewModel = bindingEndPoint._viewModel;
                    if(futureDetailsViewModel != null) {
                        futureDetailsViewModel.confirmedAcceptWaitListEntry(context, data);
                    }
                });
            }
        });
        viewModel._waitListConfirmDeclineOfferObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            if(context != null && data != null) {
                AppointmentAlertUtil.showConfirmDeclineOffer(context, data, () -> {
                    FutureDetailsViewModel futureDetailsViewModel = bindingEndPoint._viewModel;
                    if(futureDetailsViewModel != null) {
                        futureDetailsViewModel.confirmedDeclineWaitListEntry(context, data);
                    }
                });
            }
        });
    }

    private void addProviderDepartmentBindings(FutureDetailsViewModel viewModel) {
        viewModel._launchMapsObservable.bind(this, (bindingEndPoint, data) -> {
            Activity activity = bindingEndPoint.getActivity();
            // Directions need the host to be a MyChartActivity; otherwise the event is ignored.
            // The fixed description string is passed along with the address and the department's
            // coordinates.
            if(activity instanceof MyChartActivity && data != null) {
                MyChartActivity myChartActivity = (MyChartActivity) activity;
                String address = data._address;
                String description_title = "for future appointment";
                GenericUtil.getDirectionsToAddress(myChartActivity, address, description_title, null, data._departmentCoordinates.latitude, data._departmentCoordinates.longitude);
            }
        });
        viewModel._addAppointmentToCalendarObservable.bind(this, (bindingEndPoint, data) -> {
            Activity activity = bindingEndPoint.getActivity();
            if(activity != null && data != null) {
                // The alert reports whether the user wants a detailed entry; the intent builder
                // may return null, in which case nothing starts.
                CalendarUtil.showConfirmCalendarAddAlert(activity, new CalendarUtil.IConfirmAppointmentAddToCalendarListener() {
                    @Override
                    public void onConfirm(boolean isDetailed) {
                        Intent intent = CalendarUtil.makeAddToCalendarIntent(activity, data, isDetailed);
                        if (intent != null) {
                            bindingEndPoint.startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        viewModel._callPhoneNumberObservable.bind(this, (bindingEndPoint, data) -> {
            Activity activity = bindingEndPoint.getActivity();
            if(activity instanceof MyChartActivity) {
                MyChartActivity myChartActivity = (MyChartActivity) activity;
                GenericUtil.makeCall(myChartActivity, data);
            }
        });
        viewModel._showEarlyArrivalReasonObservable.bind(this, (bindingEndPoint, data) -> {
            if(bindingEndPoint.getContext() != null && data != null) {
                DialogUtil.showOkDialog(bindingEndPoint.getContext(), data._arriveByString, data._earlyArrivalReason);
            }
        });
    }

    private void addChangeAppointmentBindings(FutureDetailsViewModel viewModel) {
        // The chosen change type goes back to the view model through
        // selectedChangeAppointmentType, read from the fragment at the moment of choice.
        viewModel._changeAppointmentGetTypeObservable.bind(this, bindingEndPoint -> {
            Context context = bindingEndPoint.getContext();
            if(context != null) {
                AppointmentAlertUtil.showGetChangeAppointmentTypeAlert(context, type -> {
                    FutureDetailsViewModel futureDetailsViewModel = bindingEndPoint._viewModel;
                    if(futureDetailsViewModel != null) {
                        futureDetailsViewModel.selectedChangeAppointmentType(type);
                    }
                });
            }
        });

        viewModel._rescheduleAppointmentObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            // Requires a non-blank CSN. The in-flight flag is set before launching, so a reload
            // triggered while the rescheduling screen is open is skipped.
            if(context != null && data != null && !StringUtils.isNullOrWhiteSpace(data.getCsn())) {
                Intent intent = WebSchedulingActivity.makeReschedulingIntent(context, data.getCsn(), data.getOrganizationInfo());
                bindingEndPoint._webSchedulingActivityInFlight = true;
                bindingEndPoint.startActivityForResult(intent, REQUEST_CODE_RESCHEDULING);
            }
        });

        viewModel._cancelAppointmentDirectObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            if(context != null && data != null) {
                // The direct and request cancel events open the same activity and differ only in
                // the boolean; either result is handled by onCancelAppointmentActivityResult.
                Intent intent = CancelAppointmentActivity.makeIntent(context, data, true);
                bindingEndPoint.startActivityForResult(intent, REQUEST_CODE_CANCEL_APPT);
            }
        });
        viewModel._cancelAppointmentRequestObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            if(context != null && data != null) {
                Intent intent = CancelAppointmentActivity.makeIntent(context, data, false);
                bindingEndPoint.startActivityForResult(intent, REQUEST_CODE_CANCEL_APPT);
            }
        });
        viewModel._cancelAppointmentCallObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            if(context != null && data != null) {
                AppointmentAlertUtil.showCallToCancelAlert(context, data);
            }
        });
        viewModel._cannotCancelAppointmentErrorObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            if(context != null && data != null) {
                AppointmentAlertUtil.showCannotCancelAppointmentAlert(context, data);
            }
        });
        viewModel._showHelloPatientArrivedPopup.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            if(context != null && data != null) {
                // Started with startActivity, so no result comes back here; the check-in data
                // pairs the current patient with the event's data.
                context.startActivity(AppointmentArrivalCheckInActivity.makeIntent(context, Session.getCurrentPatientContext(), new CheckInData(Session.getCurrentPatient(), data)));
            }
        });
    }

    private void addGetReadyEventBindings(FutureDetailsViewModel viewModel) {
        viewModel._errorConfirmingAppointmentObservable.bind(this, (bindingEndPoint, data) -> {
            if (bindingEndPoint.getContext() != null) {
                AppointmentDisplayManager.getConfirmAppointmentErrorAlertInfo(bindingEndPoint.getContext()).showAlertIfValid(bindingEndPoint.getContext());
            }
        });

        viewModel._payCopayObservable.bind(this, (bindingEndPoint, data) -> {
            if(data != null) {
                // Copay events carry both the appointment and its workflow; payCopay picks the
                // payment path from the workflow.
                bindingEndPoint.payCopay(data._appointment, data._copayWorkflow);
            }
        });

        viewModel._openCopaySelectionObservable.bind(this, (bindingEndPoint, data) -> {
            if(data != null) {
                // The three selection events open a dialog listing component appointments; only
                // one such dialog is tracked at a time.
                bindingEndPoint.launchComponentAppointmentSelectionDialog(data, CompositeAppointmentSelectionPopupType.COPAY);
            }
        });

        viewModel._openEcheckinObservable.bind(this, (bindingEndPoint, data) -> {
            if(data != null) {
                bindingEndPoint.openEcheckin(data);
            }
        });

        viewModel._openPostEcheckinDetailsObservable.bind(this, (bindingEndPoint, data) -> {
            if(data != null) {
                bindingEndPoint.openPostEcheckinDetails(data);
            }
        });

        viewModel._openEcheckinSelectionObservable.bind(this, (bindingEndPoint, data) -> {
            if(data != null) {
                bindingEndPoint.launchComponentAppointmentSelectionDialog(data, CompositeAppointmentSelectionPopupType.ECHECKIN);
            }
        });

        viewModel._openInboxObservable.bind(this, (bindingEndPoint, data) -> {
            if(data != null) {
                bindingEndPoint.openInbox(data);
            }
        });

        viewModel._openOnboardingScreenObservable.bind(this, new IPEEventListener<FutureAppointmentFragment>() {
            @Override
            public void onEvent(@NonNull FutureAppointmentFragment bindingEndPoint) {
                if(bindingEndPoint.getContext() != null) {
                    // Arrival onboarding needs a UserContext for the session's server and user;
                    // without one nothing opens. Its result comes back through onActivityResult
                    // under the setup screen's own code.
                    UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
                    if(userContext != null) {
                        bindingEndPoint.startActivityForResult(AppointmentArrivalSetupActivity.makeIntent(bindingEndPoint.getContext(), userContext), AppointmentArrivalSetupActivity.REQUEST_CODE);
                    }
                }
            }
        });

        viewModel._openQuestionnaireObservable.bind(this, (bindingEndPoint, data) -> {
            if(data != null && !StringUtils.isNullOrWhiteSpace(data._csn)) {
                bindingEndPoint.openQuestionnaire(data._csn, data._organizationInfo);
            }
        });

        viewModel._openQuestionnaireSelectionObservable.bind(this, (bindingEndPoint, data) -> {
            if(data != null) {
                bindingEndPoint.launchComponentAppointmentSelectionDialog(data, CompositeAppointmentSelectionPopupType.QUESTIONNAIRE);
            }
        });

        viewModel._openVisitGuideObservable.bind(this, bindingEndPoint -> {
            // Shows a loading dialog that fetches the visit guide and reports back through
            // onGetGuideResponse. The delegate is set before the activity check, and
            // setRetainInstance keeps the loading fragment across configuration changes.
            PatientVisitGuideLoadingFragment fragment = PatientVisitGuideLoadingFragment.newInstance();
            fragment.setVisitGuideLoadedDelegate(bindingEndPoint);
            FragmentActivity activity = bindingEndPoint.getActivity();
            if(activity == null) {
                return;
            }
            fragment.setRetainInstance(true);
            fragment.show(activity.getSupportFragmentManager(), "appointments.pvgloading");
        });

        // The view model passes an ILoadingListener that the helper calls when links and images
        // are done, or when the request fails.
        viewModel._loadCustomFeaturesObservable.bind(this, (bindingEndPoint, data) -> bindingEndPoint._customFeatureLoaderHelper.loadCustomFeatures(data));

        viewModel._launchCustomFeatureObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = getContext();
            // Launching needs an Activity context; a null event or a non-Activity context does
            // nothing.
            if(data == null || !(context instanceof Activity)) {
                return;
            }

            CustomFeature customFeature = data._customFeature;

            // Prefers the feature's own intent; without one, an FDI intent is generated from the
            // event's context items.
            Intent intent = customFeature.getIntent(context);
            if(intent != null) {
                customFeature.launchIntent((Activity) context, intent);
            } else {
                customFeature.generateAndLaunchFDIIntent((Activity) context, data._contextItems, null);
            }
        });

        viewModel._updateCompositeAppointmentPopupObservable.bind(this, (bindingEndPoint, data) -> {
            // A null composite appointment closes the tracked dialog; otherwise the tracked
            // dialog, if it is still alive, is filled with the new data.
            if(data == null) {
                closeActiveComponentAppointmentsSelectionDialog();
            } else if(bindingEndPoint._activeComponentAppointmentPopup != null && bindingEndPoint._activeComponentAppointmentPopup.get() != null) {
                bindingEndPoint._activeComponentAppointmentPopup.get().populateWithCompositeAppointment(data);
            }
        });
    }

    private void addVideoVisitBindings(FutureDetailsViewModel viewModel) {
        viewModel._startVideoVisitViewModel.getShouldDisplayObservable().bindAndFire(this, (bindingEndPoint, oldData, data) -> {
            // Each true value sets the button's click handler and view model again. A pending
            // auto-start fires on the first show and clears itself, so later shows do not start
            // the visit a second time.
            if(data != null && data) {
                bindingEndPoint._startVideoButton.setVisibility(View.VISIBLE);
                bindingEndPoint._startVideoButton.setOnClickListener(v -> bindingEndPoint._videoHelper.startVideoButtonTapped());
                if(bindingEndPoint._viewModel != null) {
                    bindingEndPoint._startVideoButton.setViewModel(bindingEndPoint._viewModel._startVideoVisitViewModel);
                }
                //Auto-start the video visit when it was requested at launch
                if (bindingEndPoint._startVideoVisitOnLoad) {
                    bindingEndPoint._startVideoVisitOnLoad = false;
                    bindingEndPoint._videoHelper.startVideoButtonTapped();
                }
            } else {
                bindingEndPoint._startVideoButton.setVisibility(View.GONE);
            }
        });

        viewModel._echeckinRequiredForVideoVisitObservable.bind(this, (bindingEndPoint, data) -> {
            Context context = bindingEndPoint.getContext();
            if(context == null) {
                return;
            }
            // The view model can require e-check-in before video; the helper shows the same alert
            // it uses when the server reports that reason.
            bindingEndPoint._videoHelper.echeckinRequiredToStartVideo(context);
        });

        viewModel._showVideoCardObservable.bind(this, (bindingEndPoint, oldData, data) -> {
            // The first true value loads the how-to video link; after a successful setup, later
            // values only toggle visibility. A false value hides the card but keeps
            // _hasHandledVideoCard.
            if(data != null && data) {
                if (bindingEndPoint._hasHandledVideoCard) {
                    bindingEndPoint._videoCardView.setVisibility(View.VISIBLE);
                } else {
                    bindingEndPoint.setupVideoCard();
                }
            } else {
                bindingEndPoint._videoCardView.setVisibility(View.GONE);
            }
        });
    }

    private void resetAllViews() {
        _sectionContainerLinearLayout.removeAllViews();
        _startVideoButton.setVisibility(View.GONE);
        _externalActionsLabel.setVisibility(View.GONE);
        _videoConnectingIndicator.setVisibility(View.GONE);
        _videoCardView.setVisibility(View.GONE);
    }

    private void setupVideoCard() {
        // The VideoResponseViewModel is scoped to the activity, not this fragment, so it is shared
        // with other fragments of that activity. The returned LiveData is observed with this
        // fragment as both lifecycle owner and observer, which routes the response to onChanged
        // and stops delivery once the fragment is destroyed.
        ViewModelProviders.of(FutureAppointmentFragment.this.getActivity()).get(VideoResponseViewModel.class).loadVideoLink(Session.getCurrentPatientContext(), "VideoVisitHowToMobile").observe(this, this);
    }

    @Override
    public void onChanged(VideoResponse videoResponse) {
        // When setupContext returns false the card stays hidden and _hasHandledVideoCard stays
        // false, so the next show event tries loading the link again.
        if (_videoCardView.setupContext(videoResponse)) {
            //setup was successful, therefore we should display the video card
            _videoCardView.setVisibility(View.VISIBLE);
            this._hasHandledVideoCard = true;
        } else {
            //case where the response was not a success or bad data so we should not display the video card
            _videoCardView.setVisibility(View.GONE);
        }
    }

    private void displayDetailsUnavailableError(OrganizationInfo organization, boolean finishActivityAfter) {
        Context context = getContext();
        if(context == null) {
            return;
        }
        //Note that we care specifically about the front of the user being the patient and not them being a child
        if(Session.getUser().isPatient() && Session.getPatientIndex() == 0) {
            //launched against themselves, specifically specifies them in term of the "you"
            if(organization != null && !StringUtils.isNullOrWhiteSpace(organization.getOrganizationName())) {
                displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_org, organization.getOrganizationName()), context.getString(R.string.wp_alert_title_details_not_available), finishActivityAfter);
            //launched against themselves, organization is not known/cannot be determined
            } else {
                displayOkAlertForFragment(R.string.wp_alert_message_appt_details_not_available, R.string.wp_alert_title_details_not_available, finishActivityAfter);
            }
        } else {
            //launched against a dependent, specifically specifies them in terms of the "name"
            if(organization != null && !StringUtils.isNullOrWhiteSpace(organization.getOrganizationName())) {
                displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_org_proxy, organization.getOrganizationName(), Session.getCurrentPatient().getNickname()), context.getString(R.string.wp_alert_title_details_not_available), finishActivityAfter);
            //launched against a dependent, organization is not known/cannot be determined
            } else {
                displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_proxy), context.getString(R.string.wp_alert_title_details_not_available), finishActivityAfter);
            }
        }
    }

    private void makePaymentMobileOptimized(Appointment appointment) {
        // The web payment page needs the CSN, so a blank one does nothing.
        if(getContext() == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }
        startActivityForResult(WebBillPaymentActivity.makeVisitPaymentIntent(getContext(), appointment.getCsn()), FutureAppointmentFragment.REQUEST_CODE_COPAY_PAYMENT);
    }

    private void makePaymentNative(Appointment appointment) {
        if(getContext() == null) {
           return;
        }
        Intent intent = new Intent(getContext(), BillPaymentActivity.class);
        // The payment context travels as the enum's ordinal, so the receiving side has to decode
        // it with the same enum order.
        intent.putExtra("PaymentContext", BillingUtils.PaymentContext.VISIT_PAYMENT.ordinal());
        intent.putExtra("SelectedAppt", appointment);
        startActivityForResult(intent, REQUEST_CODE_COPAY_PAYMENT);
    }

    private void broadcastRefreshFutureAppointments() {
        if(getContext() == null) {
            return;
        }
        // This fragment's own receiver is registered for this action, so it receives the refresh
        // too unless rescheduling is in flight.
        Intent intent = new Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        if(getActivity() != null) {
            // Marks the host activity's result as OK so the screen that started it can see that
            // appointment data changed.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private void launchComponentAppointmentSelectionDialog(Appointment appointment, CompositeAppointmentSelectionPopupType type) {
        //Close a dialog if it needs closing
        closeActiveComponentAppointmentsSelectionDialog();

        ComponentApptSelectionDialog componentApptSelectionDialog = null;
        switch (type) {
            case COPAY:
                componentApptSelectionDialog = CopaySelectionDialog.newInstance(appointment, this);
                break;
            case ECHECKIN:
                componentApptSelectionDialog = EcheckinSelectionDialog.newInstance(appointment, this);
                break;
            case QUESTIONNAIRE:
                componentApptSelectionDialog = QuestionnaireSelectionDialog.newInstance(appointment, this);
                break;
        }
        if(componentApptSelectionDialog == null) {
            return;
        }
        // Without a FragmentManager the dialog is never shown, and the tracking fields keep their
        // earlier values.
        FragmentManager fragmentManager = FutureAppointmentFragment.this.getFragmentManager();
        if(fragmentManager == null) {
            return;
        }

        //Create and show the dialog component
        componentApptSelectionDialog.show(fragmentManager, COMPOSITE_APPT_POPUP_DIALOG_TAG);

        //Keep a reference to the active dialog
        this._activeComponentAppointmentPopup = new WeakReference<>(componentApptSelectionDialog);
        // The type is recorded so it can be saved in onSaveInstanceState and used to set the
        // delegate after recreation.
        this._activeComponentAppointmentPopupType = type;
    }

    private void closeActiveComponentAppointmentsSelectionDialog() {
        if(this._activeComponentAppointmentPopup == null || this._activeComponentAppointmentPopup.get() == null) {
            return;
        }
        this._activeComponentAppointmentPopup.get().dismiss();
        // Both fields are cleared after dismiss, so no later loading or update call reaches the
        // closed dialog.
        this._activeComponentAppointmentPopup = null;
        this._activeComponentAppointmentPopupType = null;
    }

    /**
     * Only a tracked dialog that is still alive is put into its loading state.
     */
    private void setActiveComponentAppointmentSelectionDialogLoading() {
        if(this._activeComponentAppointmentPopup != null && this._activeComponentAppointmentPopup.get() != null) {
            this._activeComponentAppointmentPopup.get().indicateLoading();
        }
    }

    //region IPatientVisitGuideLoadedListener
    @Override
    public void onGetGuideResponse(GetVisitGuideResponse response) {
        // The guide's data is shown in a PdfFragment hosted in a new ComponentActivity; a null
        // response shows nothing.
        if(response != null && getContext() != null) {
            PdfFragment f = PdfFragment.newInstance(
                    getContext(), response.getData(), null,
                    true);
            startActivity(ComponentActivity.makeIntent(getContext(), f));
        }
    }
    //endregion

    //region IEcheckinSelectionDialogDelegate
    @Override
    public void openEcheckin(Appointment appointment) {
        Context context = getContext();
        if(context == null) {
            return;
        }
        // A blank CSN is reported with the generic server error toast instead of opening web
        // check-in.
        if(StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        startActivityForResult(WebCheckInOnlineActivity.makeCheckInOnlineIntent(context,appointment.getCsn(), appointment.getOrganizationInfo(), appointment.isInpatientContext(), false, appointment.isEVisit()), REQUEST_CODE_E_CHECK_IN);
    }

    @Override
    public void openInbox(Appointment appointment) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The appointment is not used; the deep link opens the message inbox.
        DeepLinkManager.launchActivityForEpicHttpDeepLink(context, "epichttp://messages", null);
    }

    @Override
    public void openPostEcheckinDetails(Appointment appointment) {
        Context context = getContext();
        if(context == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }
        Intent intent = WebPostCheckInOnlineActivity.makePostCheckInOnlineIntent(context, appointment.getCsn(), appointment.getOrganizationInfo());

        // The builder can return null, which shows the generic error toast instead.
        if(intent != null) {
            startActivityForResult(intent, REQUEST_CODE_ADDITIONAL_STEPS);
        } else{
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    //region Copay Delegate
    @Override
    public void payCopay(Appointment appointment, CopayDetailViewModel.CopayWorkflow copayWorkflow) {
        Context context = FutureAppointmentFragment.this.getContext();
        if(context == null) {
            return;
        }
        switch (copayWorkflow){
            case MOBILE_OPTIMIZED:
                // Appointment requires the mobile-optimized web payment page.
                makePaymentMobileOptimized(appointment);
                break;
            case NATIVE:
                // Appointment allows the native payment flow.
                makePaymentNative(appointment);
                break;
            case CONFIRM_NATIVE:
                // CONFIRM_NATIVE asks the user first and opens the native flow only on
                // confirmation.
                AppointmentAlertUtil.showConfirmPaymentAlert(context, () -> {
                    makePaymentNative(appointment);
                });
                break;
        }
    }
    //endregion

    //region Questionnaire Delegate
    @Override
    public void openQuestionnaire(String appointmentCsn, OrganizationInfo orgInfo) {
        Context context = getContext();
        if(context == null || StringUtils.isNullOrWhiteSpace(appointmentCsn)) {
            return;
        }

        Intent intent = WebAppointmentQuestionnairesActivity.makeAppointmentQuestionnairesIntent(context, appointmentCsn, orgInfo);
        // The builder can return null, which shows the generic error toast; a completed
        // questionnaire returns under REQUEST_CODE_QUESTIONNAIRES.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_QUESTIONNAIRES);
        } else {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    //region IComponentSelectionDialogDelegate
    @Override
    public void onComponentSelectionDialogDismissed(ComponentApptSelectionDialog selectionDialog) {
        // Clears tracking when the dialog goes away by itself, so later loading or update events
        // do not reach it.
        _activeComponentAppointmentPopup = null;
        _activeComponentAppointmentPopupType = null;
    }
    //endregion

    public enum CompositeAppointmentSelectionPopupType {
        /**
         * Saved to the bundle as a Serializable; enum serialization stores the constant's name, so
         * renaming a constant stops a saved type from restoring.
         */
        ECHECKIN,
        COPAY,
        QUESTIONNAIRE
    }

    /**
     * Loads the session's custom appointment links and their images, then tells the loading
     * listener it is done.
     */
    private class CustomFeatureLoaderHelper {
        private ILoadingListener _loadingListener;
        /**
         * One image loader is reused across loads. Its listener reports the fragment as finishing
         * when there is no activity and forwards completion to the most recent loading listener.
         */
        private CustomFeatureImageLoader _customFeatureImageLoader = new CustomFeatureImageLoader(new CustomFeatureImageLoader.FeatureImageListener() {
            @Override
            public boolean isFinishing() {
                if (getActivity() != null) {
                    return getActivity().isFinishing();
                }
                return true;
            }

            @Override
            public void onImageLoadingComplete() {
                if (_loadingListener != null) {
                    _loadingListener.finishedLoading();
                }
            }
        });

        private void loadCustomFeatures(ILoadingListener loadingListener) {
            // Stored in a field so that the image loader's completion reaches the listener of the
            // latest load.
            CustomFeatureLoaderHelper.this._loadingListener = loadingListener;

            // We are currently loading our view model data, and need to make sure nothing else is wiping the key below.
            Session.add("keep_appointmentLinksLoaded", true);
            CustomFeatureService.getCustomLinks(new CustomFeatureService.IOnGetCustomLinks() {
                @Override
                public void onGetCustomLinks(ObjectList<CustomFeature> objects) {
                    if (objects != null) {
                        ArrayList<CustomFeature> customLinks = objects.getObjectList();
                        // Links are saved in the session before their images load, so they are
                        // stored whether or not the images finish.
                        Session.setUpcomingAppointmentLinks(customLinks);

                        CustomFeatureLoaderHelper.this._customFeatureImageLoader.loadImages(getContext(), customLinks);
                    } else {
                        // A null list or a failed call finishes loading at once; these callbacks
                        // use the listener passed to this call, not the field.
                        if (loadingListener != null) {
                            loadingListener.finishedLoading();
                        }
                    }
                }

                @Override
                public void onFailGetCustomLinks(CallInformation callInformation) {
                    if (loadingListener != null) {
                        loadingListener.finishedLoading();
                    }
                }
            });
        }
    }

    /**
     * Temporarily pins the scroll view to its current position while the section views are being rebuilt,
     * so that the content does not jump while views are added or replaced.
     */
    private class DisableScrollingHelper {
        private ViewTreeObserver.OnScrollChangedListener _scrollListener;
        private Timer _timer;
        private TimerTask _task;

        /**
         * Example: called while scrolled to y=480, any scroll during the next 100 ms snaps back to
         * y=480; calling again within that window pins the new position and restarts the 100 ms
         * from the new call.
         */
        private void disableScrolling(int timeDeltaInMs) {
            //If we've already collected a listener, we don't want to have to deal with it anymore
            _scrollView.getViewTreeObserver().removeOnScrollChangedListener(_scrollListener);

            //Collect the current position
            int currScrollPos = _scrollView.getScrollY();

            //Create (and add) a scroll change listener that scrolls back to the current position
            _scrollListener = () -> {
                // Only the vertical offset is pinned; the horizontal position is left as it is.
                _scrollView.scrollTo(_scrollView.getScrollX(), currScrollPos);
            };
            _scrollView.getViewTreeObserver().addOnScrollChangedListener(_scrollListener);

            //Remove any currently active tasks from the timer
            if(_task != null) {
                // The old task would only remove the listener already removed above, so it is
                // cancelled to leave a single pending task.
                _task.cancel();
            }

            //Restart/ start the timer
            _task = new TimerTask() {
                // Captures the listener current at scheduling time, so a task that runs late never
                // removes a newer listener.
                private final ViewTreeObserver.OnScrollChangedListener _listener = _scrollListener;

                @Override
                public void run() {
                    // Timer tasks run on the timer's own background thread, so the removal is
                    // posted to the scroll view's UI thread.
                    _scrollView.post(() -> _scrollView.getViewTreeObserver().removeOnScrollChangedListener(_listener));
                }
            };
            if (_timer == null) {
                // Created lazily as a daemon timer, so its thread does not keep the process alive.
                _timer = new Timer(true);
            }
            //Remove the listener once the given time has passed
            _timer.schedule(_task, timeDeltaInMs);
        }
    }

    /**
     * Runs the start-video-visit sequence: check whether the visit can be joined, get hardware and
     * permissions on the regular path, optionally consult the wait room, then hand off to the FDI
     * launcher or initialize a session and open the video activity. _videoInitializationRequest
     * doubles as the busy flag that blocks repeated taps, and resetVideoProcess returns everything
     * to idle.
     */
    private class VideoHelper {
        FutureAppointmentFragment _parentFragment;
        private CustomAsyncTask<String> _videoInitializationRequest;
        /**
         * True while the cancel-confirmation alert is up; a response that arrives then is kept in
         * _initializationResponse instead of being acted on.
         */
        private boolean _isCancelInitializationAlertDisplaying = false;
        private InitVideoResponse _initializationResponse;
        /**
         * Last reported room state, so the view model hears about each change between full and
         * available once.
         */
        private boolean conferenceRoomFull = false;

        private VideoHelper(FutureAppointmentFragment futureAppointmentFragment) {
            this._parentFragment = futureAppointmentFragment;
        }

        private void startVideoButtonTapped() {
            // Ignores taps while an initialization request is pending.
            if(this._videoInitializationRequest != null) {
                return;
            }

            Appointment appointment = FutureAppointmentFragment.this._viewModel == null ? null : FutureAppointmentFragment.this._viewModel.getAppointment();
            if(appointment == null) {
                return;
            }

            // Appointments with an FDI ID take the FDI path; others need device video support, and
            // without it the tap does nothing.
            if(appointment.hasFdiID()) {
                this.handleStartFdiVideoVisitAttempt(appointment);
            } else if (MyChartManager.isVideoSupported()) {
                this.handleStartRegularVideoVisitAttempt(appointment);
            }
        }

        /**
         * Maps the server's reason to one alert; any reason not listed, including null, gets the
         * generic initialization-failed alert. joinWindowLengthInMinutes is only used for the
         * out-of-window message when isVidyoVisit is false.
         */
        private void indicateCannotJoinReason(InitVideoResponse.TelemedicineCannotJoinReason cannotJoinReason, Context context, boolean isVidyoVisit, int joinWindowLengthInMinutes) {
            if(cannotJoinReason == InitVideoResponse.TelemedicineCannotJoinReason.CONFERENCE_FULL) {
                indicateJoinVideoFailedConferenceRoomFull();
            } else if(cannotJoinReason == InitVideoResponse.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE) {
                echeckinRequiredToStartVideo(context);
            } else if(cannotJoinReason == InitVideoResponse.TelemedicineCannotJoinReason.OUTSIDE_WINDOW) {
                if(isVidyoVisit) {
                    // Outside the join window for a Vidyo visit: report that the video test succeeded
                    AppointmentAlertUtil.showVideoTestSucceededAlert(context);
                } else {
                    // Outside the join window for an FDI visit
                    AppointmentAlertUtil.showStartVideoErrorBeforeJoinWindowAlert(context, joinWindowLengthInMinutes);
                }
            } else if (cannotJoinReason == InitVideoResponse.TelemedicineCannotJoinReason.HAS_DENY_JOINING_VISIT_SECURITY_POINT) {
                AppointmentAlertUtil.showStartVideoErrorUserHasDenyJoiningVisitSecurityPoint(context);
            } else if (cannotJoinReason == InitVideoResponse.TelemedicineCannotJoinReason.RULE_PREVENTING_JOINING_VIDEO_VISIT) {
                AppointmentAlertUtil.showStartVideoErrorRulePreventsJoiningVideoVisit(context);
            } else {
                AppointmentAlertUtil.showStartVideoErrorInitializationFailed(context);
            }
        }

        private void handleStartFdiVideoVisitAttempt(Appointment appointment) {
            Context context = this._parentFragment.getContext();
            if(context == null) {
                return;
            }

            if(!appointment.canJoinVideoVisit()) {
                // The FDI path passes false for isVidyoVisit and the appointment's early start
                // duration as the join window.
                this.indicateCannotJoinReason(appointment.getCannotJoinReason(), context, false, appointment.getEarlyStartDuration());
            } else {
                this.launchWaitRoomOrVideoVisit(appointment);
            }
        }

        /**
         * Launches the FDI video visit for the appointment.
         * @param appointment The appointment whose video visit to join
         */
        private void startFdiVideoVisit(Appointment appointment) {
            FutureAppointmentFragment.this._videoConnectingIndicator.setVisibility(View.GONE);

            FragmentActivity activity = this._parentFragment.getActivity();
            if (activity != null) {
                TelemedicineUtil.executeFdi(appointment, activity);
            }
        }

        private void handleStartRegularVideoVisitAttempt(Appointment appointment) {
            FragmentActivity fragmentActivity = this._parentFragment.getActivity();
            Context context = this._parentFragment.getContext();
            // Returns without any alert when the host is not a MyChartActivity, because the
            // permission helper below needs one.
            if(!(fragmentActivity instanceof MyChartActivity)) {
                return;
            }

            MyChartActivity myChartActivity = (MyChartActivity) fragmentActivity;
            // The regular path passes true for isVidyoVisit, so OUTSIDE_WINDOW shows the
            // test-succeeded alert here.
            if(!appointment.canJoinVideoVisit()) {
                indicateCannotJoinReason(appointment.getCannotJoinReason(), context, true, appointment.getEarlyStartDuration());
            } else {
                //Checks to make sure that this device has the appropriate hardware
                //This does not actually check the app's permissions, it checks the device.
                DeviceUtil.VideoMissingHardware missingHardware = DeviceUtil.checkVideoHardwareRequirements(fragmentActivity);
                // Missing camera or microphone hardware stops the attempt with an alert before any
                // permission prompt.
                if(missingHardware != DeviceUtil.VideoMissingHardware.ALL_HARDWARE_PRESENT) {
                    AppointmentAlertUtil.showStartVideoErrorMissingHardware(fragmentActivity, missingHardware);
                    return;
                }

                //Should ask for permissions, should show the scenario where they're denied
                PermissionUtil.checkAndRequestForPermissions(myChartActivity,
                        new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        R.string.wp_permissions_videovisit_rationale_title,
                        R.string.wp_permissions_videovisit_rationale_message,
                        PermissionUtil.DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR,
                        R.string.wp_permissions_videovisit_error_title,
                        R.string.wp_permissions_videovisit_error_message,
                        new PermissionUtil.IRequestPermissionListener() {
                            @Override
                            public void onAllPermissionsGranted() {
                                // Only a full grant continues to the wait room or the visit;
                                // denial or dismissal resets the helper.
                                launchWaitRoomOrVideoVisit(appointment);
                            }

                            @Override
                            public void onAllPermissionsNotGrantedRetry() {
                                // On retry the connecting indicator is shown and the permissions
                                // are requested again with this same listener, this time without
                                // the rationale texts.
                                FutureAppointmentFragment.this._videoConnectingIndicator.setVisibility(View.VISIBLE);

                                if(FutureAppointmentFragment.this.getActivity() instanceof MyChartActivity) {
                                    PermissionUtil.checkAndRequestForPermissions(myChartActivity,
                                            new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            PermissionUtil.DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR,
                                            R.string.wp_permissions_videovisit_error_title,
                                            R.string.wp_permissions_videovisit_error_message,
                                            this);
                                }
                            }

                            @Override
                            public void onAllPermissionsNotGranted() {
                                resetVideoProcess();
                            }

                            @Override
                            public void onPermissionsDismissed() {
                                VideoHelper.this.resetVideoProcess();
                            }
                        });
            }
        }

        private void launchWaitRoomOrVideoVisit(Appointment appointment){
            // The provider check is asynchronous. The indicator is shown right after starting it
            // and is hidden by whichever launch path the callback takes.
            if(appointment.hasWaitRoomFdiID()) {
                TelemedicineUtil.getProviderStatus(appointment, new TelemedicineUtil.IGetProviderStatusListener() {
                    @Override
                    public void onSuccessGettingProviderStatus(GetProviderStatusResponse response) {
                        if (response.isProviderConnected()) {
                            // Provider is connected, launch the video visit directly
                            launchVideoVisit(appointment);
                        } else {
                            // Launch wait room
                            launchWaitRoom(appointment);
                        }
                    }

                    @Override
                    public void onFailedGettingProviderStatus(CallInformation callInformation) {
                        // If error getting provider status, launch the video visit directly
                        launchVideoVisit(appointment);
                    }
                });
                FutureAppointmentFragment.this._videoConnectingIndicator.setVisibility(View.VISIBLE);
            } else {
                launchVideoVisit(appointment);
            }
        }

        private void launchVideoVisit(Appointment appointment) {
            // A visit reached here without an FDI ID is initialized through the regular service.
            if (appointment.hasFdiID()) {
                startFdiVideoVisit(appointment);
            } else {
                initializeVideo(appointment);
            }
        }

        private void initializeVideo(Appointment appointment) {
            // Tapping the connecting indicator asks whether to cancel; a new CancelInitListener is
            // created for each tap.
            FutureAppointmentFragment.this._videoConnectingIndicator.setVisibility(View.VISIBLE);
            FutureAppointmentFragment.this._videoConnectingIndicator.setOnClickListener(view -> {
                Context context = FutureAppointmentFragment.this.getContext();
                if(context == null) {
                    return;
                }
                _isCancelInitializationAlertDisplaying = true;
                AppointmentAlertUtil.showConfirmCancelVideoInitialization(context, new CancelInitListener());
            });

            this._videoInitializationRequest = TelemedicineUtil.initializeVideoVisit(appointment, new TelemedicineUtil.IInitializeVideoListener() {
                @Override
                public void onSuccessVideoInitialized(InitVideoResponse response) {
                    // If the cancel alert is open, the response waits for the user's answer;
                    // otherwise it is processed at once.
                    if(_isCancelInitializationAlertDisplaying) {
                        _initializationResponse = response;
                    } else {
                        FutureAppointmentFragment.this._videoConnectingIndicator.setVisibility(View.GONE);
                        processInitializationResponse(appointment, response);
                    }
                }

                @Override
                public void onFailedVideoInitialization(CallInformation callInformation) {
                    // A failed call is reported through the base class with false, and the busy
                    // state is cleared.
                    _parentFragment.onWebServiceTaskFailed(callInformation, false);
                    resetVideoProcess();
                }
            });
        }

        private void processInitializationResponse(Appointment appointment, InitVideoResponse response){
            if(!response.isValid()) {
                handleFailedVideoInitializationResponse(response);
                resetVideoProcess();
                return;
            }
            // A valid response means the room is not full, which is reported before the video
            // starts. Reset then clears the busy state, so the button works again after the video
            // activity returns.
            indicateConferenceRoomAvailable();
            startVideoVisit(appointment, response);
            resetVideoProcess();
        }

        private void handleFailedVideoInitializationResponse(InitVideoResponse response) {
            Context context = _parentFragment.getContext();
            if(context == null) {
                return;
            }

            InitVideoResponse.TelemedicineCannotJoinReason cannotJoinReason = response.getCannotJoinReason();
            // An already-connected patient gets its own alert. Every other failure goes through
            // indicateCannotJoinReason, where the zero join window goes unused because
            // isVidyoVisit is true.
            if(response.getError() != null && response.getError().getErrorID() != null && response.getError().getErrorID() == VideoError.VideoErrorID.PatientAlreadyConnected) {
                AppointmentAlertUtil.showStartVideoErrorUserAlreadyConnectedAlert(context);
            } else {
                indicateCannotJoinReason(cannotJoinReason, context, true, 0);
            }
        }

        private void startVideoVisit(Appointment appointment, InitVideoResponse response) {
            Context context = _parentFragment.getContext();
            if(context == null) {
                return;
            }

            //ensure resources
            System.gc();

            //Launch the activity
            Intent intent = VidyoVisitActivity.makeIntent(context, appointment, response);
            // The result comes back under REQUEST_CODE_VIDEO_CONFERENCE and is checked for an
            // error key in onVideoActivityResult.
            _parentFragment.startActivityForResult(intent, FutureAppointmentFragment.REQUEST_CODE_VIDEO_CONFERENCE);
        }

        private void launchWaitRoom(Appointment appointment) {
            FutureAppointmentFragment.this._videoConnectingIndicator.setVisibility(View.GONE);
            Context context = _parentFragment.getContext();
            if(context == null) {
                return;
            }

            //Launch the activity
            Intent intent = TelehealthWaitingRoomActivity.makeIntent(context, appointment);
            // The wait room result comes back under REQUEST_CODE_WAIT_ROOM.
            _parentFragment.startActivityForResult(intent, REQUEST_CODE_WAIT_ROOM);
        }

    /**
     * Tells the user that they must e-check in before they can start their video visit.
     * @param context The {@link Context} object used to show alert dialogs
     */
        private void echeckinRequiredToStartVideo(Context context) {
            // Uses the view model's appointment rather than a parameter; without one, or with a
            // blank CSN, no alert is shown.
            Appointment appointment = FutureAppointmentFragment.this._viewModel == null ? null : FutureAppointmentFragment.this._viewModel.getAppointment();
            if(appointment == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
                return;
            }

            // The alert hands back the appointment the user picked, which can differ from the one
            // on screen; check-in returns under REQUEST_CODE_E_CHECK_IN.
            AppointmentAlertUtil.showECheckinRequiredAlert(context, appointment, chosenAppointment -> {
                if(StringUtils.isNullOrWhiteSpace(chosenAppointment.getCsn())) {
                    ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = WebCheckInOnlineActivity.makeCheckInOnlineIntent(context, chosenAppointment.getCsn(), chosenAppointment.getOrganizationInfo(), chosenAppointment.isInpatientContext(), false, chosenAppointment.isEVisit());
                this._parentFragment.startActivityForResult(intent, REQUEST_CODE_E_CHECK_IN);
            });

            //hides the progress bar and clears the ongoing videoInitializationRequest task
            resetVideoProcess();
        }

    /**
     * Sets a flag that the video conference room is full and updates the {@link FutureDetailsViewModel} to reflect this state change.<br/>
     * Note, we're guarding against this property being set multiple times because of the potential infinite loop that can occur where we share data
     * between the view models.
     */
        private void indicateJoinVideoFailedConferenceRoomFull() {
            if(this.conferenceRoomFull) {
                return;
            }
            // Example: two full responses in a row call videoConferenceRoomNowFull and show the
            // alert once; a later valid response calls videoConferenceRoomNowAvailable and re-arms
            // this check.
            this.conferenceRoomFull = true;

            if(_viewModel != null) {
                _viewModel.videoConferenceRoomNowFull();

                if(this._parentFragment.getContext() != null) {
                    AppointmentAlertUtil.showStartVideoErrorConferenceFullAlert(this._parentFragment.getContext());
                }
            }
        }

        private void indicateConferenceRoomAvailable() {
            if(!this.conferenceRoomFull) {
                return;
            }
            this.conferenceRoomFull = false;

            if(_viewModel != null) {
                _viewModel.videoConferenceRoomNowAvailable();
            }
        }

        /**
         * Raised when the user elects to continue connecting to their video visit after attempting to cancel it.
         */
        private void continueVideoInitialization() {
            // If no response has arrived yet, nothing happens here: the request is still running,
            // and because the alert flag is now false its success callback will process the
            // response directly.
            if(this._initializationResponse != null) {
                this._videoInitializationRequest = null;
                FutureAppointmentFragment.this._videoConnectingIndicator.setVisibility(View.GONE);
                FutureAppointmentFragment.this._videoConnectingIndicator.setOnClickListener(null);
                Appointment appointment = FutureAppointmentFragment.this._viewModel == null ? null : FutureAppointmentFragment.this._viewModel.getAppointment();
                if(appointment != null) {
                    processInitializationResponse(appointment, this._initializationResponse);
                }
            }
        }

        /**
         * Called when a user elects to no longer try connecting to their video visit and sends a hang-up request to the server.
         */
        private void cancelVideoInitialization() {
            if(this._videoInitializationRequest != null) {
                this._videoInitializationRequest.cancel(true);
                this._videoInitializationRequest = null;
            }

            Appointment appointment = FutureAppointmentFragment.this._viewModel == null ? null : FutureAppointmentFragment.this._viewModel.getAppointment();
            // A hang-up is only sent once a valid response has arrived, since only then is there a
            // video visit key to end; a successful hang-up is silent.
            if(this._initializationResponse != null && this._initializationResponse.isValid() && appointment != null) {
                TelemedicineUtil.sendHangupRequest(appointment, this._initializationResponse.getVideoVisitKey(), new TelemedicineUtil.IHangUpListener() {
                    @Override
                    public void onSuccessHangingUp(String resultKey) {
                        // No need to tell the user this happened
                    }

                    @Override
                    public void onFailedHangingUp(CallInformation callInformation) {
                        FutureAppointmentFragment.this.onWebServiceTaskFailed(callInformation, false);
                    }
                });
            }
            resetVideoProcess();
        }

        /**
         * Clears display and data as it pertains to the loading process of joining a video visit.
         */
        private void resetVideoProcess() {
            // Leaves the helper idle: no pending request, a hidden indicator without a click
            // handler, and no stored response. conferenceRoomFull is kept across resets.
            if(this._videoInitializationRequest != null) {
                this._videoInitializationRequest.cancel(true);
                this._videoInitializationRequest = null;
            }
            FutureAppointmentFragment.this._videoConnectingIndicator.setVisibility(View.GONE);
            FutureAppointmentFragment.this._videoConnectingIndicator.setOnClickListener(null);
            this._isCancelInitializationAlertDisplaying = false;
            this._initializationResponse = null;
        }

        private class CancelInitListener implements DialogUtil.IOnTwoButtonClickListener {

            /**
             * Guards against continuing twice when No is clicked and the dialog then dismisses.
             */
            private boolean hasIndicatedNoClicked = false;

            @Override
            public void onYesClick(DialogInterface dialog, int which) {
                indicateYesClicked();
            }

            @Override
            public void onNoClick(DialogInterface dialog, int which) {
                if(!this.hasIndicatedNoClicked) {
                    indicateNoClicked();
                }
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing without a button counts as No. If a dismissal follows Yes,
                // cancelVideoInitialization has already cleared _initializationResponse, so the
                // continue call finds nothing to process. The flag resets afterwards.
                if(!this.hasIndicatedNoClicked) {
                    indicateNoClicked();
                }
                this.hasIndicatedNoClicked = false;
            }

            private void indicateNoClicked() {
                this.hasIndicatedNoClicked = true;
                _isCancelInitializationAlertDisplaying = false;
                continueVideoInitialization();
            }

            private void indicateYesClicked() {
                _isCancelInitializationAlertDisplaying = false;
                cancelVideoInitialization();
            }
        }
    }

    /**
     * Watches the view model's signup event and walks the user through enabling push notifications
     * for this device.
     */
    private class OnDemandNotificationHelper {
        private void beginObservingOnDemandNotificationInformation(FutureDetailsViewModel viewModel) {
            // Removes only the bindings held by this helper object, separately from the fragment's
            // own bindings.
            PEBindingManager.removeBindingsFromObserver(this);
            viewModel._checkOnDemandNotificationsSignupObservable.bind(this, bindingEndPoint -> bindingEndPoint.checkOnDemandNotifications());
        }

        /**
         * Checks the status of on demand notifications as they pertain to this device and launches alerts as necessary.
         */
        private void checkOnDemandNotifications() {
            Context context = FutureAppointmentFragment.this.getContext();
            if(context == null) {
                return;
            }

            //Don't show alerts if we already know that a notification has been sent.
            if(Objects.requireNonNull(FutureAppointmentFragment.this._viewModel.getAppointment()).getHasNotificationBeenSent()) {
                return;
            }

            if(!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                //This device has notifications turned off.
                //Offer to open the app's notification settings.
                DialogUtil.showYesNoDialog(context, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationonsblockedtext, R.string.wp_generic_yes, R.string.wp_generic_no, new DialogUtil.IOnTwoButtonClickListener() {
                    @Override
                    public void onYesClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", context.getPackageName());
                        intent.putExtra("app_uid", context.getApplicationInfo().uid);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        FutureAppointmentFragment.this.startActivity(intent);
                    }

                    @Override
                    public void onNoClick(DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                return;
            }

            //Whether the device's pnstatus is on or off will determine whether to show the alert or not
            if(ThisDevice.getInstance().getPnStatus() == Device.PnStatus.ON) {
                DialogUtil.showOkDialog(context, R.string.wp_videovisit_notificationontitle, R.string.wp_videovisit_notificationontext);
            } else {
                DialogUtil.showYesNoDialog(context, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationtext, R.string.wp_generic_yes, R.string.wp_generic_no, new DialogUtil.IOnTwoButtonClickListener() {
                    //If the user clicks Yes, we should change this device's PN status to On and save the device to the server
                    //Otherwise, we do nothing. We don't need to store a preference that explicitly says No.
                    @Override
                    public void onYesClick(DialogInterface dialog, int which) {
                        // The status is set on the device object before saving; toasts report
                        // success or failure, and a server error shows nothing.
                        ThisDevice.getInstance().setPnStatus(Device.PnStatus.ON);
                        DeviceService.saveDevice(ThisDevice.getInstance(), false, new DeviceService.IDeviceSave() {
                            @Override
                            public void onSave() {
                                ToastUtil.makeText(context, R.string.wp_videovisit_savesuccessfultoast, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailSave() {
                                ToastUtil.makeErrorText(context, R.string.wp_videovisit_saveunsuccessfultoast, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void OnServerError(CallInformation callInformation) {
                            }
                        });
                    }

                    @Override
                    public void onNoClick(DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }
    }

    // Reloads the appointment when its arrival status changes or future appointments need refreshing
    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }

            String action = intent.getAction();
            // Actions are compared exactly, and a blank action is ignored.
            if(StringUtils.isNullOrWhiteSpace(action)) {
                return;
            }

            //Both actions are treated the same: reload the data
            if("APPOINTMENT_ARRIVAL_STATUS_CHANGED".equals(action) ||
                "epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments".equals(action)) {
                if(_viewModel == null) {
                    return;
                }

                //If we're coming back from web scheduling, the activity result handles the reload
                if(_webSchedulingActivityInFlight) {
                    return;
                }

                // Loads with the broadcast's context, which can be used while the fragment is not
                // in front.
                _viewModel.loadData(context);
            }
        }
    };
}
