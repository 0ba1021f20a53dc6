package com.brivitra.patientengagement.todo.progress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the progress screen. The OVERALL row is shown as a header that holds the segmented
 * control, and each other task type gets one cell. Row order is fixed by setData and setEmptyData.
 */
public class ToDoProgressAdapter extends RecyclerView.Adapter<ToDoProgressBaseViewHolder> {

    /**
     * IProgressDueTodayProvider -- Provides a method by which the caller can figure out how
     * many tasks are due today for a given doc type.
     */
    public interface IProgressDueTodayProvider {
        /**
         * Called on every cell bind with that cell's doc type. The result is shown as the cell's
         * due-today count.
         */
        int getDueByDocType(Task.TaskDocType docType);
    }

    /**
     * Must be set before any cell is bound, because onBindViewHolder calls it for every cell.
     */
    private IProgressDueTodayProvider _dueTodayProvider;
    private List<TaskTypeProgress> _data = new ArrayList<>();

    /**
     * Captured when the header row is bound, not when it is created. It is null until then, and
     * hasHeader reports that state.
     */
    private ToDoProgressHeaderViewHolder _header;
    /**
     * ToDoProgressViewType - the different views that the recycler view must support
     */
    public enum ToDoProgressViewType {
        /**
         * These ints are the viewType values RecyclerView hands back to onCreateViewHolder.
         * fromInt maps any unmatched int to UNKNOWN.
         */
        UNKNOWN(0),
        HEADER(1),
        TO_DO_PROGRESS_CELL(2);

        private final int value;
        ToDoProgressViewType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        public static ToDoProgressViewType fromInt(int i) {
            for(ToDoProgressViewType type : ToDoProgressViewType.values()) {
                if(type.getValue() == i) {
                    return type;
                }
            }
            return ToDoProgressViewType.UNKNOWN;
        }
    }

    /**
     * ToDoProgressAdapter - The constructor of the ToDoProgressAdapter. Initiates
     *      the _data member variable to an empty set of data
     *      (so that the views show up properly)
     */
    public ToDoProgressAdapter() {
        // Start with six zero-progress rows so the header and cells render before server data
        // arrives.
        setEmptyData();
    }

    /**
     * setData - Clears the _data member variable and adds new items according to the passed in
     *      GetProgressServiceResponse object.
     *
     * @param progressResponseObject {@link GetProgressServiceResponse} containing all progress data from the server
     */
    public void setData(GetProgressServiceResponse progressResponseObject) {
        // A null response or null list keeps the current rows, but the view is still refreshed.
        if (progressResponseObject != null && progressResponseObject.getProgressList() != null) {
            _data.clear();
            // This order sets row order. OVERALL must stay first because getItemViewType makes it
            // the header. Types absent from the response get zero-progress rows, so a valid
            // response always yields exactly six rows.
            _data.add(progressResponseObject.getTaskTypeFromList(Task.TaskDocType.OVERALL));
            _data.add(progressResponseObject.getTaskTypeFromList(Task.TaskDocType.GENERIC));
            _data.add(progressResponseObject.getTaskTypeFromList(Task.TaskDocType.EDUCATION));
            _data.add(progressResponseObject.getTaskTypeFromList(Task.TaskDocType.MAR));
            _data.add(progressResponseObject.getTaskTypeFromList(Task.TaskDocType.QUESTIONNAIRE));
            _data.add(progressResponseObject.getTaskTypeFromList(Task.TaskDocType.FLOWSHEET));
        }

        notifyDataSetChanged();
    }

    /**
     * setEmptyData - Sets the _data elements to have zero progress for each item, which
     *      is used for the initial loading of the data from the server
     *
     */
    public void setEmptyData() {
        // Use the same row order as setData so the rows line up when real data replaces the
        // placeholders.
        _data.clear();

        //Add empty data to be displayed in the initial loading screen
        _data.add(new TaskTypeProgress(Task.TaskDocType.OVERALL));
        _data.add(new TaskTypeProgress(Task.TaskDocType.GENERIC));
        _data.add(new TaskTypeProgress(Task.TaskDocType.EDUCATION));
        _data.add(new TaskTypeProgress(Task.TaskDocType.MAR));
        _data.add(new TaskTypeProgress(Task.TaskDocType.QUESTIONNAIRE));
        _data.add(new TaskTypeProgress(Task.TaskDocType.FLOWSHEET));
        notifyDataSetChanged();
    }


    /**
     * setProvider - Sets the handler class for getting the number of tasks due today per task doc type
     *      This is not known until the user selects the segmented control (it must be
     *      communicated to the adapter when the fragment is created)
     *
     * @param handler - Sets the handler (either this or the overridden method in the parent fragment
     *      may be called
     */
    public void setProvider(IProgressDueTodayProvider handler) {
        // If the handler also implements ISegmentControlHandler, it is attached to the header when
        // the header holder is created. It must therefore be set before the list is first laid
        // out.
        _dueTodayProvider = handler;
    }

