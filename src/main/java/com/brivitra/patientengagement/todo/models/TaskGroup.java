package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is used as the cell model type for a group of {@link TaskInstance}s. It contains common task information
 * and the list of task instances
 */
public class TaskGroup implements Parcelable, ITaskItem {

    protected boolean _isActionable = false;
    protected boolean _isExpandable = false;
    protected NotificationGroup _bucket = null;
    protected Date _dueTime = null;
    protected TaskInfo _taskInfo = null;
    protected List<TaskInstance> _taskInstances = new ArrayList<>();

    /**
     * These defaults apply until an instance or setTimeZoneSetting supplies zones. Time zones are
     * not parceled, so a group rebuilt from a Parcel falls back to these defaults.
     */
    private TimeZoneInfo _notificationTimeZone = ToDoUtil.getCurrentTimeZone();
    private TimeZoneInfo _serverTimeZone = ToDoUtil.getCurrentTimeZone();

    /**
     * Constructs a blank {@link TaskGroup} object
     */
    public TaskGroup() { }

    /**
     * Must read in the order writeToParcel writes: bucket, task info, due time, the two flags,
     * then instances.
     */
    public TaskGroup(Parcel in) {
        _bucket = in.readParcelable(NotificationGroup.class.getClassLoader());
        _taskInfo = in.readParcelable(TaskInfo.class.getClassLoader());
        _dueTime = ToDoUtil.readDateFromParcel(in);
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        _isActionable = boolArray[0];
        _isExpandable = boolArray[1];
        in.readTypedList(_taskInstances, TaskInstance.CREATOR);
    }

    /**
     * Constructs a {@link TaskGroup} from a single {@link TaskInstance}
     * @param instance A base {@link TaskInstance} used to create the {@link TaskGroup}
     */
    public TaskGroup(TaskInstance instance) {
        addTaskInstance(instance);
    }

    /**
     * Adds a {@link TaskInstance} to the internal list of {@link TaskInstance}s.
     * @param instance The {@link TaskInstance} to add
     */
    public void addTaskInstance(TaskInstance instance) {
        // There is no duplicate check, so adding the same instance twice counts it twice in every
        // tally below.
        _taskInstances.add(instance);

        // One actionable instance makes the whole group actionable, and later instances never
        // clear the flag.
        if (instance.isActionable()) {
            _isActionable = true;
        }

        // Sets the bucket, dueTime, and taskinfo to the first instance if it hasn't been set yet.
        if (_bucket == null) {
            _bucket = instance.getBucket();
        }

        if (_dueTime == null) {
            _dueTime = instance.getDueTime();
        }

        if (_taskInfo == null) {
            _taskInfo = instance.getTaskInfo();
        }

        // Time zones are taken from the most recently added instance
        _notificationTimeZone = instance.getTimeZoneSetting().getNotificationTimeZone();
        _serverTimeZone = instance.getTimeZoneSetting().getServerTimeZone();
    }

    /**
     * Returns the list of {@link TaskInstance}s
     * @return The list of {@link TaskInstance}s this {@link TaskGroup} represents
     */
    public List<TaskInstance> getTaskInstances() {
        return  _taskInstances;
    }

    /**
     * Sets the base date for the scheduled time of this {@link TaskGroup}. This will be used to construct the due date and due time.
     * @param date The base {@link Date}.
     */
    public void setDueTime(Date date) {
        _dueTime = date;
    }

    /**
     * Returns the time of this {@link TaskGroup}s due date. This is used to construct the due date and time.
     * @return The {@link Date} of this {@link TaskGroup}.
     */
    public Date getDueTime() {
        return _dueTime;
    }

    /**
     * Sets the {@link TaskInfo} for this {@link TaskGroup}
     * @param taskInfo The {@link TaskInfo} to set
     */
    public void setTaskInfo(TaskInfo taskInfo) {
        _taskInfo = taskInfo;
    }

    /**
     * Returns the {@link TaskInfo} this {@link TaskGroup} represents
     * @return The {@link TaskInfo} for this {@link TaskGroup}
     */
    public TaskInfo getTaskInfo() {
        return _taskInfo;
    }

    /**
     * Constructs the firm due {@link Date} using the notification {@link Date} and notification {@link NotificationGroup}.
     * @return The firm due date {@link Date}
     */
    public Date getDueDate() {
        // Uses the stored time zones, unlike getDueDateLocal and isOverdue, which work from the
        // raw due time.
        return ToDoUtil.getTimeFromNotificationTime(getDueTime(), getBucket(), _notificationTimeZone, _serverTimeZone);
    }

