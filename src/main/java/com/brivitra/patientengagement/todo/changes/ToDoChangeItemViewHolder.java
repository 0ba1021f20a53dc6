package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MessageSentChangeAction;
import com.brivitra.patientengagement.todo.models.TasksAddedChangeAction;
import com.brivitra.patientengagement.todo.models.ToDoChange;

import java.util.List;

public class ToDoChangeItemViewHolder extends ToDoChangeViewHolder<ToDoChange> {
    private LinearLayout _container;
    private View _unreadView;
    private PatientContext _patientContext;

    public ToDoChangeItemViewHolder(@NonNull View itemView, PatientContext patientContext) {
        super(itemView);
        _container = itemView.findViewById(R.id.wp_todo_change_container);
        _unreadView = itemView.findViewById(R.id.wp_unread_view);
        _patientContext = patientContext;
    }

    @Override
    public void bindView(ToDoChange toDoChange) {
        // Holders are recycled, so the rows of a previously bound change are removed before new
        // ones are added.
        _container.removeAllViews();

        //Check for types of actions
        List<TasksAddedChangeAction> taskAdded = toDoChange.getSubType(TasksAddedChangeAction.class);
        List<MessageSentChangeAction> messagesSent = toDoChange.getSubType(MessageSentChangeAction.class);

        // All tasks-added actions collapse into a single row. For example, two actions holding
        // three tasks in total give one row with three detail lines.
        if(taskAdded.size() > 0){
            ToDoChangeActionItemTasksAddedViewHolder tasks = new ToDoChangeActionItemTasksAddedViewHolder(_container.getContext());
            tasks.bindView(taskAdded);
            _container.addView(tasks.getBaseView());
        }

        // Each message-sent action gets its own row, placed after the tasks row.
        for(MessageSentChangeAction messagesSentAction : messagesSent){
            ToDoChangeActionItemMessageSentViewHolder messages = new ToDoChangeActionItemMessageSentViewHolder(_container.getContext());
            messages.bindView(messagesSentAction);

            _container.addView(messages.getBaseView());
        }


        //Set the unread indicator color from the theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the indicator keeps its layout background.
        if(theme != null){
            _unreadView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }

        //If the item is marked as unread, make the color visible
        if(toDoChange.isViewedByUser()){
            // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
            // shift between read and unread.
            _unreadView.setVisibility(View.INVISIBLE);
        } else {
            _unreadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener){
        // Clicks are wired to the container that holds the action rows, not to itemView.
        _container.setOnClickListener(onClickListener);
    }
}
