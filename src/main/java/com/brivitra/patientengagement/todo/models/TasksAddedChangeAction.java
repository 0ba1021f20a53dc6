/*
 * Change action carrying the tasks added to the to-do list, passed between components as a
 * Parcelable. The action type is written as an int, followed by the typed task list.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TasksAddedChangeAction extends ToDoChangeAction implements  Parcelable {

    private List<Task> _tasksAdded;


    /**
     * Leaves the task list null.
     */
    public TasksAddedChangeAction(){}
    public TasksAddedChangeAction(ToDoChangeAction.ChangeActionType actionType, List<Task> tasksAdded) {
        super(actionType);
        _tasksAdded = tasksAdded;
    }

    /**
     * Sets the inherited action type directly and fills a new list through Task.CREATOR, in the
     * same order writeToParcel uses.
     */
    public TasksAddedChangeAction(Parcel in) {
        _changeActionType = ChangeActionType.fromInt(in.readInt());
        _tasksAdded = new ArrayList<>();
        in.readTypedList(_tasksAdded, Task.CREATOR);
    }

    public static final Parcelable.Creator<TasksAddedChangeAction> CREATOR = new Parcelable.Creator<TasksAddedChangeAction>() {
        public TasksAddedChangeAction createFromParcel(Parcel in) {
            return new TasksAddedChangeAction(in);
        }

        public TasksAddedChangeAction[] newArray(int size) {
            return new TasksAddedChangeAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_changeActionType.getValue());
        dest.writeTypedList(_tasksAdded);
    }

    public List<Task> getTasksAdded() {
        return _tasksAdded;
    }

}