    public Date getDueDateLocal() {
        return DateUtil.getBeginningOfDay(_dueTime);
    }

    /**
     * Returns the {@link NotificationGroup} this {@link TaskGroup} is scheduled for
     * @return The {@link NotificationGroup} of this {@link TaskGroup}
     */
    public NotificationGroup getBucket() {
        return _bucket;
    }

    /**
     * Sets the {@link NotificationGroup} for this {@link TaskGroup}
     * @param bucket The {@link NotificationGroup} to assign
     */
    public void setBucket(NotificationGroup bucket) {
        _bucket = bucket;
    }

    /**
     * Returns the drawable that represents this item's status icon.
     * @return The icon resource id
     */
    public int getStatusIcon() {
        // The icon is always chosen as for GENERIC, whatever the task's own doc type is.
        return TaskInstance.getStatusIcon(Task.TaskDocType.GENERIC, getGroupStatus());
    }

    /**
     * Returns the string describing this {@link TaskGroup}'s status
     * @return The status text
     */
    public String getStatusText(Context context) {
        return TaskInstance.getStatusText(context, Task.TaskDocType.GENERIC, getGroupStatus());
    }

    /**
     * Checks to see if this {@link TaskGroup} is actionable, meaning if any of the contained {@link TaskInstance}s
     * are actionable
     * @return Whether or not this {@link TaskGroup} is actionable
     */
    public boolean isActionable() {
        return _isActionable;
    }

    public boolean isExpandable() {
        return _isExpandable;
    }

    /**
     * Gets the {@link com.brivitra.patientengagement.core.session.PatientContext} this {@link TaskGroup} is associated with
     */
    public PatientContext getPatientContext() {
        // Returns the first non-null context in insertion order, or null for an empty group.
        for (TaskInstance task : _taskInstances) {
            if (task.getPatientContext() != null){
                return task.getPatientContext();
            }
        }
        return null;
    }

    public void setTimeZoneSetting(TimeZoneSetting timeZoneSetting){
        _notificationTimeZone = timeZoneSetting.getNotificationTimeZone();
        _serverTimeZone = timeZoneSetting.getServerTimeZone();
    }

