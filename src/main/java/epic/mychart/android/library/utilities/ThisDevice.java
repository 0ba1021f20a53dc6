package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertsManager;

import java.util.UUID;

/**
 * Per-device settings kept in application storage. Most values are kept per organization by
 * prefixing the key with orgId, and the username, passcode, token and GoogleFit token are stored
 * encrypted.
 */
public final class ThisDevice {

    private static final String USERNAME = "epic.mychart.android.library.utilities.ThisDevice#username";
    private static final String TOKEN = "epic.mychart.utilities.ThisDevice#token";
    private static final String FINGERPRINT = "epic.mychart.utilities.ThisDevice#fingerprint";
    private static final String PASSCODE = "epic.mychart.utilities.ThisDevice#passcode";
    private static final String PASSCODE_ATTEMPTS = "epic.mychart.utilities.ThisDevice#passcode_attempts";
    private static final String DEFAULT_PERSON = "epic.mychart.utilities.ThisDevice#default_person";
    private static final String NOALERT = "epic.mychart.utilities.ThisDevice#noalert";
    private static final String NEW_FEATURE_ALERTS = "epic.mychart.utilities.ThisDevice#new_feature_alerts";
    private static final String ID = "epic.mychart.android.library.utilities.ThisDevice#id";
    /**
     * Built when the class is first loaded, so that first use reads application storage and may
     * write a new ID to it. Storage must be usable by then.
     */
    private static final Device THIS_DEVICE = new Device(id(), name(), model());

    private ThisDevice() {}

    public static Device getInstance() {
        return THIS_DEVICE;
    }

    /**
     * @return machine's name
     */
    public static String name() {
        return model();
    }

