/*
 * Fills one task row from a PatientCreatedTask and turns clicks into edit or delete requests by
 * adapter position. Title and description are copied as they are. The due time and repetition come
 * from the task's FrequencyInfo, and the next-due line shows either a formatted date or a done
 * label when there is no next due instant. A tap on the delete icon requests a delete; a tap on
 * the edit icon or on the row root requests an edit.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

public class PatientCreatedTaskListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private final IPatientCreateTaskListener _listener;

    private final TextView _titleTextView;
    private final TextView _timeDueTextView;
    private final TextView _repetitionTextView;
    private final TextView _nextDueDateTextView;
    private final TextView _descriptionTextView;

    private final int _taskCellRootViewID;

    PatientCreatedTaskListViewHolder(View itemView, IPatientCreateTaskListener _listener) {
        super(itemView);
        this._listener = _listener;
        // The root view's id is kept so onClick can tell a tap on the row itself apart from taps
        // on the icons.
        this._taskCellRootViewID = itemView.getId();
        _titleTextView = itemView.findViewById(R.id.pctTitle);
        _timeDueTextView = itemView.findViewById(R.id.pctTime);
        _repetitionTextView = itemView.findViewById(R.id.pctRepetition);
        _nextDueDateTextView = itemView.findViewById(R.id.pctDate);
        _descriptionTextView = itemView.findViewById(R.id.pctDescription);

        ImageView ptc_edit = itemView.findViewById(R.id.pctEdit);
        ImageView ptc_delete = itemView.findViewById(R.id.pctDelete);
        // The row root and both icons share this holder as their click listener, and onClick
        // decides the action by view id.
        ptc_edit.setOnClickListener(this);
        ptc_delete.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void setupViewForDisplay(PatientCreatedTask task) {
        _titleTextView.setText(task.getTitle());

        if (task.getFrequencyInfo() != null) {
            // The due time of day is stored in seconds, converted to a date and shown as short
            // hours and minutes.
            _timeDueTextView.setText(DateUtil.getDateString(ToDoUtil.getDateFromSeconds(task.getFrequencyInfo().getDueTimeInSeconds()), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));

            if (task.isOnceTask()) {
                _repetitionTextView.setText("");
            } else {
                _repetitionTextView.setText(ToDoUtil.getPatientCreatedTaskRepetition(itemView.getContext(), task));
            }
        } else {
            // Text is cleared explicitly because holders are recycled; otherwise values from a
            // previously bound task would remain visible.
            _timeDueTextView.setText("");
            _repetitionTextView.setText("");
        }

        if (task.getNextDueInstant() != null) {
            _nextDueDateTextView.setText(itemView.getContext().getString(R.string.wp_todo_patientcreatedtask_nextduedate, DateUtil.getDateString(task.getNextDueInstant(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        } else {
            // A task with no next due instant shows the done label instead of a date.
            _nextDueDateTextView.setText(R.string.wp_todo_patientcreatedtask_done);
        }


        _descriptionTextView.setText(task.getDescription());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pctDelete) {
            if (_listener != null) {
                // getAdapterPosition can be -1 while the row is being removed or rebound. The
                // adapter's getItemAtPosition returns null for -1, so the fragment does nothing
                // with it.
                _listener.deleteTask(getAdapterPosition());
            }
        } else if (view.getId() == R.id.pctEdit || view.getId() == _taskCellRootViewID) {
            if (_listener != null) {
                _listener.editTask(getAdapterPosition());
            }
        }
    }

    interface IPatientCreateTaskListener {
        void editTask(int position);
        void deleteTask(int position);
    }
}
