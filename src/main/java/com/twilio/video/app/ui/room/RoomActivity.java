/*
 * Runs one video-room visit from launch to result. onCreate reads the launch Intent into fields
 * and shared preferences, builds the participant list with the local entry first, and asks for
 * microphone and camera permission. onPermissionsChecked then creates whatever local tracks the
 * grants allow and joins at once when a room name was supplied. connectButtonClick gets a token,
 * from the Intent or from tokenService on a background thread, and hands it to roomManager with
 * roomListener. The listener's callbacks keep the room field and the participants list up to date,
 * re-render the primary view, thumbnails and name list after each change, and end the activity
 * through finishWithResult with the original extras plus any error code.
 */
package com.twilio.video.app.ui.room;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.twilio.audioswitch.AudioDevice;
import com.twilio.audioswitch.AudioSwitch;
import com.twilio.video.Camera2Capturer;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.LogLevel;
import com.twilio.video.LogModule;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoDimensions;
import com.twilio.video.VideoFormat;
import com.twilio.video.VideoScaleType;
import com.twilio.video.app.R;
import com.twilio.video.app.auth.CommunityAuthenticator;
import com.twilio.video.app.data.LoggerService;
import com.twilio.video.app.data.api.TokenService;
import com.twilio.video.app.sdk.RoomManager;
import com.twilio.video.app.ui.settings.SettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import butterknife.ButterKnife;
import dagger.android.AndroidInjection;
import kotlin.Unit;
import tvi.webrtc.Camera2Enumerator;

/**
 * The video visit. It joins the room named by its Intent (or typed on its join screen) with the
 * given token, shows the participants, and lets the user mute, turn the camera off and on, flip
 * it and leave. On leaving it returns RESULT_OK, or errorCode and errorExplanation when the room
 * ended with an error, together with every extra it was started with.
 */
public class RoomActivity extends AppCompatActivity implements IHeaderUpdateView {
    /**
     * Intent extra keys. The first three are read in readExtras; the two error keys are written
     * into the result only by finishWithResult, and only when it is given an error code.
     */
    public static final String EXTRA_USER_NAME = "User_name";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ROOM = "room";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_ERROR_EXPLANATION = "errorExplanation";
    /**
     * Read twice: from shared preferences in onCreate to pick the stats placeholder, and straight
     * from the Intent for LoggerService.init. Because the key starts with "pref_", readExtras
     * copies an Intent value into preferences first, so a launch value overrides the stored one.
     */
    static final String PREF_ENABLE_STATS = "pref_enable_stats";
    static final String MICROPHONE_TRACK_NAME = "microphone";
    static final String CAMERA_TRACK_NAME = "camera";
    /**
     * Sid given to the local participant's entry, so it has a non-null sid for the sid comparisons
     * in addParticipant and onParticipantDisconnected.
     */
    static final String LOCAL_SID = "local";
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Indexed by the pref_video_capture_resolution extra after clamping: the default 1 gives
     * 1280x720, 7 is clamped to 2 and gives 1920x1080, and -4 is clamped to 0 and gives 640x480.
     */
    private static final VideoDimensions[] CAPTURE_DIMENSIONS = {
            new VideoDimensions(640, 480), new VideoDimensions(1280, 720), new VideoDimensions(1920, 1080)};

    /**
     * Filled by AndroidInjection.inject at the start of onCreate, so they are set before
     * readExtras writes preferences or audioSwitch is started.
     */
    @Inject TokenService tokenService;
    @Inject SharedPreferences sharedPreferences;
    @Inject RoomManager roomManager;
    @Inject AudioSwitch audioSwitch;

    /**
     * Several of these views are null-checked before each use, so those code paths do nothing when
     * a view is absent; the others are used without a check.
     */
    Toolbar toolbar;
    TextView videoIdentity;
    ImageButton camreraFlipIBtn;
    LinearLayout supportPanelLL;
    RelativeLayout settingRL;
    TextView identityValueTV;
    TextView developerToolsTextView;
    ImageButton bottomSliderImgBtn;
    LinearLayout settingPanelLL;
    RelativeLayout audioTypeRL;
    TextView deviceInputSelectedValueTV;
    TextView totalParticipantTV;
    ImageView networkQltLevelImg;
    Button connect;
    ImageButton disconnectButton;
    ParticipantPrimaryView primaryVideoView;
    RecyclerView thumbnailRecyclerView;
    RecyclerView remoteVideoNameRV;
    ImageButton localVideoImageButton;
    ImageButton localAudioImageButton;
    LinearLayout bottomPanelLL;
    NestedScrollView bottomSheetNestedScrollView;
    LinearLayout layoutTopOverlay;
    FrameLayout frameLayout;
    LinearLayout joinRoomLayout;
    ClearableEditText roomEditText;
    LinearLayout joinStatusLayout;
    TextView joinStatusTextView;
    TextView joinRoomNameTextView;
    TextView recordingNoticeTextView;
    RecyclerView statsRecyclerView;
    LinearLayout statsDisabledLayout;
    TextView statsDisabledTitleTextView;
    TextView statsDisabledDescTextView;
    TextView topologySelectedTextView;
    TextView inviteGuestTv;
    LinearLayout inviteGuestContainerLL;
    TextView videoCodecSelectedTextView;
    ToggleButton networkLevelToggle;
    TextView bandwidthProfileModeSelectedTextView;
    ToggleButton insightsToggle;
    ToggleButton statsToggle;
    LinearLayout backToMainLL;
    LinearLayout bottomContainerLL;
    FrameLayout videoThumbnailsFL;
    TextView framesPerSecondTextView;
    TextView videoDimensionsTextView;

