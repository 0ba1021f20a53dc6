/*
 * Finds the device's IP address as seen over the cellular network, and runs an HTTP authentication
 * request forced onto that network. One background lookup fetches the IP query URL through
 * NetworkUtils.forceMobileConnectionForAddress, stores the filtered body in mIPAddress and counts
 * down mIPLatch to wake waiting callers. getDeviceCellularIP and isAuthenticationPossible start
 * that lookup if needed and wait up to 15 seconds; authenticate starts it but does not wait.
 * Failures reach BrivovikOptions or the IResultCallback on the activity's UI thread.
 */
package com.brivovik.sdk;

import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.brivovik.sdk.IResultCallback.ErrorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class BrivovikSDKImpl {
    private final String TAG = "BrivovikSDKImpl";
    
    private BrivovikOptions mOptions;
    private NetworkUtils mNetworkUtils;
    private String mIPAddress = null;
    /**
     * Count of one, released once when an address is stored, after which every await returns at
     * once; it is also the lock guarding mIPAddress and mAcquireIPTask.
     */
    private final CountDownLatch mIPLatch = new CountDownLatch(1);
    /**
     * Non-null while a lookup is in flight, which keeps repeated calls from starting a second
     * task.
     */
    private AcquireIPTask mAcquireIPTask;
    private Context mContext;
    
    /**
     * options.getActivity() must be non-null, since it is dereferenced here and again for every
     * UI-thread post.
     */
    BrivovikSDKImpl(BrivovikOptions options) {
        mOptions = options;
        mNetworkUtils = new NetworkUtils(options.getActivity(), options.mDebugMode);
        mContext = options.getActivity().getApplicationContext();
    }
    
    /**
     * Posts to the activity's UI thread so BrivovikOptions.handleFailure runs there whichever
     * thread found the problem.
     */
    private void handleFailure(final BrivovikOptions.FailureMode mode, final String message) {
        mOptions.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOptions.handleFailure(mode, message);
            }
        });
    }
    
    /**
     * Checks and assigns under one lock, so two racing callers cannot both start a task; it does
     * nothing if an address is cached or a task is running.
     */
    private void attemptToAcquireIP() {
        synchronized (mIPLatch) {
            if (mIPAddress != null) {
                return;
            }
            if (mAcquireIPTask != null) {
                return;
            }
            mAcquireIPTask = new AcquireIPTask();
            mAcquireIPTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * The address or failure is delivered through the connection callbacks, not through the
     * Boolean result.
     */
    private class AcquireIPTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            final String[] url = new String[] { mOptions.mIPQueryURL };

            mNetworkUtils.forceMobileConnectionForAddress(url, new NetworkUtils.MobileConnectionResult() {
                @Override
                public void success(Network network) {
                    try {
                        URL queryURL = new URL(mOptions.mIPQueryURL);
                        if (mOptions.mDebugMode > 0) {
                            Log.i(TAG, "Making connection");
                        }

                        HttpURLConnection urlConnection;
                        // Network.openConnection exists from API 21, so older devices or a null
                        // network use the default route.
                        if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            urlConnection = (HttpURLConnection) network.openConnection(queryURL);
                        } else {
                            urlConnection = (HttpURLConnection) queryURL.openConnection();
                        }
                        InputStream in = urlConnection.getInputStream();
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        byte[] chunk = new byte[1024];
                        int count;
                        try {
                            // Reads 1024-byte chunks until read returns -1; the finally block
                            // closes the stream and disconnects even if a read throws.
                            while ((count = in.read(chunk)) != -1) {
                                data.write(chunk, 0, count);
                            }
                        } finally {
                            in.close();
                            urlConnection.disconnect();
                        }
                        // An empty body stores nothing and leaves the latch unreleased, so waiters
                        // run to their 15-second timeout.
                        if (data.size() == 0) {
                            handleFailure(BrivovikOptions.FailureMode.NO_CELLULAR_INTERNET, "Failed to connect to internet");
                            return;
                        }

                        // Keep only characters that can appear in an IPv4 or IPv6 address
                        final String deviceIp = new String(data.toByteArray()).replaceAll("[^0-9.:a-fA-F]", "");
                        synchronized (mIPLatch) {
                            mIPAddress = deviceIp;
                            mIPLatch.countDown();
                            mAcquireIPTask = null;
                        }

                        mOptions.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mOptions.identifiedCellularIP(deviceIp);
                            }
                        });

                    } catch (MalformedURLException mue) {
                        Log.e(TAG, "Bad URL: " + mOptions.mIPQueryURL);
                        handleFailure(BrivovikOptions.FailureMode.BAD_IP_URL, "The URL for IP lookup is incorrect");
                    } catch (IOException ioe) {
                        Log.e(TAG, "Failed to communicate with " + mOptions.mIPQueryURL);
                        handleFailure(BrivovikOptions.FailureMode.NO_CELLULAR_INTERNET, "The IP URL didn't respond.");
                    }
                }

                @Override
                public void failure() {
                    Log.e(TAG, "Failed to force mobile connection for " + mOptions.mIPQueryURL);
                    handleFailure(BrivovikOptions.FailureMode.NO_CELLULAR_INTERNET, "Failed in attempting to force a cellular internet connection.");
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Clearing the reference lets a later attemptToAcquireIP start a fresh lookup when
            // this one stored no address.
            mAcquireIPTask = null;
            Log.w(TAG, "IP Acquire: Done.");
        }
    }

    /**
     * Returns a cached address at once; otherwise it checks airplane mode, starts a lookup and
     * blocks the calling thread up to 15 seconds. A timeout returns null without reporting a
     * failure; only an interrupt reports one.
     */
    public String getDeviceCellularIP() {
        synchronized (mIPLatch) {
            if (mIPAddress != null) {
                return mIPAddress;
            }
        }

        if (mNetworkUtils.isAirplaneModeOn()) {
            handleFailure(BrivovikOptions.FailureMode.AIRPLANE_MODE, "Airplane mode is enabled");
            return mIPAddress;
        }
        
        attemptToAcquireIP();

        try {
            mIPLatch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            Log.e(TAG, "Failed to get device cellular IP");
            handleFailure(BrivovikOptions.FailureMode.NO_CELLULAR_INTERNET, "Can't connect to cellular internet");
        }

        return mIPAddress;
    }

    /**
     * Checks in order airplane mode, any internet connection, a cellular IP, then a connected
     * mobile network; each of the first three failures is reported with the message configured in
     * BrivovikOptions and returns false.
     */
    public boolean isAuthenticationPossible() {
        if (mNetworkUtils.isAirplaneModeOn()) {
            handleFailure(BrivovikOptions.FailureMode.AIRPLANE_MODE, mOptions.mAirplaneModeFailure);
            return false;
        }

        if (!mNetworkUtils.isInternetConnection()) {
            handleFailure(BrivovikOptions.FailureMode.NO_CELLULAR_INTERNET, mOptions.mNoCellularInternet);
            return false;
        }
        
        attemptToAcquireIP();

        // The wait is skipped when an address is cached; an interrupt only logs, and the null
        // check below reports the failure.
        if (mIPAddress == null) {
            try {
                mIPLatch.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                Log.w(TAG, "Failed to get device cellular IP");
            }   
        }

        if (mIPAddress == null) {
            handleFailure(BrivovikOptions.FailureMode.NO_CELLULAR_INTERNET, mOptions.mNoCellularInternet);
            return false;
        }

        return NetworkUtils.isMobileConnected(mContext);
    }

    /**
     * Unlike status and failure, success is called on the current thread instead of being posted
     * to the UI thread.
     */
    private void authenticationSuccess(final IResultCallback result, final String vfp) {
        result.success(vfp);
    }

    private void authenticationStatus(final IResultCallback result, final String status) {
        mOptions.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                result.status(status);
            }
        });
    }
    private void authenticationFailure(final IResultCallback result, final IResultCallback.ErrorType error, final String message) {
        mOptions.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                result.failure(error, message);
            }
        });
    }

    /**
     * Result reaches the callback as success with the vfp or token value, or as failure with an
     * ErrorType.
     */
    public void authenticate(String url, final IResultCallback result) {
        attemptToAcquireIP();
        // Appends with '&', so a?x=1 becomes a?x=1&r=f; the URL is expected to carry a query
        // string already.
        url += "&r=f";
        final String[] auth = new String[] { url };
        final String authURL = url;

        authenticationStatus(result, "Starting secure connection sequence");
        if (mOptions.mDebugMode > 0) {
            authenticationStatus(result, "Authenticating to: " + url);
        }
        mNetworkUtils.forceMobileConnectionForAddress(auth, new NetworkUtils.MobileConnectionResult() {
            @Override
            public void success(Network network) {
                try {
                    authenticationStatus(result, "Secure mobile connection enabled; making connection.");
                    URL authTarget = new URL(authURL);
                    HttpURLConnection urlConnection;
                    if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Bind the connection to the network so the request goes
                        // over the cellular network.
                        urlConnection = (HttpURLConnection) network.openConnection(authTarget);
                    } else {
                        urlConnection = (HttpURLConnection) authTarget.openConnection();
                    }

                    switch (urlConnection.getResponseCode()) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_ACCEPTED:
                        case HttpURLConnection.HTTP_CREATED:
                            authenticationStatus(result, "Secure connection complete.");
                            String resultString = NetworkUtils.convertStreamToString(urlConnection.getInputStream());
                            JSONObject response = new JSONObject(resultString);
                            if (mOptions.mDebugMode > 0) {
                                // optString yields an empty string when vfp is absent, so a
                                // token-only response shows an empty VFP here.
                                authenticationStatus(result, "Received VFP:" + response.optString("vfp"));
                            } else {
                                authenticationStatus(result, "Received VFP.");
                            }
                            // vfp wins over token; a body with neither fails as FATAL with the
                            // JSON pretty-printed at indent 2.
                            if (response.has("vfp")) {
                                authenticationSuccess(result, response.getString("vfp"));
                            } else if (response.has("token")) {
                                authenticationSuccess(result, response.getString("token"));
                            } else {
                                authenticationFailure(result, ErrorType.FATAL, "Unknown response:" + response.toString(2));
                            }
                            break;
                        case HttpURLConnection.HTTP_GONE:
                            authenticationFailure(result, ErrorType.FATAL, "410: Resource No Longer Available");
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            authenticationFailure(result, ErrorType.AUTH_FAILURE, "Authentication Failure");
                            break;
                        default:
                            authenticationFailure(result, ErrorType.FATAL, "Unknown response code:" + urlConnection.getResponseCode());
                            break;
                    }

                } catch (MalformedURLException mue) {
                    // MalformedURLException is a subclass of IOException, so its handler must come
                    // first; it maps to FATAL, while I/O and JSON errors map to TRANSIENT.
                    Log.e(TAG, "Bad URL: " + authURL);
                    authenticationFailure(result, ErrorType.FATAL, "Unexpected URL Failure");
                } catch (IOException ioe) {
                    Log.e(TAG, "Failed to communicate with " + authURL);
                    authenticationFailure(result, ErrorType.TRANSIENT, "Failed to connect with Brivovik");
                } catch (JSONException jsone) {
                    Log.e(TAG, "Received invalid response from " + authURL);
                    authenticationFailure(result, ErrorType.TRANSIENT, "Failed to connect with Brivovik");
                }
            }

            @Override
            public void failure() {
                Log.e(TAG, "Failed to force mobile connection for " + authURL);

                // When the mobile connection cannot be forced, Wi-Fi calling being on gets its own
                // error type and configured message; anything else is TRANSIENT.
                if (mNetworkUtils.isWifiCallingEnabled() ) {
                	authenticationFailure(result, ErrorType.WIFI_CALLING_ENABLED, mOptions.mWifiCallingEnabled);                	
                } else {
                	authenticationFailure(result, ErrorType.TRANSIENT, "Failed to connect with Brivovik");
                }
            }
        });
    }
}
