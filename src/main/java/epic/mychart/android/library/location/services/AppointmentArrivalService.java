package epic.mychart.android.library.location.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.LocationGoogleApiBridge;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

/**
 * Foreground service that watches one or more appointments for arrival, by geofence and/or iBeacon
 * region. It reports arrivals through AppointmentLocationManager's callback and stops itself when
 * the latest monitored appointment starts.
 */
public class AppointmentArrivalService extends Service implements BeaconConsumer
{
    private static final String ERROR_TAG = AppointmentArrivalService.class.getName();
    /**
     * One id is shared by startForeground and the beacon library's foreground scanning, so both
     * use a single notification.
     */
    private static final int NOTIFICATION_ID = 18420;

    public static final String GEOFENCE_TRIGGERED_INTENT_ACTION = "epic.mychart.android.library.location.geolocationTriggered";

    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * With 10000 ms requested, updates arrive no more often than every 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private TimerTask _currentEndServiceTimerTask;
    private Timer _endServiceTimer;
    private Notification _notification;
    private BeaconManager _beaconManager;
    /**
     * Start millis of the latest appointment that has an end timer scheduled. 0 means none, and
     * abortEarly only stops the service in that case.
     */
    private long _latestApptMillis;
    //Will be used to attempt to start monitoring for an appointment if it's waiting for the beacon service to bind
    private MonitoredForArrivalAppointment _tempAppt;
    /**
     * True only after onStartCommand has called startForeground. When it is false, stopping paths
     * call startForeground once before stopSelf.
     */
    private AtomicBoolean _didServiceStart = new AtomicBoolean(false);

    @Override
    public void onRebind(Intent intent)
    {
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning false means onRebind is never called.
        return false;
    }

    /**
     * Runs on the Timer's thread at the latest appointment's start time. It stops the service and
     * the location updates requested in buildFence.
     */
    private TimerTask createTimerTask()
    {
        return new TimerTask() {
            @Override
            public void run()
            {
                if(_didServiceStart.get())
                {
                    stopSelf();
                }
                else
                {
                    //The service isn't in a foreground state, attempt once to bring it to a foreground state before closing
                    startForeground(NOTIFICATION_ID, NotificationUtil.getApptArrivalNotification(AppointmentArrivalService.this, false));
                    stopSelf();
                }
                _fusedLocationClient.removeLocationUpdates(_locationCallback);
            }
        };
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onBeaconServiceConnect()
    {
        // Cleared before adding so a repeated connect doesn't deliver each region entry to several
        // notifiers.
        _beaconManager.removeAllMonitorNotifiers();

        final Context context = this;
        _beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                // The region id is the appointment's encrypted info string set in
                // getBeaconRegionForAppt, so the appointment can be rebuilt from it.
                String apptId = region.getUniqueId();
                if(StringUtil.isNullOrEmpty(apptId)) {
                    return;
                }

                MonitoredForArrivalAppointment monitoredForArrivalAppointment =
                        new MonitoredForArrivalAppointment(apptId);

                AppointmentLocationManager.getAppointmentArrivalCallback().didArriveForMonitoredAppointment(context, monitoredForArrivalAppointment);
            }

            @Override
            public void didExitRegion(Region region) {

            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {

            }
        });

