/*
 * RecyclerView holder that shows a string in the info header, with no theming and the base class's
 * no-op click handling.
 */
package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.todo.R;

public class ToDoChangeInfoHeaderViewHolder extends ToDoChangeViewHolder<String> {
    private TextView _header;

    public ToDoChangeInfoHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        _header = itemView.findViewById(R.id.wp_todo_changes_info_header);
    }

    @Override
    public void bindView(String str) {
        _header.setText(str);
    }
}
