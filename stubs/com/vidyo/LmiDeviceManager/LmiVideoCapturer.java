// Stand-in for the Vidyo client SDK's camera capturer (com.vidyo.LmiDeviceManager): no registry serves
// that SDK, and it drives the device camera through native libraries. No camera is opened here, so the
// activity's pause and resume need no work.
package com.vidyo.LmiDeviceManager;

public final class LmiVideoCapturer {

    private LmiVideoCapturer() {
    }

    public static void onActivityPause() {
    }

    public static void onActivityResume() {
    }
}
