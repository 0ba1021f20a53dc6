package epic.mychart.android.library.personalize;

//Listener interface for personal preferences events
interface OnPersonalPreferencesEventListener {
    /**
     * Package-private callbacks for preference updates, photo editing and shortcut changes.
     */
    void onPersonalPreferencesUpdated();
    void onBeginEditingPhoto(PersonalPreferences prefs);
    void onBeginChangeShortcuts(PersonalPreferences prefs);
}
