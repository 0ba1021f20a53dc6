// Stand-in for Twilio Video's WebRTC type tvi.webrtc.VideoCapturer: the real SDK needs JNI
// libraries that can't load on this JVM. A source of local video.
package tvi.webrtc;

public interface VideoCapturer {
}
