// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// Another participant's microphone as this room receives it: enabled as its local track is.
package com.twilio.video;

public class RemoteAudioTrack {
    final LocalAudioTrack source;
    boolean enabled;

    RemoteAudioTrack(LocalAudioTrack source) {
        this.source = source;
        this.enabled = source.isEnabled();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
