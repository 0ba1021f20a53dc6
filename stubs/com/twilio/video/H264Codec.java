// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// The H.264 codec.
package com.twilio.video;

public class H264Codec extends VideoCodec {
    public static final String NAME = "H264";

    public H264Codec() {
        super(NAME);
    }
}