        //This ensures that we don't try and start monitoring for an appt before the beacon service has started
        if(_tempAppt != null) {
            // _tempAppt is cleared whether or not monitoring started, so a failed start is not
            // retried on a later connect.
            Region region = getBeaconRegionForAppt(_tempAppt);
            try {
                _beaconManager.startMonitoringBeaconsInRegion(region);
            }
            catch (Exception e) {
            }
            _tempAppt = null;
        }
    }

    // Lifecycle methods

    @Override
    public void onCreate()
    {
        _fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Results are ignored. Updates are only requested from buildFence and removed when the end
        // timer fires or the service is destroyed.
        _locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
            }
        };

        createLocationRequest();

        // Listen for intents concerning geofences and stopping appointment monitoring
        IntentFilter filter = new IntentFilter();
        filter.addAction("epic.mychart.android.library.location.stopMonitoringAppointment");
        filter.addAction(GEOFENCE_TRIGGERED_INTENT_ACTION);
        // Android 13+ requires an export flag on runtime receivers. Not exported limits delivery
        // to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver( _receiver, filter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver( _receiver, filter );
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // Reset on every start so an early abort knows this start has not yet entered the
        // foreground.
        setServiceStarted(false);

        if(intent == null) {
            // A null intent is what the system delivers when it restarts a START_STICKY service.
            return abortEarly();
        }

        // Same "appt" key and encrypted info string that getGeofencePendingIntent puts on geofence
        // broadcasts.
        String encryptedMedCenterId = intent.getStringExtra("appt");
        MonitoredForArrivalAppointment appt = null;
        if(!StringUtil.isNullOrEmpty(encryptedMedCenterId)) {
            //This appt should only contain the monitored org's id and the monitored appt's start time millis as anything else it contains may be out of date
            appt = new MonitoredForArrivalAppointment(encryptedMedCenterId);
        }

        if(appt == null) {
            return abortEarly();
        }

        //The notification is created once here and reused for the foreground service and beacon scanning
        if(_notification == null) {
            _notification = NotificationUtil.getApptArrivalNotification(this, LocationUtil.willUseBluetoothBeaconAppointmentArrival(appt));
        }
        // Entered before any later abort, so from here abortEarly only needs stopSelf.
        startForeground(NOTIFICATION_ID, _notification);
        setServiceStarted(true);

        boolean willUseGeoLocation = LocationUtil.willUseGeolocationAppointmentArrival(appt);
        boolean willUseBeacon = LocationUtil.willUseBluetoothBeaconAppointmentArrival(appt);

        //If this appointment isn't applicable to monitor, we have nothing to do
        if(!willUseGeoLocation && !willUseBeacon) {
            return abortEarly();
        }

        //If the user is already within the geofence during the arrival window,
        // we can inform the user that they can arrive
        if(willUseGeoLocation) {
            // Already inside the fence during the arrival window: arrival is reported at once and
            // no fence is built. The service keeps running if another appointment is still
            // awaiting its timeout.
            if(appt.doesGeofenceContainLocation(LocationGoogleApiBridge.getInstance(this).getLastKnownLocation()) && appt.isCurrentTimeDuringArrivalWindow()) {
                AppointmentLocationManager.
                        getAppointmentArrivalCallback().
                        didArriveForMonitoredAppointment(this, appt);
                return abortEarly();
            }

            buildFence(appt);
        }

        long appointmentStartDateMillis = appt.getAppointmentStartDateMillis();
        //A later appointment may come in while another appointment is still being monitored,
        // we'll check the given appointments start time to find out if we need to adjust the end time of this
        // service automatically
        if(appointmentStartDateMillis > _latestApptMillis) {
            if(_currentEndServiceTimerTask != null) {
                _currentEndServiceTimerTask.cancel();
            }

            if(_endServiceTimer != null) {
                _endServiceTimer.cancel();
            }
            Timer t = new Timer();
            _endServiceTimer = t;
            _currentEndServiceTimerTask = createTimerTask();
            Date d = new Date(appointmentStartDateMillis);
            // A start time already in the past makes Timer run the task immediately.
            t.schedule(_currentEndServiceTimerTask, d);
            _latestApptMillis = appointmentStartDateMillis;
        }

        if(willUseBeacon) {


            _beaconManager = BeaconManager.getInstanceForApplication(AppointmentArrivalService.this);
            //Unbind first in case the beacon manager is already bound
            if(_beaconManager.isBound(this)) {
                _beaconManager.unbind(this);
            }

            // Regions built from getIBeaconUUID only match beacons decoded by this layout.
            _beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_PATTERN));
            _beaconManager.setEnableScheduledScanJobs(false);
            // A 0 ms gap after each 1100 ms background scan keeps scanning continuous. Scheduled
            // scan jobs are turned off so scanning runs inside this foreground service.
            _beaconManager.setBackgroundBetweenScanPeriod(0);
            _beaconManager.setBackgroundScanPeriod(1100l);

            // Must come before bind, and reuses this service's notification and id.
            _beaconManager.enableForegroundServiceScanning(_notification, NOTIFICATION_ID);
            _beaconManager.bind(this);

            //The beacon manager doesn't set the beacon service up until it binds
            // so if we're binding and wanting to initially monitor beacons, we need to
            // wait for the call back from the manager as it is bound and the beacon service
            // is ready to receive client requests
            _tempAppt = appt;
        }

        // After being killed the service restarts with a null intent, which goes through
        // abortEarly.
        return START_STICKY;
    }

    //If we're not monitoring for an appointment we want to have the service stop itself
    private int abortEarly() {
        //Only stop the service if no appointment is waiting for its timeout
        if(_latestApptMillis == 0) {
            if(_didServiceStart.get()) {
                stopSelf();
            }
            else
            {
                //The service isn't in a foreground state, attempt once to bring it to a foreground state before closing
                startForeground(NOTIFICATION_ID, NotificationUtil.getApptArrivalNotification(this, false));
                stopSelf();
            }
        }


        // Returned even when the service stays up for a pending timeout, so this start is not
        // redelivered.
        return START_NOT_STICKY;
    }

    /**
     * A beacon appointment only has its region stopped. The fence is removed only when beacons
     * don't apply.
     */
    private void stopMonitoringForAppointment(MonitoredForArrivalAppointment appt) {
        if(LocationUtil.willUseBluetoothBeaconAppointmentArrival(appt) &&
                _beaconManager != null) {
            Region region = getBeaconRegionForAppt(appt);
            try {
                _beaconManager.stopMonitoringBeaconsInRegion(region);
            }
            catch (Exception e) {
            }
        }
        else if(LocationUtil.willUseGeolocationAppointmentArrival(appt)) {
            removeFence(appt);
        }

        //We're no longer wanting to monitor this appointment, if this is our last appointment
        // go ahead and leave the foreground state without waiting for the timeout
        if(appt.getAppointmentStartDateMillis() == _latestApptMillis) {
            if(_didServiceStart.get()) {
                stopForeground(true);
            }

            if(_beaconManager != null) {
                //Only unbind if the beacon manager is still bound
                if(_beaconManager.isBound(this)) {
                    _beaconManager.unbind(this);
                }
                // Done after unbinding, since the library refuses this change while a consumer is
                // bound.
                _beaconManager.disableForegroundServiceScanning();
            }
        }
    }

    private void onReceiveStopMonitoringAppointmentIntent(Context context, Intent intent) {
        if(intent == null) {
            return;
        }

        String encryptedMedCenterId = intent.getStringExtra("apptstop");
        if(StringUtil.isNullOrEmpty(encryptedMedCenterId)) {
            return;
        }

        //This appt should only contain the monitored org's id and the monitored appt's start time millis as anything else it contains may be out of date
        MonitoredForArrivalAppointment appt = new MonitoredForArrivalAppointment(encryptedMedCenterId);
        stopMonitoringForAppointment(appt);
    }

    private void onReceiveGeofenceTriggeredEvent(Context context, Intent intent)
    {
        if(intent == null) {
            return;
        }
        // Retrieve the Geofencing intent
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if(geofencingEvent == null)  {
            return;
        }

        // Handling errors
        if ( geofencingEvent.hasError() ) {
            int errorCode = geofencingEvent.getErrorCode();

            String errorMsg = getErrorString( this, errorCode );
            Log.e( ERROR_TAG, errorMsg );

            return;
        }

        // Retrieve GeofenceTransition
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Checks if the device has dwelled within or has just entered a geofence monitored by the app
        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            // Get the Geofence that triggered the intent
            List<Geofence> triggerList = geofencingEvent.getTriggeringGeofences();

            // Only the first triggering fence is reported. removeFence removes fences by
            // getEncryptedOrgId, so request ids are treated as encrypted org ids here too.
            if(triggerList.size() > 0) {
                Geofence fence = triggerList.get(0);
                MonitoredForArrivalAppointment appt = AppointmentArrivalMonitoringManager.getMonitoredAppointmentForOrg(this, fence.getRequestId(), true);
                AppointmentLocationManager.getAppointmentArrivalCallback().didArriveForMonitoredAppointment(context, appt);
            }
        }
    }

    private static String getErrorString( Context context, int errorCode ) {
        Resources mResources = context.getResources();

        // Geofence status codes: not available, too many geofences, too many pending intents
        switch( errorCode ) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString( R.string.wp_geofence_not_available_error );
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString( R.string.wp_geofence_too_many_fence_error );
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString( R.string.wp_geofence_too_many_pendingintent_error );
            default:
                return mResources.getString( R.string.wp_geofence_generic_error );
        }
    }

    private Region getBeaconRegionForAppt(MonitoredForArrivalAppointment appt) {
        String apptUniqueStr = appt.getEncryptedInfoString();
        // Null major or minor leaves that identifier unmatched, so any value matches. The region
        // id carries the encrypted info string read back in didEnterRegion.
        Identifier beaconId = Identifier.parse(appt.getIBeaconUUID());
        Identifier beaconMajor = StringUtil.isNullOrEmpty(appt.getIBeaconMajorValue())
                ? null
                : Identifier.parse(appt.getIBeaconMajorValue());
        Identifier beaconMinor = StringUtil.isNullOrEmpty(appt.getIBeaconMinorValue())
                ? null
                : Identifier.parse(appt.getIBeaconMinorValue());
        return new Region(apptUniqueStr, beaconId, beaconMajor, beaconMinor);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The receiver was registered in onCreate, so it is always registered here.
        unregisterReceiver( _receiver );
        if(_currentEndServiceTimerTask != null)
        {
            // Cancelled so the timer cannot call stopSelf or touch the location client after
            // destruction.
            _currentEndServiceTimerTask.cancel();
            _currentEndServiceTimerTask = null;
        }
        if(_endServiceTimer != null)
        {
            _endServiceTimer.cancel();
            _endServiceTimer = null;
        }
        _fusedLocationClient.removeLocationUpdates(_locationCallback);

        if(_beaconManager != null)
        {
            //Only unbind if the beacon manager is still bound
            if(_beaconManager.isBound(this)) {
                _beaconManager.unbind(this);
            }
            _beaconManager.removeAllMonitorNotifiers();
            _beaconManager = null;
        }
        _notification = null;
        _tempAppt = null;
        _geofencingClient = null;
    }

    private PendingIntent getGeofencePendingIntent(MonitoredForArrivalAppointment appt) {
        Intent intent = new Intent(GEOFENCE_TRIGGERED_INTENT_ACTION);
        // The explicit package lets the non-exported receiver accept this broadcast.
        intent.setPackage(getPackageName());
        //This appt should only contain the monitored org's id and the monitored appt's start time millis as anything else it contains may be out of date
        intent.putExtra("appt", appt.getEncryptedInfoString());
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addgeofences
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(this, 0, intent, flags);
    }

    private void buildFence(MonitoredForArrivalAppointment appt) {
        if(_geofencingClient == null)  {
            _geofencingClient = LocationServices.getGeofencingClient(this);
        }

        if(_geofencingClient == null)  {
            return;
        }

        // Without fine location permission, neither the fence nor location updates are added, and
        // nothing is reported.
        if(!PermissionUtil.checkPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        Geofence fence = appt.getGeofence();
        builder.addGeofence(fence);

        // An initial ENTER or DWELL trigger fires if the device is already inside when the fence
        // is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);
        _geofencingClient.addGeofences(builder.build(), getGeofencePendingIntent(appt));

        try
        {
            // Callbacks come on the calling thread's looper, the main thread when reached from
            // onStartCommand. Permission was checked above, so the SecurityException is only
            // caught to satisfy the API.
            _fusedLocationClient.requestLocationUpdates(_locationRequest, _locationCallback, Looper.myLooper());
        }
        catch (SecurityException e)
        {
        }
    }

    private void removeFence(MonitoredForArrivalAppointment appt) {
        if(_geofencingClient == null)  {
            _geofencingClient = LocationServices.getGeofencingClient(this);
        }

        if(_geofencingClient == null)  {
            return;
        }

        if(!PermissionUtil.checkPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        List<String> requestIds = new ArrayList<>();
        requestIds.add(appt.getEncryptedOrgId());
        // Fences are removed by encrypted org id, so one org's fence is removed for all of its
        // appointments.
        _geofencingClient.removeGeofences(requestIds);
    }

    // Location specific

    private void createLocationRequest() {
        _locationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        _locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        _locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        _locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    private FusedLocationProviderClient _fusedLocationClient;
    private GeofencingClient _geofencingClient;
    private LocationCallback _locationCallback;
    private LocationRequest _locationRequest;

    private final BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are dispatched here. Any other action is ignored.
            if(intent == null) return;

            String action = intent.getAction();
            if(action == null) return;

            switch (action) {
                case GEOFENCE_TRIGGERED_INTENT_ACTION:
                    onReceiveGeofenceTriggeredEvent(context, intent);
                    break;
                case "epic.mychart.android.library.location.stopMonitoringAppointment":
                    onReceiveStopMonitoringAppointmentIntent(context, intent);
                    break;

            }
        }
    };

    public void setServiceStarted(boolean serviceStarted) {
        _didServiceStart.set(serviceStarted);
    }

    /**
     * iBeacon layout handed to BeaconParser in onStartCommand.
     */
    private static final String IBEACON_PATTERN = "m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24";
}
