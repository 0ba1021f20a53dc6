package com.twilio.video.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Base64;
import android.view.View;

import com.bradenex.mybswhealth.MainActivity;
import com.bradenex.mybswhealth.reactnative.TwilioManager;
import com.bradenex.mybswhealth.timeout.LimboTimer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.twilio.video.app.ui.room.RoomActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.charset.StandardCharsets;

import testsupport.AppTestCase;

/**
 * A video visit as the app starts it: JavaScript calls TwilioManager.startVideo on the running app,
 * and the room screen opens from the Intent that call starts for result.
 */
public abstract class VideoTestCase extends AppTestCase {
    protected static final String ROOM = "visit-1";
    protected static final String PATIENT = "Jane Doe";

    protected MainActivity main;
    protected ShadowActivity.IntentForResult started;

    @Before
    public void deviceWithCameras() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
    }

    /** startVideo starts the app's limbo timer, which only the room's result stops. */
    @After
    public void stopLimboTimer() {
        LimboTimer.INSTANCE.stopLimboTimer();
    }

    /** The settings map JavaScript hands over (twilioSettings). */
    protected static WritableMap settings() {
        WritableMap settings = Arguments.createMap();
        settings.putString("videoCodec", "H264");
        settings.putString("statsEnabled", "true");
        return settings;
    }

    /** The analytics map JavaScript hands over (bswAnalyticsSetting), pointed at the local server. */
    protected WritableMap analytics(boolean loggingEnabled) {
        WritableMap analytics = Arguments.createMap();
        analytics.putString("aaUrl", server.videoAnalyticsUrl());
        analytics.putString("loggingEnabled", String.valueOf(loggingEnabled));
        analytics.putString("correlationId", "corr-1");
        analytics.putString("activityCode", "Video");
        return analytics;
    }

    /** Starts the app, calls startVideo and opens the room screen from the Intent it started. */
    protected RoomActivity openRoom(String token, WritableMap settings, WritableMap analytics) {
        main = startApp();
        TwilioManager twilio = module("TwilioManager");
        twilio.startVideo(PATIENT, token, ROOM, "https://survey.local/s", "s1", "q1", settings, analytics);
        started = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(RoomActivity.class, started.intent).setup().get();
    }

    /** Opens the room with a valid token and waits until it is joined. */
    protected RoomActivity joinRoom(WritableMap analytics) {
        RoomActivity room = openRoom(token(PATIENT, System.currentTimeMillis() / 1000 + 3600), settings(), analytics);
        waitFor("the room to be joined", () -> room.findViewById(R.id.disconnect).getVisibility() == View.VISIBLE);
        return room;
    }

    /** An access token (JWT) for the identity, expiring at the given second. */
    protected static String token(String identity, long expires) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String header = Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8), flags);
        String payload = Base64.encodeToString(("{\"exp\":" + expires + ",\"grants\":{\"identity\":\""
                + identity + "\",\"video\":{}}}").getBytes(StandardCharsets.UTF_8), flags);
        return header + "." + payload + ".sig";
    }

    protected static void click(View view) {
        view.performClick();
        waitFor("the click", () -> true);
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }
}
