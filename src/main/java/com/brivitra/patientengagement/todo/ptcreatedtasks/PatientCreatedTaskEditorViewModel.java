/*
 * Keeps the task being edited and a flag for whether its webservice call succeeded in a ViewModel,
 * so both outlive configuration changes of the owning screen. The two values are independent and
 * are only read and written through plain getters and setters.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

public class PatientCreatedTaskEditorViewModel extends ViewModel {

    private PatientCreatedTask _task;
    private boolean _wasWebserviceSuccessful;

    public boolean wasWebserviceSuccessful() {
        return _wasWebserviceSuccessful;
    }

    public void setWebserviceSuccessful(boolean wasWebserviceSuccessful) {
        this._wasWebserviceSuccessful = wasWebserviceSuccessful;
    }

    public PatientCreatedTask getTask() {
        return _task;
    }

    public void setTask(PatientCreatedTask newTask) {
        this._task = newTask;
    }

}
