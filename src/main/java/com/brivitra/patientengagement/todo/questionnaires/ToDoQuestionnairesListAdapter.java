package com.brivitra.patientengagement.todo.questionnaires;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

import java.util.List;

/**
 * The adapter to add {@link ToDoQuestionnairesListViewHolder} objects to the {@link ToDoQuestionnairesListFragment} RecyclerView.
 */
public class ToDoQuestionnairesListAdapter extends RecyclerView.Adapter<ToDoQuestionnairesListViewHolder> {

    private List<String> _taskTitles;
    private OnItemClickListener _itemClickListener;

    /**
     * Constructor to initialize the member variables.
     * @param taskTitles List of persistent questionnaires titles.
     * @param itemClickListener Listener for when a list item is clicked.
     */
    public ToDoQuestionnairesListAdapter(List<String> taskTitles,
                                         OnItemClickListener itemClickListener) {
        // Keeps the caller's list itself without copying it. Positions must match the caller's
        // task list order.
        _taskTitles = taskTitles;
        _itemClickListener = itemClickListener;
    }

    /**
     * Inflates the view for the View Holder.
     * @param parent Parent viewgroup.
     * @param viewType View type.
     * @return The ToDoQuestionnairesListViewHolder instance.
     */
    @Override
    public ToDoQuestionnairesListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wp_todo_questionnaires_list_link_item, parent, false);

        // Every row shares one click listener, which receives the adapter position.
        return new ToDoQuestionnairesListViewHolder(rowView, _itemClickListener);
    }

    /**
     * Sets the title of the indexed questionnaire.
     * @param holder Task viewholder object which contains the view of the task
     * @param position index of the questionnaire in the list.
     */
    @Override
    public void onBindViewHolder(ToDoQuestionnairesListViewHolder holder, int position) {
        // Position indexes the title list directly, so it matches the fragment's task list index.
        holder.bindView(_taskTitles.get(position));
    }

    /**
     * @return number of questionnaires.
     */
    @Override
    public int getItemCount() {
        // The row count follows the size of the title list.
        return _taskTitles.size();
    }

    /**
     * Interface for listening for when a persistent questionnaire row item is clicked.
     */
    public interface OnItemClickListener {
        /**
         * Callback method for when a questionnaire is clicked in the list.
         * @param position The position of the row item in the recycler view.
         */
        void onItemClick(int position);
    }
}
