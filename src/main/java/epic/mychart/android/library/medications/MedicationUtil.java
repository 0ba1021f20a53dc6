/*
 * Finds the first medication in the list whose ID matches the given ID, ignoring case, or returns
 * null if none matches.
 */
package epic.mychart.android.library.medications;

import java.util.List;

public final class MedicationUtil {
    private MedicationUtil(){}

    public static Medication getMedicationWithID(String id, List<Medication> medList) {
        for (Medication med : medList) {
            if (med.getId().equalsIgnoreCase(id)) {
                return med;
            }
        }
        return null;
    }
}
