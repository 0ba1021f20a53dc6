package com.brivitra.patientengagement.todo.questionnaires;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

/**
 * The view holder for each persistent Questionnaire row item in the {@link ToDoQuestionnairesListFragment} Recycler View.
 * Contains only states of views in a row item.
 */
public class ToDoQuestionnairesListViewHolder extends RecyclerView.ViewHolder {
    private TextView _taskTitleTextView;

    /**
     * Constructor to initialize views.
     *
     * @param view             The containing view object.
     * @param itemClickListener Listener to call when an item is clicked.
     */
    public ToDoQuestionnairesListViewHolder(final View view,
                                        final ToDoQuestionnairesListAdapter.OnItemClickListener itemClickListener) {
        super(view);
        _taskTitleTextView = view.findViewById(R.id.wp_todo_questionnaires_list_task_title_text);

        view.setOnClickListener(v -> {
            // The position can be NO_POSITION while the item is being removed or laid out. Such
            // clicks are ignored so a stale index is never passed on.
            int clickedPosition = getAdapterPosition();
            if (clickedPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(clickedPosition);
            }
        });
    }

    /**
     * Binds a task to the {@link ToDoQuestionnairesListViewHolder}
     *
     * @param title The Questionnaire series title.
     */
    public void bindView(String title) {
        _taskTitleTextView.setText(title);
    }
}
