/*
 * Adds a footer row, carrying a date and text, to the to-do task list. It reports itself as not
 * future, actionable, skipped, finished or overdue, but always visible, with the largest possible
 * weight. It returns itself as its data and never counts as the same item as any other, itself
 * included.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.ITaskItem;
import com.brivitra.patientengagement.todo.models.ToDoTasks;

import java.util.Date;

public class ToDoListFooterCell extends ToDoTasks.ToDoTaskItem implements ITaskItem {
    private Date _date;
    private String _text;
    /**
     * Private, so instances come only from getInstance.
     */
    private ToDoListFooterCell(Date date, String text) {
        _date = date;
        _text = text;
    }

    @Override
    public boolean isFuture() {
        return false;
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public boolean isSkipped() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean isOverdue() {
        return false;
    }

    /**
     * The only status check that returns true, which keeps the footer visible regardless of task
     * filtering.
     */
    @Override
    public boolean isAlwaysVisible() {
        return true;
    }

    @Override
    public Date getDate() {
        return _date;
    }

    public static ToDoListFooterCell getInstance(Date date, String text) {
        return new ToDoListFooterCell(date, text);
    }
    public String getFooterCellText() {
        return _text;
    }
   /**
    * Returns false even when compared with itself, so two footers are never treated as the same
    * item.
    */
   @Override
   public boolean isSameTaskItem(ITaskItem taskToCompare) {
        return false;
    }

    @Override
    public ITaskItem getData() {
        return this;
    }

    /**
     * Integer.MAX_VALUE, the highest weight an int can hold, which no other item's weight can
     * exceed.
     */
    @Override
    public int getWeight() {
        return Integer.MAX_VALUE;
    }
}
