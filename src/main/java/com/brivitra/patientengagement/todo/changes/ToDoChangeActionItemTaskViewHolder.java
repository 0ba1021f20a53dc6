/*
 * Fills a change-action row for one Task. The title is the task's own title and there is never a
 * details line. The icon is picked from the task's document type.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;

public class ToDoChangeActionItemTaskViewHolder extends ToDoChangeActionItemViewHolder<Task>{

    public ToDoChangeActionItemTaskViewHolder(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getTitleText(Context context, Task task) {
        return task.getTitle();
    }

    @Override
    public String getDetailsText(Context context, Task task) {
        // Tasks never have details, so the base bindView always hides the details line for these
        // rows.
        return null;
    }

    @Override
    public Drawable getIcon(Context context, Task task) {
        switch(task.getDocTypeEnum()){
            case MAR:
                return context.getDrawable(R.drawable.wp_icon_med_task);
            case FLOWSHEET:
                return context.getDrawable(R.drawable.wp_icon_flowsheet_task);
            case EDUCATION:
                return context.getDrawable(R.drawable.wp_icon_education_task);
            case QUESTIONNAIRE:
                return context.getDrawable(R.drawable.wp_icon_questionnaire);
            // Any document type not matched above gets the general task icon.
            default:
                return context.getDrawable(R.drawable.wp_icon_general_task);
        }
    }
}
