// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// The local microphone track; the rooms it is published to tell their peers when it is enabled or disabled.
package com.twilio.video;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalAudioTrack {
    final List<Room> rooms = new CopyOnWriteArrayList<>();
    private boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled, String name) {
        if (context == null) return null;
        return new LocalAudioTrack(enabled);
    }

    public boolean isEnabled() {
        return enabled;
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
