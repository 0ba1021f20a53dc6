/*
 * Adds a date header row to the task list. The static getHeaderCellText turns a date into "today",
 * "tomorrow" or a medium month-date-year string. Instances come from getInstance or from a Parcel,
 * and a header never counts as the same item as another.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Parcel;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ITaskItem;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.Date;

public class ToDoListHeaderCell implements ITaskItem {
    private final Date _date;
    public Date getDate() {
        return _date;
    }

    private ToDoListHeaderCell(Date date) {
        _date = date;
    }

    public ToDoListHeaderCell(Parcel in) {
        _date = ToDoUtil.readDateFromParcel(in);
    }


    public static ToDoListHeaderCell getInstance(Date date) {
        return new ToDoListHeaderCell(date);
    }

    /**
     * Today is checked first, then tomorrow; any other date, past or later, falls through to the
     * formatted string.
     */
    public static String getHeaderCellText(Context context, Date date) {
        String text;
        if(DateUtil.isToday(date)) {
            text = context.getString(R.string.wp_today);
        } else if(DateUtil.isTomorrow(date)) {
            text = context.getString(R.string.wp_tomorrow);
        } else {
            text = DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }
        return text;
    }

    /**
     * Always false, so two headers, even for the same date, are never treated as the same item.
     */
    @Override
    public boolean isSameTaskItem(ITaskItem taskToCompare) {
        return false;
    }
}
