// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// Another participant's camera as this room receives it: enabled as its local track is; no frames.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
    final LocalVideoTrack source;

    RemoteVideoTrack(LocalVideoTrack source) {
        super(source.isEnabled());
        this.source = source;
    }
}
