/*
 * Runs a video visit: on creation it writes a bundled CA certificate file on a background thread,
 * initializes the shared video manager with that file's path and logs into the room portal. The
 * manager's callbacks arrive as messages on VideoHandler, which joins the conference over SOAP,
 * reports the joined status to the server, switches between the waiting-room and full-screen
 * layouts, and turns mute events into streaming-status updates. Sensor readings choose the camera
 * orientation, and audio is routed to the voice-call stream through the speaker or a wired
 * headset. Lifecycle callbacks pause and resume streams, post or cancel an ongoing-call
 * notification and release audio on destroy. Hanging up goes through a yes/no dialog and sign-off,
 * then a LOGOUT message finishes the activity, and error keys go back to the caller in the result
 * Intent.
 */
package epic.mychart.android.library.telemedicine.vidyo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vidyo.LmiDeviceManager.LmiDeviceManagerView;
import com.vidyo.LmiDeviceManager.LmiVideoCapturer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.customviews.ToolbarImageButton;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.telemedicine.OkResponse;
import epic.mychart.android.library.telemedicine.StreamingStatusService;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.telemedicine.VideoStreamStatus;
import epic.mychart.android.library.telemedicine.VideoUser;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity representing video visits. This is the interface between MyChart and Vidyo. This activity launches the call
 * and hangs up the call.
 */
public class VidyoVisitActivity extends TitledMyChartActivity implements SensorEventListener, LmiDeviceManagerView.Callback, DialogUtil.IOnThreeButtonClickListener
{
    /**
     * Equals 180 divided by pi; setVideoOrientation multiplies the radian angles from
     * SensorManager.getOrientation by it to get whole degrees, which it compares against its 45
     * and 135 degree thresholds.
     */
    private static final float DEGREE_PER_RADIAN = 57.295780F;
    /**
     * Name of the file that the raw certificate resource is copied to; the resulting path is what
     * _app.initialize receives.
     */
    private static final String VIDYO_CA_FILENAME = "ca-certificates.crt";
    /**
     * Extra keys shared by makeIntent and onCreate; if the two sides used different keys,
     * getParcelable would return null and later calls on the appointment or response would fail.
     */
    private static final String EXTRAS_APPOINTMENT = "appointment";
    private static final String EXTRAS_VIDEORESPONSE = "initvideoresponse";
    /**
     * Milliseconds the toolbar stays up after showToolbar before _fadeOutButtonsRunnable hides it.
     */
    private static final long TOOLBAR_VISIBLE_DURATION = 5000;

    /**
     * Orientation codes handed to _app.setOrientation; setVideoOrientation picks one from the
     * sensors, and toggleCamera briefly forces ORIENTATION_LEFT.
     */
    private static final int ORIENTATION_UP = 0;
    private static final int ORIENTATION_DOWN = 1;
    private static final int ORIENTATION_LEFT = 2;
    private static final int ORIENTATION_RIGHT = 3;

    /**
     * Gates LmiDeviceManagerViewRender, so frames are drawn only between startDevices and
     * stopDevices; enterWaitingRoom also checks it before resetting the feed.
     */
    private boolean _doRender = false;
    /**
     * Set once login has handed credentials to the manager and cleared in hangup and onDestroy;
     * getCertificatePath checks it so a finished certificate write does not log in a second time.
     */
    private boolean _loginStatus = false;
    private MyChartManager _app;
    private LmiDeviceManagerView _videoView;
    private Appointment _appointment;
    private InitVideoResponse _initVideoResponse;
    private Handler _messageHandler;
    private TextView _statusText;
    private boolean _microphoneMuted;
    private boolean _videoMuted;
    /**
     * Mirrors the latest server camera mute; onResume turns a true value into _shouldToggleCamera,
     * so the next server unmute sends one camera toggle event.
     */
    private boolean _providerMutedVideo;
    private boolean _shouldToggleCamera;

    private SensorManager _sensorManager;
    /**
     * Latest accelerometer and magnetometer vectors; getRotationMatrix needs both, so a reading
     * from one sensor is combined with the last stored reading of the other.
     */
    private final float[] _mGData = new float[3];
    private final float[] _mMData = new float[3];
    /**
     * Sixteen elements hold 4x4 matrices, a size that getRotationMatrix and getOrientation both
     * accept.
     */
    private final float[] _mR = new float[16];
    private final float[] _mI = new float[16];
    private final float[] _mOrientation = new float[3];
    /**
     * -1 matches no orientation code, so the first orientation computed always counts as a change
     * and is sent to the manager; startDevices resets it to force that again.
     */
    private int _currentOrientation = -1;

    private LinearLayout _toolbar;
    private ToolbarImageButton _cameraButton;
    private ToolbarImageButton _microphoneButton;
    private ImageButton _hangupButton;
    /**
     * First child of the toolbar when the buttons are in portrait order; isToolbarInPortraitLayout
     * compares against it to decide whether a reversal is needed.
     */
    private View _firstPortraitToolbarView;
    private Animation _toolbarFadeOut;
    private Animation _toolbarFadeIn;
    /**
     * Shorter side of the window in pixels, set in setupBasicLayout; a third of it becomes the
     * provider picture size.
     */
    private int _displayWidth;

    private LinearLayout _mainVideoView;
    private View _waitingRoomTopView;

    /**
     * Camera index passed to _app.setCameraDevice both when the call starts and when SHOW_VIDEO
     * arrives.
     */
    public final int FRONT_CAMERA = 1;

    private boolean _videoVisible = false;
    /**
     * True only after the server accepted the joined status; a SHOW_VIDEO message that arrives
     * earlier sets _shouldShowVideo instead, and sendConnectionStatusJoined shows the video once
     * the join is accepted.
     */
    private boolean _connected = false;
    private boolean _shouldShowVideo = false;
    /**
     * Set before the SOAP join is posted, so repeated LOGIN_SUCCESSFUL messages send at most one
     * join request.
     */
    private boolean _joinConferenceSent = false;

    /**
     * Request in flight on the non-service path; each new status request cancels it, so only the
     * most recent state is sent, and the listener clears it once the request completes or fails.
     */
    private CustomAsyncTask<String> _streamingStatusTask;
    /**
     * Last status requested before filtering; the handler's mute and unmute cases read it to work
     * out the next combined audio and video state.
     */
    private VideoStreamStatus _status = VideoStreamStatus.Undefined;
    /**
     * While false, sendSetStreamingStatusRequest drops every request; toggleCamera clears it for
     * the duration of the camera reset, and endConference clears it with nothing to set it back.
     */
    private boolean _sendStreamingUpdates = true;
    /**
     * Cleared when joining fails, so the LOGOUT that follows does not finish the activity and the
     * error alert stays on screen.
     */
    private boolean _shouldFinish = true;
    /**
     * Armed when toggleCamera's delay ends; the next dropped request then turns updates back on,
     * so that request itself is still not sent.
     */
    private boolean _startStreamingAfterNextStatus = false;
    /**
     * True while the video fills the screen; onConfigurationChanged reapplies the full-screen
     * weights when it is set, so rotating does not bring back the split layout.
     */
    private boolean _inConference = false;

    private AudioManager _audioManager;
    /**
     * Volume stream in effect before setupAudioForEngagement switches to the voice-call stream;
     * onDestroy restores it.
     */
    private int _originalAudioStream;

