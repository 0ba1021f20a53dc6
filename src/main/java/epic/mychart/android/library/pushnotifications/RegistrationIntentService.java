package epic.mychart.android.library.pushnotifications;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.AlertUtil;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.prelogin.PhoneBookService;
import epic.mychart.android.library.utilities.FirebaseUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;

/**
 * Service used to register with Firebase push notifications and send the token to the server.
 */
public class RegistrationIntentService extends JobIntentService
{
    /*==========================================CONSTANTS==========================================*/

	/* Registration complete message and result */
    public final static String REGISTRATION_COMPLETE        = "WPRegistrationComplete";
    public final static String REGISTRATION_COMPLETE_RESULT = "WPRegistrationCompleteResult";

    public final static String SENT_TOKEN_TO_SERVER        = "WPSentTokenToServer";

    /**
     * String.hashCode is fixed for a given string, so every run enqueues under the same job id.
     * JobIntentService expects one id per service class.
     */
    public final static int TOKEN_REGISTRATION_JOBSCHEDULER_ID = "TokenRegistrationJobScheduler".hashCode();

    /*==========================================CONSTRUCTORS==========================================*/

    public RegistrationIntentService() {
        super();
    }

    /*==========================================PRIVATE METHODS==========================================*/

    /**
     * Uses the Firebase token passed in the intent, or asks Firebase for one, and sends it to the server.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // Do nothing if the Sender ID Isn't set. Without the Sender ID, Firebase push notifications can't be enabled
        // for MyChart.
        if (StringUtil.isNullOrEmpty(ThisDevice.getInstance().getSenderId())) {
            // If there is no Sender ID, no status, token or broadcast is changed.
            return;
        }
        // Check if the PnStatus is set.  If it's unknown, we need to set it to ON.
        ThisDevice.getInstance().setPnStatus(Device.getPnStatusFromStorage());
        // UNKNOWN is only seen before the first run. Saving ON here means later runs skip this
        // block, so addLoginOrgId runs once per stored status.
        if (ThisDevice.getInstance().getPnStatus() == Device.PnStatus.UNKNOWN) {
            ThisDevice.getInstance().setPnStatus(Device.PnStatus.ON);
            Device.setPnStatusToStorage(Device.PnStatus.ON);
            PhoneBookService.addLoginOrgId();
        }

        // Reset the previous push notification token.
        ThisDevice.getInstance().setPnToken("");

        // An extra that is present but empty is ignored, and a token is fetched from Firebase
        // instead.
        if (intent.hasExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN)) {
            String existingToken = intent.getStringExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN);
            if (!StringUtil.isNullOrEmpty(existingToken)) {
                sendRegistrationToServer(existingToken);
                return;
            }
        }

        // Fall back to registering a new FCM Token
        registerTokenFromFirebase();
    }

    /**
     * Notify listeners of the completion of the registration process by sending a broadcast through LocalBroadcastManager.
     */
    private void notifyRegistrationComplete(boolean sentTokenToServer)
    {
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        registrationComplete.putExtra(REGISTRATION_COMPLETE_RESULT, sentTokenToServer);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Make a call to the server to save the token for this device.
     */
    private void sendRegistrationToServer(String token) {
        // Set this device's push notifications token.
        ThisDevice.getInstance().setPnToken(token);

        // Save the device to the server.
        final boolean suppressDeviceCreation = Device.getDeviceSavedFromStorage();
        // Once a save has succeeded, the stored flag stops the server from creating the device
        // again. Later calls only update it.
        DeviceService.saveDevice(ThisDevice.getInstance(), suppressDeviceCreation, new DeviceService.IDeviceSave() {
            @Override
            public void onSave() {
                // Remember that the device has been saved.
                if (!suppressDeviceCreation) {
                    // The flag is written only on the first success, and it is never cleared here.
                    Device.setDeviceSavedToStorage(true);
                }
                markStatusSendTokenToServer(true);
            }

            @Override
            public void onFailSave() {
                markStatusSendTokenToServer(false);
            }

            @Override
            public void OnServerError(CallInformation eCallInformation) {
                markStatusSendTokenToServer(false);
            }
        });
    }

    /**
     * Marks the completion of registering the token to the server.
     */
    private void markStatusSendTokenToServer(boolean result)
    {
        // We only want to add the local alert the first time this token has been submitted
        // to the server.
        if (result && !Storage.getApplicationBoolean(SENT_TOKEN_TO_SERVER)) {
            // Removing any existing registration alert before adding one leaves a single alert of
            // this type. It is tied to the patient at index 0.
            AlertsManager.getInstance().dismissLocalAlertType(getApplicationContext(),
                    Session.getPatientAtIndex(0), AlertType.PUSH_NOTIFICATION_REGISTRATION);
            AlertsManager.getInstance().addLocalAlert(getApplicationContext(), AlertUtil.makePushNotificationRegistrationAlert());
        }
        // Mark our status for sending the token to the server.
        Storage.setApplicationBoolean(SENT_TOKEN_TO_SERVER, result);
        // The stored flag is set before the broadcast, so a receiver that reads storage sees the
        // new result.
        this.notifyRegistrationComplete(result);
    }

    private void registerTokenFromFirebase() {
        FirebaseApp fcmApp = FirebaseUtil.getFcmApp(this);
        // Without a Firebase app no token can be fetched, so this counts as a failed registration
        // and listeners are still notified.
        if (fcmApp == null) {
            markStatusSendTokenToServer(false);
            return;
        }

        // Only success is handled here. The result arrives on a later callback, after onHandleWork
        // may have returned.
        FirebaseInstanceId.getInstance(fcmApp).getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                if (!StringUtil.isNullOrEmpty(token)) {
                    sendRegistrationToServer(token);
                } else {
                    // An empty token is treated as a failed registration.
                    markStatusSendTokenToServer(false);
                }
            }
        });
    }

    /*==========================================PUBLIC METHODS==========================================*/

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, TOKEN_REGISTRATION_JOBSCHEDULER_ID, work);
    }
}
