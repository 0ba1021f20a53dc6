// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// The local microphone track.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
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
        if (!released) this.enabled = enabled;
    }

    public void release() {
        released = true;
        enabled = false;
    }
}
