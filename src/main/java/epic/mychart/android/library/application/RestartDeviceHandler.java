package epic.mychart.android.library.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to listen for device restarts
 */
public class RestartDeviceHandler extends BroadcastReceiver {
    /**
     * List of intent actions indicating the device is starting up
     */
    private static final List<String> BOOTUP_INTENT_ACTIONS = new ArrayList<>(Arrays.asList(new String[]{
            Intent.ACTION_BOOT_COMPLETED,                   // Initiated by system
            "android.intent.action.QUICKBOOT_POWERON"
    }));

    /**
     * Handles Android broadcast intents corresponding to device startup events.
     *
     * @param context The context which this receiver is running within.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any action outside the boot list is ignored, and both listed actions
        // lead to the same reconstruction.
        if (intent != null && BOOTUP_INTENT_ACTIONS.contains(intent.getAction())) {
            // Reconstruct any active arrival monitorings.
            AppointmentArrivalMonitoringManager monitoringManager = new AppointmentArrivalMonitoringManager();
            // This runs once per matching broadcast, so a device that sends both boot actions
            // rebuilds monitoring twice.
            monitoringManager.reconstructAllMonitoring(context);
        }
    }
}
