// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// A camera source that remembers which camera it uses.
package com.twilio.video;

import android.content.Context;

import tvi.webrtc.VideoCapturer;

public class Camera2Capturer implements VideoCapturer {
    private String cameraId;

    public Camera2Capturer(Context context, String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void switchCamera(String newCameraId) {
        this.cameraId = newCameraId;
    }
}
