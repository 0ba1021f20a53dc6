/*
 * Base RecyclerView holder for the change list. Subclasses bind one item of type T, and
 * setOnClickListener does nothing unless a subclass overrides it.
 */
package com.brivitra.patientengagement.todo.changes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ToDoChangeViewHolder<T> extends RecyclerView.ViewHolder {
    public ToDoChangeViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bindView(T t);

    public void setOnClickListener(View.OnClickListener onClickListener){

    }
}
