package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetProgressServiceResponse {
    @SerializedName("ProgressList")
    private List<TaskTypeProgress> _progressList = new ArrayList<>();

    /**
     * Sets the task type progress list.
     * @param progressList the list of task type progresses.
     */
    public void setProgressList(List<TaskTypeProgress> progressList) {
        _progressList = progressList;
    }

    public List<TaskTypeProgress> getProgressList() {
        return _progressList;
    }

    /**
     * Looks for a task type in the server's list. If it's not there, this helper will return back an empty progress object
     * @param type The task type for which the client wants a progress object.
     * @return A task type progress object for the given type. If none can be found for a given type, an empty one is returned.
     */
    public TaskTypeProgress getTaskTypeFromList(Task.TaskDocType type) {
        // Linear search that returns the first entry whose doc type matches. Any later entries
        // with the same type are never returned.
        for (int i = 0; i < _progressList.size(); i++) {
            if (_progressList.get(i).getDocType() == type) {
                return _progressList.get(i);
            }
        }

        // A type missing from the list gets a fresh zero-progress object, so this method never
        // returns null.
        return new TaskTypeProgress(type);
    }
}
