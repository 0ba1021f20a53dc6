// Stand-in for Twilio Video's WebRTC type tvi.webrtc.VideoSink: the real SDK needs JNI libraries
// that can't load on this JVM. A receiver of video frames.
package tvi.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
