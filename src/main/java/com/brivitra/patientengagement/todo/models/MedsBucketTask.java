/*
 * Models a bucket of medication tasks that holds a list of MedsGroupTask subgroups on top of the
 * task instances it inherits from TaskGroup. Each count method adds one unit per subgroup to the
 * inherited count, judged by the subgroup's own status. getBucketProcessString then turns the
 * taken, skipped and remaining counts into a localised progress message. The subgroup list is
 * parcelled after the inherited fields, so the parcel constructor must read in that same order.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

public class MedsBucketTask extends TaskGroup
    implements Parcelable
{
    /**
     * Starts empty so the parcel constructor's readTypedList has a list to fill and addTaskGroup
     * never meets null.
     */
    private List<MedsGroupTask> _taskGroups = new ArrayList<>();

    @SuppressWarnings("WeakerAccess")
    public MedsBucketTask()
    { }

    @SuppressWarnings("WeakerAccess")
    public MedsBucketTask(Parcel in)
    {
        // The inherited fields must be read first because writeToParcel writes them before the
        // subgroup list.
        super(in);
        in.readTypedList(_taskGroups, MedsGroupTask.CREATOR);
    }

    public MedsBucketTask(TaskInstance taskInstance)
    {
        super(taskInstance);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(_taskGroups);
    }

    public void addTaskGroup(MedsGroupTask groupTask)
    {
        _taskGroups.add(groupTask);
    }

    public List<MedsGroupTask> getTaskGroups()
    {
        return _taskGroups;
    }

    @Override
    public int getMedsCount()
    {
        // Each subgroup counts as one med, however many instances it holds.
        return super.getMedsCount() + getTaskGroups().size();
    }

    @Override
    public int getTakenMedCount()
    {
        int takenMedCount = super.getTakenMedCount();
        for (MedsGroupTask groupTask : _taskGroups)
        {
            // A subgroup reports COMPLETED only when all its instances are taken and SKIPPED only
            // when all are skipped; a mix of taken and skipped reports INCOMPLETE and adds to
            // neither count.
            switch (groupTask.getGroupStatus())
            {
                case COMPLETED:
                    takenMedCount++;
                    break;
                default:
                    break;
            }
        }
        return takenMedCount;
    }

    @Override
    public int getSkippedMedCount()
    {
        int skippedMedCount = super.getSkippedMedCount();
        for (MedsGroupTask groupTask : _taskGroups)
        {
            switch (groupTask.getGroupStatus())
            {
                case SKIPPED:
                    skippedMedCount++;
                    break;
                default:
                    break;
            }
        }
        return skippedMedCount;
    }

    @Override
    public int getActionableMedsCount()
    {
        int medsCount = super.getActionableMedsCount();
        List<MedsGroupTask> groupTasks = getTaskGroups();
        for (TaskGroup groupTask : groupTasks)
        {
            if (groupTask.isActionable() && !groupTask.isFinished())
                medsCount++;
        }
        return medsCount;
    }

    @Override
    public int getNotTakenCount(boolean actionableOnly)
    {
        int notTakenCount = super.getNotTakenCount(actionableOnly);
        List<MedsGroupTask> groupTasks = getTaskGroups();
        for (TaskGroup groupTask : groupTasks)
        {
            // With actionableOnly false, every unfinished subgroup counts; with it true, only
            // subgroups that are also actionable count.
            if (!groupTask.isFinished() && (!actionableOnly || groupTask.isActionable()))
                notTakenCount++;
        }
        return notTakenCount;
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

    @Override
    public String getBucketProcessString(Context context)
    {
        int takenMedCount = getTakenMedCount();
        int skippedMedCount = getSkippedMedCount();
        // Example: 5 meds with 2 taken and 1 skipped leaves 2 remaining, which falls to the final
        // branch and formats taken 2, not taken 1, remaining 2.
        int remainingMedCount = getMedsCount() - (takenMedCount + skippedMedCount);

        // This test runs before the zero check, so an empty bucket (0 meds, 0 remaining) gets the
        // all-remaining message with a count of 0 rather than a finished message.
        if (remainingMedCount == getMedsCount())
        {
            //No meds in the bucket have been processed yet.
            return context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_remains, Integer.toString(remainingMedCount));
        }
        else if (remainingMedCount == 0)
        {
            //All meds in the bucket have been processed.
            if (takenMedCount == 0)
            {
                //No meds were taken
                return context.getString(R.string.wp_todo_medscoach_bucket_status_no_med_taken);
            }
            else if (skippedMedCount == 0)
            {
                //All meds were taken.
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_taken);
            }
            else
            {
                //Some meds were not taken.
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_nottaken,
                    Integer.toString(takenMedCount),
                    Integer.toString(skippedMedCount));
            }
        }
        else
        {
            //Some meds have been taken/not taken, the rest remain.
            if (takenMedCount == 0)
            {
                //None were taken.
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_nottaken_and_remaining,
                    Integer.toString(skippedMedCount),
                    Integer.toString(remainingMedCount));
            }
            else if (skippedMedCount == 0)
            {
                //All were taken.
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_remaining,
                    Integer.toString(takenMedCount),
                    Integer.toString(remainingMedCount));
            }
            else
            {
                //Some were taken, and some were not taken.
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_nottaken_and_remaining,
                    Integer.toString(takenMedCount),
                    Integer.toString(skippedMedCount),
                    Integer.toString(remainingMedCount));
            }
        }
    }

    public void updateTaskInstances(MedsBucketTask medsBucketTask)
    {
        // Takes the other bucket's lists by reference rather than copying them, so afterwards both
        // buckets share the same instance and subgroup lists, and a change made through either is
        // seen by both.
        _taskInstances = medsBucketTask._taskInstances;
        _taskGroups = medsBucketTask._taskGroups;
    }

    @SuppressWarnings("NullableProblems")
    public static final Creator<MedsBucketTask> CREATOR = new Creator<MedsBucketTask>()
    {
        @Override
        public MedsBucketTask createFromParcel(Parcel in)
        {
            return new MedsBucketTask(in);
        }

        @Override
        public MedsBucketTask[] newArray(int size)
        {
            return new MedsBucketTask[size];
        }
    };
}
