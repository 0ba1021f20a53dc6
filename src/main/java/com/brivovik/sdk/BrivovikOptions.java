package com.brivovik.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Settings of a BrivovikSDK and the hooks it reports to. The IP lookup URL can be set with the
 * system property "brivovik.ipQueryUrl".
 */
public abstract class BrivovikOptions {
    private static final String TAG = "BrivovikOptions";

    public enum FailureMode {
        NO_CELLULAR_INTERNET,
        BAD_IP_URL,
        AIRPLANE_MODE
    }

    /** Answers with the caller's public IP address as plain text. */
    public String mIPQueryURL = System.getProperty("brivovik.ipQueryUrl", "https://ip.brivovik.example/");
    /** Above 0, progress messages give more detail. */
    public int mDebugMode = 0;
    public String mAirplaneModeFailure = "Airplane mode is enabled.";
    public String mNoCellularInternet = "No cellular internet connection is available.";
    public String mWifiCallingEnabled = "Wi-Fi calling is enabled.";

    public abstract Activity getActivity();

    public void handleFailure(FailureMode mode, String message) {
        Log.w(TAG, mode + ": " + message);
    }

    public void identifiedCellularIP(String ip) {
        Log.i(TAG, "Cellular IP: " + ip);
    }
}