    /**
     * @return machine's model
     * eg. Amazon AFT
     */
    public static String model() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive, so the manufacturer is only left off when the model
        // repeats it exactly. For example, manufacturer "samsung" with model "samsung X1" returns
        // "samsung X1".
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return StringUtil.trimAndCapitalize(manufacturer) + " " + model;
    }

    /**
     * @return machine's ID
     */
    public static synchronized String id() {
        String id = Storage.getApplicationString(ID, "");

        // An empty value means no ID has been made yet. A random UUID is made once and saved, so
        // later calls return the same value until storage is cleared. Synchronized so two first
        // calls cannot save different IDs.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            Storage.setApplicationString(ID, id);
        }

        return id;
    }

    /**
     * Record that the alert that reads if no one is currently logged in has been shown to the user.
     *
     * @param accessibilityIdentifier ID which uniquely identifies the user.
     */
    public static void setNoLoginAlertStatus(String accessibilityIdentifier) {
        // Needs a current server, with no null check here, unlike getNoLoginAlertStatus.
        setNoLoginAlertStatus(accessibilityIdentifier, Session.getServer().getOrgId());
    }

    public static void setNoLoginAlertStatus(String accessibilityIdentifier, String orgId) {
        // The flag is kept per organization and per user by joining orgId, identifier and suffix
        // into one key.
        Storage.setApplicationBoolean(orgId + accessibilityIdentifier + NOALERT, true);
    }

    /**
     * Returns true if the alert announcing that no one is logged in has been shown to the user.
     *
     * @param accessibilityIdentifier unique ID for the user.
     */
    public static boolean getNoLoginAlertStatus(String accessibilityIdentifier) {
        if (Session.getServer() == null) {
            return false;
        }

        return getNoLoginAlertStatus(accessibilityIdentifier, Session.getServer().getOrgId());
    }

    public static boolean getNoLoginAlertStatus(String accessibilityIdentifier, String orgId) {
        return Storage.getApplicationBoolean(orgId + accessibilityIdentifier + NOALERT, false);
    }

    /**
     * Records the default person for the user.
     *
     * @param accessibilityIdentifier accessibility ID which uniquely identifies the user.
     * @param defaultPerson           the patient access ID of the default person to set.
     */
    public static void setDefaultPersonForUser(String accessibilityIdentifier, String defaultPerson) {
        setDefaultPersonForUser(accessibilityIdentifier, defaultPerson, Session.getServer().getOrgId());
    }

    public static void setDefaultPersonForUser(String accessibilityIdentifier, String defaultPerson, String orgId) {
        // A null or blank person deletes the entry instead of storing it.
        if (StringUtils.isNullOrWhiteSpace(defaultPerson)) {
            Storage.removeApplicationString(orgId + accessibilityIdentifier + DEFAULT_PERSON);
        } else {
            Storage.setApplicationString(orgId + accessibilityIdentifier + DEFAULT_PERSON, defaultPerson);
        }
    }

    /**
     * Gets the default person for the given user.
     *
     * @param accessibilityIdentifier accessibility ID which uniquely identifies the user.
     * @return the patient access ID of the default person, or null if no default person is stored.
     */
    public static String getDefaultPersonForUser(String accessibilityIdentifier) {
        return getDefaultPersonForUser(accessibilityIdentifier, Session.getServer().getOrgId());
    }

    public static String getDefaultPersonForUser(String accessibilityIdentifier, String orgId) {
        String defaultPerson = Storage.getApplicationString(orgId + accessibilityIdentifier + DEFAULT_PERSON, null);
        // Whitespace-only values are treated as absent, the same as a missing entry.
        return StringUtils.isNullOrWhiteSpace(defaultPerson) ? null : defaultPerson;
    }

    /**
     * Removes Passcode login method and erases username and token if fingerprint is not enabled.
     *
     * @param context the context
     */
    public static void removePasscodeLoginMethod(Context context) {
        removePasscodeLoginMethod(context, Session.getServer().getOrgId());
    }

    public static void removePasscodeLoginMethod(Context context, String orgId) {
        // Username and token are shared by the passcode and fingerprint methods. They are only
        // erased when fingerprint login is not also enabled, so that method can still sign in.
        if (!ThisDevice.readFingerprintEnabled(orgId)) {
            ThisDevice.removeUsername(orgId);
            ThisDevice.removeToken(orgId);
        }
        ThisDevice.removePasscode(context, orgId);
        ThisDevice.removePasscodeAttempts(orgId);
    }

    /**
     * Removes Fingerprint login method and erases username and token if passcode is not stored.
     *
     * @param context the context
     */
    public static void removeFingerprintLoginMethod(Context context) {
        removeFingerprintLoginMethod(context, Session.getServer().getOrgId());
    }

    public static void removeFingerprintLoginMethod(Context context, String orgId) {
        // The check runs before the fingerprint flag is removed and does not depend on it.
        // Username and token survive only while a passcode is still stored.
        if (!ThisDevice.isPasscodeStored(orgId)) {
            ThisDevice.removeUsername(orgId);
            ThisDevice.removeToken(orgId);
        }
        ThisDevice.removeFingerprintEnabled(context, orgId);
        // Keys under both the current and the deprecated alias are removed, so neither alias
        // scheme leaves a key behind.
        KeyStoreUtil.removeKey(KeyStoreUtil.getCurrentKeyStoreFingerprintAlias(orgId));
        KeyStoreUtil.removeKey(KeyStoreUtil.getDeprecatedKeyStoreFingerprintAlias(orgId));
    }

    /**
     * Retrieves the username saved on this device.
     *
     * @return The username.
     */
    public static String readUsername() {
        return readUsername(Session.getServer().getOrgId());
    }

    public static String readUsername(String orgId) {
        String username = Storage.getApplicationString(orgId + USERNAME, "");

        // An empty entry means nothing is stored, so decryption is skipped. A failed decryption
        // also returns "", so callers see both cases the same way.
        if (username.length() == 0) {
            return "";
        }

        return decryptWithKey(username);
    }

    /**
     * Remembers the username on this device.
     *
     * @param username The username.
     */
    public static void writeUsername(String username) {
        writeUsername(username, Session.getServer().getOrgId());
    }

    public static void writeUsername(String username, String orgId) {
        // A null or empty username is ignored and any stored value is kept. Use removeUsername to
        // clear it.
        if (!StringUtil.isNullOrEmpty(username)) {
            Storage.setApplicationString(orgId + USERNAME, encryptWithKey(username));
        }
    }

    /**
     * Clears the username from this device.
     */
    public static void removeUsername() {
        removeUsername(Session.getServer().getOrgId());
    }

    public static void removeUsername(String orgId) {
        Storage.removeApplicationSetting(orgId + USERNAME);
    }

    /**
     * Retrieves the device Passcode for this device.
     *
     * @return Passcode
     */
    public static String readPasscode() {
        return readPasscode(Session.getServer().getOrgId());
    }

    public static String readPasscode(String orgId) {
        String passcode = Storage.getApplicationString(orgId + PASSCODE, "");

        if (passcode.length() == 0) {
            return "";
        }

        return decryptWithKey(passcode);
    }

    /**
     * Stores the device Passcode on this device.
     *
     * @param passcode Passcode
     * @param context  the context
     */
    public static void writePasscode(Context context, String passcode) {
        writePasscode(context, passcode, Session.getServer().getOrgId());
    }

    public static void writePasscode(Context context, String passcode, String orgId) {
        if (!StringUtil.isNullOrEmpty(passcode)) {
            // If encryption fails, encryptWithKey returns "" and that is stored, so readPasscode
            // and isPasscodeStored then report no passcode.
            Storage.setApplicationString(orgId + PASSCODE, encryptWithKey(passcode));
            // Alerts are invalidated only when a passcode is actually written. removePasscode
            // invalidates them every time.
            AlertsManager.getInstance().invalidateAlertsForAllPatients(context);
        }
    }

    /**
     * Clears the device Passcode from this device.
     *
     * @param context the context
     */
    public static void removePasscode(Context context, String orgId) {
        Storage.removeApplicationSetting(orgId + PASSCODE);
        AlertsManager.getInstance().invalidateAlertsForAllPatients(context);
    }

    /**
     * Checks if a device Passcode is stored for this device.
     *
     * @return Whether or not the device Passcode is stored.
     */
    public static boolean isPasscodeStored() {
        if (Session.getServer() == null) {
            return false;
        }
        return isPasscodeStored(Session.getServer().getOrgId());
    }

    public static boolean isPasscodeStored(String orgId) {
        String passcode = readPasscode(orgId);
        // The passcode is decrypted to check it, so an entry that cannot be decrypted counts as
        // not stored.
        return !(StringUtil.isNullOrEmpty(passcode));
    }

    /**
     * @return The number of incorrect passcode attempts for the current user.
     */
    public static int getPasscodeAttempts() {
        return getPasscodeAttempts(Session.getServer().getOrgId());
    }

    public static int getPasscodeAttempts(String orgId) {
        return Storage.getApplicationInteger(orgId + PASSCODE_ATTEMPTS, 0);
    }

    /**
     * Sets the number of incorrect passcode attempts for the current user.
     *
     * @param attempts The number of incorrect passcode attempts.
     */
    public static void setPasscodeAttempts(int attempts) {
        setPasscodeAttempts(attempts, Session.getServer().getOrgId());
    }

    public static void setPasscodeAttempts(int attempts, String orgId) {
        Storage.setApplicationInteger(orgId + PASSCODE_ATTEMPTS, attempts);
    }

    /**
     * Clears the number of incorrect passcode attempts for the current user.
     */
    public static void removePasscodeAttempts() {
        removePasscodeAttempts(Session.getServer().getOrgId());
    }

    public static void removePasscodeAttempts(String orgId) {
        Storage.removeApplicationSetting(orgId + PASSCODE_ATTEMPTS);
    }

    /**
     * Retrieves the GoogleFit AccessToken for this device.
     *
     * @return GoogleFit token
     */
    public static String readGoogleFitAccessToken(String key) {
        // The caller gives the key prefix, and the stored key is that prefix plus "ATAndExpire".
        // Unlike other settings, orgId is not added here.
        String authToken = Storage.getApplicationString(key+"ATAndExpire", "");

        if (authToken.isEmpty()) {
            return "";
        }

        return decryptWithKey(authToken);
    }

    /**
     * Stores the GoogleFit AccessToken token on this device.
     *
     * @param key   prefix of the storage key
     * @param token GoogleFit token
     */
    public static void writeGoogleFitAccessToken(String key, String token) {
        // Whitespace-only tokens are rejected here, whereas the username and passcode writers only
        // reject null or empty values.
        if (!StringUtils.isNullOrWhiteSpace(token)) {
            Storage.setApplicationString(key + "ATAndExpire", encryptWithKey(token));
        }
    }

    /**
     * Clears the GoogleFit token from this device.
     */
    public static void removeGoogleFitAccessToken(String key) {
        Storage.removeApplicationSetting(key + "ATAndExpire");
    }

    /**
     * Retrieves the token for this device.
     *
     * @return token
     */
    public static String readToken() {
        return readToken(Session.getServer().getOrgId());
    }

    public static String readToken(String orgId) {
        String token = Storage.getApplicationString(orgId + TOKEN, "");

        if (token.length() == 0) {
            return "";
        }

        return decryptWithKey(token);
    }

    /**
     * Stores the token on this device.
     *
     * @param token token
     */
    public static void writeToken(String token) {
        writeToken(token, Session.getServer().getOrgId());
    }

    public static void writeToken(String token, String orgId) {
        if (!StringUtils.isNullOrWhiteSpace(token)) {
            Storage.setApplicationString(orgId + TOKEN, encryptWithKey(token));
        }
    }

    /**
     * Clears the token from this device.
     */
    public static void removeToken() {
        removeToken(Session.getServer().getOrgId());
    }

    public static void removeToken(String orgId) {
        Storage.removeApplicationSetting(orgId + TOKEN);
    }

    /**
     * @return True if fingerprint login authentication is enabled with MyChart, false otherwise.
     */
    public static boolean readFingerprintEnabled() {
        if (Session.getServer() == null) {
            return false;
        }
        return readFingerprintEnabled(Session.getServer().getOrgId());
    }

    public static boolean readFingerprintEnabled(String orgId) {
        return Storage.getApplicationBoolean(orgId + FINGERPRINT, false);
    }

    /**
     * Set fingerprint login authentication with MyChart to be enabled.
     *
     * @param context the context
     */
    public static void writeFingerprintEnabled(Context context) {
        writeFingerprintEnabled(context, Session.getServer().getOrgId());
    }

    public static void writeFingerprintEnabled(Context context, String orgId) {
        Storage.setApplicationBoolean(orgId + FINGERPRINT, true);
        AlertsManager.getInstance().invalidateAlertsForAllPatients(context);
    }

    /**
     * Set fingerprint login authentication with MyChart to be not enabled.
     *
     * @param context the context
     */
    public static void removeFingerprintEnabled(Context context, String orgId) {
        Storage.removeApplicationSetting(orgId + FINGERPRINT);
        AlertsManager.getInstance().invalidateAlertsForAllPatients(context);
    }

    /**
     * Return true if a new feature alert has already been read. Otherwise, return false.
     *
     * @param featureKey The feature name.
     * @return True if the alert has been read.
     */
    public static boolean isNewFeatureAlreadyRead(String featureKey) {
        // Key order differs from the other settings: the constant comes first and orgId last.
        // Requires a current server.
        return Storage.getApplicationBoolean(NEW_FEATURE_ALERTS + featureKey + Session.getServer().getOrgId(), false);
    }

    /**
     * Records that the new feature alert has been read.
     *
     * @param featureKey The feature key.
     */
    public static void writeNewFeatureAlertRead(String featureKey) {
        // An empty feature key is not recorded, so its alert keeps reading as unread.
        if (!StringUtil.isNullOrEmpty(featureKey)) {
            Storage.setApplicationBoolean(NEW_FEATURE_ALERTS + featureKey + Session.getServer().getOrgId(), true);
        }
    }

    private static String encryptWithKey(String plainText) {
        // Every encrypted setting uses this one key pair alias. Changing it makes existing values
        // fail to decrypt, and they then read as "".
        return encryptWithKey("MyChart_TokenKey", plainText);
    }

    private static String encryptWithKey(String key, String plainText) {
        try {
            byte[] encryptedBytes = KeyStoreUtil.encryptWithKeyPair(key, plainText.getBytes("UTF-8"));
            // decryptWithKey decodes with decodeBase64String, so this encoding must stay
            // compatible with it.
            return GenericUtil.encodeToString(encryptedBytes, encryptedBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String decryptWithKey(String encryptedText) {
        return decryptWithKey("MyChart_TokenKey", encryptedText);
    }

    private static String decryptWithKey(String key, String encryptedText) {
        try {
            byte[] decryptedBytes = KeyStoreUtil.decryptWithKeyPair(key, GenericUtil.decodeBase64String(encryptedText));
            // UTF-8 matches the encoding used when encrypting.
            return new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean getDownloadWarningShown() {
        return Storage.getApplicationBoolean(GenericUtil.patientDownloadWarningShownKey(), false);
    }

    public static void setDownloadWarningShown(Boolean isShown) {
        Storage.setApplicationBoolean(GenericUtil.patientDownloadWarningShownKey(), isShown);
    }
}
