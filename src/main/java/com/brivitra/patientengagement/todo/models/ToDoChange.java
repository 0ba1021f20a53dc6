package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parses and stores information about single To-Do change
 *
 */
public class ToDoChange implements Parcelable {
    @SerializedName("ChangeID")
    private String _changeId;
    @SerializedName("ChangeDAT")
    private String _changeDAT;
    @SerializedName("ViewedByUser")
    private boolean _viewedByUser;
    @SerializedName("ChangeInstant")
    private Date _changeInstant;
    @SerializedName("ChangeReason")
    private List<String> _changeReason;
    @SerializedName("ChangeActions")
    private List<ToDoChangeActionDummy> _dummyActions;

    private List<ToDoChangeAction> _actions;
    
    public ToDoChange() {
        
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
     * mirrored in the other.
     */
    public ToDoChange(Parcel parcel) {
        _changeId = parcel.readString();
        _changeDAT = parcel.readString();
        // The flag travels as a one-element array to match writeBooleanArray in writeToParcel.
        boolean[] booleanArray = new boolean[1];
        parcel.readBooleanArray(booleanArray);
        _viewedByUser = booleanArray[0];
        // The instant arrives as epoch milliseconds.
        _changeInstant = new Date(parcel.readLong());
        _changeReason = new ArrayList<>();
        parcel.readStringList(_changeReason);
        // Actions come back grouped: every TasksAddedChangeAction first, then every
        // MessageSentChangeAction. Their original interleaving is not restored.
        ArrayList<TasksAddedChangeAction> tasksAddedActions = new ArrayList<>();
        ArrayList<MessageSentChangeAction> messageSentChangeActions = new ArrayList<>();
        parcel.readTypedList(tasksAddedActions, TasksAddedChangeAction.CREATOR);
        parcel.readTypedList(messageSentChangeActions, MessageSentChangeAction.CREATOR);
        _actions = new ArrayList<>();
        _actions.addAll(tasksAddedActions);
        _actions.addAll(messageSentChangeActions);
    }

    /**
     * After deserializing from JSON, the _dummyActions property will contain a list of all action types.  This
     * conversion must happen after deserialization because ToDoChangeAction is an abstract class and its type must be known to create it.
     * So, the JSON is deserialized into ToDoChangeActionDummy.  Then the real object is created from the knowledge of its type as an int.
     * Once all these actions are created, they are placed in the list _actions.
     */
    public void updateChangeActions(){
        // Call this after Gson fills _dummyActions; getActions and getSubType read _actions.
        // _dummyActions must be non-null. Entries are null for action types getToDoChangeAction
        // does not build.
        _actions = new ArrayList<>();
        for (int i = 0; i < _dummyActions.size(); i++){
            _actions.add(_dummyActions.get(i).getToDoChangeAction());
        }
    }

    /**
     * The actual list of ToDoChangeAction's.  These are abstracted from the dummy actions
     * for deserialization.  Use this rather than _dummyActions.  See updateChangeActions
     * for more information
     */
    public List<ToDoChangeAction> getActions(){
        return _actions;
    }

    /**
     * Gets the _changeInstant, the date representing when the change occurred
     */
    public Date getChangeInstant() {
        return _changeInstant;
    }

    /**
     * Sets the _changeInstant, the date representing when the change occurred
     */
    private void setChangeInstant(Date changeInstant) {
        _changeInstant = changeInstant;
    }

    /**
     * Gets the _changeReason, a list of reasons why the change occurred
     */
    public List<String> getChangeReason() {
        return _changeReason;
    }

    /**
     * Gets a string representing the _changeReason list delimited by newline character (\n)
     * @return A string of the join of _changeReason
     */
    public String getChangeReasonJoin() {
        StringBuilder result = new StringBuilder();
        // _changeReason must be non-null. For ["Moved", "Canceled"] the result is
        // "Moved\nCanceled"; an empty list gives "".
        for (String reason : _changeReason) {
            if (result.length() > 0) {
                result.append("\n");
            }
            result.append(reason);
        }
        return result.toString();
    }

    /**
     * Gets the _changeId from this Change
     */
    public String getChangeId() {
        return _changeId;
    }

    /**
     * Set the _changeId from this Change
     */
    private void setChangeId(String changeId) {
        _changeId = changeId;
    }

    /**
     * Gets the date representing when this Change was last updated
     */
    public String getChangeDAT() {
        return _changeDAT;
    }

    /**
     * Sets the date representing when this Change was last updated
     */
    private void setChangeDAT(String changeDAT) {
        _changeDAT = changeDAT;
    }

    /**
     * Returns whether or not this ToDoChange has been viewed by the user
     */
    public boolean isViewedByUser() {
        return _viewedByUser;
    }

    /**
     * Sets whether or not this ToDoChange has been viewed by the user
     */
    public void setViewedByUser(boolean viewedByUser) {
        _viewedByUser = viewedByUser;
    }
    
    /**
     * Sub-selects the list of actions based on their type
     * @return A list of a specific action type representing all actions of the type specified by the parameter actionClass, which extends ToDoChangeAction
     */
    @SuppressWarnings("unchecked")
    public <T extends ToDoChangeAction> List<T> getSubType(Class<T> actionClass) {
        List<T> actionsOfSubType = new ArrayList<>();
        // _actions must already be set by the parcel constructor or updateChangeActions.
        // isInstance is false for null, so null entries are skipped.
        for (int i = 0; i < _actions.size(); i++) {
            if (actionClass.isInstance(_actions.get(i))) {
                actionsOfSubType.add((T) _actions.get(i));
            }
        }
        return actionsOfSubType;
    }
    
    
    ///////////////
    // Parcelable
    ///////////////
    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_changeId);
        dest.writeString(_changeDAT);
        dest.writeBooleanArray(new boolean[] {_viewedByUser});
        // _changeInstant must be non-null here.
        dest.writeLong(_changeInstant.getTime());
        dest.writeStringList(_changeReason);
        // Only these two subtypes are written, so actions of any other type are absent after
        // unparceling.
        List<TasksAddedChangeAction> tasksAddedActions = getSubType(TasksAddedChangeAction.class);
        List<MessageSentChangeAction> messageSentChangeActions = getSubType(MessageSentChangeAction.class);
        dest.writeTypedList(tasksAddedActions);
        dest.writeTypedList(messageSentChangeActions);
    }
    public static final Creator<ToDoChange> CREATOR = new Creator<ToDoChange>() {
        @Override
        public ToDoChange createFromParcel(Parcel source) {
            return new ToDoChange(source);
        }
        @Override
        public ToDoChange[] newArray(int size) {
            return new ToDoChange[size];
        }
    };
    
    
}
