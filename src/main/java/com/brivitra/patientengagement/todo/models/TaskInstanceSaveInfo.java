/*
 * Gson-mapped record of a status save for one task occurrence, keyed by task id and occurrence
 * instant, carrying the numeric status and a success flag.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

public class TaskInstanceSaveInfo {

    @SerializedName("TaskID")
    private String _taskID;

    @SerializedName("TaskInstant")
    private String _taskInstant;

    @SerializedName("Status")
    private long _status;

    @SerializedName("EducationPointStatus")
    private int _educationPointStatus;

    /**
     * False until it is set or filled from JSON.
     */
    @SerializedName("Success")
    private boolean _success;

    public String getTaskID() {
        return _taskID;
    }

    public void setTaskID(String taskId) {
        _taskID = taskId;
    }

    public String getTaskInstant() {
        return _taskInstant;
    }

    public void setTaskInstant(String taskInstant) {
        _taskInstant = taskInstant;
    }

    public long getStatus() {
        return _status;
    }

    public void setStatus(long status) {
        _status = status;
    }

    public boolean isSuccess() {
        return _success;
    }

    public void setSuccess(boolean success) {
        _success = success;
    }
}
