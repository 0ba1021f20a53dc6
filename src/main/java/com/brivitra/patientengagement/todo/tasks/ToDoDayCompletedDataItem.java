package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.ITaskItem;

public class ToDoDayCompletedDataItem implements ITaskItem {
    private int _tasksToday;
    private int _finishedTasks;
    private int _skippedTasks;

    /**
     * Leaves all counts at 0, which the view holder renders as the no-tasks message.
     */
    ToDoDayCompletedDataItem() {
    }

    public ToDoDayCompletedDataItem(int tasksToday, int finishedTasks, int skippedTasks) {
        _tasksToday = tasksToday;
        _finishedTasks = finishedTasks;
        _skippedTasks = skippedTasks;
    }

    /**
     * Any two instances match whatever their counts, so a summary with new numbers is treated as
     * the same list item as the old one.
     */
    @Override
    public boolean isSameTaskItem(ITaskItem taskToCompare) {
        return taskToCompare instanceof ToDoDayCompletedDataItem;
    }

    public int getTotalTasksToday() {
        return _tasksToday;
    }

    public int getFinishedTasksCount() {
        return _finishedTasks;
    }

    public int getSkippedTasksCount() {
        return _skippedTasks;
    }
}
