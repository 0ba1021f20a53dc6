/*
 * Wraps a Google Play services GoogleApiClient to check the device location settings and cache the
 * last known location. start stores a listener and either connects the client or, if it is already
 * connected, runs the settings check at once; onConnected runs the same check once the connection
 * is up. The check covers a high-accuracy request and a balanced-power request. Its outcome goes
 * to the listener as succeed, try-again or failed, and a connection failure also reports failed.
 * After a successful check, and in startUpdatingLocation when the client is connected, the fused
 * provider's last location is cached if fine-location permission is held. getInstance hands out
 * one shared instance, but the public constructor can still create separate ones.
 */
package epic.mychart.android.library.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import epic.mychart.android.library.location.interfaces.ILocationServicesSettingsRequestListener;
import epic.mychart.android.library.utilities.PermissionUtil;

public class LocationGoogleApiBridge implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static LocationGoogleApiBridge sInstance;
    /**
     * Kept for the fine-location permission checks; the client itself is built from the
     * application context.
     */
    private Context _baseContext;
    private GoogleApiClient _googleClientApi;
    /**
     * Replaced on every start call, so only the most recent caller hears about results. It is null
     * until start runs, which is why every callback checks it.
     */
    private ILocationServicesSettingsRequestListener _listener;
    /**
     * Null until a location has been read; the fused provider can also return null when it has no
     * fix.
     */
    private Location _currentLocation;

    /**
     * These two requests are used in this class only to build the settings check; no location
     * updates are requested with them here.
     */
    private LocationRequest _highAccuracyRequest;
    private LocationRequest _balancedAccuracyRequest;

    /**
     * Update intervals in milliseconds: 10000 is 10 s, and the fastest interval is the lower bound
     * on how often updates may arrive.
     */
    private static final long HIGH_ACCURACY_UPDATE_INTERVAL_MS = 10000; // 10 seconds
    private static final long HIGH_ACCURACY_FASTEST_UPDATE_INTERVAL_MS = 5000; // 5 seconds
    private static final long BALANCED_UPDATE_INTERVAL_MS = 3600000; // 1 hour
    private static final long BALANCED_FASTEST_UPDATE_INTERVAL_MS = 60000;// 1 min


    /**
     * Synchronized so that two concurrent first calls still create only one instance. Later calls
     * ignore their context, and the instance keeps the first caller's context.
     */
    public static synchronized LocationGoogleApiBridge getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationGoogleApiBridge(context);
        }
        return sInstance;
    }

    /**
     * A new object's client field always starts null, so this always builds the client and both
     * location requests.
     */
    public LocationGoogleApiBridge(Context context) {
        _baseContext = context;
        if (_googleClientApi == null) {
            buildGoogleApiClient(context);
        }
    }

    /**
     * Results arrive later on the listener, not as a return value. If the client is not connected,
     * the settings check waits for onConnected.
     */
    public void start(ILocationServicesSettingsRequestListener listener) {
        _listener = listener;
        if (!_googleClientApi.isConnected()) {
            _googleClientApi.connect();
        } else {
            requestAlwaysAuthorization();
        }
    }

    /**
     * Without fine-location permission this does nothing. When the client is disconnected it only
     * starts connecting, and the cached location is refreshed later through onConnected and a
     * successful settings check.
     */
    public void startUpdatingLocation() {
        if (PermissionUtil.checkPermission(_baseContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!_googleClientApi.isConnected()) {
                _googleClientApi.connect();
                return;
            }

            //request the most recent location from the OS
            _currentLocation = LocationServices.FusedLocationApi.getLastLocation(_googleClientApi);
        }
    }

    /**
     * Returns the cached value and does not query the provider; it can be stale or null.
     */
    public Location getLastKnownLocation() {
        return _currentLocation;
    }

    /**
     * Runs the settings check on every connection, including reconnects after a suspension.
     */
    @MainThread
    @Override
    public void onConnected(Bundle bundle) {
        requestAlwaysAuthorization();
    }

    /**
     * A suspension is not reported to the listener; the client's own reconnect leads back to
     * onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * A failed connection is reported to the listener the same way as a failed settings check, so
     * the listener cannot tell the two apart.
     */
    @MainThread
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (_listener != null) {
            _listener.onLocationServicesSettingsRequestFailed();
        }
    }

    /**
     * Registers this object for both the connection and the failure callbacks. It builds the
     * location requests right away, because every settings check reads them.
     */
    private synchronized void buildGoogleApiClient(Context context) {
        _googleClientApi = new GoogleApiClient.Builder(context.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        //now that we have the API client, build the location update options
        buildLocationRequests();
    }

    /**
     * High accuracy asks for an update every 10 s and no faster than every 5 s; balanced asks for
     * one every hour and no faster than once a minute.
     */
    private void buildLocationRequests() {
        //for high accuracy, we *don't* care about battery life
        _highAccuracyRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(HIGH_ACCURACY_UPDATE_INTERVAL_MS)
                .setFastestInterval(HIGH_ACCURACY_FASTEST_UPDATE_INTERVAL_MS);

        //for balanced, we just want to save the user's battery a bit
        _balancedAccuracyRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(BALANCED_UPDATE_INTERVAL_MS)
                .setFastestInterval(BALANCED_FASTEST_UPDATE_INTERVAL_MS);
    }

    /**
     * Puts both requests into one check, so the settings must satisfy the high-accuracy request as
     * well as the balanced one for the check to succeed.
     */
    private LocationSettingsRequest buildLocationSettingRequest() {
        LocationSettingsRequest.Builder lLocationSettingsRequestBuilder = new LocationSettingsRequest.Builder();
        lLocationSettingsRequestBuilder.addLocationRequest(_highAccuracyRequest).addLocationRequest(_balancedAccuracyRequest);

        return lLocationSettingsRequestBuilder.build();
    }

    /**
     * Despite its name, this checks the device location settings, not app permissions. The result
     * comes back later through the callback set below.
     */
    private void requestAlwaysAuthorization() {

        PendingResult<LocationSettingsResult> lResult =
                LocationServices.SettingsApi.checkLocationSettings(
                        _googleClientApi, buildLocationSettingRequest()
                );

        lResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status lStatus = locationSettingsResult.getStatus();
                switch (lStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        if (_listener != null) {
                            // The listener is notified before the location is read, so
                            // getLastKnownLocation may still return the older value while
                            // onLocationServicesSettingsRequestSucceed runs.
                            _listener.onLocationServicesSettingsRequestSucceed();
                        }

                        if (PermissionUtil.checkPermission(_baseContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            //request the most recent location from the OS
                            _currentLocation = LocationServices.FusedLocationApi.getLastLocation(_googleClientApi);
                        }

                        break;
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        if (_listener != null) {
                            // Passes the whole result so the listener gets the status needed to
                            // prompt the user to change their settings.
                            _listener.onLocationServicesSettingsRequestTryAgain(locationSettingsResult);
                        }
                        break;
                    // Any other status code counts as failure.
                    default:
                        if (_listener != null) {
                            _listener.onLocationServicesSettingsRequestFailed();
                        }
                        break;
                }
            }
        });
    }
}
