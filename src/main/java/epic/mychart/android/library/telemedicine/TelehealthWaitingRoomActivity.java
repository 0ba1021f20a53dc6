package epic.mychart.android.library.telemedicine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.CustomFeatureService;
import epic.mychart.android.library.springboard.FdiContextItem;
import epic.mychart.android.library.springboard.GetExtensibleLinkResponse;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for telehealth appointment waiting room.
 */
@SuppressWarnings("ldjava:MissingSummary")
public class TelehealthWaitingRoomActivity extends TitledMyChartActivity {
    //region Static members
    private static final String EXTRAS_APPOINTMENT = "appointment";

    /**
     * Time in milliseconds (3 × 1000 = 3000) that the "provider connecting" overlay stays up
     * before the timer advances to the visit or re-initializes.
     */
    private static final long PROVIDER_CONNECTION_OVERLAY_DELAY = 3 * 1000; // in milliseconds
    /**
     * Time in milliseconds (3000) between a "not connected" status response and the next poll.
     */
    private static final long PROVIDER_STATUS_CHECK_DELAY = 3 * 1000; // in milliseconds

    /**
     * Creates an {@link Intent} to launch {@link TelehealthWaitingRoomActivity}.
     *
     * @param context {@link Context} in which the activity will be launched in.
     * @param appointment {@link Appointment} for which the telehealth waiting room is being opened.
     *
     * @return An {@link Intent} to launch {@link TelehealthWaitingRoomActivity}.
     */
    public static Intent makeIntent(Context context, Appointment appointment) {
        Intent intent = new Intent(context, TelehealthWaitingRoomActivity.class);
        intent.putExtra(EXTRAS_APPOINTMENT, (Parcelable)appointment);
        // If an instance is already in the task, the activities above it are cleared rather than a
        // second waiting room being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }
    //endregion

    //region Members
    private Appointment _appointment;
    /**
     * Null until initialization succeeds. While it is null, hangup() and sendWaitRoomJoinStatus()
     * send nothing, and advanceToVisit() starts initialization instead of advancing.
     */
    private InitVideoResponse _initResponse;

    private AsyncTask _getWaitRoomUrlRequest;
    private CustomAsyncTask<String> _initializeRequest;
    private CustomAsyncTask<String> _getProviderStatusRequest;

    private Timer _providerStatusTimer;
    private Timer _connectionOverlayTimer;

    /**
     * True once the provider connects, or once the wait room URL fails to load. It makes onStart
     * and the init callback go straight to the visit instead of polling or joining the wait room.
     */
    private boolean _providerConnected = false;
    /**
     * Set only by advanceToVisit, right before finish(). While it is true, onDestroy sends no
     * hangup, so the video visit key handed to the next screen stays live.
     */
    private boolean _isAdvancing = false; // To determine whether this Activity should hangup()
    //endregion

    //region Activity Lifecycle

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedState) {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected int layoutID() {
        return R.layout.wp_apt_wait_room;
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void doLoad() {

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if launched without extras, so launch only through makeIntent.
        _appointment = getIntent().getExtras().getParcelable(EXTRAS_APPOINTMENT);

        IdleTimer.addExtraTimeoutListener(_timeoutListener);

        // The URL load and session initialization run in parallel. If the URL fails, the visit
        // starts without the wait room page.
        loadWaitRoomUrl();
        // No state is packed across configuration changes. A recreated instance therefore loads
        // the URL and initializes again.
        initializeSession();
    }

    @Override
    protected void onStart() {
        // onStop cancels polling and the overlay timer, so each start resumes where the flow left
        // off. It either advances at once or restarts polling.
        if (_providerConnected) {
            advanceToVisit();
        } else {
            sendProviderStatusCheck();
        }

        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The notification appears only when leaving without finishing, and onResume clears it
        // again.
        if (!isFinishing()) {
            NotificationUtil.postOngoingVideoVisitWaitRoomNotification(this, _appointment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        clearOngoingCallNotification();
    }


    @Override
    protected void onStop() {
        // Cancels both timers. If this happens during the overlay delay, the next onStart advances
        // instead, because _providerConnected is already set.
        clearTimers();
        if (_getProviderStatusRequest != null) {
            _getProviderStatusRequest.cancel(true);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        clearTimers();
        clearRequests();

        // isFinishing() distinguishes between a full close and a transient onDestroy (i.e., device orientation change).
        if (isFinishing()) {
            IdleTimer.removeExtraTimeoutListener(_timeoutListener);
            clearOngoingCallNotification();

            if (!_isAdvancing) { // This Activity should only hangup if it is NOT advancing
                hangup();
            }
        }

        super.onDestroy();
    }
    //endregion

    /**
     * Clears timers in this Activity.
     */
    private void clearTimers() {
        if (_providerStatusTimer != null) {
            _providerStatusTimer.cancel();
            // A cancelled Timer rejects further schedule calls. It is nulled so
            // queueProviderStatusCheck creates a new one.
            _providerStatusTimer.purge();
            _providerStatusTimer = null;
        }

        if (_connectionOverlayTimer != null) {
            _connectionOverlayTimer.cancel();
            _connectionOverlayTimer.purge();
            _connectionOverlayTimer = null;
        }
    }

    /**
     * Cleans up requests in this Activity.
     */
    private void clearRequests() {
        if (_initializeRequest != null) {
            _initializeRequest.cancel(true);
            _initializeRequest = null;
        }

        if (_getWaitRoomUrlRequest != null) {
            _getWaitRoomUrlRequest.cancel(true);
            _getWaitRoomUrlRequest = null;
        }

        if (_getProviderStatusRequest != null) {
            _getProviderStatusRequest.cancel(true);
            _getProviderStatusRequest = null;
        }
    }

    /**
     * Sends a hangup request if there was a response.
     */
    private void hangup() {
        // Before initialization succeeds there is no video visit key, so nothing is sent.
        if (_initResponse != null) {
            TelemedicineUtil.sendHangupRequest(_appointment, _initResponse.getVideoVisitKey(), null);
        }
    }

    /**
     *
     * Idle Timer Listener
     *
     */
    private final WPAPIIdleTimer.IWPOnIdleTimeoutListener _timeoutListener = new WPAPIIdleTimer.IWPOnIdleTimeoutListener() {
        @Override
        public void onIdleTimeout() {
            // Hangs up the session but leaves this activity open.
            clearOngoingCallNotification();
            hangup();
        }

        @Override
        public void onIdleTimeoutComplete() {

        }
    };

    /**
     * Loads the wait room URL based on the {@link Appointment} information.
     */
    private void loadWaitRoomUrl() {
        final String waitRoomFdiID = _appointment.getWaitRoomFdiID();
        List<FdiContextItem> contextItems = TelemedicineUtil.getContextItemsForFdi(_appointment);

        _getWaitRoomUrlRequest = CustomFeatureService.getExtensibleLinkTask(this, Session.getCurrentPatient(), CustomFeature.createFDIFeature(waitRoomFdiID, false),
                contextItems, new CustomFeatureService.IOnGetExtensibleLink() {
                    @Override
                    public void onGetExtensibleLink(GetExtensibleLinkResponse extensibleLinkResponse) {
                        String url = extensibleLinkResponse.getUrl();
                        loadWaitRoomPage(url);
                    }

                    // If we fail to load the wait room URL, let's just continue with the video visit
                    @Override
                    public void onFailGetExtensibleLink(CallInformation callInformation) {
                        _providerConnected = true; // Mark provider connected before advancing to the visit.
                        advanceToVisit();
                    }
                }, _appointment.getOrganizationInfo());
    }

    /**
     * Loads the wait room page.
     *
     * @param waitRoomUrl Url for the wait room page.
     */
    private void loadWaitRoomPage(String waitRoomUrl) {
        WebView webView = (WebView) findViewById(R.id.WP_WaitRoom_WebView);
        // With a WebViewClient set, page navigation stays in this WebView rather than opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(waitRoomUrl);
    }

    /**
     * Sends a provider status request.
     */
    private void sendProviderStatusCheck() {
        _getProviderStatusRequest = TelemedicineUtil.getProviderStatus(_appointment, new TelemedicineUtil.IGetProviderStatusListener() {
            @Override
            public void onSuccessGettingProviderStatus(GetProviderStatusResponse response) {
                receiveProviderStatus(response);
            }

            @Override
            public void onFailedGettingProviderStatus(CallInformation callInformation) {
                handleFailedTask(callInformation, true);
            }
        });
    }

    /**
     * Function for processing a provider status response and performing the appropriate actions after.
     *
     * @param providerStatusResponse Response for determining whether the provider has connected.
     */
    private void receiveProviderStatus(GetProviderStatusResponse providerStatusResponse) {
        if (providerStatusResponse.isProviderConnected()) {
            onProviderConnect();
        } else {
            // Polling repeats every 3000 ms until the provider connects, a request fails, or
            // onStop cancels it.
            queueProviderStatusCheck();
        }
    }

    /**
     * Causes the activity to wait a certain amount of time before checking the provider's status again.
     */
    private void queueProviderStatusCheck() {
        // One Timer is reused across polls until clearTimers drops it.
        if (_providerStatusTimer == null) {
            _providerStatusTimer = new Timer();
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                sendProviderStatusCheck();
            }
        };

        _providerStatusTimer.schedule(timerTask, PROVIDER_STATUS_CHECK_DELAY);
    }

    /**
     * Called when the provider has successfully connected. Advances the user to the video visit screen in a set amount of time.
     */
    private void onProviderConnect() {
        // Ends the session opened for the wait room before the visit itself starts.
        hangup();

        // With an empty FDI ID, the wait-room init response is discarded, or its pending request
        // cancelled. The initializeSession call from the overlay timer then supplies the key for
        // the visit.
        if (_appointment.getFdiID().equals("")) {
            if (_initResponse == null) {
                if (_initializeRequest != null) {
                    _initializeRequest.cancel(true);
                } else {
                    _initResponse = null;
                }
            } else {
                _initResponse = null;
            }
        }

        _providerConnected = true;

        showProviderConnectionOverlay();
        startProviderConnectionTimer();

        if (_appointment.getFdiID().equals("")) {
            System.gc();
        }
    }

    /**
     * Shows the overlay that indicates that the provider has connected and that we're launching the video visit flow.
     */
    private void showProviderConnectionOverlay() {
        FrameLayout overlay = (FrameLayout) findViewById(R.id.WP_WaitRoom_Overlay);
        overlay.setVisibility(View.VISIBLE);

        TextView overlayText = (TextView) findViewById(R.id.WP_WaitRoom_Overlay_Text);
        overlayText.setText(getString(R.string.wp_appointment_wait_room_provider_connecting, _appointment.getPrimaryProvider().getName()));
    }

    /**
     * Sets the timer that will eventually cause the activity to advance to the video visit.
     */
    private void startProviderConnectionTimer() {
        _connectionOverlayTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // An empty FDI ID means the in-app video visit: initialize a new session, and its
                // success callback advances because _providerConnected is true. Otherwise the FDI
                // is launched directly.
                if (_appointment.getFdiID().equals("")) {
                    initializeSession();
                } else {
                    advanceToVisit();
                }
            }
        };

        _connectionOverlayTimer.schedule(timerTask, PROVIDER_CONNECTION_OVERLAY_DELAY);
    }

    /**
     * Initializes the video session and stores the resulting response for use in the video visit.
     */
    private void initializeSession() {
        _initializeRequest = TelemedicineUtil.initializeVideoVisit(_appointment, new TelemedicineUtil.IInitializeVideoListener() {
            @Override
            public void onSuccessVideoInitialized(InitVideoResponse initVideoResponse) {
                _initResponse = initVideoResponse;
                // After the provider has connected, a successful init goes straight to the visit.
                // Before that, it only reports joining the wait room.
                if (_providerConnected) {
                    advanceToVisit();
                } else {
                    sendWaitRoomJoinStatus();
                }
            }

            @Override
            public void onFailedVideoInitialization(CallInformation callInformation) {
                handleFailedTask(callInformation, true);
            }
        });
    }

    /**
     * Sends a request indicating that the member has joined the wait room.
     */
    private void sendWaitRoomJoinStatus() {
        if (_initResponse == null) {
            return;
        }

        TelemedicineUtil.sendWaitRoomJoinRequest(_appointment, _initResponse.getVideoVisitKey(), new TelemedicineUtil.IJoinWaitingRoomListener() {
            @Override
            public void onFailedJoining(CallInformation callInformation) {
                handleFailedTask(callInformation, true);
            }

            @Override
            public void onSuccessJoining(String videoVisitKey) {

            }
        });
    }

    /**
     * Stops the wait room activity and moves to the video visit.
     */
    private void advanceToVisit() {
        // There is no key to advance with yet. The init callback calls back here once it succeeds,
        // because _providerConnected is true at that point.
        if (_initResponse == null) {
            initializeSession();
            return;
        }

        _isAdvancing = true;

        // The FDI path does not use this session's key, so it hangs up first. The in-app path
        // passes the key on to VidyoVisitActivity.
        if (!_appointment.getFdiID().equals("")) {
            hangup();
            TelemedicineUtil.executeFdi(_appointment, this);
        } else {
            startActivity(VidyoVisitActivity.makeIntent(this, _appointment, _initResponse));
        }
        // Finishes with _isAdvancing set, so onDestroy sends no second hangup.
        finish();
    }

    /**
     * Clears the ongoing call notification if it exists.
     */
    private void clearOngoingCallNotification() {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancelling an ID that is not showing has no effect.
            notificationManager.cancel(R.id.wp_VideoCallNotification);
        }
    }
}
