/*
 * Drives the room screen the way the app opens it, through startVideo and then the Intent started
 * for result. It covers joining, local mute and camera, a second participant, leaving, and failure
 * paths. A second participant is simulated by a separate Video.connect to the same room name.
 * Assertions read the screen's views, the started service and notification, the analytics store,
 * and the React events and dialogs the main activity produces once the room's result is fed back
 * to it.
 */
package com.twilio.video.app.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;
import com.twilio.video.Camera2Capturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoDimensions;
import com.twilio.video.VideoFormat;
import com.twilio.video.app.R;
import com.twilio.video.app.VideoTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class RoomActivityTest extends VideoTestCase {

    @Test
    public void joinsTheRoomThatStartVideoOpens() {
        RoomActivity room = joinRoom(null);

        // The room is started for result with request code 111; the retry path below expects the
        // same code.
        assertEquals(111, started.requestCode);
        assertEquals(ROOM, ((Toolbar) room.findViewById(R.id.toolbar)).getTitle().toString());
        // Only the local user is in the room, so the count is "1" and the main tile shows the
        // "you" label.
        assertEquals("1", text(room, R.id.totalParticipantTV));
        assertEquals(room.getString(R.string.room_screen_you), text(room, R.id.participant_video_identity));
        // primary() looks inside the primary_video container, so this is the main tile's video,
        // not a thumbnail.
        assertEquals(View.VISIBLE, primary(room, R.id.participant_video).getVisibility());

        // Joining starts VideoService. Robolectric only records that Intent, so the test creates
        // the service and runs startCommand itself before its notification exists.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(VideoService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(VideoService.class, service).create().startCommand(0, 1);
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class))
                .getNotification(VideoService.NOTIFICATION_ID);
        // The notification text names the room: "Connected to visit-1".
        assertEquals("Connected to " + ROOM, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void muteAndUnmute() {
        RoomActivity room = joinRoom(null);
        // The muted badge is inside the main tile, which shows the local user while alone.
        View muted = primary(room, R.id.participant_no_audio);
        assertEquals(View.GONE, muted.getVisibility());

        // Each click of the audio button toggles the badge, so two clicks return it to GONE.
        click(room.findViewById(R.id.local_audio_image_button));
        assertEquals(View.VISIBLE, muted.getVisibility());

        click(room.findViewById(R.id.local_audio_image_button));
        assertEquals(View.GONE, muted.getVisibility());
    }

    @Test
    public void cameraOffAndOn() {
        RoomActivity room = joinRoom(null);

        click(room.findViewById(R.id.local_video_image_button));
        assertEquals(View.GONE, primary(room, R.id.participant_video).getVisibility());
        // With the camera off, the tile shows initials instead: "Jane Doe" gives "JD".
        assertEquals("JD", ((TextView) primary(room, R.id.participant_selected_identity)).getText().toString());
        // The flip button is disabled while local video is off and enabled again once it is back
        // on.
        assertFalse(room.findViewById(R.id.cameraFlipIBtn).isEnabled());

        click(room.findViewById(R.id.local_video_image_button));
        assertEquals(View.VISIBLE, primary(room, R.id.participant_video).getVisibility());
        assertTrue(room.findViewById(R.id.cameraFlipIBtn).isEnabled());
    }

    @Test
    public void flipCameraSwitchesBetweenFrontAndBack() {
        RoomActivity room = joinRoom(analytics(true));

        // The visit starts on the front camera, so the first flip logs "Back camera" and the
        // second logs "Front camera". Each is matched on activityParam2.
        click(room.findViewById(R.id.cameraFlipIBtn));
        waitForAnalytics("Video.FlipCamera", "Back camera");
        click(room.findViewById(R.id.cameraFlipIBtn));
        waitForAnalytics("Video.FlipCamera", "Front camera");
    }

    @Test
    public void participantsJoinAndLeave() {
        RoomActivity room = joinRoom(null);
        // The doctor's identity has a "room|" prefix. The expected label is the part after it, and
        // the initials "AS" come from "Smith, Anna" in first-name-then-last-name order.
        Room doctor = Video.connect(app(), new ConnectOptions.Builder(token("room|Smith, Anna", 0)).roomName(ROOM).build(),
                new NoOpListener());
        // Participant changes reach the screen asynchronously, so the count is polled instead of
        // asserted.
        waitFor("the doctor to join", () -> "2".equals(text(room, R.id.totalParticipantTV)));
        assertEquals("Smith, Anna", text(room, R.id.participant_video_identity));
        assertEquals("AS", ((TextView) primary(room, R.id.participant_selected_identity)).getText().toString());

        // When the doctor leaves, the main tile falls back to the local user.
        doctor.disconnect();
        waitFor("the doctor to leave", () -> "1".equals(text(room, R.id.totalParticipantTV)));
        assertEquals(room.getString(R.string.room_screen_you), text(room, R.id.participant_video_identity));
    }

    @Test
    public void theDoctorsCameraAndMicrophoneAreShown() {
        RoomActivity room = joinRoom(null);
        // The doctor publishes its own microphone and the front camera ("1", 640x480 at 30 fps),
        // so the patient's screen has remote tracks to show.
        LocalAudioTrack microphone = LocalAudioTrack.create(app(), true, "microphone");
        LocalVideoTrack camera = LocalVideoTrack.create(app(), true, new Camera2Capturer(app(), "1"),
                new VideoFormat(new VideoDimensions(640, 480), 30), "camera");
        Video.connect(app(), new ConnectOptions.Builder(token("room|Smith, Anna", 0)).roomName(ROOM)
                .audioTracks(Collections.singletonList(microphone)).videoTracks(Collections.singletonList(camera))
                .build(), new NoOpListener());
        waitFor("the doctor to join", () -> "2".equals(text(room, R.id.totalParticipantTV)));
        waitFor("the doctor's video", () -> primary(room, R.id.participant_video).getVisibility() == View.VISIBLE);
        assertEquals("Smith, Anna", text(room, R.id.participant_video_identity));
        assertEquals(View.GONE, primary(room, R.id.participant_no_audio).getVisibility());

        // Disabling a published track must reach the remote side. The badge shows first for audio,
        // then the video view hides when the camera track is disabled.
        microphone.enable(false);
        waitFor("the doctor's microphone to show muted",
                () -> primary(room, R.id.participant_no_audio).getVisibility() == View.VISIBLE);
        camera.enable(false);
        waitFor("the doctor's video to stop", () -> primary(room, R.id.participant_video).getVisibility() == View.GONE);
    }

    @Test
    public void removingTheAppsTaskLeavesTheRoom() {
        RoomActivity room = joinRoom(null);
        Intent service = shadowOf(app()).getNextStartedService();
        // Swiping the app away reaches the service through onTaskRemoved (null Intent). The room
        // screen is expected to close with RESULT_OK, the same as a normal leave.
        Robolectric.buildService(VideoService.class, service).create().get().onTaskRemoved(null);
        waitFor("the room screen to close", room::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
    }

    @Test
    public void closingTheScreenWhileJoiningLeavesTheRoom() {
        main = startApp();
        ((com.bradenex.mybswhealth.reactnative.TwilioManager) module("TwilioManager")).startVideo(PATIENT,
                token(PATIENT, 0), ROOM, "https://survey.local/s", "s1", "q1", settings(), null);
        // The screen is taken from create all the way to destroy before any wait, so the connect
        // that startVideo began is still in progress.
        Robolectric.buildActivity(RoomActivity.class, shadowOf(main).getNextStartedActivityForResult().intent)
                .create().start().resume().pause().stop().destroy();
        Room doctor = Video.connect(app(), new ConnectOptions.Builder(token("room|Smith, Anna", 0)).roomName(ROOM).build(),
                new NoOpListener());
        waitFor("the doctor to join", () -> doctor.getLocalParticipant() != null);
        // The doctor joins and finds no remote participants, meaning the patient's connection did
        // not stay in the room after the screen was destroyed.
        assertEquals(0, doctor.getRemoteParticipants().size());
    }

    @Test
    public void withoutTheCameraPermissionTheVisitJoinsWithoutVideo() {
        // Camera is denied, but RECORD_AUDIO stays granted from the base class, so the screen asks
        // at runtime.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        RoomActivity room = openRoom(token(PATIENT, 0), settings(), null);
        ShadowActivity.PermissionsRequest request = shadowOf(room).getLastRequestedPermission();
        // Results pair with request.requestedPermissions by position. The first is granted and the
        // second denied, which matches the screen's request order with camera second.
        room.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        waitFor("the room to be joined", () -> room.findViewById(R.id.disconnect).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, primary(room, R.id.participant_video).getVisibility());
        assertFalse(room.findViewById(R.id.cameraFlipIBtn).isEnabled());
    }

    @Test
    public void leavingGivesTheAppTheSurveyToShow() {
        RoomActivity room = joinRoom(null);

        click(room.findViewById(R.id.disconnect));
        waitFor("the room screen to close", room::isFinishing);
        ShadowActivity shadow = shadowOf(room);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        // Feeds the room's result back to the main activity as if startActivityForResult had
        // returned, which is what turns it into a React event.
        shadowOf(main).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        List<ReactContext.EmittedEvent> events = reactContext().getEmittedEvents();
        // The survey event is expected to be the last one emitted. It carries the surveyId "s1"
        // and the room passed to startVideo.
        ReactContext.EmittedEvent event = events.get(events.size() - 1);
        assertEquals("EVENT_TWILIO_NAVIGATE_TO_SURVEY_DETAIL", event.name);
        assertEquals("s1", ((ReadableMap) event.data).getString("surveyId"));
        assertEquals(ROOM, ((ReadableMap) event.data).getString("room"));
        // After the room's result, isTwilioScreen resolves false.
        Promise showing = new Promise();
        ((com.bradenex.mybswhealth.reactnative.TwilioManager) module("TwilioManager")).isTwilioScreen(showing);
        assertEquals(false, showing.getValue());
    }

    @Test
    public void expiredTokenEndsWithAnErrorAndTheAppOffersToReconnect() {
        // The token expires at second 1000 of the epoch, long past, so the connect fails. The
        // screen then closes on its own with RESULT_CANCELED and puts the error code in an
        // errorCode extra.
        RoomActivity room = openRoom(token(PATIENT, 1000), settings(), null);
        waitFor("the room screen to close", room::isFinishing);
        ShadowActivity shadow = shadowOf(room);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(TwilioException.ACCESS_TOKEN_EXPIRED_EXCEPTION, shadow.getResultIntent().getIntExtra("errorCode", 0));

        // Given that failed result, the main activity shows the retry dialog. Its negative button
        // is the one that reconnects.
        shadowOf(main).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(com.bradenex.mybswhealth.R.string.mybsw_video_visit_retry_title),
                ((TextView) dialog.findViewById(com.bradenex.mybswhealth.R.id.mybsw_custom_alert_title)).getText().toString());
        click(dialog.findViewById(com.bradenex.mybswhealth.R.id.mybsw_dialog_negative_button));

        // The retry opens RoomActivity again with the same request code, room and codec. The codec
        // is "H264" from settings().
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(111, again.requestCode);
        assertEquals(RoomActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(ROOM, again.intent.getStringExtra("room"));
        assertEquals("H264", again.intent.getStringExtra("pref_video_codecs"));
    }

    /**
     * Polls until any analytics record has both the given activityCode and activityParam2. The
     * wait's description combines the two for failure messages.
     */
    private void waitForAnalytics(String activityCode, String message) {
        waitFor(activityCode + " " + message, () -> server.store().recorded("videoAnalytics").stream()
                .map(e -> (JsonObject) e)
                .anyMatch(e -> activityCode.equals(e.get("activityCode").getAsString())
                        && message.equals(e.get("activityParam2").getAsString())));
    }

    /**
     * The React context of the running app, whose emitted events the survey test reads.
     */
    private static ReactContext reactContext() {
        return app().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * Looks the id up inside the main video tile only, since the same ids may also appear
     * elsewhere on screen.
     */
    private static View primary(RoomActivity room, int id) {
        return room.findViewById(R.id.primary_video).findViewById(id);
    }

    private static String text(RoomActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /**
     * Listener for the doctor's Room, which ignores every callback. The tests poll the Room and
     * the patient's screen instead.
     */
    private static class NoOpListener implements Room.Listener {
        @Override
        public void onConnected(Room room) {
        }

        @Override
        public void onConnectFailure(Room room, TwilioException twilioException) {
        }

        @Override
        public void onDisconnected(Room room, TwilioException twilioException) {
        }

        @Override
        public void onParticipantConnected(Room room, RemoteParticipant remoteParticipant) {
        }

        @Override
        public void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant) {
        }
    }
}
