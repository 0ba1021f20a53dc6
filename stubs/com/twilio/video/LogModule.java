// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// The SDK's log modules.
package com.twilio.video;

public enum LogModule {
    CORE, PLATFORM, SIGNALING, WEBRTC
}
