/*
 * Carries the result of saving task instances: an overall success flag and per-instance save info,
 * both filled by Gson and writable through setters.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TaskInstanceSaveInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A class that represents the response to the tasks instances service call.
 */
public class PutTaskInstancesServiceResponse  {

    @SerializedName("AllSuccess")
    private boolean allSuccess;

    /**
     * Has no initializer, so the getter returns null when the response lacks the TaskInstances key
     * and no setter has run.
     */
    @SerializedName("TaskInstances")
    private List<TaskInstanceSaveInfo> _taskInstanceSaveInfoList;

    public boolean isAllSuccess() {
        return allSuccess;
    }
    public void setAllSuccess(boolean allSuccess) {
        this.allSuccess = allSuccess;
    }

    public List<TaskInstanceSaveInfo> getTaskInstanceSaveInfoList() {
        return _taskInstanceSaveInfoList;
    }
    public void setTaskInstanceSaveInfoList(List<TaskInstanceSaveInfo> taskInstanceSaveInfoList) {
        _taskInstanceSaveInfoList = taskInstanceSaveInfoList;
    }
}
