package com.brivitra.patientengagement.todo.reminders;

import androidx.lifecycle.ViewModel;

/**
 * Data store for fragment level data of ManageReminderHost which will survive rotations and changing of Fragments.
 */
public class ManageReminderHostViewModel extends ViewModel {

    /**
     * Stays false until a save or an OK from a child screen sets it.
     */
    private boolean _isSettingUpdated = false;

    public void setIsSettingUpdated(boolean isUpdated) { _isSettingUpdated = isUpdated; }
    public boolean getIsSettingUpdated() { return _isSettingUpdated; }
}
