// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// A preferred video codec.
package com.twilio.video;

public abstract class VideoCodec {
    final String name;

    VideoCodec(String name) {
        this.name = name;
    }
}
