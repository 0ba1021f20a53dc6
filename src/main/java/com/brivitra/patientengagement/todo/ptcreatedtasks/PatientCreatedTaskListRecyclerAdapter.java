/*
 * Binds a task list to rows inflated from R.layout.wp_pct_cell and forwards each row's edit and
 * delete taps to the fragment as positions. triggerUpdate swaps the whole list, and
 * deleteTaskFromList removes one row in place. A null list means no data has arrived yet, which
 * hasNonNullData distinguishes from an empty list; a null list counts as zero items.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

import java.util.List;

public class PatientCreatedTaskListRecyclerAdapter extends RecyclerView.Adapter<PatientCreatedTaskListViewHolder> implements PatientCreatedTaskListViewHolder.IPatientCreateTaskListener {

    private final IPatientCreatedTaskListChangeListener _listener;
    private List<PatientCreatedTask> _tasks;

    PatientCreatedTaskListRecyclerAdapter(IPatientCreatedTaskListChangeListener listener) {
        _listener = listener;
    }

    @Override
    public PatientCreatedTaskListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View taskView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_pct_cell, parent, false);
        return new PatientCreatedTaskListViewHolder(taskView, this);
    }

    @Override
    public void onBindViewHolder(PatientCreatedTaskListViewHolder holder, int position) {
        // Skips binding when the list is null or the position falls outside it, leaving the row
        // showing whatever it held before.
        if (_tasks != null && position >= 0 && position < _tasks.size())
        {
            holder.setupViewForDisplay(_tasks.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (_tasks != null)
        {
            return _tasks.size();
        }

        return 0;
    }

    public boolean hasNonNullData() {
        return _tasks != null;
    }

    public void triggerUpdate(List<PatientCreatedTask> tasks) {
        this._tasks = tasks;
        notifyDataSetChanged();
    }

    public PatientCreatedTask getItemAtPosition(int position) {
        // Returns null for -1 and for any index at or past the end, so callers must check for
        // null. This requires a list to have been set.
        if (position < 0 || position >= this._tasks.size()) {
            return null;
        }

        return _tasks.get(position);
    }

    /**
     * Removes the entry from the list that was passed to triggerUpdate, in place.
     * notifyItemRemoved then updates only that row, not the whole list.
     */
    public void deleteTaskFromList(int position) {
        _tasks.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void editTask(int position) {
        if (_listener != null) {
            _listener.editTaskRequested(position);
        }
    }

    @Override
    public void deleteTask(int position) {
        if (_listener != null) {
            _listener.deleteTaskRequested(position);
        }
    }

    /**
     * Implemented by the list fragment, which turns these positions into opening the editor or
     * asking to confirm a delete.
     */
    interface IPatientCreatedTaskListChangeListener {
        void editTaskRequested(int position);
        void deleteTaskRequested(int position);
    }
}
