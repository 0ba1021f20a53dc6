/*
 * Collects shared To-Do constants and enums as static members with no instance state.
 */
package com.brivitra.patientengagement.todo.models;

public class ToDoShared {
    /**
     * Each event type stores an explicit integer equal to its declaration position, from
     * APPOINTMENT at 0 to TASKS at 3; getIntegerValue returns that stored value, so it stays fixed
     * even if the constants are reordered.
     */
    public enum ToDoEventType {
        APPOINTMENT(0),
        HEALTHADVISORY(1),
        UPCOMINGORDERS(2),
        TASKS(3);

        private final int _value;

        private ToDoEventType(int value) {
            this._value = value;
        }

        public int getIntegerValue(){
            return this._value;
        }
    }

    public enum ToDoHostType {
        MEDS_BUCKET_TASK_HOST,
        MANAGE_REMINDER_HOST,
        MANAGE_REMINDER_SCHEDULE_HOST,
        PATIENT_CREATED_TASK
    }

    public enum ToDoHostResultType {
        OK,
        CANCEL
    }

    public static final String PATIENT_ALERT_INVALIDATED = "WPAPIAlerts.Patient_Alert_Invalidated";
    public static final int NO_RESOURCE = 0;

    /**
     * License values are not derived from the constant names; LICENSE_TODO_VIEW_ASSIGNED_TASKS
     * holds ASSIGNEDTASKS, and LICENSE_UPCOMING_ORDERS is the only one whose value keeps an
     * underscore.
     */
    public static final String LICENSE_APPT_REVIEW = "APPTREVIEW";
    public static final String LICENSE_MAKE_APPT = "MAKEAPPT";
    public static final String LICENSE_COMPANION_PERSONALIZE_ASSIGNED_TASKS = "ASSIGNEDTASKSPERSONALIZETIME";
    public static final String LICENSE_TODO_ACT_ON_PATIENT_CREATED_TASKS = "PATIENTCREATEDTASKSACTON";
    public static final String LICENSE_TODO_ACT_ON_TASKS = "ASSIGNEDTASKSACTON";
    public static final String LICENSE_TODO_VIEW_PATIENT_CREATED_TASKS = "PATIENTCREATEDTASKSVIEW";
    public static final String LICENSE_TODO_VIEW_ASSIGNED_TASKS = "ASSIGNEDTASKS";
    public static final String LICENSE_HM_MARK_AS_COMPLETE = "HMMARKASCOMPLETE";
    public static final String LICENSE_HEALTH_REMINDERS = "HEALTHREMINDERS";
    public static final String LICENSE_HEALTH_REMINDER_SCHEUDLE = "HEALTHREMINDERSCHEDULE";
    public static final String LICENSE_UPCOMING_ORDERS = "UPCOMING_ORDERS";

    /**
     * The seven request codes are all distinct, falling in 1 to 3 and 1001 to 1004, so a new code
     * must avoid both ranges to stay distinguishable from these.
     */
    public static final int REQUEST_CODE_MARKED_COMPLETE = 1;
    public static final int REQUEST_CODE_WEB_SCHEDULING = 2;
    public static final int REQUEST_CODE_WEB_ECHECKIN = 3;
    public static final int REQUEST_CODE_APPOINTMENT_DETAILS = 1001;
    public static final int REQUEST_CODE_EDCUATION_TASK_DETAILS = 1002;
    public static final int REQUEST_CODE_QUESTIONNAIRE_PATIENT_ASSIGNED = 1003;
    public static final int REQUEST_CODE_FLOWSHEET = 1004;

    //Patient Context header key
    public static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";

}
