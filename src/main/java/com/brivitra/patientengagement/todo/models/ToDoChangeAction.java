/*
 * Gives change actions a common base that holds their ChangeActionType, and converts integer type
 * codes to that enum, with Unknown as the fallback for codes it does not list.
 */
package com.brivitra.patientengagement.todo.models;

/**
 * Parses and stores information about single To-Do change action
 *
 */
public abstract class ToDoChangeAction {
    /**
     * Stays null under the no-argument constructor, since only the other constructor assigns it.
     */
    protected ChangeActionType _changeActionType;

    public ToDoChangeAction() {
    }
    
    public ToDoChangeAction(ChangeActionType changeActionType) {
        _changeActionType = changeActionType;
    }
    
    /**
     * Gets the ChangeActionType that represents the type of this Action
     */
    public ChangeActionType getChangeActionType() { return _changeActionType; }

    public enum ChangeActionType {
        Unknown(0),
        TASKS_ADDED_CHANGE(1),
        MESSAGE_SENT_CHANGE(2);

        private final int value;
        private ChangeActionType(int changeActionType) {
            this.value = changeActionType;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans values() for a matching code, so fromInt(2) gives MESSAGE_SENT_CHANGE and an
         * unlisted code such as 7 or -1 gives Unknown rather than null.
         */
        public static ChangeActionType fromInt(int index) {
            for (ChangeActionType actionType : ChangeActionType.values()) {
                if (actionType.getValue() == index) {
                    return actionType;
                }
            }
            return Unknown;
        }
    }
}
