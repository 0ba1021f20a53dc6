/*
 * Decides whether the account settings screen may open and toggles push notifications for this
 * device. Access checks run in a fixed order (login, then server support, then security), and the
 * intent builder returns null unless every check passes. Turning push on or off updates the shared
 * ThisDevice object and reports the outcome once through the listener, asynchronously except when
 * the feature is unavailable. Reading the status loads the device list from the service instead of
 * reading the local device object.
 */
package epic.mychart.android.library.api.accountsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.ThisDevice;

public final class WPAPIAccountSettings {

    public static final String COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE";

    // No public constructor
    private WPAPIAccountSettings() {
    }

    /**
     * Returns a hint toward whether this component can provide access to the user.  The
     * return for this call is independent of other state.
     *
     * @return A hint toward whether this component can provide access to the user.
     */
    public static WPAccessResult accessResultForAccountSettings() {
        // The first failing check wins. A logged-out user on a server without the feature gets
        // NOT_AUTHENTICATED, not MISSING_SERVER_UPDATE.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.ACCOUNT_SETTINGS.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.ACCOUNT_SETTINGS.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * @param context The context.
     * @return An intent toward this component.
     */
    public static Intent makeAccountSettingsIntent(Context context) {
        // Any result other than ACCESS_ALLOWED yields null, so callers must null-check before
        // starting the activity.
        if (accessResultForAccountSettings() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return AccountSettingsActivity.makeIntent(context);
    }

    /**
     * Sets the users push notification's status as on or off, results are returned async, 
     * See:WPAPIAccountSettings.WPAPIPushNotificationsListener
     *
     * @param pushNotificationsStatus Set push notifications status to ON or OFF
     */
    public static void setPushNotificationsStatus(final Context context,
                                                  final WPAPIPushNotificationsListener listener,
                                                  boolean pushNotificationsStatus) {

        // When the feature is unavailable, the listener is called synchronously before returning
        // and the device state is left untouched.
        if (!DeviceService.isPnFeatureAvailable()) {
            listener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.NOT_SUPPORTED);
            return;
        }

        final Device thisDevice = ThisDevice.getInstance();
        // The prior status is captured here so every failure path can put the in-memory value back
        // to what it was.
        final Device.PnStatus currentPNStatus = thisDevice.getPnStatus();

        if (pushNotificationsStatus) {
            // The stored status and the cleared saved flag are written before registration starts.
            // Failure paths below restore only the in-memory status.
            thisDevice.setPnStatus(Device.PnStatus.ON);
            Device.setPnStatusToStorage(thisDevice.getPnStatus());
            Device.setDeviceSavedToStorage(false);
            // If Play services are missing, this callback reports FAILED_TO_TURN_ON. Otherwise the
            // outcome arrives through the local broadcast handled below.
            DeviceService.initForPushNotifications(context, false, new DeviceService.IOnPlayServiceNotAvailable() {
                @Override
                public void onPlayServicesNotFound() {
                    thisDevice.setPnStatus(currentPNStatus);
                    listener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.FAILED_TO_TURN_ON);
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            // The action name must match the broadcast sent when registration finishes. A
            // different string means the listener is never called.
            intentFilter.addAction("WPRegistrationComplete");
            final LocalBroadcastManager localBroadcastManager =  LocalBroadcastManager.getInstance(context);
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent itnt) {
                    // A null intent is ignored and the receiver stays registered, waiting for a
                    // later broadcast.
                    if(itnt != null){

                        // A missing extra defaults to false, so a broadcast without a result
                        // counts as a failure and the previous status is restored.
                        if(itnt.getBooleanExtra("WPRegistrationCompleteResult", false)) {
                            listener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.TURNED_ON);

                        } else {
                            thisDevice.setPnStatus(currentPNStatus);
                            listener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.FAILED_TO_TURN_ON);
                        }
                        // Unregistering after the first real result means each call produces at
                        // most one callback and the receiver does not linger.
                        localBroadcastManager.unregisterReceiver(this);
                    }
                }
            };

            // The receiver is registered with the context-scoped LocalBroadcastManager, so only
            // broadcasts within this app process reach it.
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        } else {
            // The OFF value is set in memory before saving. Both failure callbacks below restore
            // the captured value.
            thisDevice.setPnStatus(Device.PnStatus.OFF);
            DeviceService.saveDevice(thisDevice, false, new DeviceService.IDeviceSave() {
                @Override
                public void onSave() {
                    // The device is marked saved only after the service confirms the save. Only
                    // then is TURNED_OFF reported.
                    Device.setDeviceSavedToStorage(true);
                    listener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.TURNED_OFF);
                    
                }

                @Override
                public void onFailSave() {
                    thisDevice.setPnStatus(currentPNStatus);
                    listener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.FAILED_TO_TURN_OFF);
                    
                }

                @Override
                public void OnServerError(CallInformation error) {
                    thisDevice.setPnStatus(currentPNStatus);
                    listener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.FAILED_TO_TURN_OFF);
                }
            });
        }

    }

    /**
     * Returns the users current push notifications status as an async callback, see: WPAPIPushNotificationsListener
     *
     */
    public static void getPushNotificationsStatus(final WPAPIPushNotificationsListener listener){
        // Mirrors the setter: an unavailable feature answers NOT_SUPPORTED synchronously without
        // touching the service.
        if (!DeviceService.isPnFeatureAvailable()) {
            listener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.NOT_SUPPORTED);
            return;
        }

        // The status comes from the server's device list, not from ThisDevice, so it can differ
        // from a value just set locally.
        DeviceService.loadDevices(new DeviceService.IDeviceLoading() {
            @Override
            public void onDeviceNotLoaded(CallInformation error) {
                // A load error is reported as OFF rather than as a failure. Callers cannot tell
                // "off" apart from "could not load".
                listener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.OFF);
            }

            @Override
            public void onDeviceLoaded(ObjectList<Device> response) {
                // ON is reported only when this check over the loaded list passes. An empty list
                // therefore gives OFF.
                if(AccountSettingsActivity.doesCurrentDeviceHasPushOn(response.getObjectList())){
                    listener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.ON);
                } else {
                    listener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.OFF);
                }
            }
        });
    }


    /**
     * Enum-like object representing the results of calling WPAPIAccountSettings.setPushNotificationsStatus()
     */
    public enum WPSetPushNotificationsStatusResult {
        /**
         * Reported only after the registration broadcast carries a true result.
         */
        TURNED_ON,
        FAILED_TO_TURN_ON,
        TURNED_OFF,
        FAILED_TO_TURN_OFF,
        /**
         * Returned synchronously, before any device change, when the push notification feature is
         * unavailable.
         */
        NOT_SUPPORTED
    }

    /**
     * Enum-like object representing the results of calling WPAPIAccountSettings.getPushNotificationsStatus()
     */
    public enum WPPushNotificationsStatus {
        ON,
        OFF,
        /**
         * Unlike the setter's failures, this value comes only from the availability check. Load
         * errors map to OFF.
         */
        NOT_SUPPORTED
    };

    /**
     * Implement this interface to receive callbacks for WPAPIAccountSettings.setPushNotificationsStatus()
     * and WPAPIAccountSettings.getPushNotificationsStatus()
     */
    public interface WPAPIPushNotificationsListener {
        /**
         * Returns the users push notifications status
         *
         * @param status The WPPushNotificationsStatus of the current Device
         */
        void onPushNotificationsStatusReturned(@NonNull WPPushNotificationsStatus status);

        /**
         * @param result The result of setting the users push notifications status
         */
        void onSetPushNotificationsStatusResultReturned(@NonNull WPSetPushNotificationsStatusResult result);
    }
}
