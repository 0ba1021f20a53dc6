/*
 * Task-list item holding a count of future tasks, a count of their rows and the date of their
 * group, all fixed at construction. Its label text is null, and it never reports itself as the
 * same item as any other.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import java.util.Date;

/**
 * Class to hold specific information about actions occurring in the future
 */
public class FutureTasks implements ITaskItem
{
    private int _totalFutureTasks;
    private Date _groupDate;
    private int _totalFutureTasksRows;

    public FutureTasks(int totalFutureTasks, int totalFutureTasksRows, Date groupDate) {
        _totalFutureTasks = totalFutureTasks;
        _totalFutureTasksRows = totalFutureTasksRows;
        _groupDate = groupDate;
    }

    /**
     * Leaves both counts at 0 and the group date null.
     */
    public FutureTasks() {
    }

    public Date getGroupDate() {
        return _groupDate;
    }

    public int getTotalFutureTasks() {
        return _totalFutureTasks;
    }

    public int getTotalFutureTaskRows() {
        return _totalFutureTasksRows;
    }

    public String getLabelText(Context context) {
        return null;
    }

    @Override
    public boolean isSameTaskItem(ITaskItem otherTaskItem) {
        return false;
    }
}
