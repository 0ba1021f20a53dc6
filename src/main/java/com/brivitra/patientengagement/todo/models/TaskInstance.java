package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TaskInstance implements Parcelable, ITaskItem {

    @SerializedName("GroupID")
    private String _groupID;

    @SerializedName("DueTime")
    private Date _dueTime;

    @SerializedName("TaskInstant")
    private String _taskInstant;

    @SerializedName("Bucket")
    private NotificationGroup _bucket;

    @SerializedName("TaskStatus")
    private Category _taskStatus;

    @SerializedName("ProgressValue")
    private String _progressValue;

    @SerializedName("IsActionable")
    private boolean _actionable;


    /**
     * Set only through the setter or the parcel; it has no Gson name, so JSON never fills it.
     */
    private boolean _displayedInBucket;
    /**
     * Marks a status change in progress. It is kept in memory only, so it is false again after a
     * parcel round trip.
     */
    private boolean _statusSaving;
    /**
     * Both zones start as the device's current zone and stay so until setTimeZoneSetting replaces
     * them. They are not parceled, so an unparceled instance falls back to the current zone.
     */
    private TimeZoneInfo _notificationTimeZone = ToDoUtil.getCurrentTimeZone();
    private TimeZoneInfo _serverTimeZone = ToDoUtil.getCurrentTimeZone();

    private TaskInfo _taskInfo;
    // Not written to the parcel
    private PatientContext _patientContext;

    public TaskInstance() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: task info, due time, instant,
     * group id, a two-element boolean array, bucket, status int, progress value. Changing either
     * method without the other misreads every later field.
     */
    public TaskInstance(Parcel in) {
        _taskInfo = in.readParcelable(TaskInfo.class.getClassLoader());
        // The value written was the converted result of getDueTime, and it is stored here as the
        // raw due time.
        setDueTime(ToDoUtil.readDateFromParcel(in));
        _taskInstant = in.readString();
        _groupID = in.readString();

        // The array length must match the two values written, because Parcel.readBooleanArray
        // rejects a length that differs from the written one.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        _actionable = bools[0];
        _displayedInBucket = bools[1];

        _bucket = in.readParcelable(NotificationGroup.class.getClassLoader());

        // Only the numeric status value crosses the parcel, so a fresh Category is rebuilt around
        // it.
        _taskStatus = new Category();
        _taskStatus.setValue(in.readInt());
        _progressValue = in.readString();
    }

    public static final Parcelable.Creator<TaskInstance> CREATOR = new Parcelable.Creator<TaskInstance>() {
        public TaskInstance createFromParcel(Parcel in) {
            return new TaskInstance(in);
        }

        public TaskInstance[] newArray(int size) {
            return new TaskInstance[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_taskInfo, flags);
        ToDoUtil.writeDateInParcel(dest, getDueTime());
        dest.writeString(_taskInstant);
        dest.writeString(_groupID);

        dest.writeBooleanArray(new boolean[]{_actionable, _displayedInBucket});

        dest.writeParcelable(_bucket, flags);
        // _taskStatus must be non-null here. The value is narrowed to int to match the readInt in
        // the parcel constructor.
        dest.writeInt((int)_taskStatus.getValue());
        dest.writeString(_progressValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PatientContext getPatientContext() {
        return _patientContext;
    }

    public void setPatientContext(PatientContext patientContext) {
        this._patientContext = patientContext;
    }

    /**
     * Replaces both zones, which changes what getDueTime, getDueDate, isOverdue, isFuture and
     * isSameTaskItem compute.
     */
    public void setTimeZoneSetting(TimeZoneSetting timeZoneSetting) {
        _notificationTimeZone = timeZoneSetting.getNotificationTimeZone();
        _serverTimeZone = timeZoneSetting.getServerTimeZone();
    }

    /**
     * Builds a fresh wrapper around the two zones on each call.
     */
    public TimeZoneSetting getTimeZoneSetting() {
        return new TimeZoneSetting(_notificationTimeZone, _serverTimeZone);
    }

    /**
     * True only for GENERIC or MAR tasks that are actionable, and actionable includes the security
     * check in isActionable.
     */
    public boolean shouldShowFirstAction() {
        return isActionable() && (getTaskDocTypeEnum() == Task.TaskDocType.GENERIC
                || getTaskDocTypeEnum() == Task.TaskDocType.MAR);
    }


    /**
     * Finished tasks (completed or skipped) show the second action for GENERIC and MAR regardless
     * of actionability, which matches the undo icon in getSecondActionIcon. Unfinished tasks also
     * need isActionable.
     */
    public boolean shouldShowSecondAction() {
        if (getTaskStatusEnum() == Task.TaskStatus.COMPLETED || getTaskStatusEnum() == Task.TaskStatus.SKIPPED) {
            return getTaskDocTypeEnum() == Task.TaskDocType.GENERIC
                    || getTaskDocTypeEnum() == Task.TaskDocType.MAR;
        } else {
            return isActionable() && (getTaskDocTypeEnum() == Task.TaskDocType.GENERIC
                    || getTaskDocTypeEnum() == Task.TaskDocType.MAR);
        }
    }

    public boolean shouldShowStatus() {
        return getTaskStatusEnum() == Task.TaskStatus.COMPLETED
                || getTaskStatusEnum() == Task.TaskStatus.SKIPPED;
    }



    /**
     * Completed education tasks describe the learner's response instead of the task: QUESTIONS and
     * UNDERSTAND map to strings, and any other education point status returns null. Every other
     * case returns the TaskInfo description, so _taskInfo must be set.
     */
    public String getDescription(Context context) {
        if (getTaskDocTypeEnum() == Task.TaskDocType.EDUCATION
                && getTaskStatusEnum() == Task.TaskStatus.COMPLETED) {
            String description = null;
            if (getEducationPointStatus() == EducationPoint.EducationPointStatus.QUESTIONS) {
                description = context.getString(R.string.wp_todo_education_status_questions);
            } else if (getEducationPointStatus() == EducationPoint.EducationPointStatus.UNDERSTAND) {
                description = context.getString(R.string.wp_todo_education_status_understanding);
            }
            return description;
        } else {
            return _taskInfo.getDescription();
        }
    }

    public TaskInfo getTaskInfo() {
        return _taskInfo;
    }

    public Date getDueTime() {
        return ToDoUtil.getTimeFromNotificationTime(_dueTime, getBucket(), _serverTimeZone, _notificationTimeZone);
    }

    public void setDueTime(Date date) {
        this._dueTime = date;
    }

    public Date getDueDate() {
        return ToDoUtil.getTimeFromNotificationTime(_dueTime, getBucket(), _serverTimeZone, _notificationTimeZone);
    }

    public String getTaskInstant() {
        return _taskInstant;
    }

    public void setTaskInstant(String taskInstant) {
        this._taskInstant = taskInstant;
    }

    public String getGroupID() {
        return _groupID;
    }

    public void setProgressValue(String value) {
        _progressValue = value;
    }

    public String getProgressValue() {
        return _progressValue;
    }

    public boolean isActionable() {
        return _actionable && ToDoUtil.hasSecurityToActOnTask(_taskInfo, _patientContext);
    }

    public void setActionable(boolean value) {
        _actionable = value;
    }

    public boolean isDisplayedInBucket() {
        return _displayedInBucket;
    }

    public void setIsDisplayedInBucket(boolean displayedInBucket) {
        this._displayedInBucket = displayedInBucket;
    }

    public NotificationGroup getBucket() {
        return _bucket;
    }

    public void setBucket(NotificationGroup bucket) {
        this._bucket = bucket;
    }

    /**
     * Converts the Category's numeric value back to the enum. _taskStatus must be non-null, which
     * holds after parceling or after setTaskStatusEnum.
     */
    public Task.TaskStatus getTaskStatusEnum() {
        return Task.TaskStatus.fromLongValue(_taskStatus.getValue());
    }

    /**
     * A null status is stored as INCOMPLETE. In either branch a new Category replaces the old one
     * rather than being mutated.
     */
    public void setTaskStatusEnum(Task.TaskStatus newValue) {
        if (newValue == null) {
            _taskStatus = new Category();
            _taskStatus.setValue((int)Task.TaskStatus.INCOMPLETE.getLongValue());
        } else {
            _taskStatus = new Category();
            _taskStatus.setValue((int)newValue.getLongValue());
        }
    }

    public void setStatusIsSaving(boolean isSaving) {
        _statusSaving = isSaving;
    }

    public boolean isStatusSaving() {
        return _statusSaving;
    }

    /**
     * Needs _taskInfo to be non-null. The shouldShow methods and getDescription all route through
     * here.
     */
    public Task.TaskDocType getTaskDocTypeEnum() {
        return _taskInfo.getDocTypeEnum();
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        _taskInfo = taskInfo;
    }

    /**
     * Returns an empty string, not null, when the task has no questionnaire series. Otherwise the
     * series builds the ID from the task id and this occurrence's instant.
     */
    public String getWebViewQuestionnaireID() {
        QuestionnaireSeries associatedSeries = _taskInfo.getQuestionnaireSeries();
        if (associatedSeries != null) {
            return associatedSeries.getWebViewQuestionnaireId(_taskInfo.getTaskId(), _taskInstant);
        }
        return "";
    }

    /**
     * The converted due time is truncated to the start of its day before the past check, so only
     * the calendar day of the due time counts.
     */
    public boolean isOverdue() {
        Date dueDate = DateUtil.getBeginningOfDay(getDueTime());
        return DateUtil.isDateInPast(dueDate);
    }

    public boolean isFinished() {
        return (isSkipped() || getTaskStatusEnum() == Task.TaskStatus.COMPLETED);
    }

    public boolean isSkipped() {
        return getTaskStatusEnum() == Task.TaskStatus.SKIPPED;
    }

    /**
     * Future means the converted due date is not before tomorrow, so anything due today or earlier
     * is not future.
     */
    public boolean isFuture() {
        return !DateUtil.isDateBeforeTomorrow(getDueDate());
    }

    /**
     * Returns null when either the task info or its education point is missing.
     */
    public String getEducationPointID() {
        String eduPointID = null;
        if (_taskInfo != null && _taskInfo.getEducationPoint() != null) {
            eduPointID = _taskInfo.getEducationPoint().getEducationPointID();
        }
        return eduPointID;
    }

    /**
     * Falls back to GENERIC when there is no task info or education point, which makes
     * getDescription return null for a completed education task.
     */
    public EducationPoint.EducationPointStatus getEducationPointStatus() {
        EducationPoint.EducationPointStatus eduStatus = EducationPoint.EducationPointStatus.GENERIC;
        if (_taskInfo != null && _taskInfo.getEducationPoint() != null) {
            eduStatus = _taskInfo.getEducationPoint().getEducationPointStatus();
        }
        return eduStatus;
    }

    /**
     * Delegates with no education point status.
     */
    public static int getStatusIcon(Task.TaskDocType taskDocType, Task.TaskStatus taskStatus) {
        return getStatusIcon(taskDocType, taskStatus, null);
    }

    /**
     * Every listed doc type gets the completed icon only for COMPLETED and the not-done icon
     * otherwise, so SKIPPED shows as not done. Unlisted types return 0. A null taskDocType throws
     * NullPointerException at the switch.
     */
    public static int getStatusIcon(Task.TaskDocType taskDocType, Task.TaskStatus taskStatus, EducationPoint.EducationPointStatus docStatus) {
        int icon = 0;
        switch (taskDocType) {
            case QUESTIONNAIRE:
                if (taskStatus == Task.TaskStatus.COMPLETED) {
                    icon = R.drawable.wp_icon_completed_task;
                } else {
                    icon = R.drawable.wp_icon_not_done;
                }
                break;
            case FLOWSHEET:
            case GENERIC:
            case MAR:
                if (taskStatus == Task.TaskStatus.COMPLETED) {
                    icon = R.drawable.wp_icon_completed_task;
                } else {
                    icon = R.drawable.wp_icon_not_done;
                }
                break;
            case EDUCATION:
                if (taskStatus == Task.TaskStatus.COMPLETED) {
                    icon = R.drawable.wp_icon_completed_task;
                } else {
                    icon = R.drawable.wp_icon_not_done;
                }
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * Every doc type and status, and the default, yields wp_Clear.
     */
    public static int getStatusIconColor(Task.TaskDocType taskDocType, Task.TaskStatus taskStatus, EducationPoint.EducationPointStatus docStatus) {
        int iconColor = R.color.wp_Clear;
        switch (taskDocType) {
            case QUESTIONNAIRE:
                if (taskStatus == Task.TaskStatus.COMPLETED) {
                    iconColor = R.color.wp_Clear;
                } else {
                    iconColor = R.color.wp_Clear;
                }
                break;
            case FLOWSHEET:
            case GENERIC:
            case MAR:
                if (taskStatus == Task.TaskStatus.COMPLETED) {
                    iconColor = R.color.wp_Clear;
                } else {
                    iconColor = R.color.wp_Clear;
                }
                break;
            case EDUCATION:
                if (taskStatus == Task.TaskStatus.COMPLETED) {
                    iconColor = R.color.wp_Clear;
                } else {
                    iconColor = R.color.wp_Clear;
                }
                break;
            default:
                break;
        }
        return iconColor;
    }

    /**
     * QUESTIONNAIRE, FLOWSHEET, EDUCATION and MAR have their own watermarks. GENERIC and any other
     * type fall through to the generic one.
     */
    public static int getWatermarkImage(Task.TaskDocType taskDocType) {
        int watermark = 0;
        switch (taskDocType) {
            case QUESTIONNAIRE:
                watermark = R.drawable.questionnaire_task_watermark;
                break;
            case FLOWSHEET:
                watermark = R.drawable.flowsheet_task_watermark;
                break;
            case EDUCATION:
                watermark = R.drawable.education_task_watermark;
                break;
            case MAR:
                watermark = R.drawable.medication_task_watermark;
                break;
            case GENERIC:
            default:
                watermark = R.drawable.generic_task_watermark;
                break;
        }
        return watermark;
    }

    /**
     * Only COMPLETED and SKIPPED have a color; 0 means no color resource for any other status.
     */
    public static int getStatusColor(Task.TaskStatus taskStatus) {
        int iconColor = 0;
        switch (taskStatus) {
            case COMPLETED:
                iconColor = R.color.wp_todo_completed_task_color;
                break;
            case SKIPPED:
                iconColor = R.color.wp_todo_skipped_task_color;
                break;
            default:
                iconColor = 0;
                break;
        }
        return iconColor;
    }

    /**
     * Same mapping as getStatusColor, but to text colors.
     */
    public static int getStatusTextColor(Task.TaskStatus taskStatus) {
        int iconColor = 0;
        switch (taskStatus) {
            case COMPLETED:
                iconColor = R.color.wp_todo_completed_task_text_color;
                break;
            case SKIPPED:
                iconColor = R.color.wp_todo_skipped_task_text_color;
                break;
            default:
                iconColor = 0;
                break;
        }
        return iconColor;
    }

    public static String getStatusText(Context context, Task.TaskDocType taskDocType, Task.TaskStatus taskStatus) {
        return null;
    }

    public String getFirstActionText(Context context) {
        return null;
    }

    public String getSecondActionText(Context context) {
        return null;
    }

    /**
     * Only GENERIC and MAR tasks get the confirm icon; every other type returns 0.
     */
    public static int getFirstActionIcon(Task.TaskDocType taskDocType) {
        int icon = 0;
        if (taskDocType == Task.TaskDocType.GENERIC || taskDocType == Task.TaskDocType.MAR) {
            icon = R.drawable.wp_icon_confirm;
        }
        return icon;
    }

    /**
     * Example: a SKIPPED MAR task gets the undo icon whatever hasPatientContext is, while an
     * INCOMPLETE MAR task gets the cancel icon only when hasPatientContext is true, and 0
     * otherwise. Questionnaire, flowsheet and education tasks return 0 in every case.
     */
    public static int getSecondActionIcon(boolean hasPatientContext, Task.TaskStatus taskStatus, Task.TaskDocType taskDocType) {
        int icon = 0;
        if (taskStatus == Task.TaskStatus.COMPLETED || taskStatus == Task.TaskStatus.SKIPPED) {
            switch (taskDocType) {
                case QUESTIONNAIRE:
                    break;
                case FLOWSHEET:
                    break;
                case GENERIC:
                case MAR:
                    icon = R.drawable.wp_icon_undo;
                    break;
                case EDUCATION:
                    break;
            }
        } else {
            if (hasPatientContext) {
                switch (taskDocType) {
                    case QUESTIONNAIRE:
                        break;
                    case FLOWSHEET:
                        break;
                    case GENERIC:
                    case MAR:
                        icon = R.drawable.wp_icon_cancel;
                        break;
                    case EDUCATION:
                        break;
                }
            }
        }
        return icon;
    }

    /**
     * Only INCOMPLETE yields the positive button color; every other status gets 0.
     */
    public static int getFirstActionColor(Task.TaskStatus taskStatus) {
        int color = 0;
        if (taskStatus == Task.TaskStatus.INCOMPLETE) {
            color = R.color.wp_button_positive;
        }
        return color;
    }

    /**
     * INCOMPLETE gets the negative color, COMPLETED and SKIPPED get the undo color, and any other
     * status gets 0.
     */
    public static int getSecondActionColor(Task.TaskStatus taskStatus) {
        int color = 0;
        switch (taskStatus) {
            case INCOMPLETE:
                color = R.color.wp_button_negative;
                break;
            case COMPLETED:
            case SKIPPED:
                color = R.color.wp_todo_undo_icon_color;
                break;
        }
        return color;
    }

    /**
     * Any argument that is not an ITaskItem, including null, passes null to isSameTaskItem, which
     * then returns false.
     */
    @Override
    public boolean equals(Object o) {
        ITaskItem otherItem = null;
        if (o instanceof ITaskItem){
            otherItem = (ITaskItem) o;
        }
        return isSameTaskItem(otherItem);
    }

    /**
     * Equal instances share _taskInstant, so hashing only that field stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return _taskInstant != null ? _taskInstant.hashCode() : 0;
    }

    /**
     * Matches on converted due time, instant and task id, and requires both sides to have task
     * info. Other ITaskItem kinds never match.
     */
    @Override
    public boolean isSameTaskItem(ITaskItem otherTaskItem) {
        boolean result = false;
        if (otherTaskItem instanceof TaskInstance) {
            TaskInstance otherTaskInstance = (TaskInstance) otherTaskItem;
            result = getDueTime().equals(otherTaskInstance.getDueTime()) &&
                    _taskInstant.equals(otherTaskInstance._taskInstant) &&
                    _taskInfo != null &&
                    otherTaskInstance._taskInfo != null &&
                    _taskInfo.getTaskId().equals(otherTaskInstance._taskInfo.getTaskId());
        }
        return result;
    }
}
