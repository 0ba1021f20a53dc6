// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// Log levels of the SDK.
package com.twilio.video;

public enum LogLevel {
    ALL, TRACE, DEBUG, INFO, WARNING, ERROR, FATAL, OFF
}
