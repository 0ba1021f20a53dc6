/*
 * Answers connectivity questions and finds a network that carries requests over cellular data.
 * Each check reaches ConnectivityManager, Settings or TelephonyManager through the Activity given
 * at construction, and the debug mode only adds logging. forceMobileConnectionForAddress answers
 * through a MobileConnectionResult: success(null) when the active network is already cellular,
 * success(network) once a requested cellular network comes up, and failure() on timeout or when
 * the request is refused. convertStreamToString reads a response body fully into UTF-8 text and
 * closes the stream.
 */
package com.brivovik.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Connection checks and the routing of requests over the cellular network.
 */
class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    /**
     * onUnavailable fires when no matching cellular network has come up within these 10,000 ms (10
     * s).
     */
    private static final int CELLULAR_REQUEST_TIMEOUT_MS = 10000;

    interface MobileConnectionResult {
        void success(Network network);

        void failure();
    }

    private final Activity mActivity;
    private final int mDebugMode;

    NetworkUtils(Activity activity, int debugMode) {
        mActivity = activity;
        mDebugMode = debugMode;
    }

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Hands the result the network on which requests go over cellular data: null (the default
     * route) when the active network is cellular, otherwise a cellular network requested from the
     * system. failure() is called when none becomes available.
     */
    void forceMobileConnectionForAddress(String[] addresses, final MobileConnectionResult result) {
        if (mDebugMode > 0) {
            Log.i(TAG, "Forcing a cellular connection for " + String.join(", ", addresses));
        }
        final ConnectivityManager cm = connectivityManager();
        // Checked first: an active cellular default network skips the request entirely, so no
        // callback is registered.
        if (isMobileConnected(mActivity)) {
            result.success(null);
            return;
        }
        // The request matches only cellular transport with internet capability, so a connected
        // Wi-Fi network can never satisfy it.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        try {
            cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The caller's request runs inside success(), so the network is released
                    // only after it is done.
                    result.success(network);
                    cm.unregisterNetworkCallback(this);
                }

                @Override
                public void onUnavailable() {
                    result.failure();
                }
            }, CELLULAR_REQUEST_TIMEOUT_MS);
        } catch (RuntimeException e) {
            // requestNetwork can throw at runtime, for instance a SecurityException without the
            // network-change permission; the caller then gets failure() rather than an exception.
            Log.e(TAG, "Cellular network request refused", e);
            result.failure();
        }
    }

    boolean isAirplaneModeOn() {
        // A missing setting reads as 0, so airplane mode counts as off; any nonzero value counts
        // as on.
        return Settings.Global.getInt(mActivity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    boolean isInternetConnection() {
        NetworkInfo info = connectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Asks the telephony service; false when it can't tell. */
    boolean isWifiCallingEnabled() {
        try {
            TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // Looked up by reflection, so a TelephonyManager lacking the method ends in the catch
            // and yields false.
            Method method = TelephonyManager.class.getMethod("isWifiCallingAvailable");
            // Boolean.TRUE.equals turns a null result into false.
            return Boolean.TRUE.equals(method.invoke(telephony));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only TYPE_MOBILE counts: with Wi-Fi as the active network this is false even when
        // cellular data is also up.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    static String convertStreamToString(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            while ((count = stream.read(chunk)) != -1) {
                out.write(chunk, 0, count);
            }
            // Bytes are decoded only after all chunks are gathered, so a multi-byte UTF-8
            // character split across two 1024-byte reads stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
