/*
 * Base for the progress list's row holders; each subclass fixes T and fills its row from one item
 * in bindView.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ToDoProgressBaseViewHolder<T> extends RecyclerView.ViewHolder {

    public ToDoProgressBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(T task);
}
