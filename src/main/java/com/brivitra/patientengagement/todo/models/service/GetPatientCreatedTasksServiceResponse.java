/*
 * Gson target for patient-created tasks under the "Tasks" key; the list starts empty, so getTasks
 * returns an empty list when the key is absent.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetPatientCreatedTasksServiceResponse {
    @SerializedName("Tasks")
    private List<PatientCreatedTask> _tasks = new ArrayList<>();

    /**
     * @return a list of {@link PatientCreatedTask}
     */
    public List<PatientCreatedTask> getTasks() {
        return _tasks;
    }
}
