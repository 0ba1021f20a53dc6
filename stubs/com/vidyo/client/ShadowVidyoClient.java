// Stand-in for the Vidyo client SDK's native library (VidyoClientApp and ndkVidyoClient), which implements
// the native methods of the portal library's MyChartManager: no registry serves that SDK and its libraries
// are built for Android devices. This Robolectric shadow of those methods (registered by the shadows key of
// robolectric.properties; MyChartManager's package is instrumented there) does the client's work with plain
// HTTP: it signs in to the visit's video portal with the member's credentials, watches the conference the
// app joined, and answers through MyChartManager's callbacks as the client would, from its own thread. No
// frames are drawn: render, resize, touches, orientation, speakers and stream switches keep Robolectric's
// no-op.
package com.vidyo.client;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import epic.mychart.android.library.customobjects.MyChartManager;

@Implements(MyChartManager.class)
public class ShadowVidyoClient {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final long POLL_MILLIS = 200;

    @RealObject
    private MyChartManager _manager;
    private ScheduledExecutorService _engine;
    private ScheduledFuture<?> _watch;
    private String _portal;
    private String _credentials;
    private boolean _inCall;
    private int _participants;
    private boolean _cameraMuted;

    /** Starts the client; it needs its CA bundle (the first argument) to reach the portal. */
    @Implementation
    protected long construct(String certificatesPath, String internalMemDir, Activity context) {
        if (certificatesPath == null || !new File(certificatesPath).canRead()) {
            return 0;
        }
        _engine = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "video-client");
            thread.setDaemon(true);
            return thread;
        });
        return HANDLES.incrementAndGet();
    }

    /** Ends the client: work already queued (a sign-off) finishes, the conference is no longer watched. */
    @Implementation
    protected void dispose() {
        if (_engine != null) {
            _engine.shutdown();
        }
    }

    /** Signs in to the portal, then watches for the app to join the conference and for who is in it. */
    @Implementation
    protected void login(String portalAddress, String username, String password) {
        _portal = portalAddress;
        _credentials = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        _engine.execute(() -> {
            if (portal("GET") == null) {
                _manager.errorCallback();
                return;
            }
            _manager.loginSuccessfulCallback();
            _manager.linkEndpointSuccessfulCallback();
            _watch = _engine.scheduleWithFixedDelay(this::watchConference, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
        });
    }

    private void watchConference() {
        JsonObject state = portal("GET");
        if (state == null) {
            _watch.cancel(false);
            _manager.lostInternetCallback();
            _manager.logoutCallback();
            return;
        }
        if (state.get("joined").getAsBoolean() && !_inCall) {
            _inCall = true;
            _participants = 0;
            _manager.callStartedCallback();
        }
        int participants = state.get("participants").getAsInt();
        if (_inCall && participants != _participants) {
            _participants = participants;
            if (participants > 1) {
                _manager.participantsJoinedCallback();
            } else {
                _manager.singleParticipantCallback();
            }
        }
    }

    /** Leaves the conference and signs off the portal. */
    @Implementation
    protected void signoff() {
        _engine.execute(() -> {
            if (_watch != null) {
                _watch.cancel(false);
            }
            portal("DELETE");
            if (_inCall) {
                _inCall = false;
                _manager.callEndedCallback();
            }
            _manager.logoutCallback();
        });
    }

    @Implementation
    protected void muteMicrophone(boolean mute) {
        if (mute) {
            _manager.muteAudioCallback();
        } else {
            _manager.unmuteAudioCallback();
        }
    }

    @Implementation
    protected void muteCamera(boolean mute) {
        _cameraMuted = mute;
        if (mute) {
            _manager.muteVideoCallback();
        } else {
            _manager.unmuteVideoCallback();
        }
    }

    /** Turns the camera off when it is on, and on when it is off. */
    @Implementation
    protected void toggleCamera() {
        muteCamera(!_cameraMuted);
    }

    /** The portal's answer for the member, or null when it can't be reached or refuses the member. */
    private JsonObject portal(String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(_portal).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Basic " + _credentials);
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
