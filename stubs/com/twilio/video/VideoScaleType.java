// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// How a video view fits a frame.
package com.twilio.video;

public enum VideoScaleType {
    ASPECT_FIT, ASPECT_FILL, ASPECT_BALANCED
}
