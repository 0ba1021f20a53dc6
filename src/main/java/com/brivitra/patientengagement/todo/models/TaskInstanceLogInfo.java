/*
 * Gson payload recording an action on a task occurrence, serialized as the task id, the occurrence
 * instant and the integer code taken from the Action enum.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

public class TaskInstanceLogInfo {

    public enum Action {
        TASK_INSTANCE_VIEWED(21);

        private final int _value;

        Action(int val) { _value = val; }

        public int getIntegerValue() { return _value; }
    }

    //Log Task Info params
    @SerializedName("TaskID")
    private String _taskID;

    @SerializedName("TaskInstant")
    private String _taskInstant;

    @SerializedName("Action")
    private int _action;

    /**
     * Copies the values at construction, so the instance must already have task info; later
     * changes to the instance are not reflected here.
     */
    public TaskInstanceLogInfo(TaskInstance instance, Action action) {
        _taskID = instance.getTaskInfo().getTaskId();
        _taskInstant = instance.getTaskInstant();
        _action = action.getIntegerValue();
    }

    public String getTaskID() {
        return _taskID;
    }

    public String getTaskInstant(){
        return _taskInstant;
    }

    public int getAction(){
        return _action;
    }
}
