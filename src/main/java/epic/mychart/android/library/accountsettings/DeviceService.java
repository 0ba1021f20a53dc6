package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.FirebaseUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

/**
 * Serves as a central location for user-device communication with the MyChart server.
 * This includes registering for push notifications and listing, adding, removing, and saving devices.
 */
public final class DeviceService {

    /**
     * Request code passed to the Play Services error dialog. The dialog's result comes back to
     * that Activity's onActivityResult under this code, so it must stay distinct from the
     * Activity's other request codes.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private DeviceService() {
    }

    /**
     * Passcode login counts as enabled only when the server allows secondary login, a passcode is
     * stored for this organization, and a username is stored for it too. The checks short-circuit
     * left to right, so device storage is not read when the server has secondary login disabled.
     */
    public static boolean isPasscodeEnabled(WebServer webServer) {
        // Check secondary login status on server
        // Check if passcode present on device
        // Check if username present on device
        return !webServer.isSecondaryLoginDisabled() &&
                ThisDevice.isPasscodeStored(webServer.getOrgId()) &&
                !StringUtil.isNullOrEmpty(ThisDevice.readUsername(webServer.getOrgId()));
    }

    /**
     * Same rule as passcode, with two device checks: the hardware must support fingerprint and the
     * user must have turned it on for this organization. A stored username is still required, so
     * the fingerprint setting alone never enables secondary login.
     */
    public static boolean isFingerprintEnabled(Context context, WebServer webServer) {
        // Check secondary login status on server
        // Check if device supports fingerprint
        // Check if fingerprint enabled on device
        // Check if username present on device
        return !webServer.isSecondaryLoginDisabled() &&
                DeviceUtil.isFingerprintAvailable(context) &&
                ThisDevice.readFingerprintEnabled(webServer.getOrgId()) &&
                !StringUtil.isNullOrEmpty(ThisDevice.readUsername(webServer.getOrgId()));
    }