    /**
     * Remaining counts every instance that is neither COMPLETED nor SKIPPED, including UNKNOWN.
     * For example, 5 instances with 2 completed and 1 skipped leave 2 remaining and give the
     * taken, not-taken and remaining text with 2, 1, 2.
     */
    public String getBucketProcessString(Context context){
        int takenMedsCount= getTakenMedCount();
        int notTakenMedsCount = getSkippedMedCount();
        int remainingsMeds = getMedsCount() - (takenMedsCount + notTakenMedsCount);

        // This is checked first, so an empty group (0 remaining of 0) gets the all-remain text
        // with 0.
        if (remainingsMeds == getMedsCount()) {
            // all meds remain
            return context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_remains, Integer.toString( remainingsMeds));
        }
        else if (remainingsMeds == 0) {
            // all meds taken or not taken
            if (takenMedsCount == 0) {
                // none taken
                return context.getString(R.string.wp_todo_medscoach_bucket_status_no_med_taken);
            }
            else {
                if (notTakenMedsCount == 0) {
                    // all taken
                    return context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_taken);
                }
                else {
                    // some taken, some not taken
                    return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_nottaken, Integer.toString(takenMedsCount), Integer.toString(notTakenMedsCount));
                }
            }
        }  else {
            // remaining meds
            if (takenMedsCount == 0) {
                // no meds taken but some not taken and some remain
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_nottaken_and_remaining, Integer.toString(notTakenMedsCount), Integer.toString(remainingsMeds));
            }
            else {
                if (notTakenMedsCount == 0) {
                    // some taken, some remain, but none not taken
                    return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_remaining, Integer.toString(takenMedsCount), Integer.toString(remainingsMeds));
                }
                else {
                    // some taken, some not taken and some remain
                    return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_nottaken_and_remaining, Integer.toString(takenMedsCount), Integer.toString(notTakenMedsCount), Integer.toString(remainingsMeds));
                }
            }
        }
    }

    /**
     * The group stays INCOMPLETE while anything remains. Once nothing remains, a single SKIPPED
     * instance makes the group SKIPPED. For example, 3 completed and 1 skipped gives SKIPPED, and
     * an empty group gives COMPLETED.
     */
    public Task.TaskStatus getGroupStatus(){
        Task.TaskStatus groupStatus =  Task.TaskStatus.INCOMPLETE;
        int takenMedsCount = getTakenMedCount();
        int notTakenMedsCount = getSkippedMedCount();
        int remainingsMeds = getMedsCount() - (takenMedsCount + notTakenMedsCount);

        if (remainingsMeds == 0){
            if (notTakenMedsCount > 0){
                return Task.TaskStatus.SKIPPED;
            }
            else return Task.TaskStatus.COMPLETED;
        }

        return groupStatus;
    }


    /**
     * Returns whether the due day of this {@link TaskGroup} is in the past
     */
    public boolean isOverdue() {
        // Compares the start of the due day, so a group due earlier today is not yet overdue.
        return DateUtil.isDateInPast(DateUtil.getBeginningOfDay(getDueTime()));
    }

    public boolean isComplete(){ return getGroupStatus() == Task.TaskStatus.COMPLETED; }

    public boolean isFinished(){
        Task.TaskStatus groupStatus = getGroupStatus();
        return (groupStatus == Task.TaskStatus.COMPLETED || groupStatus == Task.TaskStatus.SKIPPED) ;
    }

    public boolean isSkipped(){ return getGroupStatus() == Task.TaskStatus.SKIPPED; }

    public boolean isFuture(){
        // Judged on getDueDate, not on the raw due time used by isOverdue.
        return !DateUtil.isDateBeforeTomorrow(getDueDate());
    }

    public int getActionableMedsCount(){
        int actionableMedsCount = 0;
        for (TaskInstance instance : _taskInstances){
            // Only instances that are both actionable and still INCOMPLETE count, so completed or
            // skipped ones never do.
            if (instance.isActionable() && instance.getTaskStatusEnum() == Task.TaskStatus.INCOMPLETE ){
                actionableMedsCount ++;
            }
        }
        return actionableMedsCount;
    }

    /**
     * Counts INCOMPLETE instances only, since SKIPPED is tallied by getSkippedMedCount. With
     * onlyActionable false, every INCOMPLETE instance counts.
     */
    public int getNotTakenCount(boolean onlyActionable){
        int notTakenCount = 0;
        for (TaskInstance instance : _taskInstances){
            switch (instance.getTaskStatusEnum()){
                case INCOMPLETE:
                    if (!onlyActionable || instance.isActionable()){
                        notTakenCount++;
                    }
                    break;
            }
        }

        return notTakenCount;
    }

    public int getMedsCount(){ return _taskInstances.size();}

    public int getSkippedMedCount(){
        int notTakenCount = 0;
        for (TaskInstance instance : _taskInstances){
            switch (instance.getTaskStatusEnum()){
                case SKIPPED:
                    notTakenCount++;
                    break;
            }
        }

        return notTakenCount;
    }

    public int getTakenMedCount(){
        int takenCount = 0;
        for (TaskInstance instance : _taskInstances){
            switch (instance.getTaskStatusEnum()){
                case COMPLETED:
                    takenCount++;
                    break;
            }
        }

        return takenCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract read back by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_bucket, flags);
        dest.writeParcelable(_taskInfo, flags);
        ToDoUtil.writeDateInParcel(dest, _dueTime);
        boolean[] boolArray = new boolean[] { _isActionable, _isExpandable };
        dest.writeBooleanArray(boolArray);
        dest.writeTypedList(_taskInstances);
    }

    public static final Parcelable.Creator<TaskGroup> CREATOR = new Parcelable.Creator<TaskGroup>() {
        @Override
        public TaskGroup createFromParcel(Parcel in) {
            return new TaskGroup(in);
        }

        @Override
        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };

    @Override
    public boolean isSameTaskItem(ITaskItem taskItem) {
        if (taskItem instanceof TaskGroup) {
            TaskGroup taskGroup = (TaskGroup) taskItem;
            // This group's due time must be non-null or the call throws. Items match on due time
            // and bucket only, and a null bucket on either side never matches.
            return getDueTime().equals(taskGroup.getDueTime()) && getBucket() != null && taskGroup.getBucket() != null&& getBucket().equals(taskGroup.getBucket());
        }

        return false;

    }

    /**
     * Takes the other group's list object itself, so both groups share it afterwards. The
     * actionable flag, bucket, due time and task info are not recomputed.
     */
    public void updateTaskInstances(TaskGroup newInstance) {
        _taskInstances = newInstance._taskInstances;
    }
}
