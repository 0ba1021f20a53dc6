package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.Date;
import java.util.List;

/**
 * A set of med task instances shown together as one item, either inside a MedsBucketTask or on its
 * own.
 */
public class MedsGroupTask extends TaskGroup
    implements Parcelable
{
    /**
     * _displayedInBucket is read after the superclass fields, mirroring writeToParcel.
     */
    public MedsGroupTask(Parcel in)
    {
        super(in);
        boolean[] displayedInBucket = new boolean[1];
        in.readBooleanArray(displayedInBucket);
        _displayedInBucket = displayedInBucket[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeBooleanArray(new boolean[]{_displayedInBucket});
    }

    public static final Creator<MedsGroupTask> CREATOR = new Creator<MedsGroupTask>()
    {
        @Override
        public MedsGroupTask createFromParcel(Parcel in)
        {
            return new MedsGroupTask(in);
        }

        @Override
        public MedsGroupTask[] newArray(int size)
        {
            return new MedsGroupTask[size];
        }
    };

    public MedsGroupTask() { }

    public MedsGroupTask(TaskInstance taskInstance)
    {
        super(taskInstance);
    }

    private boolean _displayedInBucket;

    public boolean isDisplayedInBucket() { return _displayedInBucket; }

    @SuppressWarnings("WeakerAccess")
    public void setIsDisplayedInBucket(boolean isDisplayedInBucket) { _displayedInBucket = isDisplayedInBucket; }

    /**
     * Uses the anticoag instruction if any instance's med is an anticoag order. A null or empty
     * list gives the generic instruction.
     */
    public String getGroupInstruction(Context context)
    {
        List<TaskInstance> taskInstances = getTaskInstances();

        boolean isAnticoagGroup = false;
        if (null != taskInstances && taskInstances.size() > 0)
        {
            for (TaskInstance taskInstance : taskInstances)
            {
                // Expects every instance to have task info with a non-null med.
                if (taskInstance.getTaskInfo().getMed().isAnticoagOrder())
                {
                    //If at least one instruction is an anticoag instruction, show the anticoag message
                    isAnticoagGroup = true;
                    break;
                }
            }
        }

        if (isAnticoagGroup)
        {
            return context.getString(R.string.wp_todo_medsgroup_instruction_anticoag);
        }
        else
        {
            return context.getString(R.string.wp_todo_medsgroup_instruction);
        }
    }

    @Override
    public int getStatusIcon()
    {
        return TaskInstance.getStatusIcon(Task.TaskDocType.MAR, getGroupStatus());
    }

    @Override
    public String getStatusText(Context context)
    {
        return TaskInstance.getStatusText(context, Task.TaskDocType.MAR, getGroupStatus());
    }

    /**
     * Null when there are no instances. Differing frequencies give a reminder title with the first
     * med's mdl name. Otherwise the shared short name is used, or the first med's mdl name when
     * short names differ or the first is null.
     */
    public String getGroupTitle(Context context)
    {
        List<TaskInstance> taskInstances = getTaskInstances();
        String groupName = null;
        if (null != taskInstances && taskInstances.size() > 0)
        {
            Medication possibleGroupTitle = taskInstances.get(0).getTaskInfo().getMed();

            //If the instructions have different frequencies, display a reminder title with the medication name
            if (hasDifferentFrequencies()) {
                groupName = context.getString(R.string.wp_todo_medsgroup_title_reminder, possibleGroupTitle.getMdlName());
            }
            else
            {
                groupName = possibleGroupTitle.getShortName();

                boolean isFromDifferentGroup = groupName == null;

                if (!isFromDifferentGroup)
                {
                    //Check if any of the instructions in a group are different.
                    for (TaskInstance taskInstance : taskInstances)
                    {
                        if (!groupName.equals(taskInstance.getTaskInfo().getMed().getShortName()))
                        {
                            //If there is an instruction that's different than the first in this group, this task is from a different group.
                            isFromDifferentGroup = true;
                            break;
                        }
                    }
                }

                if (isFromDifferentGroup)
                {
                    //If the instructions are different or have no short name, display the generic mdl name instead
                    groupName = possibleGroupTitle.getMdlName();
                }
            }
        }
        return groupName;
    }

    /**
     * Returns the first med's description only when every med in the group yields an equal one.
     * Otherwise it returns null, including when the first description is null.
     */
    public String getGroupDescription(Context context)
    {
        List<TaskInstance> taskInstances = getTaskInstances();
        String groupName = null;
        if (null != taskInstances && taskInstances.size() > 0)
        {
            groupName = getMedicationDescription(taskInstances.get(0).getTaskInfo().getMed(), context);

            //Check if any of the instructions in a group are different.
            if(null != groupName)
            {
                for (TaskInstance taskInstance : taskInstances)
                {
                    if (!groupName.equals(getMedicationDescription(taskInstance.getTaskInfo().getMed(), context)))
                    {
                        //Description will not be displayed if all instruction within the subgroup are not the same.
                        groupName = null;
                        break;
                    }
                }
            }
        }
        return groupName;
    }

    @Override
    public Task.TaskStatus getGroupStatus()
    {
        // Taken is checked before skipped, so an empty group (0 == 0) is COMPLETED. Any mix of
        // taken, skipped and pending stays INCOMPLETE.
        Task.TaskStatus parentStatus = Task.TaskStatus.INCOMPLETE;
        int takenTaskCount = getTakenMedCount();
        int skippedTaskCount = getSkippedMedCount();
        int totalTaskCount = getMedsCount();

        if (totalTaskCount == takenTaskCount)
        {
            parentStatus = Task.TaskStatus.COMPLETED;
        }
        else if (totalTaskCount == skippedTaskCount)
        {
            parentStatus = Task.TaskStatus.SKIPPED;
        }

        return parentStatus;
    }

    /**
     * Returns the due time shared by all instances. Returns null if any differs, if the first is
     * null, or if there are none.
     */
    public Date getGroupDueTime()
    {
        List<TaskInstance> taskInstances = getTaskInstances();
        Date groupDueTime = null;
        if (null != taskInstances && taskInstances.size() > 0)
        {
            groupDueTime = taskInstances.get(0).getDueTime();

            if(null != groupDueTime) {
                //Check if any of the instructions do not have the same due date
                for (TaskInstance taskInstance : taskInstances) {
                    if (!groupDueTime.equals(taskInstance.getDueTime())) {
                        //Due date will not be displayed if all instruction within the subgroup do not have the same due date.
                        groupDueTime = null;
                        break;
                    }
                }
            }
        }
        return groupDueTime;
    }

    /**
     * Returns false for a null or empty list.
     */
    public boolean hasDifferentFrequencies() {
        List<TaskInstance> taskInstances = getTaskInstances();
        if (null != taskInstances && taskInstances.size() > 0) {
            String groupFrequency = taskInstances.get(0).getTaskInfo().getFrequencyID();
            //Check if any of the instructions have different frequencies
            for (TaskInstance taskInstance : taskInstances) {
                // If the first frequency ID is null, the first pass returns true. Even a
                // single-instance group then reports different frequencies.
                if ((groupFrequency != null) && groupFrequency.equals(taskInstance.getTaskInfo().getFrequencyID())) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    private String getMedicationDescription(Medication medication, Context context)
    {
        return ToDoUtil.MedicationDisplayManager.getMedicationDescription(medication,
            context,
            getPatientContext());
    }
}
