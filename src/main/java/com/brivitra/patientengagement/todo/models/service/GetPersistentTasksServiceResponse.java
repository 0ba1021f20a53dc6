/*
 * Gson target for persistent tasks under "Tasks"; getTasks returns the held list itself, so
 * callers that modify it change this response.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetPersistentTasksServiceResponse {
    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<>();

    /**
     * @return a list of {@link Task}
     */
    public List<Task> getTasks() {
        return _tasks;
    }
}