    /**
     * The same instance goes to requestAudioFocus and abandonAudioFocus, which is what lets
     * stopDevices release the focus that was taken.
     */
    private final AudioManager.OnAudioFocusChangeListener _audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        public void onAudioFocusChange(int focusChange)
        {
            // Empty listener - don't really care what happens right now
        }
    };
    /**
     * Tracks registration of _deviceManager; stopDevices can run more than once, and unregistering
     * a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean _deviceManagerRegistered = false;
    private final BroadcastReceiver _deviceManager = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The headset-plug broadcast's "state" extra is 0 when unplugged: audio then goes to
            // the speaker in normal mode; any other value selects in-call mode with the speaker
            // off, so sound plays through the headset.
            if ((Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))) {
                int state = intent.getIntExtra("state", 0);
                if(state == 0) {
                    _audioManager.setMode(AudioManager.MODE_NORMAL);
                    _audioManager.setSpeakerphoneOn(true);
                } else {
                    _audioManager.setMode(AudioManager.MODE_IN_CALL);
                    _audioManager.setSpeakerphoneOn(false);
                }
            }
        }
    };

    // Tracks whether the yes/no dialog is showing and whether to finish once it is dismissed.
    private boolean _dialogShowing = false;
    /**
     * Set by the LOGOUT handler while the yes/no dialog is open; noClicked and nothingClicked then
     * finish the activity once the user dismisses it.
     */
    private boolean _shouldExitOnDialogDismissal = false;
    /**
     * Set in hangupCall; the LOGOUT handler reads it to tell a user hang-up apart from a
     * connection that dropped.
     */
    private boolean _hangupInitiated = false;
    /**
     * Guards setResultForError so that only the first error key reaches the result Intent.
     */
    private boolean _errorReported = false;

    /**
     * Posted to the main-looper handler when the idle timer fires; because the background-timeout
     * key is recorded before sign-off, the lost-internet key that the resulting LOGOUT tries to
     * set is ignored, and the ongoing-call notification is cancelled.
     */
    private final Runnable _backgroundLogoutRunnable = new Runnable()
    {
        @Override
        public void run() {
            setResultForError("vidyo_error_background_timeout");
            _app.signoff();

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(R.id.wp_VideoCallNotification);
            }
        }
    };

    /**
     * Registered with IdleTimer in onCreate and removed in onDestroy; the timer starts in onPause
     * and stops in onResume, so a timeout can only come while the activity is in the background,
     * and the work is posted to _messageHandler instead of running inline.
     */
    private final WPAPIIdleTimer.IWPOnIdleTimeoutListener _videoTimeoutListener = new WPAPIIdleTimer.IWPOnIdleTimeoutListener() {
        @Override
        public void onIdleTimeout() {
            _messageHandler.post(_backgroundLogoutRunnable);
        }

        @Override
        public void onIdleTimeoutComplete() {
            // We don't need to do anything here, as we signed off the user in onIdleTimeout()
        }
    };

    /**
     * Creates and returns the Intent for launching a VidyoVisitActivity.
     *
     * @param appointment The Appointment object for the telemedicine appointment.
     * @param response The response from the InitVideo call.
     * @return The new Intent
     */
    public static Intent makeIntent(Context context, Appointment appointment, InitVideoResponse response) {
        // The appointment and init-video response travel as parcelable extras under the keys
        // onCreate reads back.
        Intent intent = new Intent(context, VidyoVisitActivity.class);
        intent.putExtra(EXTRAS_APPOINTMENT, appointment);
        intent.putExtra(EXTRAS_VIDEORESPONSE, response);
        return intent;
    }

    private void getCertificatePath() {
        // Captured because inside the anonymous AsyncTask, this refers to the task, while
        // writeToFile and initialize need the activity.
        final VidyoVisitActivity context = this;

        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                String versionName = null;
                // Version name saved after the last successful write; when nothing is stored, the
                // "0" default is what the current version name is compared against.
                String lastVersionName = Storage.getApplicationString("LastMyChartVersionVidyoCa", "0");
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // Shouldn't happen as we are specifying our own package name.
                }

                // The certificate file is rewritten only when the stored version differs from the
                // installed one; for example, stored "0" and installed "5.2" forces a rewrite, and
                // a null versionName from a failed lookup never equals the stored string, so it
                // also forces one.
                boolean needFileReplaced = !lastVersionName.equals(versionName);
                InputStream ca = getResources().openRawResource(R.raw.ca_certificates);

                String certificatesPath = DeviceUtil.writeToFile(ca, VIDYO_CA_FILENAME, needFileReplaced, context);
                // The version is recorded only when a path came back, so a failed write is tried
                // again on the next launch.
                if (versionName != null && certificatesPath != null) {
                    Storage.setApplicationString("LastMyChartVersionVidyoCa", versionName);
                }

                GenericUtil.closeCloseable(ca);

                return certificatesPath;
            }

            @Override
            protected void onPostExecute(String path) {
                // Runs on the main thread; a null path means the certificate file could not be
                // written, so no initialize or login is attempted.
                if (path != null) {
                    // initialize must succeed before login, which sends credentials through the
                    // same manager; login is skipped if it already ran.
                    if (!_app.initialize(path, context)) {
                        displayOkAlert(R.string.wp_generic_deviceerror, R.string.wp_generic_deviceerrortitle,
                                true);
                    } else if (!_loginStatus) {
                        login();
                    }
                } else {
                    displayOkAlert(R.string.wp_videovisit_errormsg, R.string.wp_videovisit_errortitle,
                            true);
                }
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen mode hides the status bar so the video and toolbar take the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no appointment or video response, so the activity finishes and
        // returns before the handler, sensors or audio are set up.
        if (extras != null) {
            _appointment = extras.getParcelable(EXTRAS_APPOINTMENT);
            _initVideoResponse = extras.getParcelable(EXTRAS_VIDEORESPONSE);
        } else {
            this.finish();
            return;
        }

        // The handler runs on the main looper and is given to the manager, so manager callbacks
        // arrive as messages dispatched in VideoHandler.handleMessage.
        _messageHandler = new VideoHandler(this);
        try {
            _app = MyChartManager.getMyChartManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        _app.setHandler(_messageHandler);
        // Returns at once; login happens later in the task's onPostExecute, after the certificate
        // path is known.
        getCertificatePath();

        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = _sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are needed, because onSensorChanged builds the rotation matrix from gravity
        // and magnetic readings together.
        _sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_NORMAL);
        _sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_NORMAL);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        _audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // Read before setupAudioForEngagement changes the volume control stream, so onDestroy can
        // put the original back.
        _originalAudioStream = getVolumeControlStream();
        setupAudioForEngagement();

        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());

        // Lets an idle timeout sign the user off while the call sits in the background.
        IdleTimer.addExtraTimeoutListener(_videoTimeoutListener);
    }

    /**
     * Asks for lasting audio focus on the voice-call stream; only when it is granted does it point
     * the volume keys at that stream, make sure the stream is audible, route to the speaker unless
     * a wired headset is in, and start listening for headset plugs. If focus is refused, nothing
     * changes and no receiver is registered.
     */
    private void setupAudioForEngagement() {
        if (_audioManager == null) {
            return;
        }

        // Request audio focus for playback
        int result = _audioManager.requestAudioFocus(_audioFocusListener,
                // Use the voice call stream.
                AudioManager.STREAM_VOICE_CALL,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            // A volume of 0 would make the call silent, so it jumps to the stream maximum;
            // otherwise ADJUST_SAME keeps the level and only shows the volume panel.
            if(_audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) == 0) {
                int maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                _audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, AudioManager.FLAG_SHOW_UI);
            } else {
                _audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI);
            }

            _audioManager.setMode(AudioManager.MODE_NORMAL);
            if (!_audioManager.isWiredHeadsetOn()) {
                _audioManager.setSpeakerphoneOn(true);
            }

            registerReceiver(_deviceManager, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            _deviceManagerRegistered = true;
        }
    }

    /**
     * Logs the user in.
     */
    public void login() {
        // Uses the vendor user's name and password and the room portal address; success is
        // reported later as a LOGIN_SUCCESSFUL message, which triggers the join request. With no
        // user, an error alert is shown and the flag stays false.
        VideoUser user = _initVideoResponse.getVendor().getUser();
        if (user != null) {
            _app.login(_initVideoResponse.getVendor().getRoom().getPortalAddress(), user.getUsername(),
                    user.getPassword());
            _loginStatus = true;
        } else {
            displayOkAlert(R.string.wp_videovisit_errormsg, R.string.wp_videovisit_errortitle,
                    true);
            _loginStatus = false;
        }
    }

    /**
     * Sends the hang up request and shows the dialog informing the user that the call is ending.
     */
    protected void hangup() {
        // Needs both the appointment and the init response; success of the hang-up request is
        // ignored, and failure goes to handleFailedTask. The hanging-up overlay is shown whether
        // or not the request succeeds.
        if (_appointment != null && _initVideoResponse != null) {
            TelemedicineUtil.sendHangupRequest(_appointment, _initVideoResponse.getVideoVisitKey(),
                    new TelemedicineUtil.IHangUpListener() {
                        @Override
                        public void onSuccessHangingUp(String xml) {
                        }

                        @Override
                        public void onFailedHangingUp(CallInformation response) {
                            handleFailedTask(response, false);
                        }
                    });
            _loginStatus = false;

            // Show the Hanging Up... dialog.
            LinearLayout dialog = (LinearLayout) findViewById(R.id.WP_Video_HangupDialog);
            if (dialog != null) {
                dialog.setVisibility(LinearLayout.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The idle timer runs only while the activity is paused, so _videoTimeoutListener can end
        // a call that was left in the background.
        IdleTimer.startTimer();

        if (_videoView != null) {
            _videoView.onPause();
        }
        // Camera capture and incoming streams are paused, and the sensors are released while the
        // screen is not shown.
        LmiVideoCapturer.onActivityPause();
        _app.disableAllVideoStreams();
        _sensorManager.unregisterListener(this);

        // Pause engagement on the backend
        if (_status == VideoStreamStatus.PauseAudioOriginator) {
            sendSetStreamingStatusRequest(VideoStreamStatus.PauseBothOriginator, true);
        } else if (_status == VideoStreamStatus.Play){
            sendSetStreamingStatusRequest(VideoStreamStatus.PauseVideoOriginator, true);
        }

        // The ongoing-call notification is posted only when the activity is being backgrounded,
        // not when it is finishing.
        if (!isFinishing()) {
            NotificationUtil.postOngoingVidyoVisitNotification(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stops the background idle countdown started in onPause.
        IdleTimer.stopTimer();

        if (_videoView != null) {
            _videoView.onResume();
        }
        LmiVideoCapturer.onActivityResume();
        _app.enableAllVideoStreams();
        // Sensors are registered again because onPause unregistered them.
        _sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        _sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(R.id.wp_VideoCallNotification);
        }

        // Reapplies the layout for the current orientation, which may have changed while the
        // activity was paused.
        onConfigurationChanged(getResources().getConfiguration());

        // If the provider had muted video while the user was away, the next server unmute sends a
        // camera toggle event (see serverDidMuteCamera).
        if (_providerMutedVideo) {
            _shouldToggleCamera = true;
        }
    }

    /**
     * Maps pitch and roll in degrees to an orientation code: pitch -60 with the keyboard hidden
     * gives ORIENTATION_UP, and roll 90 gives ORIENTATION_LEFT. An open hardware keyboard rotates
     * the mapping by a quarter turn. Angles inside the dead zones keep the current code, and the
     * manager is told only when the code changes.
     */
    @SuppressWarnings("deprecation")
    private void setVideoOrientation() {
        int newOrientation = _currentOrientation;
        SensorManager.getOrientation(_mR, _mOrientation);

        boolean keyboardOpen = getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
        int pitch = (int) ((_mOrientation[1]) * DEGREE_PER_RADIAN);
        int roll = (int) ((_mOrientation[2]) * DEGREE_PER_RADIAN);
        // Pitch is tested before roll, so a pitch beyond plus or minus 45 degrees wins even when
        // the roll is also large.
        if (pitch < -45) {
            newOrientation = keyboardOpen ?  ORIENTATION_LEFT : ORIENTATION_UP;
        }
        else if (pitch > 45) {
            newOrientation = keyboardOpen ? ORIENTATION_RIGHT : ORIENTATION_DOWN;
        }
        else if (roll < -45 && roll > -135) {
            newOrientation = keyboardOpen ? ORIENTATION_UP : ORIENTATION_RIGHT;
        }
        else if (roll > 45 && roll < 135) {
            newOrientation = keyboardOpen ? ORIENTATION_DOWN : ORIENTATION_LEFT;
        }

        if (newOrientation != _currentOrientation) {
            _currentOrientation = newOrientation;
            _app.setOrientation(_currentOrientation);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops the shared idle timer from calling back into this destroyed
        // activity.
        IdleTimer.removeExtraTimeoutListener(_videoTimeoutListener);
        if (_app != null) {
            // Hands back the same handler that onCreate registered.
            _app.uninitialize(_messageHandler);
        }

        _loginStatus = false;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(R.id.wp_VideoCallNotification);
        }

        // Reset Audio settings
        if (_audioManager != null) {
            // stopDevices uses _audioManager directly, hence the null check; it releases audio
            // focus and the headset receiver if endConference has not already done so.
            stopDevices();
        }
        // Puts back the volume stream saved in onCreate.
        setVolumeControlStream(_originalAudioStream);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back button opens the same confirmation as the hang-up button; a yes leads to
        // hangupCall through yesClicked.
        displayYesNoAlert(R.string.wp_futureappointment_cancelvideotext,
                R.string.wp_futureappointment_cancelvideotitle, R.string.wp_futureappointment_cancelvideoyes,
                R.string.wp_futureappointment_cancelvideono);
    }

    /**
     * Ends the conference: stops streaming status updates, stops rendering, releases the audio focus and headset
     * receiver, and sends the hang up request.
     */
    private void endConference() {
        // Stop sending streaming status updates
        _sendStreamingUpdates = false;
        // Stop rendering and release the audio resources.
        stopDevices();
        // Reached from LOGOUT and from a failed join, so the hang-up request is sent in those
        // cases too, including after the user hung up.
        hangup();
    }

    /**
     * Called from the Message Handler when the conference is joined.
     */
    public void conferenceStarted() {
        // Reports the joined status to the server, starts rendering with a freshly computed
        // orientation and selects the front camera.
        sendConnectionStatusJoined();
        startDevices();
        _app.setCameraDevice(FRONT_CAMERA);
    }

    void startDevices() {
        _doRender = true;
        // Resetting to -1 makes setVideoOrientation send an orientation to the manager even if it
        // matches the previous one.
        _currentOrientation = -1;
        setVideoOrientation();
    }

    void stopDevices() {
        _doRender = false;
        // Abandoning focus uses the same listener that was passed to requestAudioFocus.
        _audioManager.abandonAudioFocus(_audioFocusListener);
        if (_deviceManagerRegistered) {
            unregisterReceiver(_deviceManager);
            _deviceManagerRegistered = false;
        }
    }

    @Override
    protected int layoutID() {
        // Layout that setupBasicLayout looks its views up in.
        return R.layout.wp_apt_video_view;
    }

    @Override
    protected void displayData() { }

    @Override
    protected void doLoad() { }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }


    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    /**
     * Puts the screen back into the "Waiting Room" layout.
     */
    private void enterWaitingRoom() {
        // The feed is reset and the views made visible only while rendering; _inConference is
        // always cleared and the orientation layout reapplied, which restores the split
        // waiting-room weights in place of full screen.
        if (_doRender) {
            // Mute and unmute the camera to reset the video feed
            _app.muteCamera(true);
            _app.muteCamera(false);

            _waitingRoomTopView.setVisibility(View.VISIBLE);
            _videoView.setVisibility(View.VISIBLE);
        }
        _inConference = false;
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Shows the video feed full screen and hides the waiting room view.
     */
    private void showVideo() {
        // Resets the camera, hides the waiting-room header and gives the whole screen to the
        // video; setting _inConference keeps full screen across later configuration changes.
        toggleCamera();
        _videoView.setVisibility(View.VISIBLE);
        _waitingRoomTopView.setVisibility(View.GONE);
        _inConference = true;
        showVideoFullScreen();
    }

    /**
     * Toggles the local camera to reset the video setting on the primary provider's end.
     */
    private void toggleCamera() {
        // Muting and forcing ORIENTATION_LEFT, then after 1000 ms restoring the tracked
        // orientation and unmuting, resets the video on the provider's side. Status updates are
        // off during that time, and the first request after the delay only turns them back on.
        _sendStreamingUpdates = false; // Don't send streaming updates until the camera has been reset
        _app.muteCamera(true);
        _app.setOrientation(ORIENTATION_LEFT);

        // Restore the orientation and unmute after a short delay
        _messageHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                _app.setOrientation(_currentOrientation);
                _app.muteCamera(false);
                _startStreamingAfterNextStatus = true;
            }
        }, 1000); // 1 second delay

    }

    /**
     * Sends a SOAP request to the Vidyo room's service endpoint to join the video conference.
     */
    public void sendJoinConferenceRequest() {
        // Set first so a second LOGIN_SUCCESSFUL cannot start another join while this one is in
        // flight.
        _joinConferenceSent = true;
        CustomAsyncTask<String> task = new CustomAsyncTask<>(this,
                new IAsyncListener<String>() {
                    @Override
                    public void onTaskCompleted(String xml)
                    {
                        // The SOAP body is parsed; a non-OK response carries its fault reason in
                        // the CallInformation method field along with the portal address and is
                        // handled as a failure.
                        VidyoSOAPResponse response = XmlUtil.parseObject(xml, "Body", VidyoSOAPResponse.class);
                        if (!response.isOk()) {
                            CallInformation error = new CallInformation();
                            error.setUrl(_initVideoResponse.getVendor().getRoom().getPortalAddress());
                            error.setMethod(response.getFault().getReason().getValue());
                            handleFailed(error);
                        }
                    }

                    @Override
                    public void onTaskFailed(CallInformation error)
                            throws Throwable
                    {
                        handleFailed(error);
                    }

                    private void handleFailed(CallInformation error) {
                        displayOkAlert(R.string.wp_videovisit_errormsg, R.string.wp_videovisit_errortitle,
                                true);
                        // Sign-off leads to a LOGOUT message; with _shouldFinish false that
                        // handler ends the conference but leaves the activity, and the error
                        // alert, on screen.
                        _shouldFinish = false;
                        _app.signoff();
                    }
                });
        task.setShowDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);

        HashMap<String, String> props = new HashMap<>();
        // SOAP 1.2 content type, the joinConference action and HTTP Basic credentials built from
        // username:password.
        props.put("Content-Type", "application/soap+xml; charset=utf-8");
        props.put("SOAPAction", "joinConference");
        String authString = _initVideoResponse.getVendor().getUser().getUsername() + ":" + _initVideoResponse.getVendor().getUser().getPassword();
        props.put("Authorization", "Basic " + GenericUtil.encodeToString(authString.getBytes(), authString.length()));

        // Posted to the room's service endpoint, not the app's own server path used for status
        // updates.
        task.postUrl(_initVideoResponse.getVendor().getRoom().getServiceEndpoint(), joinConferenceXML(), props);
    }

    /**
     * Gets the XML needed for video conferencing.
     *
     * @return - Returns the XML object to be passed to the SOAP request
     */
    protected String joinConferenceXML() {
        // Builds a SOAP 1.2 envelope with the room ID and PIN in the service's namespace; if
        // serialization throws, the error is reported and an empty string is returned.
        String xml = "";
        try {
            CustomXmlSerializer serializer = new CustomXmlSerializer("http://www.w3.org/2003/05/soap-envelope");
            serializer.startDocument();
            serializer.addNamespace("v1", _initVideoResponse.getVendor().getRoom().getServiceNamespace());
            serializer.startTag("Envelope");
            serializer.startTag("Body");
            serializer.startTag("v1:JoinConferenceRequest");
            serializer.writeTag("v1:conferenceID", _initVideoResponse.getVendor().getRoom().getRoomID());
            serializer.writeTag("v1:pin", _initVideoResponse.getVendor().getRoom().getRoomPin());
            serializer.endTag("v1:JoinConferenceRequest");
            serializer.endTag("Body");
            serializer.endTag("Envelope");
            serializer.endDocument();

            xml = serializer.toString();
        } catch (Exception ex) {
            CallInformation error = new CallInformation();
            error.setException(ex);
            handleFailedTask(error, false);
        }
        return xml;
    }

    /**
     * Sends a request to MyChart to indicate that we have just joined the conference.
     */
    private void sendConnectionStatusJoined() {
        // Requires both the appointment and the init response; without them no joined status is
        // sent, so _connected stays false.
        if (_appointment != null && _initVideoResponse != null) {
            TelemedicineUtil.sendJoinedRequest(_appointment, _initVideoResponse.getVideoVisitKey(), new TelemedicineUtil.IJoinListener() {
                @Override
                public void onSuccessJoining(String xml) {
                    OkResponse response = XmlUtil.parseObject(xml, "SetConnectionStatusResponse", OkResponse.class);
                    if (response.getStatus() == OkResponse.Status.OK) {
                        _connected = true;

                        // Play is the first status sent after the join; a SHOW_VIDEO that came
                        // before the join was accepted is acted on here.
                        sendSetStreamingStatusRequest(VideoStreamStatus.Play);
                        if (_shouldShowVideo) {
                            showVideo();
                            _shouldShowVideo = false;
                        }
                    } else {
                        // The server did not accept the connection status
                        displayOkAlert(R.string.wp_videovisit_errormsg,
                                R.string.wp_videovisit_errortitle, true);
                        // A rejected joined status keeps the activity open for the alert and ends
                        // the conference.
                        _shouldFinish = false;
                        endConference();
                    }
                }

                @Override
                public void onFailedJoining(CallInformation error) {
                    handleFailedTask(error, true);
                    // endConference runs after the failure is reported, stopping status updates
                    // and sending the hang-up request.
                    endConference();
                }
            });
        }
    }

    /**
     * Adjusts the status that was received from the callback to be its toggle state.
     *
     * @param status The status received from the callback
     * @return The corresponding toggle state
     */
    public VideoStreamStatus getFilteredStatus(VideoStreamStatus status) {
        // Strips out audio-only pauses before a status goes to the server: PauseAudioOriginator
        // becomes Play and PauseBothOriginator becomes PauseVideoOriginator, and each of these is
        // audited with its real value. For example, muting the microphone during Play sends Play
        // while _status keeps PauseAudioOriginator.
        VideoStreamStatus filteredStatus = VideoStreamStatus.Play;
        switch (status) {
            case Play:
                filteredStatus = status;
                break;
            case PauseAudioOriginator:
                filteredStatus = VideoStreamStatus.Play;
                GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.StreamingStatusUpdate,
                        AuditLogItem.CommandActionType.Put, "StreamingStatus:" + status.getValue()));
                break;
            case PauseVideoOriginator:
                filteredStatus = status;
                break;
            case PauseBothOriginator:
                filteredStatus = VideoStreamStatus.PauseVideoOriginator;
                GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.StreamingStatusUpdate,
                        AuditLogItem.CommandActionType.Put, "StreamingStatus:" + status.getValue()));
                break;
            default:
                filteredStatus = status;
                break;
        }
        return filteredStatus;
    }

    /**
     * Sets the WebServer's engagement state to a new value. Wrapper for overloaded method
     *
     * @param status The new status to send to the webserver
     */
    public void sendSetStreamingStatusRequest(VideoStreamStatus status) {
        // Uses the async-task path; only onPause asks for the service.
        sendSetStreamingStatusRequest(status, false);
    }

    /**
     * Sets the WebServer's engagement state to a new value. Optionally starts a service to ensure that streaming status
     * gets sent, even if the activity is destroyed.
     *
     * @param status The new status to send to the webserver
     * @param startService true if you want to use the service to send the status, false if you want to use a normal async task
     */
    public void sendSetStreamingStatusRequest(VideoStreamStatus status, boolean startService) {
        // A dropped request leaves _status unchanged; if a re-enable is armed, it only restores
        // updates for the next request.
        if (!_sendStreamingUpdates) {
            if (_startStreamingAfterNextStatus) {
                _startStreamingAfterNextStatus = false;
                _sendStreamingUpdates = true;
            }
            return;
        }
        // Only one in-flight task is kept; cancelling an older one keeps a stale state from being
        // sent after a newer one.
        if (_streamingStatusTask != null) {
            _streamingStatusTask.cancel(true);
        }

        VideoStreamStatus mappedStatus = getFilteredStatus(status);

        // The service receives every value it needs as extras, so it can send the update without
        // this activity.
        if (startService) {
            Intent intent = new Intent(this, StreamingStatusService.class);
            intent.putExtra("streamingstatusvalue", mappedStatus.getValue());
            intent.putExtra("streamingstatusdat", _appointment.getDat());
            intent.putExtra("streamingstatusvideokey", _initVideoResponse.getVideoVisitKey());
            intent.putExtra("streamingstatusisexternal", _appointment.isExternal());
            intent.putExtra("streamingstatusorgid", _appointment.getOrganizationInfo().getOrganizationID());

            startService(intent);
        } else {
            // Send the request asynchronously
            _streamingStatusTask = new CustomAsyncTask<>(this, new IAsyncListener<String>()
            {

                @Override
                public void onTaskCompleted(String xml)
                {
                    _streamingStatusTask = null;
                }

                @Override
                public void onTaskFailed(CallInformation error)
                        throws Throwable
                {
                    _streamingStatusTask = null;
                }
            });
            _streamingStatusTask.setShowDialog(false);

            _streamingStatusTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
            String xml = TelemedicineUtil.streamingStatusXML(_appointment.getDat(), _initVideoResponse.getVideoVisitKey(), Integer.toString(mappedStatus.getValue()),
                    this, _appointment.isExternal(), _appointment.getOrganizationInfo().getOrganizationID());

            // Relative service path, posted with the current patient index.
            _streamingStatusTask.post("Telemedicine/SetStreamingStatus", xml,
                    Session.getPatientIndex());
        }

        // Stores the unfiltered status so the handler's transitions can still see an audio mute
        // that the server never saw.
        _status = status;

    }

    public VideoStreamStatus getStatus() {
        return _status;
    }

    /**
     * Indicates whether or not we should leave the call when the hang up dialog is dismissed.
     *
     * @param shouldFinish True for leave call on dialog dismiss
     */
    public void setShouldExitOnDialogDismissal(boolean shouldFinish) {
        // Read back by noClicked and nothingClicked.
        _shouldExitOnDialogDismissal = shouldFinish;
    }

    @Override
    public void LmiDeviceManagerViewRender() {
        // Frames are drawn only between startDevices and stopDevices.
        if (_doRender) {
            _app.render();
        }
    }

    @Override
    public void LmiDeviceManagerViewTouchEvent(int type, int x, int y, int id) { }

    @Override
    public void LmiDeviceManagerViewResize(int width, int height) {
        // Passes the view's new size to the manager.
        _app.resize(width, height);
    }

    @Override
    public void LmiDeviceManagerViewRenderRelease() {
        _app.renderRelease();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float[] data;
        // Picks which stored vector to update; events from other sensor types are ignored.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                data = _mGData;
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                data = _mMData;
                break;

            default:
                // not interested in others
                return;
        }

        // Only the first three values are copied, the x, y and z axes that getRotationMatrix
        // reads.
        System.arraycopy(event.values, 0, data, 0, 3);

        // getRotationMatrix returns false when the two vectors give no valid matrix, for example
        // while the other sensor's array still holds zeros, and the orientation is then left
        // unchanged.
        Boolean success = SensorManager.getRotationMatrix(_mR, _mI, _mGData, _mMData);
        if (!success) {
            return;
        }

        setVideoOrientation();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Handler for the callback messages that come from the Vidyo client.
     */
    private static class VideoHandler extends Handler
    {
        /**
         * A weak reference keeps queued messages from holding on to a destroyed activity; messages
         * that arrive after it is collected are ignored.
         */
        private final WeakReference<VidyoVisitActivity> activityReference;

        VideoHandler(VidyoVisitActivity activity)
        {
            // Bound to the main looper, so every message is handled on the UI thread, where views
            // and activity fields can be touched.
            super(Looper.getMainLooper());
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            VidyoVisitActivity activity = this.activityReference.get();
            if (activity != null) {
                // msg.what is mapped to the message type enum; several types are accepted but do
                // nothing.
                VidyoHandlerMessageType type = VidyoHandlerMessageType.valueOf(msg.what);
                switch (type) {
                    case CALL_STARTED:
                        activity.conferenceStarted();
                        break;
                    case CALL_ENDED:
                        break;
                    case MSG_BOX:
                        break;
                    case SWITCH_CAMERA:
                        break;
                    case LINKENDPOINT_SUCCESSFUL:
                        break;
                    case LOGIN_SUCCESSFUL:
                        // Only send a join conference request once
                        if (!activity._joinConferenceSent) {
                            activity.sendJoinConferenceRequest();
                        }
                        break;
                    case LOGOUT:
                        // The conference always ends here; the activity finishes only if
                        // _shouldFinish is still set and it is not already finishing, and it waits
                        // while the yes/no dialog is open.
                        activity.endConference();

                        if (activity.getShouldFinish() && !activity.isFinishing()) {
                            // Check if the user initiated the hangup
                            if (!activity.isHangupInitiated()) {
                                // We didn't hang up, but got a logout message from Vidyo.
                                // This means we lost our internet connection.
                                activity.setResultForError("vidyo_error_lost_internet");
                            }

                            // Don't finish the activity until the user sees the dialog, if shown.
                            if (activity.isDialogShowing()) {
                                activity.setShouldExitOnDialogDismissal(true);
                            } else {
                                activity.finish();
                            }
                        }
                        break;
                    case SHOW_VIDEO:
                        // Video is shown only after the server accepted the joined status;
                        // otherwise it is deferred through _shouldShowVideo, unless video is
                        // already visible.
                        if (activity.isConnected()) {
                            activity._app.setCameraDevice(activity.FRONT_CAMERA);
                            activity.startDevices();

                            activity.setIsVideoVisible(true);
                            activity.setShouldShowVideo(false);
                            activity.showVideo();
                        } else {
                            // We received a notification from Vidyo to show the video, but we haven't received
                            // MyChart's join conference response yet. Do this later once the join is received
                            if (!activity.getIsVideoVisible()) {
                                activity.setShouldShowVideo(true);
                            }
                        }
                        break;
                    case SHOW_WAITINGROOM:
                        activity.enterWaitingRoom();
                        break;
                    case MUTE_AUDIO:
                        // The status acts as two flags, audio paused and video paused: muting
                        // audio moves Play to PauseAudioOriginator and PauseVideoOriginator to
                        // PauseBothOriginator, and states already muted send nothing.
                        if (activity.getStatus() == VideoStreamStatus.Play) {
                            activity.sendSetStreamingStatusRequest(VideoStreamStatus.PauseAudioOriginator);
                        } else if (activity.getStatus() == VideoStreamStatus.PauseVideoOriginator) {
                            activity.sendSetStreamingStatusRequest(VideoStreamStatus.PauseBothOriginator);
                        }
                        break;
                    case UNMUTE_AUDIO:
                        // Unmuting audio reverses that: PauseAudioOriginator goes to Play and
                        // PauseBothOriginator to PauseVideoOriginator.
                        if (activity.getStatus() == VideoStreamStatus.PauseAudioOriginator) {
                            activity.sendSetStreamingStatusRequest(VideoStreamStatus.Play);
                        } else if (activity.getStatus() == VideoStreamStatus.PauseBothOriginator) {
                            activity.sendSetStreamingStatusRequest(VideoStreamStatus.PauseVideoOriginator);
                        }
                        break;
                    case MUTE_VIDEO:
                        // Muting video sets the video flag and keeps the audio flag.
                        if (activity.getStatus() == VideoStreamStatus.Play) {
                            activity.sendSetStreamingStatusRequest(VideoStreamStatus.PauseVideoOriginator);
                        } else if (activity.getStatus() == VideoStreamStatus.PauseAudioOriginator) {
                            activity.sendSetStreamingStatusRequest(VideoStreamStatus.PauseBothOriginator);
                        }
                        break;
                    case UNMUTE_VIDEO:
                        // Unmuting video clears the video flag and keeps the audio flag.
                        if (activity.getStatus() == VideoStreamStatus.PauseVideoOriginator) {
                            activity.sendSetStreamingStatusRequest(VideoStreamStatus.Play);
                        } else if (activity.getStatus() == VideoStreamStatus.PauseBothOriginator) {
                            activity.sendSetStreamingStatusRequest(VideoStreamStatus.PauseAudioOriginator);
                        }
                        break;
                    case SERVER_MUTED_VIDEO:
                        // msg.obj is parsed as a string; Boolean.valueOf returns true only for
                        // "true" in any case, and false for anything else, null included.
                        activity.serverDidMuteCamera(Boolean.valueOf((String)msg.obj));
                        break;
                    case SERVER_MUTED_AUDIO:
                        activity.serverDidMuteMicrophone(Boolean.valueOf((String)msg.obj));
                        break;
                    case VIDYO_ERROR:
                        // Something went wrong with Vidyo
                        activity.displayOkAlert(R.string.wp_videovisit_errormsg,
                                R.string.wp_videovisit_errortitle, true);
                        break;
                    case VIDYO_KICKED_OUT:
                        // Only records the error key; the activity finishes later, when LOGOUT
                        // arrives.
                        activity.setResultForError("vidyo_error_kicked_out");
                        break;
                    case VIDYO_LOST_CONNECTION:
                        activity.setResultForError("vidyo_error_lost_internet");
                        break;
                    default:
                        // Unhandled types are written to the audit log instead of being ignored
                        // silently.
                        GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.Other,
                                AuditLogItem.CommandActionType.Put, "Telemedicine error, received unknown message: "
                                + type));
                        break;
                }
            }
        }
    }

    // region Toolbar Methods
    /**
     * Checks whether the video_toolbar buttons are in the portrait order.
     *
     * @return Iff buttons have been reversed from original
     */
    private boolean isToolbarInPortraitLayout() {
        // True when the child at index 0 is the one that comes first in portrait order.
        return _toolbar.getChildAt(0) == _firstPortraitToolbarView;
    }

    /**
     * Reverses order of views in the linear layout
     *
     * @param ll Linear layout
     */
    private void reverseLayout(LinearLayout ll) {
        // Re-adds the children in reverse order; for example A, B, C becomes C, B, A. Each view is
        // re-added without new layout params.
        int numViews = ll.getChildCount();
        ArrayList<View> listofViews = new ArrayList<>(numViews);

        for (int i = 0; i < numViews; i++) {
            listofViews.add(ll.getChildAt(i));
        }

        ll.removeAllViews();
        for (int i = numViews - 1; i >= 0; i--) {
            ll.addView(listofViews.get(i));
        }
    }

    /**
     * Reads a float stored in a dimension resource, resolving references, for use as a layout
     * weight.
     */
    private float getWeight(int resourceId) {
        TypedValue tv = new TypedValue();
        getResources().getValue(resourceId, tv, true);
        return tv.getFloat();
    }

    private void showVideoFullScreen() {
        // A weight of 2 against 0 gives the video all the shared space and collapses the
        // waiting-room header.
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) _videoView.getLayoutParams();
        LinearLayout.LayoutParams top = (LinearLayout.LayoutParams) _waitingRoomTopView.getLayoutParams();

        videoParams.weight = 2;
        top.weight = 0;

        _videoView.setLayoutParams(videoParams);
        _waitingRoomTopView.setLayoutParams(top);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called by the system and also from onResume and enterWaitingRoom; it relies on views
        // found in setupBasicLayout. Landscape puts the video and header side by side with a
        // vertical toolbar on the right, and portrait stacks them with a horizontal toolbar at the
        // bottom.
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) _videoView.getLayoutParams();
        LinearLayout.LayoutParams top = (LinearLayout.LayoutParams) _waitingRoomTopView.getLayoutParams();
        RelativeLayout.LayoutParams toolbarParams = null;
        boolean reverseToolbar = false;

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                _mainVideoView.setOrientation(LinearLayout.HORIZONTAL);
                _toolbar.setOrientation(LinearLayout.VERTICAL);
                toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // The toolbar is reversed only when its current order does not match the
                // orientation, so running this twice in one orientation does not flip it back.
                reverseToolbar = isToolbarInPortraitLayout();

                videoParams.weight = getWeight(R.dimen.wp_video_horizontal_video_weight);
                // A size of 0 along the layout's axis lets the weight alone divide the space.
                videoParams.width = 0;
                videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                top.weight = getWeight(R.dimen.wp_video_horizontal_top_weight);
                top.width = 0;
                top.height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                _mainVideoView.setOrientation(LinearLayout.VERTICAL);
                _toolbar.setOrientation(LinearLayout.HORIZONTAL);
                toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                reverseToolbar = !isToolbarInPortraitLayout();

                videoParams.weight = getWeight(R.dimen.wp_video_vertical_video_weight);
                videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoParams.height = 0;

                top.weight = getWeight(R.dimen.wp_video_vertical_top_weight);
                top.width = ViewGroup.LayoutParams.MATCH_PARENT;
                top.height = 0;
                break;
        }

        _videoView.setLayoutParams(videoParams);
        _waitingRoomTopView.setLayoutParams(top);
        // For any other orientation value no toolbar params are built, and only the existing video
        // and header params are set again.
        if (toolbarParams != null) {
            _toolbar.setLayoutParams(toolbarParams);
            if (reverseToolbar) {
                reverseLayout(_toolbar);
            }
        }

        // Full screen overrides the orientation weights once the conference is showing.
        if (_inConference) {
            showVideoFullScreen();
        }

    }

    @Override
    protected void setupBasicLayout() {
        TextView label = (TextView) findViewById(R.id.WP_Video_TitleLabel);
        // An appointment that cannot be joined gets the test-video title and no waiting-for
        // subtitle.
        if (_appointment.canJoinVideoVisit()) {
            label.setText(_appointment.getVisitTypeNameStringInfo().getString(this));
            // Show which provider the patient is waiting for
            TextView sublabel = (TextView) findViewById(R.id.WP_Video_SubtitleLabel);
            sublabel.setText(getResources().getString(R.string.wp_videovisit_waitingfor,
                    _appointment.getPrimaryProvider().getName()));
            sublabel.setVisibility(View.VISIBLE);
        } else {
            label.setText(R.string.wp_videovisit_testvideo);
        }
        label.setVisibility(View.VISIBLE);

        Point windowSize = new Point();

        getWindowManager().getDefaultDisplay().getSize(windowSize);

        // Using the shorter side keeps the picture the same size in both orientations.
        _displayWidth = windowSize.x < windowSize.y ? windowSize.x : windowSize.y;

        _waitingRoomTopView = findViewById(R.id.WP_Video_Top);

        _videoView = (LmiDeviceManagerView) findViewById(R.id.WP_Video_VideoView);

        // Size the provider image and its halo relative to the display
        int pictureSize = _displayWidth / 3;
        ProviderImageView image = (ProviderImageView) findViewById(R.id.WP_Video_DoctorIcon);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = pictureSize;
        params.height = pictureSize;
        image.setLayoutParams(params);
        image.setProviderImage(_appointment.getPrimaryProvider(), _appointment.getPrimaryProvider().getName());

        ImageView halo = (ImageView) findViewById(R.id.WP_Video_DoctorHalo);
        params = halo.getLayoutParams();
        // 150 equals twice the 75 pixel halo width passed to getCroppedHalo, so the bitmap fills
        // the view.
        params.height = params.width = pictureSize + 150;
        halo.setLayoutParams(params);
        halo.setImageBitmap(getCroppedHalo(pictureSize, 75));
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.wp_fade_in_out);
        halo.startAnimation(anim);

        _mainVideoView = (LinearLayout) findViewById(R.id.WP_Video_Main);
        _statusText = (TextView) findViewById(R.id.WP_Video_Status);

        _toolbar = (LinearLayout) findViewById(R.id.WP_Video_Toolbar);
        _cameraButton = (ToolbarImageButton) _toolbar.findViewById(R.id.WP_Video_CameraButton);
        _microphoneButton = (ToolbarImageButton) _toolbar.findViewById(R.id.WP_Video_MicrophoneButton);
        _hangupButton = (ImageButton) _toolbar.findViewById(R.id.WP_Video_HangupButton);

        // Reference to default view is needed to correctly reverse toolbar
        _firstPortraitToolbarView = _toolbar.findViewById(R.id.WP_Video_FirstPortraitView);

        _cameraButton.setDrawableOff(R.drawable.wp_icon_camera_off);
        _microphoneButton.setDrawableOff(R.drawable.wp_icon_microphone_off);

        _cameraButton.setContentDescriptionOn(getString(R.string.wp_vidyovisit_camerabuttonondescription));
        _cameraButton.setContentDescriptionOff(getString(R.string.wp_vidyovisit_camerabuttonoffdescription));
        _microphoneButton.setContentDescriptionOn(getString(R.string.wp_vidyovisit_microphonebuttonondescription));
        _microphoneButton.setContentDescriptionOff(getString(R.string.wp_vidyovisit_microphonebuttonoffdescription));

        // Animations
        _toolbarFadeOut = AnimationUtils.loadAnimation(this, R.anim.wp_disappear);
        _toolbarFadeIn = AnimationUtils.loadAnimation(this, R.anim.wp_appear);
        // Visibility changes only when an animation ends, so showToolbar and onScreenCoverClicked
        // still see VISIBLE while the toolbar is fading out.
        _toolbarFadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                _toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                _toolbar.setVisibility(View.GONE);
            }
        });
        _toolbarFadeIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                _toolbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                _toolbar.setVisibility(View.VISIBLE);
            }
        });

        // If the layout already shows the toolbar, this queues no hide, and it stays up until the
        // user taps.
        showToolbar();

        if (!DeviceUtil.hasCamera(this)) {
            _cameraButton.setVisibility(View.GONE);
            // The view after the camera button in the toolbar is hidden along with it.
            _toolbar.getChildAt(_toolbar.indexOfChild(_cameraButton) + 1).setVisibility(View.GONE);
        }

        setupListeners();
    }

    private void setupListeners() {
        _cameraButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The camera button goes straight to the manager.
                _app.toggleCamera();
            }
        });

        _microphoneButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Flips the local microphone mute.
                muteMicrophone(!_microphoneMuted);
            }
        });

        _hangupButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same confirmation as the back button.
                displayYesNoAlert(R.string.wp_futureappointment_cancelvideotext,
                        R.string.wp_futureappointment_cancelvideotitle, R.string.wp_futureappointment_cancelvideoyes,
                        R.string.wp_futureappointment_cancelvideono);
            }
        });
    }

    /**
     * Shows the video_toolbar and then queues hiding the video_toolbar.
     */
    private void showToolbar() {
        // Cancels any pending hide first; only when the toolbar is not visible does it fade in and
        // queue a hide after TOOLBAR_VISIBLE_DURATION.
        _messageHandler.removeCallbacks(_fadeOutButtonsRunnable);
        if (_toolbar.getVisibility() != View.VISIBLE) {
            _toolbar.clearAnimation();
            _toolbar.startAnimation(_toolbarFadeIn);
            _messageHandler.postDelayed(_fadeOutButtonsRunnable, TOOLBAR_VISIBLE_DURATION);
        }
    }

    private final Runnable _fadeOutButtonsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hideToolbar();
        }
    };

    /**
     * Hides the video_toolbar immediately, but does not remove the queued hiding.
     */
    private void hideToolbar() {
        // Skipped when already GONE; a fade-out that is still running keeps the toolbar VISIBLE,
        // so a second call restarts the animation.
        if (_toolbar.getVisibility() != View.GONE) {
            _toolbar.clearAnimation();
            _toolbar.startAnimation(_toolbarFadeOut);
        }
    }

    /**
     * Called whenever the user touches the screen. Handles showing and hiding the video_toolbar.
     *
     * @param touchedView The view that was touched
     */
    public void onScreenCoverClicked(View touchedView) {
        // A tap hides a visible toolbar at once and otherwise shows it with the auto-hide timer.
        if (_toolbar.getVisibility() == View.VISIBLE) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }
    // endregion

    /**
     * Toggles the local video to mute
     *
     * @param mute true iff mute should be turned on
     */
    private void muteCamera(boolean mute) {
        // Records the local choice, mutes the manager's camera, updates the button and status
        // text, and hides the video view while muted.
        _videoMuted = mute;
        _app.muteCamera(mute);

        _cameraButton.setOn(!mute);

        setStatusText();
        _videoView.setVisibility(mute ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Toggles the local audio to mute
     *
     * @param mute true iff mute should be turned on
     */
    private void muteMicrophone(boolean mute) {
        // Records the local choice before setStatusText reads it.
        _microphoneMuted = mute;
        _app.muteMicrophone(mute);

        _microphoneButton.setOn(!mute);

        setStatusText();
    }

    /**
     * Sets the text on screen indicating audio status
     */
    private void setStatusText() {
        // The microphone counts as off when the user muted it or when the button is not clickable,
        // which is how a server mute shows; for example, both muted gives the no-audio-no-video
        // text.
        if (_microphoneMuted || !_microphoneButton.isClickable()) {
            _statusText.setVisibility(View.VISIBLE);


            if (_videoMuted) {
                _statusText.setText(R.string.wp_videovisit_noaudiovideo);
            } else {
                _statusText.setText(R.string.wp_videovisit_noaudio);
            }
        } else if (_videoMuted) {
            _statusText.setText(R.string.wp_videovisit_novideo);
            _statusText.setVisibility(View.VISIBLE);
        } else {
            _statusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the state of the camera based on the local state or the state chosen by the doctor.
     *
     * @param isMuted iff the feed should be muted (local or doctor)
     */
    public void serverDidMuteCamera(boolean isMuted) {
        // The button is clickable exactly when the server has not muted the camera, so equality
        // means the state really changes and a repeated value does nothing; a server mute also
        // blocks the user from using the button.
        if (_cameraButton.isClickable() == isMuted) {
            _videoMuted = isMuted;

            _cameraButton.setOn(!isMuted);
            _cameraButton.setClickable(!isMuted);

            _videoView.setVisibility(isMuted ? View.INVISIBLE : View.VISIBLE);

            setStatusText();
        }

        // The flag follows every server message, even when the button state did not change.
        if (isMuted){
            _providerMutedVideo = true;
        } else {
            _providerMutedVideo = false;
            if (_shouldToggleCamera) {
                _app.sendToggleCameraEvent();
                _shouldToggleCamera = false;
            }
        }
    }

    /**
     * Sets the state of the audio feed based on the local state or the state chosen by the doctor.
     *
     * @param isMuted true iff the audio should be muted (by doctor or local user)
     */
    public void serverDidMuteMicrophone(boolean isMuted) {
        // Same state-change test as the camera; any in-flight status request is cancelled and
        // cleared.
        if (_microphoneButton.isClickable() == isMuted) {

            if (_streamingStatusTask != null) {
                _streamingStatusTask.cancel(true);
                _streamingStatusTask = null;
            }

            // _microphoneMuted is set to the server state only so setStatusText shows it, then
            // restored, so lifting the server mute returns to the user's own choice.
            boolean wasMutedByUser = _microphoneMuted;

            _microphoneMuted = isMuted;
            _microphoneButton.setOn(!isMuted);
            _microphoneButton.setClickable(!isMuted);

            setStatusText();

            _microphoneMuted = wasMutedByUser;
        }

        // CASE: doctor just unmuted while user had muted
        if (_microphoneMuted && !isMuted) {
            _microphoneButton.setOn(!_microphoneMuted);
            setStatusText();
        }
    }

    private Bitmap getCroppedHalo(int imageHeightWidth, int halo) {
        // The bitmap is the image size plus the halo on each side; for 360 and 75 that is 510
        // pixels square.
        Bitmap output = Bitmap.createBitmap(imageHeightWidth + (halo * 2), imageHeightWidth + (halo * 2),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect outerCircle = new Rect(0, 0, imageHeightWidth + (halo * 2), imageHeightWidth + (halo * 2));

        // An OUTER blur of radius halo draws only the glow outside the circle's edge.
        paint.setMaskFilter(new BlurMaskFilter(halo, BlurMaskFilter.Blur.OUTER));
        paint.setAntiAlias(true);

        // Clear canvas
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(getResources().getColor(R.color.wp_White));
        // A white circle the size of the picture is centered in the bitmap, so the glow surrounds
        // where the picture sits.
        canvas.drawCircle(halo + (imageHeightWidth / 2), halo + imageHeightWidth / 2, imageHeightWidth / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        canvas.drawBitmap(output, null, outerCircle, paint);

        return output;
    }

    /**
     * Gets whether or not the Vidyo video has shown itself or not.
     *
     * @return True if the video is currently shown.  False otherwise.
     */
    public boolean getIsVideoVisible() {
        // Set by the SHOW_VIDEO handler; while true, a SHOW_VIDEO before the join is accepted is
        // not deferred.
        return _videoVisible;
    }

    /**
     * Sets whether or not the Vidyo video has shown itself or not.
     *
     * @param show True for show, false for hidden.
     */
    public void setIsVideoVisible(boolean show) {
        _videoVisible = show;
    }

    /**
     * Checks whether MyChart has accepted the joined connection status.
     * @return True if the joined status was accepted.  False otherwise.
     */
    public boolean isConnected() {
        // Read by the SHOW_VIDEO handler to decide whether to show video now or defer it.
        return _connected;
    }

    /**
     * Indicates whether or not to immediately show the video upon joining the conference.
     *
     * @param shouldShow True for shouldShow
     */
    public void setShouldShowVideo(boolean shouldShow) {
        _shouldShowVideo = shouldShow;
    }

    /**
     * Indicates whether or not we should finish the activity upon receiving a logged out event.
     *
     * @return True for we should finish.  False otherwise.
     */
    public boolean getShouldFinish() {
        // False after a failed join, which keeps LOGOUT from finishing the activity.
        return _shouldFinish;
    }

    /**
     * Is the yes/no dialog showing?
     *
     * @return true if showing.
     */
    public boolean isDialogShowing() {
        return _dialogShowing;
    }

    /**
     * Hangs up the call after the user confirms.
     */
    public void hangupCall() {
        // Marking the hang-up as user-initiated keeps the LOGOUT handler from recording a
        // lost-internet error.
        _hangupInitiated = true;
        _dialogShowing = false;
        // For Hanging up
        showDialog(getString(R.string.wp_videovisit_hangup));
        // Hides the video area while the hanging-up progress dialog is shown.
        _mainVideoView.setVisibility(View.GONE);
        // Leave the meeting before leaving the activity
        _app.signoff();
    }

    @Override
    public void displayYesNoAlert(int messageId, int titleId, int yesButtonId, int noButtonId, Object... params) {
        // Every yes/no dialog on this screen is recorded as showing, so LOGOUT waits for it to
        // close.
        super.displayYesNoAlert(messageId, titleId, yesButtonId, noButtonId, params);
        _dialogShowing = true;
    }

    @Override
    protected void yesClicked() {
        // Confirming the dialog hangs up the call.
        hangupCall();
    }

    @Override
    protected void noClicked() {
        // Dismissing the dialog re-enables the hang-up button; if LOGOUT arrived while it was
        // open, the activity finishes now.
        _dialogShowing = false;
        _hangupButton.setClickable(true);
        if (_shouldExitOnDialogDismissal) {
            finish();
        }
    }

    @Override
    protected void nothingClicked() {
        // Cancelling the dialog is handled like choosing no.
        _dialogShowing = false;
        _hangupButton.setClickable(true);
        if (_shouldExitOnDialogDismissal) {
            finish();
        }
    }

    @Override
    protected void packInstanceState(Bundle bundle) {

    }

    @Override
    protected void unpackInstanceState(Bundle bundle) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object obj) {
        return false;
    }

    @Override
    public void onYesClick(DialogInterface dialog, int requestCode) {

    }

    @Override
    public void onNoClick(DialogInterface dialog, int requestCode) {

    }

    @Override
    public void onNeutralClick(DialogInterface dialog, int requestCode) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Sets the finish code and information.
     * Only the first error is reported; later calls are ignored.
     *
     * @param errorKey The error key placed in the result Intent.
     */
    public void setResultForError(String errorKey) {
        // The first key wins; for example, a background timeout followed by the lost-internet key
        // from LOGOUT reports only the timeout.
        if (!_errorReported) {
            _errorReported = true;
            Intent result = new Intent();
            result.putExtra("vidyo_result_error_key", errorKey);
            // Returned as RESULT_CANCELED with the key in the vidyo_result_error_key extra.
            setResult(Activity.RESULT_CANCELED, result);
        }
    }

    /**
     * Finds out whether or not the user confirmed the hang up.
     *
     * @return true if the user hung up, otherwise false.
     */
    public boolean isHangupInitiated() {
        return _hangupInitiated;
    }

    /**
     * Checks if the Vidyo Activity is available or not.
     *
     * @return true if available.
     */
    public static boolean isVidyoActivityAvailable() {
        // Always returns true.
        return true;
    }
}
