/*
 * Static helpers for the password screens. SetNewPassword and ResetExpiredPassword each build
 * request XML, post it through a CustomAsyncTask under the MyChart_2017_Service namespace, and
 * parse the reply with root "SetPasswordResponse" into a PasswordResetResponse for the caller's
 * callback. An IOException while building or posting is reported through the same failure
 * callback. updateSecondaryAuthToken re-registers the device with the new password when passcode
 * or fingerprint login is enabled for the stored user. If that re-registration does not succeed,
 * it removes both login methods.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

/**
 * Service class for handling requests during the password changes.
 */
public class PasswordService {
    private PasswordService() {
        //Don't instantiate this
    }

    //region Callback Interfaces
    public interface IPasswordExpiryCallback {
        void onSetNewPasswordRequestSuccess(PasswordResetResponse response);
        void onSetNewPasswordRequestFailed(CallInformation callInformation);
    }

    /**
     * Callback pair for the reset request, shaped like the expiry one.
     */
    public interface IPasswordResetCallback {
        void onResetPasswordRequestSuccess(PasswordResetResponse response);
        void onResetPasswordRequestFailed(CallInformation callInformation);
    }
    //endregion

    //region Service calls
    static void SetNewPassword(final String password, final IPasswordExpiryCallback callback) {
        // The listener is built before posting. A null callback makes the call fire-and-forget,
        // and its response is never parsed.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String responseXml) {
                if (callback != null) {
                    PasswordResetResponse response = XmlUtil.parseObject(responseXml, "SetPasswordResponse", PasswordResetResponse.class);
                    callback.onSetNewPasswordRequestSuccess(response);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                if (callback != null) {
                    callback.onSetNewPasswordRequestFailed(callInformation);
                }
            }
        });

        // The task uses the same namespace that xmlForExpiredPasswordRequest gives its serializer,
        // so the request body and the endpoint agree.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            String method = "auth/SetNewPassword";
            String requestXml = xmlForExpiredPasswordRequest(password);
            task.post(method, requestXml);
        } catch (IOException ex) {
            if (callback != null) {
                callback.onSetNewPasswordRequestFailed(new CallInformation(ex));
            }
        }
    }

    static void ResetExpiredPassword(final String oldPassword, final String newPassword, final IPasswordResetCallback callback) {
        // Sends the old and new passwords to auth/ResetPassword. The reply is parsed with the same
        // "SetPasswordResponse" root as the expiry call.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String responseXml) {
                if (callback != null) {
                    PasswordResetResponse response = XmlUtil.parseObject(responseXml, "SetPasswordResponse", PasswordResetResponse.class);
                    callback.onResetPasswordRequestSuccess(response);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                if (callback != null) {
                    callback.onResetPasswordRequestFailed(callInformation);
                }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            String method = "auth/ResetPassword";
            String requestXml = xmlForResetPasswordRequest(oldPassword, newPassword);
            task.post(method, requestXml);
        } catch (IOException ex) {
            if (callback != null) {
                callback.onResetPasswordRequestFailed(new CallInformation(ex));
            }
        }
    }
    //endregion

    //region Xml
    @SuppressWarnings("SameParameterValue")
    private static String xmlForExpiredPasswordRequest(String password) throws IOException {
        // Produces a SetNewPasswordRequest element that holds a single NewPassword child.
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        serializer.startDocument();

        serializer.startTag("SetNewPasswordRequest");
        serializer.writeTag("NewPassword", password);
        serializer.endTag("SetNewPasswordRequest");

        serializer.endDocument();

        return serializer.toString();
    }

    private static String xmlForResetPasswordRequest(String oldPassword, String password) throws IOException {
        // Produces a ResetPasswordRequest element with OldPassword first, then NewPassword.
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        serializer.startDocument();

        serializer.startTag("ResetPasswordRequest");
        serializer.writeTag("OldPassword", oldPassword);
        serializer.writeTag("NewPassword", password);
        serializer.endTag("ResetPasswordRequest");

        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Returns without doing anything on a null username or password. It acts only when the
     * username matches the stored one, ignoring case, so "JSmith" matches "jsmith", and passcode
     * or fingerprint login is enabled.
     */
    static void updateSecondaryAuthToken(final Context context, final String username, String password) {
        if (username == null || password == null) {
            return;
        }

        if (username.equalsIgnoreCase(ThisDevice.readUsername()) &&
                (ThisDevice.isPasscodeStored() || ThisDevice.readFingerprintEnabled())) {
            //update the secondary auth token
            DeviceService.addDevice(username, password, ThisDevice.getInstance(), new DeviceService.IDeviceAddition() {
                @Override
                public void onDeviceAdded(String internalResponseXml) {
                    // An empty reply changes nothing. A successful status stores the new token,
                    // and any other status removes both offline login methods.
                    if (!StringUtil.isNullOrEmpty(internalResponseXml)) {
                        AddDeviceResponse addDeviceResponse;
                        addDeviceResponse = XmlUtil.parseObject(internalResponseXml, "AddDeviceResponse", AddDeviceResponse.class);
                        if (addDeviceResponse.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                            ThisDevice.writeToken(addDeviceResponse.getAuthenticationToken());
                        } else {
                            //failed to generate the secondary auth token, delete offline functionality
                            ThisDevice.removePasscodeLoginMethod(context);
                            ThisDevice.removeFingerprintLoginMethod(context);
                        }
                    }
                }

                @Override
                public void onDeviceNotAdded(CallInformation callInformation) {
                    //failed to generate the secondary auth token, delete offline functionality
                    ThisDevice.removePasscodeLoginMethod(context);
                    ThisDevice.removeFingerprintLoginMethod(context);
                }
            });
        }
    }
    //endregion
}
