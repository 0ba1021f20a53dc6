/*
 * Shows every tasks-added action of one change as a single row with a fixed title and the general
 * task icon. The details line lists each added task, across every action, one per line.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TasksAddedChangeAction;

import java.util.List;

public class ToDoChangeActionItemTasksAddedViewHolder
        extends ToDoChangeActionItemViewHolder<List<TasksAddedChangeAction>>{

    public ToDoChangeActionItemTasksAddedViewHolder(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getTitleText(Context context, List<TasksAddedChangeAction> tasksAddedChangeActions) {
        return context.getResources().getString(R.string.wp_todo_change_task_added_title);
    }

    @Override
    public String getDetailsText(Context context, List<TasksAddedChangeAction> tasksAddedChangeActions) {
        // Walks each action and then each task inside it. A newline goes only before entries after
        // the first, so the text has no leading or trailing break. For example, two actions
        // holding 1 and 2 tasks give three formatted lines joined by two newlines. An empty list
        // gives an empty string, which the base bindView hides.
        StringBuilder detailText = new StringBuilder();
        for(int i=0; i<tasksAddedChangeActions.size(); i++) {
            for (int ta = 0; ta < tasksAddedChangeActions.get(i).getTasksAdded().size(); ta++) {
                if (detailText.length() > 0) {
                    detailText.append("\n");
                }
                String taskTitle = tasksAddedChangeActions.get(i).getTasksAdded().get(ta).getTitle();
                detailText.append(context.getResources().getString(R.string.wp_todo_change_task_added_detail, taskTitle));
            }
        }
        return detailText.toString();
    }

    @Override
    public Drawable getIcon(Context context, List<TasksAddedChangeAction> tasksAddedChangeActions) {
        return context.getDrawable(R.drawable.wp_icon_general_task);
    }
}