    /**
     * Helper method to enable or disable the segmented control
     * @param enable True will enable the control, false will disable it).
     */
    public void setEnableSegmentedControl(boolean enable) {
        // Has no effect until the header row has been bound.
        if(_header != null) {
            _header.setEnableSegmentedControl(enable);
        }
    }

    /**
     * Sets the displayed start and end date for the segmented control.
     * @param progressRange The {@link com.brivitra.patientengagement.todo.progress.ToDoProgressDisplayFragment.ProgressRange}
     *                      with the start/end dates set.
     */
    public void setSegmentedControlRange(ToDoProgressDisplayFragment.ProgressRange progressRange) {
        // Precondition: the header row has been bound, meaning hasHeader returns true.
        _header.setSegmentedControlRange(progressRange);
    }

    /**
     * Helper function to know if we are currently using a view with header.
     *
     * @return true if the view is using the headers, false if the view is not using headers.
     */
    public boolean hasHeader() {
        return _header != null;
    }

    /**
     * onCreateViewHolder - Creates the view holder for the given view type.
     *
     * @param parent - The view group containing the recycler view
     * @param viewType - The integer value type of the item.  Since
     *      ToDoProgressViewType includes its associated enum integer values, the static "fromInt(i)" method
     *      is easy to convert to and from enum types when passing information back and forth from the UI
     * @return A new view holder with different layouts, depending on the type
     */
    @Override
    public ToDoProgressBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ToDoProgressViewType type = ToDoProgressViewType.fromInt(viewType);
        ToDoProgressBaseViewHolder holder = null;
        View view;
        switch (type) {
            case HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_todo_progress_header_view, parent, false);
                ToDoProgressHeaderViewHolder headerVH =
                        new ToDoProgressHeaderViewHolder(view, parent.getContext(), parent);

                // The provider becomes the segment handler only when it implements that interface.
                // Otherwise the header gets no handler.
                if (_dueTodayProvider instanceof SegmentedControl.ISegmentControlHandler) {
                    headerVH.setSegmentedControlHandler((SegmentedControl.ISegmentControlHandler) _dueTodayProvider);
                }

                holder = headerVH;
                break;
            case TO_DO_PROGRESS_CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_cell_view, parent,false);
                holder = new ToDoProgressCellViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * onBindViewHolder - Sets the header and cell layouts from the dataset
     *
     * @param holder - the viewHolder to bind data to
     * @param position - the position in the _data array of the row to be populated
     */
    @Override
    public void onBindViewHolder(ToDoProgressBaseViewHolder holder, int position) {
        // bindView runs for both row kinds. The cell-only fields are filled in afterwards.
        TaskTypeProgress taskTypeProgressData = _data.get(position);
        holder.bindView(taskTypeProgressData);

        if (holder instanceof ToDoProgressCellViewHolder) {
            ToDoProgressCellViewHolder progressCell = (ToDoProgressCellViewHolder) holder;
            progressCell.setTaskTypeTextView(taskTypeProgressData);
            progressCell.setTaskTypeWatermarkImage(TaskInstance.getWatermarkImage(taskTypeProgressData.getDocType()));
            // Asked on every bind, so the count reflects the provider's current segment.
            int tasksDueToday = _dueTodayProvider.getDueByDocType(taskTypeProgressData.getDocType());
            progressCell.setDueToday(tasksDueToday);
        }
        else if(holder instanceof ToDoProgressHeaderViewHolder) {
            // Keep the most recently bound header so setEnableSegmentedControl and
            // setSegmentedControlRange can reach it.
            _header = (ToDoProgressHeaderViewHolder)holder;
        }
    }

    /**
     * Overridden - "getItemCount"
     *
     * @return - the number of items in the full data source
     */
    @Override
    public int getItemCount() {
        return _data.size();
    }

    /**
     * getItemViewType - Figure out which type of view should be displayed, depending
     *      on the passed in index of _data
     *
     * @param position - the position in the _data source
     * @return The integer of the view type to help the UI figure out which view to create
     */
    @Override
    public int getItemViewType(int position) {
        ToDoProgressViewType cellViewType;
        // The view type depends on the doc type, not the position. OVERALL becomes the header
        // wherever it sits in the list.
        Task.TaskDocType docType = _data.get(position).getDocType();
        switch(docType) {
            case OVERALL:
                cellViewType = ToDoProgressViewType.HEADER;
                break;
            case GENERIC: case MAR: case FLOWSHEET: case EDUCATION: case QUESTIONNAIRE:
                cellViewType = ToDoProgressViewType.TO_DO_PROGRESS_CELL;
                break;

            // Any doc type not listed above maps to UNKNOWN.
            default:
                cellViewType = ToDoProgressViewType.UNKNOWN;
                break;
        }
        return cellViewType.getValue();
    }
}