    /**
     * Main-looper handler that runs both the token-fetch results and the controls auto-hide, so
     * those UI updates happen on the main thread; onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held in a field so scheduleHideControls can cancel this exact Runnable instance before
     * posting it again.
     */
    private final Runnable hideControls = () -> setControlsVisible(false);
    /**
     * onCreate adds localItem first and remote entries are only ever appended, so the local entry
     * stays at index 0; renderParticipants and the name list rely on that position.
     */
    private final List<PrimaryParticipantController.Item> participants = new ArrayList<>();
    private final ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter();
    private final NameAdapter nameAdapter = new NameAdapter();
    private PrimaryParticipantController primaryParticipantController;
    private PrimaryParticipantController.Item localItem;
    private String identity;
    private String token;
    private String roomName;
    /**
     * Set only in onConnected and cleared in onDisconnected, so non-null means "in a room".
     * Connect, leave, back and the auto-hide timer all branch on it.
     */
    private Room room;
    /**
     * Stays 0 until onConnected; logVisitStats then reports a duration of 0 instead of the time
     * since the epoch.
     */
    private long connectedAt;
    private LocalAudioTrack localAudioTrack;
    private LocalVideoTrack localVideoTrack;
    /**
     * Stays null without camera permission or without any camera, which makes cameraFlipBtnClick
     * do nothing.
     */
    private Camera2Capturer cameraCapturer;
    private VideoFormat videoFormat;
    /**
     * Zero or a negative value turns the auto-hide of the controls off.
     */
    private int controlsHideSeconds;
    /**
     * Applied only when ThumbnailAdapter creates a view, so it has to be set in readExtras before
     * the first render.
     */
    private VideoScaleType thumbnailScaleType = VideoScaleType.ASPECT_FILL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the injected fields are ready before any other
        // lifecycle code runs.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Must come after setContentView because it configures primaryVideoView and
        // developerToolsTextView, and before the lines below because localItem needs identity and
        // showSettingValues needs videoFormat.
        readExtras(getIntent());

        // The local participant is always the first entry and, while no one else has joined, the
        // primary view.
        localItem = new PrimaryParticipantController.Item(LOCAL_SID, identity, true);
        participants.add(localItem);
        primaryParticipantController = new PrimaryParticipantController(primaryVideoView, this);
        thumbnailRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailRecyclerView.setAdapter(thumbnailAdapter);
        remoteVideoNameRV.setLayoutManager(new LinearLayoutManager(this));
        remoteVideoNameRV.setAdapter(nameAdapter);

        roomEditText.setText(roomName);
        // Connect starts enabled only when a room name came with the Intent; afterwards
        // onTextChanged keeps it in step with the typed text.
        connect.setEnabled(roomName != null && !roomName.isEmpty());
        // Read after readExtras has copied the Intent's pref_ extras, so the value passed at
        // launch wins over the stored one.
        boolean statsEnabled = sharedPreferences.getBoolean(PREF_ENABLE_STATS, false);
        statsRecyclerView.setVisibility(View.GONE);
        statsDisabledLayout.setVisibility(statsEnabled ? View.GONE : View.VISIBLE);
        recordingNoticeTextView.setVisibility(View.GONE);
        joinStatusLayout.setVisibility(View.GONE);
        disconnectButton.setVisibility(View.GONE);
        showSettingValues();

        // The callback receives the device list and the selected device and refreshes the
        // selected-device label; it returns Unit.INSTANCE because the listener is a Kotlin
        // function type.
        audioSwitch.start((devices, selected) -> {
            if (deviceInputSelectedValueTV != null) {
                deviceInputSelectedValueTV.setText(selected != null ? selected.getName() : "");
            }
            return Unit.INSTANCE;
        });

