package com.brivitra.patientengagement.todo.models;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wrapper class to help transport a To-Do object back to the activities that require the data.
 * 
 */
public final class ToDoDataHolder {

    private ToDoDataHolder() { }

    public static final String KEY_TO_DO_TASKS = "ToDo.ToDoDataHolder#KEY_TO_DO_TASKS";
    public static final String KEY_TO_DO_TIMEZONE = "ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE";

    /**
     * Static, so it is shared by the whole process. It holds objects for only one patient at a
     * time.
     */
    private static Map<String, Object> DICTIONARY = new HashMap<>();
    private static String CURRENT_PATIENT_ID;

    /**
     * Adds the passed in object to this dictionary and associates it with the given key and patientID.
     * @param patientID - If different than the current patient id, we clear the objects in this dictionary first.
     * @return true/false depending on if there was an existing object for the that key.
     */
    public static boolean add(String key, Object obj, String patientID) {
        //Clear the dictionary if the patient ID doesn't match.
        if (CURRENT_PATIENT_ID != null && !CURRENT_PATIENT_ID.equals(patientID)) {
            ToDoDataHolder.clear();
        }
        // Only add records the patient ID. While it is null, no call clears the map, and the first
        // add adopts entries already present.
        CURRENT_PATIENT_ID = patientID;

        // Keys are upper-cased with Locale.US, so "tasks" and "TASKS" name the same entry
        // regardless of device locale. The key must be non-null.
        Object oldObj = DICTIONARY.put(key.toUpperCase(Locale.US), obj);
        return oldObj != null;
    }

    /**
     * Returns whether an object is associated with the passed in key.
     * @param patientID - The patient id. This param is used to associate the object with a patient.
     *      If different than the current patient id, we clear the objects in this dictionary.
     */
    public static boolean exists(String key, String patientID) {
        //Clear the dictionary if the patient ID doesn't match.
        if (CURRENT_PATIENT_ID != null && !CURRENT_PATIENT_ID.equals(patientID)) {
            // This clears but does not record patientID. The map is then empty, so the result is
            // false.
            ToDoDataHolder.clear();
        }

        return DICTIONARY.containsKey(key.toUpperCase(Locale.US));
    }

    /**
     * Returns the object that's associated with the passed in key.
     * @param patientID - The patient id. This param is used to associate the object with a patient.
     *      If different than the current patient id, we clear the objects in this dictionary and return null.
     */
    public static Object get(String key, String patientID) {
        //Clear the dictionary if the patient ID doesn't match.
        if (CURRENT_PATIENT_ID != null && !CURRENT_PATIENT_ID.equals(patientID)) {
            // Clears without recording patientID, so a later add with the new ID starts from an
            // empty map.
            ToDoDataHolder.clear();
            return null;
        }

        return DICTIONARY.get(key.toUpperCase(Locale.US));
    }

    /**
     * Empties the To-Do dictionary.
     */
    public static void clear() {
        // CURRENT_PATIENT_ID is left unchanged.
        DICTIONARY.clear();
    }
}
