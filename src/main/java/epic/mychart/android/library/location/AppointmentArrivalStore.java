/*
 * Keeps at most one encoded appointment per organization in a private SharedPreferences file. Each
 * key is the appointment's encrypted organization id and each value is its encrypted info string.
 * Lookups by organization encrypt a plain id with Crypto and the scramble key, unless the caller
 * says the id is already encrypted. The bulk reads rebuild every stored entry as an appointment,
 * and can also remove the entries as they go. The singleton holds no state besides the preference
 * file name.
 */
package epic.mychart.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.Crypto;
import epic.mychart.android.library.utilities.Secrets;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppointmentArrivalStore {
    /**
     * There is one shared instance, so every caller reads and writes the same preference file.
     */
    private static final AppointmentArrivalStore INSTANCE = new AppointmentArrivalStore();
    private final String PREF_TAG = "epic.mychart.android.library.location.AppointmentArrivalStore";

    public static AppointmentArrivalStore getInstance() { return INSTANCE; }

    void saveApptToStorage(Context context, MonitoredForArrivalAppointment appointment) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
        String orgId = appointment.getEncryptedOrgId();
        SharedPreferences.Editor editor = prefs.edit();
        // Entries are keyed by organization, so saving a second appointment for the same
        // organization replaces the first.
        if (prefs.contains(orgId)) {
            editor.remove(orgId);
        }
        String encryptedInfoString = appointment.getEncryptedInfoString();
        editor.putString(orgId, encryptedInfoString);
        // apply writes to disk in the background, but the in-memory preferences change right away,
        // so later reads in the same process see the new value.
        editor.apply();
    }

    void removeApptFromStorage(Context context, MonitoredForArrivalAppointment appointment) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
        String orgId = appointment.getEncryptedOrgId();
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains(orgId)) {
            editor.remove(orgId);
        }
        editor.apply();
    }

    public MonitoredForArrivalAppointment getAppointmentForOrg(Context context, String orgId, boolean alreadyEncrypted) {
        SharedPreferences prefs =  context.getApplicationContext().getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
        String encryptedOrgId = orgId;
        // Stored keys are in encrypted form, so a plain id has to be encrypted the same way before
        // it can match. Pass true when the caller already holds the encrypted key.
        if (!alreadyEncrypted) {
            encryptedOrgId = Crypto.encrypt(orgId, Secrets.SCRAMBLE_KEY);
        }
        if (prefs.contains(encryptedOrgId)) {
            String encodedApptInfo = prefs.getString(encryptedOrgId, null);
            // A missing key, a null value or an empty value all give null.
            if (!StringUtil.isNullOrEmpty(encodedApptInfo)) {
                return new MonitoredForArrivalAppointment(encodedApptInfo);
            }
        }
        return null;
    }

    public List<MonitoredForArrivalAppointment> getAllAppointments(Context context) {
        return getAllAppointmentsHelper(context, false);
    }

    public List<MonitoredForArrivalAppointment> getAndClearAllAppointments(Context context) {
        return getAllAppointmentsHelper(context, true);
    }

    private List<MonitoredForArrivalAppointment> getAllAppointmentsHelper(Context context, boolean shouldClear) {
        SharedPreferences prefs =  context.getApplicationContext().getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
        Set<String> keys = prefs.getAll().keySet();
        List<MonitoredForArrivalAppointment> appointments = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            if (prefs.contains(key)) {
                String encodedApptInfo = prefs.getString(key, null);
                if (!StringUtil.isNullOrEmpty(encodedApptInfo)) {
                    appointments.add(new MonitoredForArrivalAppointment(encodedApptInfo));
                }
                // When clearing, each key is removed even if its value was empty, so the file ends
                // up empty. apply is called once per key.
                if (shouldClear) {
                    editor.remove(key);
                    editor.apply();
                }
            }
        }
        // Returns an empty list when nothing is stored. The order follows the map's key set and is
        // not defined.
        return appointments;
    }
}