    /**
     * Returns a value indicating whether the push notifications feature is available.
     *
     * @return {@code true} if device notifications are available, {@code false} if not.
     */
    public static boolean isPnFeatureAvailable() {
        return Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PUSH_NOTIFICATIONS);
    }

    /**
     * Returns whether any account settings are available.
     * @return {@code true} if there are account settings that can be viewed by a user.
     */
    public static boolean isAccountSettingsAvailable() {
        // Any one of trusted devices, push notifications or secondary login is enough for there to
        // be settings to show.
        boolean allowTrustedDevice = Session.isAllowTrustedDevice();
        boolean pnFeatureAvailable = isPnFeatureAvailable();
        return allowTrustedDevice || pnFeatureAvailable || DeviceService.isSecondaryLoginAllowed();
    }

    /**
     * Returns whether passwords can be changed on this device.
     *
     * @return {@code true} when passwords can be changed.
     */
    public static boolean isPasswordServicesFeatureAvailable() {
        // Both the server feature and the user's PASSWORDCHANGE access must be present; either one
        // alone returns false.
        return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES) &&
                Session.isFeatureEnabled("PASSWORDCHANGE", Session.getUserAccess());
    }

    /**
     * Checks whether the app can add/enable secondary logins without the user's password.
     *
     * @return {@code true} if the app does not need to make users type in their password to enable/add a secondary
     * login such as fingerprint or passcode.
     */
    public static boolean canSecondaryLoginBeEnabledWithoutPassword() {
        return Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD);
    }

    /**
     * Verifies that preferences exist for a user to review and change.
     * @return {@code true} if the patient preferences feature is enabled.
     */
    public static boolean isUpdateNotificationPreferencesAvailable(){
        boolean is2016FeatureAvailable = Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.GET_PREFERENCES);
        boolean is2016FeatureEnabled = Session.isFeatureEnabled("PATIENTPREFERENCES", Session.getUserAccess());
        // As with password services, the 2016 server feature and the PATIENTPREFERENCES user
        // access are both required.
        return is2016FeatureAvailable && is2016FeatureEnabled;
    }

    public static boolean isSecondaryLoginAllowed() {
        return !Session.isSecondaryLoginDisabled();
    }

    /**
     * Checks whether the secondary login alert needs to be shown to the user. It only shows if secondary logins were not disabled,
     * if preference for not showing the prompt is not selected, and if user have not set a secondary login method.
     * @return {@code true} if the alert should be shown.
     */
    public static boolean shouldSecondaryLoginAlertShow() {
        // The alert is suppressed first by server policy, then by the user's choice not to see it
        // again, and only then by whether a passcode or fingerprint is already set up.
        if (!isSecondaryLoginAllowed())
            return false;

        if (ThisDevice.getNoLoginAlertStatus(Session.getUserWprId()))
            return false;

        return !ThisDevice.isPasscodeStored() && !ThisDevice.readFingerprintEnabled();
    }

    /**
     * Registers the device for push notifications if the feature is available and Google Play Services is present.
     *
     * @param context The context used for the registration.
     * @param allowErrorDialog Whether or not error dialogs are allowed.
     * @param onPlayServiceNotAvailable The interface to handle task action. {@code Null} is allowed.
     */
    public static void initForPushNotifications(Context context, boolean allowErrorDialog, final IOnPlayServiceNotAvailable onPlayServiceNotAvailable) {
        // When the feature is unavailable this returns without any callback, even if a listener
        // was passed.
        if (isPnFeatureAvailable()) {
            String senderId;
            // The branded project ID is used only when a valid custom FCM config is present;
            // otherwise the fixed value below is used.
            if (FirebaseUtil.hasValidCustomFcmConfig(context))
            {
                senderId = context.getString(R.string.Branding_FCM_Project_ID);
            }
            else
            {
                senderId = "YOUR_FCM_SENDER_ID";
            }

            // The fixed value is never empty, so this check only filters out an empty branded
            // resource. In that case nothing is registered and no callback fires.
            if (!StringUtil.isNullOrEmpty(senderId)) {
                // The sender ID is set on the device before the registration work is enqueued.
                ThisDevice.getInstance().setSenderId(senderId);
                if (checkPlayServices(context, allowErrorDialog)) {
                    RegistrationIntentService.enqueueWork(context, new Intent(context, RegistrationIntentService.class));
                }
                else if (onPlayServiceNotAvailable != null) {
                    onPlayServiceNotAvailable.onPlayServicesNotFound();
                }
            }
        }
    }

    /**
     * Verifies that <b>Google Play Services</b> is up and ready for the device.
     *
     * @param context The context calling the verification; error dialogs are only shown for an {@linkplain android.app.Activity}.
     * @param allowErrorDialog A flag for whether error dialogs are allowed.
     * @return {@code true} if Google Play Services is available.
     */
    public static boolean checkPlayServices(final Context context, boolean allowErrorDialog) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            // The dialog needs an Activity, so with an application or service context the failure
            // is silent. It is also skipped for errors the user cannot resolve.
            if (googleAPI.isUserResolvableError(result) && context instanceof Activity && allowErrorDialog) {
                googleAPI.getErrorDialog((Activity)context, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            // Returns false whether or not a dialog was shown; the dialog's outcome is not waited
            // for.
            return false;
        }
        return true;
    }

    /**
     * Loads all the devices related to this user from the server.
     *
     * @param deviceLoading The interface for handling the device pulling.
     */
    public static void loadDevices(final IDeviceLoading deviceLoading) {
        // The request is sent even when the listener is null; the result is then dropped.
        CustomAsyncTask<ObjectList<Device>> task = new CustomAsyncTask<>(new IAsyncListener<ObjectList<Device>>() {
            @Override
            public void onTaskCompleted(ObjectList<Device> result) {
                if (deviceLoading != null) {
                    deviceLoading.onDeviceLoaded(result);
                }
            }

            @Override
            public void onTaskFailed(CallInformation error) {
                if (deviceLoading != null) {
                    deviceLoading.onDeviceNotLoaded(error);
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        task.getList("auth/device/list", null, Device.class, "Device", CustomAsyncTask.NO_PATIENT_INDEX);
    }

    /**
     * Add a device to be enrolled for push notifications with the MyChart server.
     *
     * @param username The user's username.
     * @param password The user's password.
     * @param device The device to register.
     * @param deviceAddition The interface for handling the notification enrollment.
     *
     * @see #initForPushNotifications(Context, boolean, IOnPlayServiceNotAvailable)
     */
    public static void addDevice(final String username, final String password,
                                 final Device device, final IDeviceAddition deviceAddition) {
        final String ssoUsername;
        // Session.getUser() must be non-null here. A missing SSO name is sent as an empty string
        // rather than null, so the SsoUsernameForCache tag always gets a value.
        String ssoUsernameForCache = Session.getUser().getSsoUsernameForCache();
        ssoUsername = StringUtil.isNullOrEmpty(ssoUsernameForCache) ? "" : ssoUsernameForCache;

        CustomAsyncTask<String> asyncTask = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if (deviceAddition != null) {
                    deviceAddition.onDeviceAdded(result);
                }
            }

            @Override
            public void onTaskFailed(CallInformation error) {
                if (deviceAddition != null) {
                    deviceAddition.onDeviceNotAdded(error);
                }
            }
        });
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        try {
            // The body is built with the 2015 namespace, matching the namespace set on the task
            // above.
            asyncTask.post("auth/device/add", xmlForAddDevice(username, password, device, ssoUsername), CustomAsyncTask.NO_PATIENT_INDEX);
        } catch (IOException e) {
            if (deviceAddition != null) {
                deviceAddition.onDeviceNotAdded(new CallInformation(e));
            }
        }
    }

    /**
     * Remove the device from being enrolled for push notifications with the MyChart server.
     *
     * @param deviceId The ID for the device to remove.
     * @param appId The app ID for the device to remove.
     * @param deviceRemoval The interface for handling the removal from notification enrollment.
     */
    static void removeDevice(final String deviceId, final String appId, final IDeviceRemoval deviceRemoval) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if (deviceRemoval != null) {
                    // Success is read from the raw response text rather than parsed. After
                    // lower-casing, "<Success>True</Success>" contains ">true</success>" and
                    // counts as removed. Any other body, such as one holding ">false</success>",
                    // goes to onFailRemove; transport failures go to onServerError.
                    if (StringUtil.usLowerCase(result).contains(">true</success>")) {
                        deviceRemoval.onRemove();
                    }
                    else {
                        deviceRemoval.onFailRemove();
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation error) {
                if (deviceRemoval != null) {
                    deviceRemoval.onServerError(error);
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        try {
            // If the body cannot be built, no request is sent and onServerError is called before
            // this method returns.
            task.post("auth/device/remove", xmlForRemoveDevice(deviceId, appId), CustomAsyncTask.NO_PATIENT_INDEX);
        } catch (IOException e) {
            if (deviceRemoval != null) {
                deviceRemoval.onServerError(new CallInformation(e));
            }
        }
    }

    /**
     * Remove all of the user's devices from being enrolled for push notifications with the MyChart server.
     *
     * @param deviceRemoval The interface for handling the removal from notification enrollment.
     */
    public static void removeAllDevices(final IDeviceRemoval deviceRemoval) {
        // Same text check as removeDevice. The GET carries no body or device IDs; only the path
        // differs.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if (deviceRemoval != null) {
                    if (StringUtil.usLowerCase(result).contains(">true</success>")) {
                        deviceRemoval.onRemove();
                    }
                    else {
                        deviceRemoval.onFailRemove();
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation error) {
                if (deviceRemoval != null) {
                    deviceRemoval.onServerError(error);
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);

        task.get("auth/device/removeall", CustomAsyncTask.NO_PATIENT_INDEX);
    }

    /**
     * Save a device to modify the device action information stored on the MyChart server.
     *
     * @param device The device to save.
     * @param deviceSave The interface for handling the saving action.
     * @param suppressDeviceCreation If {@code true}, this is to suppress the device creation.
     */
    public static void saveDevice(final Device device, final boolean suppressDeviceCreation, final IDeviceSave deviceSave) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if (deviceSave != null) {
                    // Same case-insensitive ">true</success>" check as the removal calls.
                    if (StringUtil.usLowerCase(result).contains(">true</success>")) {
                        deviceSave.onSave();
                    }
                    else {
                        deviceSave.onFailSave();
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation error) {
                if (deviceSave != null) {
                    deviceSave.OnServerError(error);
                }
            }
        });
        // This call uses the 2016 namespace, matching xmlForSaveDevice; the add and remove calls
        // use 2015 in both places.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try {
            task.post("auth/device/save", xmlForSaveDevice(device, suppressDeviceCreation), CustomAsyncTask.NO_PATIENT_INDEX);
        } catch (IOException e) {
            if (deviceSave != null) {
                deviceSave.OnServerError(new CallInformation(e));
            }
        }
    }

    /**
     * Gets the user's email and phone number preferences from the server.
     *
     * @param getPatientPrefListener The handler for the user's get preferences response.
     */
    public static AsyncTask getPatientPreferences(final IGetPatientPreferences getPatientPrefListener) {

        // The response is parsed only when a listener is present. With a null listener the call is
        // still made and its result is ignored.
        CustomAsyncTask<String> taskGetPatientPrefs = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String responseXml) throws Throwable
            {
                // convert the response XML into an object
                if (getPatientPrefListener != null)
                {
                    // The response is expected to have GetPrefsResponse as its root element.
                    GetPatientPreferencesResponse getPatientPreferencesResponse = XmlUtil.parseObject(responseXml, "GetPrefsResponse", GetPatientPreferencesResponse.class);
                    getPatientPrefListener.onGetPatientPreferences(getPatientPreferencesResponse);
                }
            }

            @Override
            public void onTaskFailed(CallInformation error) throws Throwable {
                if (getPatientPrefListener != null) {
                    getPatientPrefListener.onServerError(error);
                }
            }
        });

        taskGetPatientPrefs.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        taskGetPatientPrefs.get("preferences/getPatientPreferences", CustomAsyncTask.NO_PATIENT_INDEX);
        // The running task is returned to the caller.
        return taskGetPatientPrefs;
    }

    /**
     * The callback for when the user's get patient preferences response is received from the server.
     */
    public interface IGetPatientPreferences {
        /**
         * Called when the user's patient preferences is received from the server.
         *
         * @param getPatientPreferencesResponse The response object returned from the server call.
         */
        void onGetPatientPreferences(GetPatientPreferencesResponse getPatientPreferencesResponse);

        /**
         * Called when an operation fails because of a server error.
         *
         * @param callInformation Info object communicated from the server.
         */
        void onServerError(CallInformation callInformation);
    }

    /**
     * Saves the user's email and phone number for notifications. Returns the running task, or null
     * when the request body could not be built; in that case onServerError has already been
     * called, so callers must check for null.
     */
    public static AsyncTask saveNotificationPreferences(final String email, final String phoneNumber,
                                                final INotificationPreferencesSave notificationPrefSaves) {
        CustomAsyncTask<String> taskSavePatientPrefs = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String responseXml) throws Throwable {
                // Convert the response XML into an object
                if (notificationPrefSaves != null) {
                    SaveNotificationPreferencesResponse savePatientPreferencesResponse =
                            XmlUtil.parseObject(responseXml, "PreferencesReviewAlertResponse", SaveNotificationPreferencesResponse.class);

                    // A response that parses but reports no success still reaches the listener
                    // through onFailPreferencesSave, with the server's phone-validity flag, not
                    // through onServerError.
                    if( savePatientPreferencesResponse.isSuccessful() ) {
                        notificationPrefSaves.onPreferencesSave(savePatientPreferencesResponse.hasMismatchedEmail(),
                                savePatientPreferencesResponse.hasMismatchedPhone(), savePatientPreferencesResponse.isContactVerificationDisabled());
                    }
                    else {
                        // save not successful
                        notificationPrefSaves.onFailPreferencesSave(savePatientPreferencesResponse.isPhoneValid());
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation error) throws Throwable
            {
                if (notificationPrefSaves != null) {
                    notificationPrefSaves.onServerError(error);
                }
            }
        });

        taskSavePatientPrefs.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        try {
            taskSavePatientPrefs.post("preferences/savePreferencesReview", xmlForSaveNotificationPreferences(email, phoneNumber), CustomAsyncTask.NO_PATIENT_INDEX);
            return taskSavePatientPrefs;
        } catch (IOException e) {
            if (notificationPrefSaves != null)  {
                notificationPrefSaves.onServerError(new CallInformation(e));
            }
            return null;
        }
    }

    /**
     * Callback for the Android device list retrieval from the server.
     */
    public interface IDeviceLoading {
        /**
         * Users have successfully loaded devices related to their accounts from the server.
         *
         * @param devices The list of <b>Device</b> objects to be loaded.
         */
        void onDeviceLoaded(ObjectList<Device> devices);

        /**
         * Failed to load the devices associated with the users.
         */
        void onDeviceNotLoaded(CallInformation callInformation);
    }

    /**
     * Callback for the addition of Android device into the server.
     */
    public interface IDeviceAddition {
        /**
         * An Android device has been added to the server.
         *
         * @param response Response string from the server.
         */
        void onDeviceAdded(String response);

        /**
         * Failed to add the device onto the server.
         */
        void onDeviceNotAdded(CallInformation callInformation);
    }

    /**
     * Callback for the removal of Android device into the server.
     */
    interface IDeviceRemoval {
        /**
         * An Android device has been removed from the server.
         */
        void onRemove();

        /**
         * Failed to remove the device on the server.
         */
        void onFailRemove();

        /**
         * Failed to process the device remove request.
         */
        void onServerError(CallInformation callInformation);
    }

    /**
     * Callback for the saving of the Android device on the server.
     */
    public interface IDeviceSave {
        /**
         * An Android device has been saved on the server.
         */
        void onSave();

        /**
         * Failed to save the device on the server.
         */
        void onFailSave();

        /**
         * Failed to process the device save request.
         */
        void OnServerError(CallInformation callInformation);
    }

    /**
     * The callback for when the user's save notification preferences response is received from the server.
     */
    public interface INotificationPreferencesSave {
        /**
         * Called when the user's notification preferences are saved on the server.
         *
         * @param isMismatchedEmail Whether or not the email mismatched on the user's server account.
         * @param isMismatchedPhone Whether or not the phone mismatched on the user's server account.
         * @param isContactVerificationDisabled Whether or not contact verification is disabled.
         */
        void onPreferencesSave(boolean isMismatchedEmail, boolean isMismatchedPhone, boolean isContactVerificationDisabled);

        /**
         * Called when the user's notification preferences fail to be saved on the server.
         */
        void onFailPreferencesSave(boolean isPhoneValid);
        /**
         * Called when an operation fails because of a server error.
         *
         * @param callInformation Info object communicated from the server.
         */
        void onServerError(CallInformation callInformation);
    }

    /**
     * Callback for when <b>Google Play Services</b> is not available.
     */
    public interface IOnPlayServiceNotAvailable {
        /**
         * When <b>Google Play Services</b> is not available/deactivated.
         */
        void onPlayServicesNotFound();
    }

    /**
     * Builds the AddDeviceRequest body. Username and password are written as given, and the SSO
     * name comes after the Device element.
     */
    private static String xmlForAddDevice(String username, String password, Device device, String ssoUsername)
            throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2015_Service);
        serializer.startDocument();
        serializer.startTag("AddDeviceRequest");
        serializer.writeTag("Username", username);
        serializer.writeTag("Password", password);
        serializer.startTag("Device");
        serializer.writeTag("Name", device.getName());
        serializer.writeTag("ID", device.getId());
        serializer.writeTag("Model", device.getModel());
        serializer.writeTag("AppID", device.getApp());
        serializer.endTag("Device");
        serializer.writeTag("SsoUsernameForCache", ssoUsername);
        serializer.endTag("AddDeviceRequest");
        serializer.endDocument();
        return serializer.toString();
    }

    private static String xmlForRemoveDevice(String deviceId, String appId) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2015_Service);
        serializer.startDocument();
        serializer.startTag("RemoveDevicesRequest");
        serializer.startTag("DeviceIDs");
        // The device ID is written twice: as a string item in DeviceIDs under the serialization
        // arrays namespace, and again with its AppID inside Devices/DeviceToDelete.
        serializer.writeTag("string", deviceId, "http://schemas.microsoft.com/2003/10/Serialization/Arrays", false);
        serializer.endTag("DeviceIDs");
        serializer.startTag("Devices");
        serializer.startTag("DeviceToDelete");
        serializer.writeTag("ID", deviceId);
        serializer.writeTag("AppID", appId);
        serializer.endTag("DeviceToDelete");
        serializer.endTag("Devices");
        serializer.endTag("RemoveDevicesRequest");
        serializer.endDocument();
        return serializer.toString();
    }

    /**
     * device.getPnStatus() must be non-null; its numeric code is sent as PNStatus.
     */
    private static String xmlForSaveDevice(Device device, boolean suppressDeviceCreation) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        serializer.startDocument();
        serializer.startTag("SaveDeviceRequest");
        serializer.writeTag("ID", device.getId());
        serializer.writeTag("AppID", device.getApp());
        serializer.writeTag("PNToken", device.getPnToken());
        serializer.writeTag("DeviceName", device.getName());
        serializer.writeTag("PNStatus", Integer.toString(device.getPnStatus().getPnStatus()));
        // IsDevBuild is always sent as false.
        serializer.writeTag("IsDevBuild", Boolean.toString(false));
        serializer.writeTag("OSVersion", device.getOsVersion());
        serializer.writeTag("SenderID", device.getSenderId());
        serializer.writeTag("SuppressDeviceCreation", Boolean.toString(suppressDeviceCreation));
        serializer.endTag("SaveDeviceRequest");
        serializer.endDocument();
        return serializer.toString();
    }

    /**
     * Both all-notification flags are always sent as false; only the email and phone vary.
     */
    private static String xmlForSaveNotificationPreferences(String email, String phone) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        serializer.startDocument();
        serializer.startTag("PreferencesReviewAlertRequest");
        serializer.writeTag("Email", email);
        serializer.writeTag("Phone", phone);
        serializer.writeTag("AllSMTPNotifications", Boolean.toString(false));
        serializer.writeTag("AllSMSNotifications", Boolean.toString(false));
        serializer.endTag("PreferencesReviewAlertRequest");
        serializer.endDocument();
        return serializer.toString();
    }
}
