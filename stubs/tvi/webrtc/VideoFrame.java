// Stand-in for Twilio Video's WebRTC type tvi.webrtc.VideoFrame: the real SDK needs JNI libraries
// that can't load on this JVM. No frames are captured or received here.
package tvi.webrtc;

public class VideoFrame {
}
