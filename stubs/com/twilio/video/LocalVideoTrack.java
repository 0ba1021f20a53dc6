// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// The local camera track; no frames are captured. The rooms it is published to tell their peers
// when it is enabled or disabled.
package com.twilio.video;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tvi.webrtc.VideoCapturer;

public class LocalVideoTrack extends VideoTrack {
    final List<Room> rooms = new CopyOnWriteArrayList<>();
    private boolean released;

    private LocalVideoTrack(boolean enabled) {
        super(enabled);
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer,
                                         VideoFormat videoFormat, String name) {
        if (context == null || videoCapturer == null) return null;
        return new LocalVideoTrack(enabled);
    }

    public void enable(boolean enabled) {
        if (released || this.enabled == enabled) return;
        this.enabled = enabled;
        for (Room room : rooms) room.trackEnabled(this, enabled);
    }

    public void release() {
        released = true;
        enabled = false;
    }
}