        // With both permissions already granted the flow goes on at once; otherwise it continues
        // in onRequestPermissionsResult after the system dialog.
        if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.CAMERA)) {
            onPermissionsChecked();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called whether the user granted or denied: onPermissionsChecked checks each permission
        // again itself, so a denial only leaves that track null.
        if (requestCode == PERMISSIONS_REQUEST_CODE) onPermissionsChecked();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending hide-controls run and any token result not yet delivered before the
        // activity goes away.
        handler.removeCallbacksAndMessages(null);
        roomManager.disconnect();
        audioSwitch.stop();
        // Tracks are released after the room is disconnected, so they are no longer being
        // published when they are freed.
        if (localAudioTrack != null) localAudioTrack.release();
        if (localVideoTrack != null) localVideoTrack.release();
        super.onDestroy();
    }

    /**
     * The pref_* extras (and mediaRegion) become the video preferences the connect options and the
     * settings screen read; the limbo_logs_* extras set up the analytics of this visit.
     */
    private void readExtras(Intent intent) {
        // Falls back to the identity stored under CommunityAuthenticator.IDENTITY, and to "" when
        // nothing is stored.
        identity = intent.getStringExtra(EXTRA_USER_NAME);
        if (identity == null) identity = sharedPreferences.getString(CommunityAuthenticator.IDENTITY, "");
        token = intent.getStringExtra(EXTRA_TOKEN);
        roomName = intent.getStringExtra(EXTRA_ROOM);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Copies matching extras into preferences by their runtime type. For example
            // pref_topology="group" is stored as a String and pref_enable_stats=true as a boolean.
            for (String key : extras.keySet()) {
                // Only keys starting with "pref_", plus "mediaRegion", are copied; all other
                // extras are skipped.
                if (!key.startsWith("pref_") && !key.equals("mediaRegion")) continue;
                Object value = extras.get(key);
                if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else if (value instanceof String) editor.putString(key, (String) value);
                else editor.remove(key);
            }
            // apply() updates the in-memory preferences immediately and writes to disk later, so
            // the reads that follow in onCreate and showSettingValues already see these values.
            editor.apply();
        }

        // Each level is taken from its own extra; setModuleLogLevel ignores a missing, empty or
        // unknown name.
        setModuleLogLevel(LogModule.CORE, intent.getStringExtra("limbo_logs_core_sdk_level"));
        setModuleLogLevel(LogModule.PLATFORM, intent.getStringExtra("limbo_logs_platform_sdk_level"));
        setModuleLogLevel(LogModule.SIGNALING, intent.getStringExtra("limbo_logs_signaling_sdk_level"));
        setModuleLogLevel(LogModule.WEBRTC, intent.getStringExtra("limbo_logs_webrtc_sdk_level"));

        int resolution = intent.getIntExtra("pref_video_capture_resolution", 1);
        // Clamps the index into the array's range so that no resolution value can fall outside it.
        VideoDimensions dimensions = CAPTURE_DIMENSIONS[Math.max(0, Math.min(resolution, CAPTURE_DIMENSIONS.length - 1))];
        // The frame rate defaults to 30 and is used unchanged.
        videoFormat = new VideoFormat(dimensions, intent.getIntExtra("frame_rate", 30));
        // Controls hide 5 seconds after they appear unless the extra says otherwise.
        controlsHideSeconds = intent.getIntExtra("limbo_bottom_panel_hide_time_in_seconds", 5);
        // The main view defaults to fitting and thumbnails default to filling; scaleType maps the
        // mode strings, and the enum ordinal is what the view takes.
        primaryVideoView.setScaleType(scaleType(intent.getStringExtra("mainParticipantContentMode"), VideoScaleType.ASPECT_FIT).ordinal());
        thumbnailScaleType = scaleType(intent.getStringExtra("participantThumbViewContentMode"), VideoScaleType.ASPECT_FILL);

        String developerTools = intent.getStringExtra("limbo_developer_tools_text");
        if (developerToolsTextView != null && developerTools != null) developerToolsTextView.setText(developerTools);

        // Every missing string extra is passed as "" through text(), and the room name only as
        // given at launch, not a name typed on the join screen.
        LoggerService.init(getApplicationContext(),
                text(intent, "limbo_logs_username"),
                text(intent, "limbo_logs_correlation_id"),
                text(intent, "limbo_logs_session_id"),
                text(intent, "limbo_logs_platform_version"),
                text(intent, "limbo_logs_client_id"),
                text(intent, "limbo_logs_application_version"),
                text(intent, "limbo_logs_application_name"),
                intent.getBooleanExtra("limbo_logs_enabled", false),
                text(intent, "limbo_logs_api_url"),
                roomName != null ? roomName : "",
                text(intent, "limbo_logs_installation_identifier"),
                text(intent, "limbo_logs_activity_code"),
                intent.getBooleanExtra(PREF_ENABLE_STATS, false));
    }

    /**
     * Shows the values the connection will use; it reads preferences after readExtras has written
     * them and reads videoFormat, so it must run after readExtras.
     */
    private void showSettingValues() {
        if (identityValueTV != null) identityValueTV.setText(identity);
        if (videoCodecSelectedTextView != null) {
            // Shows "VP8" when no codec preference is stored.
            videoCodecSelectedTextView.setText(sharedPreferences.getString("pref_video_codecs", "VP8"));
        }
        if (topologySelectedTextView != null) {
            topologySelectedTextView.setText(sharedPreferences.getString("pref_topology", ""));
        }
        if (bandwidthProfileModeSelectedTextView != null) {
            bandwidthProfileModeSelectedTextView.setText(sharedPreferences.getString("pref_bandwidth_profile_mode", ""));
        }
        if (framesPerSecondTextView != null) framesPerSecondTextView.setText(String.valueOf(videoFormat.framerate));
        if (videoDimensionsTextView != null) {
            videoDimensionsTextView.setText(videoFormat.dimensions.width + "x" + videoFormat.dimensions.height);
        }
    }

    /**
     * Makes the local tracks the granted permissions allow, then joins when the room is known.
     */
    private void onPermissionsChecked() {
        // The null checks keep a second call from creating a second track.
        if (localAudioTrack == null && hasPermission(Manifest.permission.RECORD_AUDIO)) {
            localAudioTrack = LocalAudioTrack.create(this, true, MICROPHONE_TRACK_NAME);
        }
        if (localVideoTrack == null && hasPermission(Manifest.permission.CAMERA)) {
            // Asks for a front camera; cameraId falls back to the first device listed, and returns
            // null only when the device lists no cameras.
            String cameraId = cameraId(true);
            if (cameraId != null) {
                cameraCapturer = new Camera2Capturer(this, cameraId);
                localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer, videoFormat, CAMERA_TRACK_NAME);
                // The local picture is mirrored only when the chosen camera faces the user.
                localItem.mirror = new Camera2Enumerator(this).isFrontFacing(cameraId);
            }
        }
        // May be null; the local tile then has no video.
        localItem.videoTrack = localVideoTrack;
        // The local tile counts as muted when there is no microphone track at all, not only when
        // the track is disabled.
        localItem.muted = localAudioTrack == null || !localAudioTrack.isEnabled();
        updateLocalButtons();
        renderParticipants();
        // Auto-join: onCreate has already put roomName into roomEditText, and connectButtonClick
        // reads the name from there.
        if (roomName != null && !roomName.isEmpty()) connectButtonClick();
    }

    void connectButtonClick() {
        // The room name comes from the text field, trimmed, so a name of only spaces counts as
        // empty.
        String name = roomEditText.getText() == null ? "" : roomEditText.getText().toString().trim();
        // Does nothing for an empty name or while already connected.
        if (name.isEmpty() || room != null) return;
        roomName = name;
        connect.setEnabled(false);
        joinStatusTextView.setText(R.string.room_status_joining);
        joinRoomNameTextView.setText(roomName);
        joinStatusLayout.setVisibility(View.VISIBLE);
        // A token passed at launch is used directly, with no network call.
        if (token != null && !token.isEmpty()) {
            connectWithToken(token);
            return;
        }
        final String roomToJoin = roomName;
        // tokenService.getToken runs on a new thread; both success and failure are posted back to
        // the main thread through handler.
        new Thread(() -> {
            try {
                String fetched = tokenService.getToken(identity, roomToJoin);
                handler.post(() -> {
                    // If the activity was destroyed while the fetch ran, the token is dropped and
                    // no connection is started.
                    if (isDestroyed()) return;
                    // The fetched token is kept, so a later call to connectButtonClick skips the
                    // fetch.
                    token = fetched;
                    connectWithToken(fetched);
                });
            } catch (Exception e) {
                handler.post(() -> {
                    LoggerService.error(e.getMessage(), "TokenRetrievalFailed");
                    // A failed fetch ends the visit with RESULT_CANCELED and error code 0, so the
                    // result still carries both error extras.
                    finishWithResult(RESULT_CANCELED, 0, getString(R.string.room_screen_token_retrieval_failure_message));
                });
            }
        }).start();
    }

    private void connectWithToken(String accessToken) {
        // Audio routing is activated before connecting; onConnectFailure and onDisconnected
        // deactivate it.
        audioSwitch.activate();
        roomManager.connect(accessToken, roomName, localAudioTrack, localVideoTrack, roomListener);
    }

    void disconnectButtonClick() {
        LoggerService.info("Leave room", LoggerService.BSW_ACTIVITY_TYPE_UI, "Disconnect");
        // While connected, leaving only asks the room manager to disconnect; the activity closes
        // later in onDisconnected with RESULT_OK.
        if (room != null) {
            roomManager.disconnect();
        } else {
            // Before any room is joined it closes at once, with no error extras.
            finishWithResult(RESULT_CANCELED, null, null);
        }
    }

    void toggleLocalAudio() {
        if (localAudioTrack == null) return;
        // Flips the microphone; localItem.muted follows, so the local tile and the mic button stay
        // in step with the track.
        boolean enable = !localAudioTrack.isEnabled();
        localAudioTrack.enable(enable);
        localItem.muted = !enable;
        updateLocalButtons();
        renderParticipants();
        LoggerService.info(enable ? "Microphone on" : "Microphone off", LoggerService.BSW_ACTIVITY_TYPE_UI, "ToggleAudio");
    }

    void toggleLocalVideo() {
        // Only the track's enabled flag changes; localItem keeps the same track, and the re-render
        // shows the new state.
        if (localVideoTrack == null) return;
        boolean enable = !localVideoTrack.isEnabled();
        localVideoTrack.enable(enable);
        // Also turns the flip button on or off, which follows whether the local video is on.
        updateLocalButtons();
        renderParticipants();
        LoggerService.info(enable ? "Camera on" : "Camera off", LoggerService.BSW_ACTIVITY_TYPE_UI, "ToggleVideo");
    }

    void cameraFlipBtnClick() {
        if (cameraCapturer == null) return;
        // The target is the opposite facing of the camera in use.
        boolean toFront = !new Camera2Enumerator(this).isFrontFacing(cameraCapturer.getCameraId());
        String cameraId = cameraId(toFront);
        // If no camera has that facing, cameraId returns the first device. With only a back camera
        // "0", that returns "0", which equals the current id, so nothing changes.
        if (cameraId == null || cameraId.equals(cameraCapturer.getCameraId())) return;
        cameraCapturer.switchCamera(cameraId);
        // Mirroring follows the new facing: on for front, off for back.
        localItem.mirror = toFront;
        renderParticipants();
        LoggerService.info(toFront ? "Front camera" : "Back camera", LoggerService.BSW_ACTIVITY_TYPE_UI, "FlipCamera");
    }

    void settingBtnClick() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    void bottomSheetSlideBtnClick() {
        if (settingPanelLL == null) return;
        // Shows or hides the settings panel and restarts the auto-hide countdown, so the controls
        // stay up while the user works with it.
        settingPanelLL.setVisibility(settingPanelLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        scheduleHideControls();
    }

    void deviceInputBtnClick() {
        // Dialog rows are in the same order as this list, so the tapped index picks the matching
        // device.
        final List<AudioDevice> devices = audioSwitch.getAvailableAudioDevices();
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) names[i] = devices.get(i).getName();
        new AlertDialog.Builder(this)
                .setTitle(R.string.room_screen_select_device)
                .setItems(names, (dialog, which) -> {
                    audioSwitch.selectDevice(devices.get(which));
                    // The label is set here directly; the callback given to audioSwitch.start may
                    // also update it.
                    if (deviceInputSelectedValueTV != null) deviceInputSelectedValueTV.setText(names[which]);
                })
                .show();
    }

    void onPrimaryVideoClick(View view) {
        // Tapping the main video toggles the controls; showing them also restarts the auto-hide
        // timer.
        setControlsVisible(bottomPanelLL.getVisibility() != View.VISIBLE);
    }

    void onBottomSheetClick(View view) {
        scheduleHideControls();
    }

    void onTextChanged(CharSequence text) {
        // Keeps Connect disabled while in a room, however the text changes.
        connect.setEnabled(room == null && text.toString().trim().length() > 0);
    }

    void inviteGuest() {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_guest_message, roomName));
        startActivity(Intent.createChooser(share, getString(R.string.invite_guest)));
    }

    /**
     * Back to the app: leaves the room when in one, otherwise closes without a result.
     */
    void onClick(View view) {
        if (room != null) {
            disconnectButtonClick();
        } else {
            finishWithResult(RESULT_CANCELED, null, null);
        }
    }

    /**
     * Receives an entry from primaryParticipantController, which was given this activity; the
     * local entry shows the "you" string and a remote one shows its name after displayName.
     */
    @Override
    public void headerViewUpdate(PrimaryParticipantController.Item item) {
        if (videoIdentity != null) {
            videoIdentity.setText(item.local ? getString(R.string.room_screen_you) : displayName(item.identity));
        }
    }

    /**
     * Receives the outcome of roomManager.connect and everything that happens in the room
     * afterwards.
     */
    private final Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onConnected(Room connectedRoom) {
            room = connectedRoom;
            connectedAt = System.currentTimeMillis();
            // Hides the join screen and swaps Connect for the leave button.
            joinStatusLayout.setVisibility(View.GONE);
            joinRoomLayout.setVisibility(View.GONE);
            connect.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            toolbar.setTitle(connectedRoom.getName());
            LocalParticipant localParticipant = connectedRoom.getLocalParticipant();
            if (identityValueTV != null && localParticipant != null) identityValueTV.setText(localParticipant.getIdentity());
            // Adds the participants already in the room; addParticipant skips any sid already in
            // the list.
            for (RemoteParticipant participant : connectedRoom.getRemoteParticipants()) addParticipant(participant);
            renderParticipants();
            // Only now, with room set, does scheduleHideControls start the timer.
            scheduleHideControls();
            LoggerService.info("Connected to room " + connectedRoom.getName(), "RoomConnected");
        }

        @Override
        public void onConnectFailure(Room failedRoom, TwilioException twilioException) {
            audioSwitch.deactivate();
            LoggerService.error(twilioException.getMessage(), "RoomConnectFailure");
            // The result carries the exception's code and its explanation, or its message when
            // there is no explanation.
            finishWithResult(RESULT_CANCELED, twilioException.getCode(), explanation(twilioException));
        }

        @Override
        public void onDisconnected(Room disconnectedRoom, TwilioException twilioException) {
            // Cleared first, so that later hide scheduling and back handling see the activity as
            // no longer in a room.
            room = null;
            audioSwitch.deactivate();
            // Logged before finishing, while participants still holds everyone, including the
            // local entry.
            logVisitStats(disconnectedRoom);
            // A null exception means a normal leave, which ends with RESULT_OK; otherwise the
            // result is RESULT_CANCELED with the error extras.
            if (twilioException == null) {
                LoggerService.info("Disconnected from room " + disconnectedRoom.getName(), "RoomDisconnected");
                finishWithResult(RESULT_OK, null, null);
            } else {
                LoggerService.error(twilioException.getMessage(), "RoomDisconnectedWithError");
                finishWithResult(RESULT_CANCELED, twilioException.getCode(), explanation(twilioException));
            }
        }

        @Override
        public void onParticipantConnected(Room connectedRoom, RemoteParticipant remoteParticipant) {
            addParticipant(remoteParticipant);
            renderParticipants();
            LoggerService.info(remoteParticipant.getIdentity() + " joined", "ParticipantConnected");
        }

        @Override
        public void onParticipantDisconnected(Room connectedRoom, RemoteParticipant remoteParticipant) {
            // Walks backwards so that removing an entry doesn't shift the ones still to be
            // checked; every entry with that sid is removed.
            for (int i = participants.size() - 1; i >= 0; i--) {
                if (participants.get(i).sid.equals(remoteParticipant.getSid())) participants.remove(i);
            }
            renderParticipants();
            LoggerService.info(remoteParticipant.getIdentity() + " left", "ParticipantDisconnected");
        }
    };

    /**
     * Adds the participant's tile and keeps its video track and mic state up to date as its
     * tracks are subscribed, enabled and disabled.
     */
    private void addParticipant(RemoteParticipant participant) {
        // Guards against adding the same sid twice, for example when it is reported both in
        // onConnected and in onParticipantConnected.
        for (PrimaryParticipantController.Item item : participants) {
            if (item.sid.equals(participant.getSid())) return;
        }
        // This entry is captured by the listener below, and each callback changes only this
        // participant's entry.
        PrimaryParticipantController.Item item = new PrimaryParticipantController.Item(participant.getSid(), participant.getIdentity(), false);
        participants.add(item);
        participant.setListener(new RemoteParticipant.Listener() {
            @Override
            public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant,
                                               RemoteAudioTrackPublication remoteAudioTrackPublication,
                                               RemoteAudioTrack remoteAudioTrack) {
                // The starting mute state comes from whether the subscribed audio track is
                // enabled.
                item.muted = !remoteAudioTrack.isEnabled();
                renderParticipants();
            }

            @Override
            public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                                               RemoteVideoTrackPublication remoteVideoTrackPublication,
                                               RemoteVideoTrack remoteVideoTrack) {
                item.videoTrack = remoteVideoTrack;
                renderParticipants();
            }

            @Override
            public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                                 RemoteVideoTrackPublication remoteVideoTrackPublication,
                                                 RemoteVideoTrack remoteVideoTrack) {
                // Dropping the track makes the tile render without video.
                item.videoTrack = null;
                renderParticipants();
            }

            @Override
            public void onAudioTrackEnabled(RemoteParticipant remoteParticipant,
                                            RemoteAudioTrackPublication remoteAudioTrackPublication) {
                item.muted = false;
                renderParticipants();
            }

            @Override
            public void onAudioTrackDisabled(RemoteParticipant remoteParticipant,
                                             RemoteAudioTrackPublication remoteAudioTrackPublication) {
                item.muted = true;
                renderParticipants();
            }

            // The entry keeps the same track here; the re-render alone shows the change.
            @Override
            public void onVideoTrackEnabled(RemoteParticipant remoteParticipant,
                                            RemoteVideoTrackPublication remoteVideoTrackPublication) {
                renderParticipants();
            }

            @Override
            public void onVideoTrackDisabled(RemoteParticipant remoteParticipant,
                                             RemoteVideoTrackPublication remoteVideoTrackPublication) {
                renderParticipants();
            }
        });
    }

    /**
     * The first remote participant is primary, the local one while alone; the others are thumbnails.
     */
    private void renderParticipants() {
        // With [local, A, B], A is primary, the thumbnails are [local, B] and the names are [A,
        // B]. With only [local], local is primary and both lists are empty.
        PrimaryParticipantController.Item primary = participants.size() > 1 ? participants.get(1) : localItem;
        primaryParticipantController.renderAsPrimary(primary);
        List<PrimaryParticipantController.Item> thumbnails = new ArrayList<>(participants);
        // Removes the first element equal to primary, so the primary participant never also
        // appears as a thumbnail.
        thumbnails.remove(primary);
        thumbnailAdapter.setItems(thumbnails);
        // Skips index 0, which is the local entry; NameAdapter copies the names, so this sublist
        // view is not kept.
        nameAdapter.setItems(participants.subList(1, participants.size()));
        // The count includes the local participant.
        if (totalParticipantTV != null) totalParticipantTV.setText(String.valueOf(participants.size()));
    }

    private void updateLocalButtons() {
        boolean audioOn = localAudioTrack != null && localAudioTrack.isEnabled();
        boolean videoOn = localVideoTrack != null && localVideoTrack.isEnabled();
        localAudioImageButton.setImageResource(audioOn ? R.drawable.icons_small_twilio_mic_on : R.drawable.icons_small_twilio_mic_off);
        localVideoImageButton.setImageResource(videoOn ? R.drawable.icons_small_twilio_cam_on : R.drawable.icons_small_twilio_cam_off);
        // The flip button works only while local video is on.
        if (camreraFlipIBtn != null) camreraFlipIBtn.setEnabled(videoOn);
    }

    private void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        bottomPanelLL.setVisibility(visibility);
        if (layoutTopOverlay != null) layoutTopOverlay.setVisibility(visibility);
        // Only showing restarts the timer, because hiding is what the timer itself does.
        if (visible) scheduleHideControls();
    }

    private void scheduleHideControls() {
        // Cancels any pending hide first, so only one is queued; with 5 seconds the controls hide
        // 5000 ms after the last call.
        handler.removeCallbacks(hideControls);
        // Nothing is scheduled before connecting, so the controls stay visible on the join screen.
        if (room != null && controlsHideSeconds > 0) handler.postDelayed(hideControls, controlsHideSeconds * 1000L);
    }

    /**
     * Hands every extra it was started with back, so the caller can report or start the visit again.
     */
    private void finishWithResult(int resultCode, Integer errorCode, String errorExplanation) {
        // Starts from a copy of every launch extra, so the caller gets back all the extras it
        // passed in.
        Intent data = new Intent().putExtras(getIntent());
        if (errorCode != null) {
            // Unboxes the Integer so the extra is stored as an int.
            data.putExtra(EXTRA_ERROR_CODE, (int) errorCode);
            data.putExtra(EXTRA_ERROR_EXPLANATION, errorExplanation);
        }
        setResult(resultCode, data);
        finish();
    }

    private void logVisitStats(Room statsRoom) {
        try {
            // For example, connectedAt plus 125,500 ms gives durationSeconds 125 through integer
            // division; the participant count includes the local entry.
            JSONObject stats = new JSONObject()
                    .put("roomSid", statsRoom.getSid())
                    .put("participants", participants.size())
                    .put("durationSeconds", connectedAt == 0 ? 0 : (System.currentTimeMillis() - connectedAt) / 1000);
            LoggerService.logStatsReport("Visit stats", LoggerService.BSW_ACTIVITY_TYPE_TRACE, stats.toString(), "VisitStats");
        } catch (JSONException e) {
            LoggerService.error(e.getMessage(), "VisitStats");
        }
    }

    /**
     * Returns the first camera with the requested facing, otherwise the first camera listed, or
     * null when none is listed.
     */
    private String cameraId(boolean front) {
        Camera2Enumerator enumerator = new Camera2Enumerator(this);
        String any = null;
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name) == front) return name;
            if (any == null) any = name;
        }
        return any;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void setModuleLogLevel(LogModule module, String level) {
        if (level == null || level.isEmpty()) return;
        try {
            // Upper-cases the name before valueOf, so "debug" becomes DEBUG; a name that matches
            // no LogLevel is caught below.
            Video.setModuleLogLevel(module, LogLevel.valueOf(level.toUpperCase(Locale.US)));
        } catch (IllegalArgumentException ignored) {
            // An unknown level name leaves the module's level as it is.
        }
    }

    /**
     * Matches substrings without regard to case, checking "fill" first: "aspectFill" gives
     * ASPECT_FILL, "AspectFit" gives ASPECT_FIT, and anything else gives the fallback.
     */
    private static VideoScaleType scaleType(String contentMode, VideoScaleType fallback) {
        if (contentMode == null) return fallback;
        String mode = contentMode.toLowerCase(Locale.US);
        if (mode.contains("fill")) return VideoScaleType.ASPECT_FILL;
        if (mode.contains("fit")) return VideoScaleType.ASPECT_FIT;
        return fallback;
    }

    private static String explanation(TwilioException e) {
        // Prefers the exception's explanation and falls back to its message.
        return e.getExplanation() != null ? e.getExplanation() : e.getMessage();
    }

    private static String displayName(String identity) {
        // Keeps the text after the last '|': "room|guest" gives "guest", and a name with no '|' is
        // kept whole because lastIndexOf returns -1.
        return identity == null ? "" : identity.substring(identity.lastIndexOf('|') + 1);
    }

    /**
     * Turns a missing string extra into "".
     */
    private static String text(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value != null ? value : "";
    }

    /**
     * Thumbnails: the local participant in a ParticipantThumbView, the others in
     * ParticipantRemoteThumbView.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {
        /**
         * View types: the local entry gets a ParticipantThumbView, every other entry a
         * ParticipantRemoteThumbView.
         */
        private static final int LOCAL = 0;
        private static final int REMOTE = 1;
        private final List<PrimaryParticipantController.Item> items = new ArrayList<>();

        /**
         * Copies the list, so later changes to the caller's list don't touch the adapter, then
         * redraws all rows.
         */
        void setItems(List<PrimaryParticipantController.Item> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).local ? LOCAL : REMOTE;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ParticipantView view = viewType == LOCAL
                    ? new ParticipantThumbView(parent.getContext())
                    : new ParticipantRemoteThumbView(parent.getContext());
            // Each thumbnail has the width of the participant_thumb_width dimension and fills the
            // row's height.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.participant_thumb_width),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(thumbnailScaleType.ordinal());
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            PrimaryParticipantController.Item item = items.get(position);
            ParticipantView view = holder.view;
            // Detaches a recycled view from the track of the participant it last showed, so it
            // doesn't keep getting that participant's frames.
            if (holder.item != null && holder.item.videoTrack != null) holder.item.videoTrack.removeSink(view);
            holder.item = item;
            view.setIdentity(item.identity);
            view.setMuted(item.muted);
            view.setMirror(item.mirror);
            view.setState(item.hasVideo() ? ParticipantView.State.VIDEO : ParticipantView.State.NO_VIDEO);
            // The view becomes a sink only when the entry has video; otherwise it shows the
            // no-video state.
            if (item.hasVideo()) item.videoTrack.addSink(view);
            if (view instanceof ParticipantRemoteThumbView) {
                ParticipantRemoteThumbView remoteView = (ParticipantRemoteThumbView) view;
                remoteView.setNameTitle(displayName(item.identity));
                // Remote thumbnails also show a name title and a mic indicator.
                remoteView.setMicState(item.muted);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ParticipantView view;
            /**
             * The entry last bound here, kept so the next bind can remove this view from its
             * track.
             */
            PrimaryParticipantController.Item item;

            Holder(ParticipantView view) {
                super(view);
                this.view = view;
            }
        }
    }

    /**
     * The names of the other participants.
     */
    private static class NameAdapter extends RecyclerView.Adapter<NameAdapter.Holder> {
        /**
         * Holds display names, not entries, so the list can't change under the adapter between
         * setItems calls.
         */
        private final List<String> names = new ArrayList<>();

        void setItems(List<PrimaryParticipantController.Item> items) {
            names.clear();
            for (PrimaryParticipantController.Item item : items) names.add(displayName(item.identity));
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The root of android.R.layout.simple_list_item_1 is a TextView, so the cast holds.
            return new Holder((TextView) android.view.LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.textView.setText(names.get(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView textView;

            Holder(TextView textView) {
                super(textView);
                this.textView = textView;
            }
        }
    }
}
