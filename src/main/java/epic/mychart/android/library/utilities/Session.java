/*
 * Holds process-wide session state in a static key-value map with case-insensitive keys, and
 * builds typed accessors on top of it. The accessors cover the logged-in user, the patients that
 * user can act for, the selected patient index, server settings, feature flags and cached
 * medication and flowsheet data. Keys whose text starts with "keep_" survive a patient context
 * switch. changeProxyContext clears every other entry, stores the new index, writes audit entries
 * and notifies other components. Feature checks come in two kinds: per-patient lists of enabled
 * feature names, and yearly bitmasks stored under their own keys.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.webapp.WebPageService;
import epic.mychart.android.library.webapp.WebSessionManagerMyChartHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Session
{
    /**
     * Every entry is wrapped in a SessionItem and stored under its key upper-cased with Locale.US.
     * Because the map is private, all reads and writes go through the static methods below.
     */
    private static final Map<String, SessionItem> DICTIONARY = new HashMap<>();
    /**
     * This value doubles as the index reported when no patient is selected, and matches what
     * List.indexOf returns for a patient not in the list.
     */
    public static final int NON_PATIENT_PROXY_INDEX = -1;

    private Session() {
    }

    /**
     * Keys starting with "keep_" in any letter case outlive switchContext, because that method
     * compares the upper-cased key with "KEEP_"; "Keep_allowRxRefill" therefore survives too.
     */
    static final String KEY_USER = "keep_user";
    public static final String KEY_COMMUNITY_CONSENT_STATUS = "keep_communityconsentstatus";
    static final String KEY_PATIENT_ACCESS = "keep_sPatientAccess";
    public static final String KEY_AUTH_TICKET = "keep_sTicket";
    /**
     * This key lacks the "keep_" prefix, so switchContext drops it, and changeProxyContext must
     * store the new index after switching.
     */
    static final String KEY_USER_INDEX = "iLocalUserIndex";
    static final String KEY_USERNAME = "keep_sPatientUsername";
    static final String KEY_SELECTED_METHOD = "keep_selectedMethod";
    static final String KEY_ALLOWRXREFILL = "Keep_allowRxRefill";
    static final String KEY_SHOW_NONPROD_WARNING = "keep_showNonProductionWarning";
    static final String KEY_FINLAND_ENV = "keep_finlandEnv";
    static final String KEY_IS_USING_BLUETOOTH_BEACONS = "keep_isUsingBluetoothBeacons";
    static final String KEY_FEATURES_2011 = "keep_features2011";
    static final String KEY_FEATURES_2012 = "keep_features2012";
    static final String KEY_FEATURES_2013 = "keep_features2013";
    static final String KEY_FEATURES_2014 = "keep_features2014";
    /**
     * Without the "keep_" prefix, the login status is dropped on each patient context switch.
     */
    static final String KEY_LOGIN_STATUS = "login_status";
    static final String KEY_FEATURES_2015 = "keep_features2015";
    static final String KEY_TERMSCONDITIONS = "keep_login_termsconditions";
    static final String KEY_TWOFACTORLOGINSTATUS = "keep_status";
    static final String KEY_TWOFACTORALLOWEDDESTINATIONS = "keep_allowed";
    static final String KEY_ALLOWTRUSTEDDEVICE = "keep_trusted";
    static final String KEY_FEATURES_2016 = "keep_features2016";
    static final String KEY_FEATURES_2017 = "keep_features2017";
    static final String KEY_FEATURES_2018 = "keep_features2018";
    static final String KEY_FEATURES_2019 = "keep_features2019";
    static final String KEY_SECURE_AUDIT_LOG = "keep_secure_auditLog";
    static final String KEY_AUDIT_LOG = "keep_auditLog";
    public static final String KEY_MYCHARTBRANDNAME = "keep_mychartbrandname";
    public static final String KEY_WEBSITENAME = "keep_websitename";
    public static final String KEY_ACORDEX_LICENSE = "keep_acordexlicense";
    static final String KEY_FEATURES_2020 = "keep_features2020";
    public static final String KEY_DEFAULTPTCOLOR = "keep_defaultcolor" ;
    static final String KEY_FEATURES_2021 = "keep_features2021";
    public static final String KEY_SECONDARYLOGINDISABLED = "keep_secondarylogindisabled";
    public static final String KEY_USERLOGINWITHSAML = "keep_userloggedinwithsaml";
    /**
     * This key and the flowsheet keys below lack the "keep_" prefix, so cached medications and
     * readings are discarded when the patient context changes.
     */
    private static final String KEY_MEDICATIONLIST = ".utilities.Session#KEY_MEDICATIONLIST";
    private static final String KEY_SERVER = "keep_.utilities.Session#KEY_SERVER";
    private static final String KEY_SERVERCOLORS = "keep_.utilities.Session#KEY_SERVERCOLORS";
    private static final String KEY_UPCOMINGAPPTLINKS = "keep_upcomingApptLinks";
    public static final String KEY_UPCOMINGAPPTLINKS_LOADED = "keep_appointmentLinksLoaded";
    private static final String KEY_FLOWSHEET_READINGS = ".utilities.Session#KEY_FLOWSHEET_READINGS";
    private static final String KEY_FLOWSHEET_READINGS_FULL_MAP = ".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP";
    private static final String KEY_FLOWSHEET_LAST_READINGS = ".utilities.Session#KEY_FLOWSHEET_LAST_READINGS";
    private static final String KEY_FLOWSHEET_ADJUSTED_ROWS = ".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS";
    private static final String KEY_REFRESH_ALL_HOME_ALERTS = "keep_Refresh_All_Home_Alerts";

    /**
     * Add a value to the session, replacing any value already stored under the same key. Keys are case-insensitive.
     *
     * @param sKey The key to use to look up the value in the dictionary.
     * @param value The value to add to the dictionary.
     * @return True if a previous value was replaced, false otherwise.
     */
    public static boolean add(String sKey, Object value)
    {
        // A new wrapper is created on every call, so re-adding a key replaces the whole entry
        // instead of updating it in place.
        SessionItem item = new SessionItem(value);
        // Upper-casing with a fixed locale makes "keep_user" and "KEEP_USER" the same entry on any
        // device locale; map.put's previous value tells whether something was replaced.
        return DICTIONARY.put(sKey.toUpperCase(Locale.US), item) != null;
    }

    /**
     * Sees if an object with the specified key already exists in the session. If it does, return true. If it doesn't return false.
     *
     * @param sKey The key to use to look up the value in the dictionary.
     * @return True if the object has been created, false otherwise.
     */
    public static boolean exists(String sKey) {
        // Checks presence only; a key stored with a null value still counts as existing.
        return DICTIONARY.containsKey(sKey.toUpperCase(Locale.US));
    }

    /**
     * Remove the object with the associated key from the dictionary.
     *
     * @param sKey The key to use to look up the value in the dictionary.
     * @return True if the dictionary had a value for the key and it was removed, false otherwise.
     */
    public static boolean remove( String sKey )
    {
        // remove reports false for a key that was never added, so calling it twice is harmless.
        return DICTIONARY.remove( sKey.toUpperCase(Locale.US) ) != null;
    }

    /**
     * Get a value from the session dictionary. If the key is not found, null is returned. Otherwise, we return the
     * object contained in the session.
     *
     * @param sKey The key to use to look up the value in the dictionary.
     * @return The object stored in the dictionary, or null if it was unable to find the object.
     */
    private static Object get(String sKey)
    {
        // An absent key returns null at once; getters below turn that null into their own defaults
        // such as "", false, 0 or an empty list.
        if ( !exists(sKey) ) {
            return null;
        }

        Object oRetObject = null;
        SessionItem oItem = DICTIONARY.get(sKey.toUpperCase(Locale.US));
        if ( oItem != null ) {
            oRetObject = oItem.getItem();
        }
        return oRetObject;
    }

    /**
     * Clear the contents of the session.
     */
    public static void clear()
    {
        DICTIONARY.clear();
    }

    // Removes every entry whose key does not start with "KEEP_", leaving only the values that survive a patient context switch.
    private static void switchContext() {
        for (Iterator<Map.Entry<String, SessionItem>> iter = DICTIONARY.entrySet().iterator(); iter.hasNext();) {
            if (!iter.next().getKey().toUpperCase(Locale.US).startsWith("KEEP_")) {
                iter.remove();
            }
        }
    }

    /**
     * Returns the selected patient when the index points at one, and otherwise falls back to the
     * logged-in user, e.g. a nonpatient whose index is -1.
     */
    public static IWPPerson getCurrentPerson() {
        if (getCurrentPatient() == null) {
            return getUser();
        }
        return getCurrentPatient();
    }

    /**
     * Follows the same fallback as getCurrentPerson, but is typed for the shared person interface
     * used by the context provider.
     */
    public static IPEPerson getCurrentPEPerson() {
        if (getCurrentPatient() == null) {
            return getUser();
        }
        return getCurrentPatient();
    }

    /**
     * Get the current patient.
     */
    public static PatientAccess getCurrentPatient() {
        // With no index stored this asks for index -1, which getPatientAtIndex turns into null.
        return getPatientAtIndex(getPatientIndex());
    }

    /**
     * Gets the patient at the given index, or null if the index is out of range.
     */
    public static PatientAccess getPatientAtIndex(final int index) {
        final ArrayList<PatientAccess> patients = getPatientList();
        // Both bounds are checked, so -1, or 3 with a three-patient list, yields null instead of
        // an exception.
        if (patients == null ||
                patients.size() <= index ||
                index < 0) {
            return null;
        } else {
            // Any exception from the list lookup is also reported as null.
            try {
                return patients.get(index);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Gets the user with the given Account ID.
     *
     * @param accountId the account ID of the desired PatientAccess
     * @return the PatientAccess with the given account ID, or null if no such PatientAccess exists
     */
    public static PatientAccess getPatient(String accountId) {
        // Matches with TextUtils.equals, so a null accountId matches a patient whose account ID is
        // null; the first match wins.
        List<PatientAccess> patients = getPatientList();
        for (PatientAccess patient : patients) {
            if (TextUtils.equals(accountId, patient.getAccountId())) {
                return patient;
            }
        }
        return null;
    }

    /**
     * Gets a list of the Patients in the patient context switcher.
     */
    public static ArrayList<PatientAccess> getPatientList() {
        // The stored value is cast without checking its element type.
        Object patients = get(KEY_PATIENT_ACCESS);
        if (patients != null) {
            return (ArrayList<PatientAccess>)patients;
        }
        // A new empty list comes back when nothing is stored, so callers can iterate without a
        // null check; adding to this list does not store it in the session.
        return new ArrayList<>();
    }

    /**
     * Gets the index of the current user.
     */
    public static int getPatientIndex() {
        // Throws ClassCastException if something other than an Integer was stored under this key.
        Integer index = (Integer)get(KEY_USER_INDEX);
        if (index != null) {
            return index;
        } else {
            // Default to NON_PATIENT_PROXY_INDEX.
            return NON_PATIENT_PROXY_INDEX;
        }
    }

    public static int getPatientIndex(IWPPatient patient) {
        // indexOf compares with equals and returns -1 when the patient is absent, the same value
        // as NON_PATIENT_PROXY_INDEX.
        return getPatientList().indexOf(patient);
    }

    /**
     * Is the current patient context a proxy context?
     */
    public static boolean inProxyContext() {
        return inProxyContext(getPatientIndex());
    }

    /**
     * Checks if the given patient index is a proxy context.
     */
    public static boolean inProxyContext(int index) {
        // Any index other than 0 is a proxy context, and so is every context of a nonpatient.
        return index != 0 || Session.isNPP();
    }

    /**
     * Tells if the current user is an NPP
     */
    public static boolean isNPP() {
        AuthenticateResponse loggedInUser = getUser();
        // Returns false when nobody is logged in, since the user is then null.
        return loggedInUser != null && !loggedInUser.isPatient();
    }

    public static AuthenticateResponse getUser() {
        return (AuthenticateResponse)get(KEY_USER);
    }

    public static UserContext getCurrentUserContext() {
        // The server and user may each be null here, for example before login; what the provider
        // does with them is up to the provider.
        return ContextProvider.get().getContext(getServer(), getUser());
    }

    public static PatientContext getCurrentPatientContext() {
        return ContextProvider.get().getContext(getServer(), getUser(), getCurrentPatient());
    }

    // Clears the authentication response from the current session.
    public static void setLoggedOut() {
        // Only the authentication response is removed; the patient list, index and server stay in
        // the session until cleared separately.
        remove(KEY_USER);
    }

    public static IWPPatient getUserAccess() {
        // Wraps the logged-in user in a new PatientAccess on each call, so two calls give two
        // distinct objects.
        return new PatientAccess(Session.getUser());
    }

    public static boolean isFeatureEnabled(String key) {
        // The call goes to whichever overload the compiler picks for the PatientAccess returned
        // here, and the overloads differ in how they match names.
        return isFeatureEnabled(key, getCurrentPatient());
    }
    public static boolean isFeatureEnabled(String key, IWPPerson p) {
        // A null person, e.g. no patient at the selected index, counts as every feature being
        // disabled.
        if (p == null) {
            return false;
        }
        boolean enabled = false;

        if (p instanceof PatientAccess) {
            PatientAccess patient = (PatientAccess)p;
            // Matches with contains, so the feature name must equal the stored entry exactly.
            enabled = patient.getEnabled().contains(key);
        } else if (p instanceof AuthenticateResponse) {
            AuthenticateResponse patient = (AuthenticateResponse) p;
            enabled = patient.getEnabled().contains(key);
        }

        return enabled;
    }

    /**
     * Unlike the IWPPerson overload, this compares names ignoring case, so "Billing" matches
     * "BILLING", and it treats a null enabled list as disabled.
     */
    public static boolean isFeatureEnabled(String key, IWPPatient patient) {
        boolean featureEnabled = false;
        if (patient instanceof PatientAccess) {
            PatientAccess mpatient = (PatientAccess) patient;
            if (mpatient.getEnabled() == null) {
                return false;
            }
            for (String enabled : mpatient.getEnabled()) {
                if (enabled.equalsIgnoreCase(key)) {
                    featureEnabled = true;
                    break;
                }
            }
        }
        return featureEnabled;
    }

    public static boolean isFeatureEnabled(String key, int index) {
        return isFeatureEnabled(key, getPatientAtIndex(index));
    }

    private static boolean areAnyOfFeaturesEnabled(final Set<String> keys, IWPPatient patient) {
        // Passing null implies that any of the given features is true.
        if (keys == null) {
            return true;
        }
        boolean featureEnabled = false;
        // Stops at the first enabled key; e.g. keys {A, B} with only B enabled returns true after
        // checking both.
        for (String key : keys) {
            if (isFeatureEnabled(key, patient)) {
                featureEnabled = true;
                break;
            }
        }
        return featureEnabled;
    }

    public static boolean areAnyOfFeaturesEnabled(final Set<String> keys, int index) {
        return areAnyOfFeaturesEnabled(keys, getPatientAtIndex(index));
    }

    public static boolean areAnyOfFeaturesEnabled(final Set<String> keys) {
        return areAnyOfFeaturesEnabled(keys, getCurrentPatient());
    }

    /**
     * Pass in AuthenticateResponse.Available2014Features.FEATURESETINQUESTION to see if a feature is enabled
     */
    public static boolean isFeatureAvailable2014(final AuthenticateResponse.Available2014Features flag) {
        // Every bit of the flag must be set: with stored flags 10 (binary 1010), a flag value of 2
        // (0010) gives 10 & 2 = 2, true, while a value of 6 (0110) gives 10 & 6 = 2, not 6, false.
        // When no flags are stored the result is false.
        Long featureFlag = (Long)get(KEY_FEATURES_2014);
        return (featureFlag != null && (featureFlag & flag.getValue()) == flag.getValue());
    }


    /**
     * Pass in AuthenticateResponse.Available2015Features.FEATURESETINQUESTION to see if a feature is enabled
     */
    public static boolean isFeatureAvailable2015(final AuthenticateResponse.Available2015Features flag) {
        // Same all-bits-set test as the 2014 check, against the 2015 mask.
        Long featureFlag = (Long)get(KEY_FEATURES_2015);
        return (featureFlag != null && (featureFlag & flag.getValue()) == flag.getValue());
    }


    /**
     * Pass in AuthenticateResponse.Available2016Features.FEATURESETINQUESTION to see if a feature is enabled
     * ie: AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS
     */
    public static boolean isFeatureAvailable2016(final AuthenticateResponse.Available2016Features flag) {
        // Same all-bits-set test, against the 2016 mask; a missing mask means disabled.
        Long featureFlag = (Long)get(KEY_FEATURES_2016);
        return (featureFlag != null && (featureFlag & flag.getValue()) == flag.getValue());
    }


    /**
     * Pass in AuthenticateResponse.Available2017Features.FEATURESETINQUESTION to see if a feature is enabled
     */
    public static boolean isFeatureAvailable2017(final AuthenticateResponse.Available2017Features flag) {
        // Same all-bits-set test, against the 2017 mask.
        Long featureFlag = (Long)get(KEY_FEATURES_2017);
        return (featureFlag != null && (featureFlag & flag.getValue()) == flag.getValue());
    }


    /**
     * Pass in AuthenticateResponse.Available2018Features.FEATURESETINQUESTION to see if a feature is enabled
     */
    public static boolean isFeatureAvailable2018(final AuthenticateResponse.Available2018Features flag) {
        // Same all-bits-set test, against the 2018 mask.
        Long featureFlag = (Long)get(KEY_FEATURES_2018);
        return (featureFlag != null && (featureFlag & flag.getValue()) == flag.getValue());
    }


    /**
     * Pass in AuthenticateResponse.Available2019Features.FEATURESETINQUESTION to see if a feature is enabled
     * ie: AuthenticateResponse.Available2019Features.MO_MEDICATIONS
     */
    public static boolean isFeatureAvailable2019(final AuthenticateResponse.Available2019Features flag) {
        // Same all-bits-set test, against the 2019 mask; several checks near the end of this class
        // rely on it.
        Long featureFlag = (Long)get(KEY_FEATURES_2019);
        return (featureFlag != null && (featureFlag & flag.getValue()) == flag.getValue());
    }


    /**
     * Pass in AuthenticateResponse.Available2020Features.FEATURESETINQUESTION to see if a feature is enabled
     */
    public static boolean isFeatureAvailable2020(final AuthenticateResponse.Available2020Features flag) {
        // Same all-bits-set test, against the 2020 mask.
        Long featureFlag = (Long) get(KEY_FEATURES_2020);
        return (featureFlag != null && (featureFlag & flag.getValue()) == flag.getValue());
    }

    /**
     * Pass in AuthenticateResponse.Available2021Features.FEATURESETINQUESTION to see if a feature is enabled
     */
    public static boolean isFeatureAvailable2021(final AuthenticateResponse.Available2021Features flag) {
        // Same all-bits-set test, against the 2021 mask.
        Long featureFlag = (Long) get(KEY_FEATURES_2021);
        return (featureFlag != null && (featureFlag & flag.getValue()) == flag.getValue());
    }

    /**
     * Check if the server has been switched to use the UI Redesign looks.
     */
    public static boolean hasUiRedesignFeaturesAvailable() {
        // The redesign check is tied to the provider-photos bit of the 2016 mask.
        return isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
    }

    public static AuthenticationService.LoginResult getLoginStatus() {
        // Returns null when no login status is stored; since the key has no "keep_" prefix, a
        // context switch also removes it.
        return (AuthenticationService.LoginResult)get(KEY_LOGIN_STATUS);
    }

    public static String getWprId() {
        return getWprId(getPatientIndex());
    }

    public static String getWprId(int index) {
        // Returns "" instead of null when the index has no patient, so callers can format the
        // value directly.
        PatientAccess patient = getPatientAtIndex(index);
        if (patient == null) {
            return "";
        } else {
            return patient.getAccountId();
        }
    }

    public static String getUserWprId() {
        // Reads the logged-in user, not the selected patient, so this differs from getWprId
        // whenever a proxy patient is selected.
        AuthenticateResponse loggedInUser = (AuthenticateResponse)get(KEY_USER);
        if (loggedInUser != null) {
            return loggedInUser.getAccountId();
        } else {
            return "";
        }
    }

    public static boolean allowRxRefill() {
        // Absent means false; the value is looked up twice, once to test for null and once to
        // unbox.
        return (get(KEY_ALLOWRXREFILL) != null && (Boolean)get(KEY_ALLOWRXREFILL));
    }

    public static boolean shouldShowNonProductionWarning() {
        // Absent means false, using the same double lookup as allowRxRefill.
        return (get(KEY_SHOW_NONPROD_WARNING) != null && (Boolean)get(KEY_SHOW_NONPROD_WARNING));
    }

    public static boolean isFinlandEnv() {
        // Absent means false.
        return (get(KEY_FINLAND_ENV) != null && (Boolean)get(KEY_FINLAND_ENV));
    }

    public static boolean isUsingBluetoothBeacons() {
        // Absent means false.
        return (get(KEY_IS_USING_BLUETOOTH_BEACONS) != null && (Boolean)get(KEY_IS_USING_BLUETOOTH_BEACONS));
    }

    public static String getPatientName() {
        return getPatientName(getPatientIndex());
    }

    private static String getPatientName(int index) {
        // Only -1 is caught here, unlike getPatientNickname, which rejects every negative index.
        if (index == -1) {
            return "";
        }

        //noinspection unchecked
        List<PatientAccess> patients = (List<PatientAccess>)get(KEY_PATIENT_ACCESS);
        // Guards the list's presence, the upper bound and a null slot before reading the name; any
        // miss gives "".
        if (patients != null &&
            patients.size() > index &&
            patients.get(index) != null) {
            return patients.get(index).getName();
        }

        return "";
    }

    public static String getPatientNickname() {
        return getPatientNickname(getPatientIndex());
    }

    public static String getPatientNickname(int index) {
        // Every negative index gives "", which covers NON_PATIENT_PROXY_INDEX.
        if (index < 0) {
            return "";
        }

        //noinspection unchecked
        List<PatientAccess> patients = (List<PatientAccess>)get(KEY_PATIENT_ACCESS);
        // Same presence, bounds and null-slot guard as getPatientName.
        if (patients != null &&
                patients.size() > index &&
                patients.get(index) != null) {
            return patients.get(index).getNickname();
        }

        return "";
    }

    public static void changeProxyContext( Context context, int index )
    {
        // Treats a missing stored index as -1, the nonpatient value.
        int currentIndex = get(Session.KEY_USER_INDEX) == null ? -1 : (Integer)get(Session.KEY_USER_INDEX);
        // Re-selecting the current index skips the clearing, auditing and component notice, but
        // the web session helper below is still told.
        if (currentIndex != index) {
            // An exit entry is written only when leaving a real proxy index; leaving -1 writes
            // none even though inProxyContext(-1) is true.
            if ( currentIndex > -1 && inProxyContext(currentIndex) ) {
                String message = "Leaving proxy context";
                AuditLogItem auditLogItem = new AuditLogItem( AuditLogItem.LogType.ProxyExit, AuditLogItem.CommandActionType.Get, message);
                GenericUtil.audit( auditLogItem );
            }
            // Clearing must happen before the new index is stored, because the index key lacks the
            // "keep_" prefix and would otherwise be wiped.
            switchContext();
            add(Session.KEY_USER_INDEX, index);
            // Switching to -1 stores the index but writes no switch or proxy-enter audit entries.
            if (index > -1) {
                AuditLogItem.LogType logType = AuditLogItem.LogType.SwitchContext;
                AuditLogItem.CommandActionType actionType = AuditLogItem.CommandActionType.Get;
                // getWprId reads the index just stored, so the logged ID belongs to the patient
                // being entered. Trace for a patient user going from 0 to 2: no exit entry, since
                // 0 is not proxy, then a switch entry for patient 2, then an enter entry, since 2
                // is proxy.
                String message = String.format( "Child WPR ID: %s", getWprId() );
                AuditLogItem auditLogItem = new AuditLogItem( logType, actionType, message, true );
                GenericUtil.audit( auditLogItem );

                if ( inProxyContext(index) ) {
                    message = "Entering proxy context";
                    auditLogItem = new AuditLogItem( AuditLogItem.LogType.ProxyEnter, AuditLogItem.CommandActionType.Get, message );
                    GenericUtil.audit( auditLogItem );
                }
            }

            // Other components learn of the change only if the provider returns an API for this
            // key; a null lookup is skipped.
            IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (api != null) {
                api.onPatientContextChanged();
            }
        }

        // Reads the index back from the session, so it reports the stored value even when no
        // switch happened.
        WebSessionManagerMyChartHelper.onPatientContextChanged(context, getPatientIndex());
    }

    public static int getPatientCount() {
        Object obj = get(KEY_PATIENT_ACCESS);
        // The instanceof test also yields 0 when the stored value is missing or not a list.
        if (obj instanceof List) {
            return ((List) obj).size();
        } else {
            return 0;
        }
    }

    static String getAuthTicket() {
        // Returns null when no ticket is stored.
        return (String)get(KEY_AUTH_TICKET);
    }

    public static String getEncryptionMethod() {
        return (String)get(KEY_SELECTED_METHOD);
    }

    public static String getUsername() {
        return (String)get(KEY_USERNAME);
    }

    public static String getMyChartBrandName() { return (String)get(KEY_MYCHARTBRANDNAME); }

    public static String getWebsiteName() {
        // Absent gives "", whereas the brand name getter above returns null when absent.
        String value = (String)get(KEY_WEBSITENAME);
        return value != null ? value : "";
    }

    public static ArrayList<Medication> getMedicationList() {
        //noinspection unchecked
        return (ArrayList<Medication>) get(KEY_MEDICATIONLIST);
    }

    public static void setMedicationList(List<Medication> medicationList) {
        // Stores the caller's list object itself.
        add(KEY_MEDICATIONLIST, medicationList);
    }

    public static void removeMedicationsList() {
        remove(KEY_MEDICATIONLIST);
    }

    public static TermsConditionsEnum getTermsConditionsStatus() {
        // Returns null when no status is stored.
        return (TermsConditionsEnum)get(KEY_TERMSCONDITIONS);
    }

    /**
     * Returns null when no status is stored.
     */
    public static AuthenticateResponse.TwoFactorAuthenticationStatus getTwoFactorLoginStatus() { return (AuthenticateResponse.TwoFactorAuthenticationStatus) get(KEY_TWOFACTORLOGINSTATUS); }

    /**
     * Returns null when nothing is stored.
     */
    public static String getTwoFactorDestinations() { return (String)get(KEY_TWOFACTORALLOWEDDESTINATIONS); }

    /**
     * Absent means false.
     */
    public static boolean isAllowTrustedDevice() { return (get(KEY_ALLOWTRUSTEDDEVICE) != null && (Boolean)get(KEY_ALLOWTRUSTEDDEVICE)); }

    public static boolean isSecondaryLoginDisabled() {
        // A SAML login can only use secondary login if it can be enabled without a password.
        if (isSamlLogin()) {
            // For a SAML login, this device check overrides the stored setting: if it fails,
            // secondary login is reported disabled whatever the setting says.
            if (!DeviceService.canSecondaryLoginBeEnabledWithoutPassword()) {
                return true;
            }
        }
        // Otherwise the stored flag decides; absent means not disabled.
        return (get(KEY_SECONDARYLOGINDISABLED) != null && (Boolean)get(KEY_SECONDARYLOGINDISABLED));
    }

    // Whether the user logged in with SAML.
    public static boolean isSamlLogin() { return (get(KEY_USERLOGINWITHSAML) != null && (Boolean)get(KEY_USERLOGINWITHSAML)); }

    public static Bitmap getPatientImage(Context context, int index) {
        // Returns null for an out-of-range index as well as when the patient has no photo.
        PatientAccess patient = getPatientAtIndex(index);
        if(patient != null) {
            // The false argument is passed through to PatientAccess.getPhoto unchanged.
            return patient.getPhoto(context, false);
        }
        return null;
    }

    static void putPatientImage(int index, Uri patientPhotoPath) {
        // Out-of-range indexes are ignored silently, so nothing is stored.
        PatientAccess patient = getPatientAtIndex(index);
        if(patient != null) {
            patient.setPatientImage(patientPhotoPath);
        }
    }

    static int getDefaultPtColor() {
        // Absent gives 0; a stored value must be an Integer for the unboxing cast to succeed.
        Object defaultColor = get(KEY_DEFAULTPTCOLOR);
        if(defaultColor == null) {
            return 0;
        }
        else {
            return (int) defaultColor;
        }

    }

    static AuditLog getAuditLog(){
        // Returns null when no log is stored.
        return (AuditLog) get(KEY_AUDIT_LOG);
    }

    public static void removePatientImage(int index) {
        // Setting the photo path to null is how the image is removed; an invalid index is ignored
        // as in putPatientImage.
        putPatientImage(index, null);
    }

    public static WebServer getServer() {
        // Returns null before a server is set; the "keep_" key keeps it across context switches.
        return (WebServer)get(KEY_SERVER);
    }

    public static ServerColors getServerColors() {
        // Returns null until setServer has run.
        return (ServerColors)get(KEY_SERVERCOLORS);
    }

    /**
     * Get the theme to use based on current server context.
     *
     * @return The theme resource of the current server, or the default light theme if there is none.
     */
    public static int getServerThemeRes() {
        ServerColors serverColors = getServerColors();
        if (serverColors == null) {
            // With no server colors stored, e.g. before a server is chosen, the default light
            // theme is used.
            return R.style.MyChartTheme_Light;
        } else {
            return serverColors.getTheme().getThemeResource();
        }
    }

    public static void setServer(Context context, WebServer server) {
        // Stores the server first, then colors built from the same server, so calling setServer
        // again replaces both together.
        add(KEY_SERVER, server);
        add(KEY_SERVERCOLORS, new ServerColors(context, server));
    }

    public static void setUpcomingAppointmentLinks(List<CustomFeature> customFeatureList)
    {
        HashMap<String, CustomFeature> featureMap = new HashMap<>();

        // Throws NullPointerException if the list itself is null.
        for(CustomFeature feature: customFeatureList)
        {
            // Features without an ID, null or empty, are skipped; a repeated ID keeps the later
            // feature, so [A:"x", B:"x"] stores only B under "x".
            if(feature.getFdiId() == null || feature.getFdiId().isEmpty())
                continue;
            featureMap.put(feature.getFdiId(), feature);
        }

        // Replaces any earlier map entirely, and the "keep_" key lets it survive context switches.
        Session.add(KEY_UPCOMINGAPPTLINKS, featureMap);
    }

    public static HashMap<String,CustomFeature> getUpcomingAppointmentLinks()
    {
        // Returns null until setUpcomingAppointmentLinks has run.
        return (HashMap<String, CustomFeature>) get(KEY_UPCOMINGAPPTLINKS);
    }

    public static List<FlowsheetReading> getFlowsheetReadings(String flowsheetRowEpicId)
    {
        // Returns null both when no readings map exists and when the row ID has no entry.
        Object flowsheetReadingsMapAsObject = get(KEY_FLOWSHEET_READINGS);
        if (flowsheetReadingsMapAsObject == null)
        {
            return null;
        }
        else
        {
            @SuppressWarnings("unchecked")
            Map<String, List<FlowsheetReading>> flowsheetReadingsMap = (Map<String, List<FlowsheetReading>>) flowsheetReadingsMapAsObject;
            return flowsheetReadingsMap.get(flowsheetRowEpicId);
        }
    }

    public void clearFlowsheetReadings(String flowsheetRowEpicId) {
        Object flowsheetReadingsMapAsObject = get(KEY_FLOWSHEET_READINGS);
        if (flowsheetReadingsMapAsObject == null) {
            return;
        } else {
            @SuppressWarnings("unchecked")
            Map<String, List<FlowsheetReading>> flowsheetReadingsMap = (Map<String, List<FlowsheetReading>>) flowsheetReadingsMapAsObject;
            flowsheetReadingsMap.remove(flowsheetRowEpicId);
        }
    }

    public static void addFlowsheetReadings(String flowsheetRowEpicId, List<FlowsheetReading> readings)
    {
        Object flowsheetReadingsMapAsObject = get(KEY_FLOWSHEET_READINGS);
        // Creates the outer map on first use and reads it back through get, so the map that is
        // changed is the one held in the session.
        if (flowsheetReadingsMapAsObject == null)
        {
            Session.add(KEY_FLOWSHEET_READINGS, new HashMap<String, List<FlowsheetReading>>());
            flowsheetReadingsMapAsObject = get(KEY_FLOWSHEET_READINGS);
        }
        @SuppressWarnings("unchecked")
        Map<String, List<FlowsheetReading>> flowsheetReadingsMap = (Map<String, List<FlowsheetReading>>) flowsheetReadingsMapAsObject;
        // Removing before putting leaves one entry per row ID, with the new readings replacing any
        // old ones.
        flowsheetReadingsMap.remove(flowsheetRowEpicId);
        flowsheetReadingsMap.put(flowsheetRowEpicId, readings);
    }

    public static Map<String, FlowsheetRowWithReadings> getFlowsheetReadingsFullMap(String columnId)
    {
        // Creates the outer map on first use and seeds it with an empty map for this column.
        Object flowsheetReadingsFullMapAsObject = get(KEY_FLOWSHEET_READINGS_FULL_MAP);
        if (flowsheetReadingsFullMapAsObject == null)
        {
            Session.add(KEY_FLOWSHEET_READINGS_FULL_MAP, new HashMap<String, Map<String, FlowsheetRowWithReadings>>());
            flowsheetReadingsFullMapAsObject = get(KEY_FLOWSHEET_READINGS_FULL_MAP);
            ((Map<String, Map<String, FlowsheetRowWithReadings>>)flowsheetReadingsFullMapAsObject).put(columnId, new HashMap<String, FlowsheetRowWithReadings>());
        }

        Object readingMapAsObject = ((Map<String, Map<String, FlowsheetRowWithReadings>>)flowsheetReadingsFullMapAsObject).get(columnId);
        // A column not seen before gets its own empty map, so the result is never null.
        if (readingMapAsObject == null)
        {
            ((Map<String, Map<String, FlowsheetRowWithReadings>>)flowsheetReadingsFullMapAsObject).put(columnId, new HashMap<String, FlowsheetRowWithReadings>());
            readingMapAsObject = ((Map<String, Map<String, FlowsheetRowWithReadings>>)flowsheetReadingsFullMapAsObject).get(columnId);
        }

        // Returns the live map held in the session, so entries the caller adds are cached without
        // another call.
        return (Map<String, FlowsheetRowWithReadings>) readingMapAsObject;
    }

    public static Map<String, Date> getFlowsheetLastReadings(String flowsheetId) {
        // Lazily builds a map of maps, keyed first by flowsheet ID, in the same way as
        // getFlowsheetReadingsFullMap.
        Object flowsheetReadingsLastDateMapAsObject = Session.get(KEY_FLOWSHEET_LAST_READINGS);
        if (flowsheetReadingsLastDateMapAsObject == null) {
            Session.add(KEY_FLOWSHEET_LAST_READINGS, new HashMap<String, Map<String, Date>>());
            flowsheetReadingsLastDateMapAsObject = Session.get(KEY_FLOWSHEET_LAST_READINGS);
            ((Map<String, Map<String, Date>>)flowsheetReadingsLastDateMapAsObject).put(flowsheetId, new HashMap<String, Date>());
        }

        Object readingMapAsObject = ((Map<String, Map<String, Date>>)flowsheetReadingsLastDateMapAsObject).get(flowsheetId);
        // A flowsheet not seen before gets an empty map, so callers never receive null.
        if (readingMapAsObject == null) {
            ((Map<String, Map<String, Date>>)flowsheetReadingsLastDateMapAsObject).put(flowsheetId, new HashMap<String, Date>());
            readingMapAsObject = ((Map<String, Map<String, Date>>)flowsheetReadingsLastDateMapAsObject).get(flowsheetId);
        }
        // Returns the live map held in the session, so dates the caller adds are cached.
        return (Map<String, Date>) readingMapAsObject;
    }

    public static void addToAdjustedRowsWithReadings(String flowsheetId, FlowsheetRowWithReadings adjustedRow)
    {
        Object adjustedRowMapAsObject = Session.get(KEY_FLOWSHEET_ADJUSTED_ROWS);
        // Creates the shared map lazily; an empty HashMap works as a map of lists because generic
        // types are erased at run time.
        if (adjustedRowMapAsObject == null)
        {
            Session.add(KEY_FLOWSHEET_ADJUSTED_ROWS, new HashMap<String, FlowsheetRowWithReadings>());
            adjustedRowMapAsObject = Session.get(KEY_FLOWSHEET_ADJUSTED_ROWS);
        }
        Object adjustedRowsAsObject = ((Map<String, List<FlowsheetRowWithReadings>>)adjustedRowMapAsObject).get(flowsheetId);
        // A new flowsheet ID gets an empty list before the row is added.
        if (adjustedRowsAsObject == null)
        {
            ((Map<String, List<FlowsheetRowWithReadings>>)adjustedRowMapAsObject).put(flowsheetId, new ArrayList<FlowsheetRowWithReadings>());
            adjustedRowsAsObject = ((Map<String, List<FlowsheetRowWithReadings>>)adjustedRowMapAsObject).get(flowsheetId);
        }
        ((List<FlowsheetRowWithReadings>)adjustedRowsAsObject).add(adjustedRow);
    }

    public static List<FlowsheetRowWithReadings> getAdjustedRowsWithReadings(String flowsheetId)
    {
        Object adjustedRowMapAsObject = Session.get(KEY_FLOWSHEET_ADJUSTED_ROWS);
        // Uses the same lazy creation as addToAdjustedRowsWithReadings, so reading first also
        // creates the entries.
        if (adjustedRowMapAsObject == null)
        {
            Session.add(KEY_FLOWSHEET_ADJUSTED_ROWS, new HashMap<String, FlowsheetRowWithReadings>());
            adjustedRowMapAsObject = Session.get(KEY_FLOWSHEET_ADJUSTED_ROWS);
        }
        Object adjustedRowsAsObject = ((Map<String, List<FlowsheetRowWithReadings>>)adjustedRowMapAsObject).get(flowsheetId);
        if (adjustedRowsAsObject == null)
        {
            ((Map<String, List<FlowsheetRowWithReadings>>)adjustedRowMapAsObject).put(flowsheetId, new ArrayList<FlowsheetRowWithReadings>());
            adjustedRowsAsObject = ((Map<String, List<FlowsheetRowWithReadings>>)adjustedRowMapAsObject).get(flowsheetId);
        }
        // Returns the live list held in the session; with nothing added it is empty, not null.
        return (List<FlowsheetRowWithReadings>) adjustedRowsAsObject;
    }

    public static void clearFlowsheetReadings()
    {
        // All four flowsheet caches are removed together, so the lazy getters rebuild them empty
        // on next use.
        remove(KEY_FLOWSHEET_READINGS);
        remove(KEY_FLOWSHEET_READINGS_FULL_MAP);
        remove(KEY_FLOWSHEET_LAST_READINGS);
        remove(KEY_FLOWSHEET_ADJUSTED_ROWS);
    }

    public static CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        Object consentStatusAsObject = get(KEY_COMMUNITY_CONSENT_STATUS);
        // Absent gives NoStatus instead of null; the "keep_" key keeps the status across context
        // switches.
        if (consentStatusAsObject != null) {
            return (CommunityUtil.CommunityConsentStatus) consentStatusAsObject;
        } else {
            return CommunityUtil.CommunityConsentStatus.NoStatus;
        }
    }

    public static void setCommunityConsentStatus(CommunityUtil.CommunityConsentStatus status) {
        add(KEY_COMMUNITY_CONSENT_STATUS, status);
    }

    public static void setRefreshAllAlertsOnResume(boolean refreshAllAlerts) {
        add(KEY_REFRESH_ALL_HOME_ALERTS, refreshAllAlerts);
    }

    public static boolean shouldRefreshAllAlertsOnResume() {
        Object refreshAllAlertsAsObject = get(KEY_REFRESH_ALL_HOME_ALERTS);
        // Absent means false; the "keep_" key lets the flag survive a patient switch.
        return refreshAllAlertsAsObject != null && (boolean) refreshAllAlertsAsObject;
    }

    public static boolean isPatientIndexValid(int index) {
        // -1 counts as valid because it stands for the nonpatient context; with three patients the
        // valid range is -1 to 2.
        return (index >= -1 && index < getPatientList().size());
    }

    /**
     * Checks if the MO Med server endpoint can be used to view medication information.
     */
    public static boolean isMOMedsAvailable() {
        // MO medications are available only when both the MO web pages and the 2019 MO medications
        // bit are on.
        return isMOEnabled() && isMOMedsFeatureAvailable();
    }

    /**
     * Meds should be disabled if the server has MO Meds enabled but MO web pages are disabled.
     */
    public static boolean shouldDisableMeds() {
        // Meds are disabled only in the combination MO pages off and MO medications bit on; with
        // both on or the bit off, this returns false.
        return !isMOEnabled() && isMOMedsFeatureAvailable();
    }

    public static boolean isMOMedsFeatureAvailable() {
        // Reads the MO medications bit of the 2019 mask; absent flags mean unavailable.
        return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.MO_MEDICATIONS);
    }

    /**
     * Checks if mobile-optimized web pages are enabled.
     */
    public static boolean isMOEnabled() {
        // Passes whether the user is a nonpatient so the web page service can check the matching
        // availability setting.
        return WebPageService.isMobileOptimizedFeatureAvailable(isNPP());
    }

    public static boolean canTakeActionsOnExternalData() {
        // Reads a single bit of the 2019 mask; absent flags mean no actions.
        return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.H2GActions);
    }

    // Whether the Acordex license is available.
    public static boolean hasAcordexLicense() {
        // Absent means false.
        return (get(KEY_ACORDEX_LICENSE) != null && (Boolean)get(KEY_ACORDEX_LICENSE));
    }
}
