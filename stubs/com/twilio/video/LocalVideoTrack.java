// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// The local camera track; no frames are captured.
package com.twilio.video;

import android.content.Context;

import tvi.webrtc.VideoCapturer;

public class LocalVideoTrack extends VideoTrack {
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
        if (!released) this.enabled = enabled;
    }

    public void release() {
        released = true;
        enabled = false;
    }
}
