package com.brivitra.patientengagement.todo.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.models.ToDoTasks;

/**
 * Superclass for all to-do cell view holders
 */

public abstract class ToDoBaseCellViewHolder <T> extends RecyclerView.ViewHolder{

    public ToDoBaseCellViewHolder(View itemView) {
        super(itemView);
    }

    //takes in an instance of T and fills out the cell visually with it
    public abstract void setupViewForDisplay(T t, ToDoTasks parent);
}
