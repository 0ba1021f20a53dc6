package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the JSON values of a change action.  Gson cannot deserialize the abstract ToDoChangeAction directly,
 * so the JSON is read into this class and getToDoChangeAction creates the real subclass from the
 * ChangeActionType value.
 */
public class ToDoChangeActionDummy {

    /**
     * Stays 0 when the JSON omits it, which fromInt maps to Unknown.
     */
    @SerializedName("ChangeActionType")
    private int _changeActionType;
    @SerializedName("SingleRecipientInfoAvailable")
    private boolean _singleRecipientInfoAvailable;
    @SerializedName("TasksAdded")
    private List<Task> _tasksAdded;
    @SerializedName("ProviderContacted")
    private EscalationProvider _provider;

    private void setTasksAdded(List<Task> tasksAdded) {
        _tasksAdded = tasksAdded;
    }
    private void setSingleRecipientInfoAvailable(boolean singleRecipientInfoAvailable) {
        _singleRecipientInfoAvailable = singleRecipientInfoAvailable;
    }
    private void setProvider(EscalationProvider provider) {
        _provider = provider;
    }
    /**
     * Creates the real subclass from the JSON serialized values
     */
    public ToDoChangeAction getToDoChangeAction() {
        ToDoChangeAction.ChangeActionType changeActionType = ToDoChangeAction.ChangeActionType.fromInt(this._changeActionType);
        // Unknown and any type not listed fall through to return null, so lists built from this
        // can hold null entries.
        switch (changeActionType) {
            case TASKS_ADDED_CHANGE:
                // Fields that belong to the other action type are ignored.
                return new TasksAddedChangeAction(changeActionType, _tasksAdded);
            case MESSAGE_SENT_CHANGE:
                return new MessageSentChangeAction(changeActionType, _singleRecipientInfoAvailable, _provider);
        }
        return null;
    }
}
