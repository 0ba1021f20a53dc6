/*
 * Builds the flat row list behind a RecyclerView of to-do changes and maps each row to a view
 * type. setData rebuilds that list from a service response: an information header string always
 * comes first, then a day-header string before each run of same-day changes, then the changes
 * themselves. getItemViewType decides each row's type from its position and Java type, and
 * onCreateViewHolder inflates the matching layout. Clicks on change rows are forwarded to the
 * listener set through setToDoChangeClickListener.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.tasks.ToDoListHeaderCell;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ToDoChangesAdapter extends RecyclerView.Adapter<ToDoChangeViewHolder> {
    private PatientContext _patientContext;
    private IToDoChangeClickListener _toDoChangeClickListener;
    private List<Object> _data;

    /* package */ interface IToDoChangeClickListener {
        void onToDoChangeSelected(ToDoChange visit);
    }

    /**
     * getItemViewType returns these numbers and onCreateViewHolder receives them; fromInt maps any
     * other number to UNKNOWN, for which onCreateViewHolder returns null.
     */
    public enum ToDoChangeViewType {
        UNKNOWN(0),
        INFORMATION_HEADER(1),
        HEADER(2),
        TO_DO_CHANGE_ITEM(3);

        private final int value;

        ToDoChangeViewType(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

        public static ToDoChangeViewType fromInt(int value) {
            for (ToDoChangeViewType togOpt : values()) {
                if (togOpt.getValue() == value) {
                    return togOpt;
                }
            }
            return UNKNOWN;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public ToDoChangesAdapter(Context context, PatientContext patientContext) {
        _patientContext = patientContext;
        _data = new ArrayList<>();
        // Seeding the header means the list shows the information header even before setData is
        // first called.
        _data.add(context.getResources().getString(R.string.wp_todo_changes_header));
    }

    public void setToDoChangeClickListener(IToDoChangeClickListener listener) {
        _toDoChangeClickListener = listener;
    }

    public void setData(Context context, GetToDoChangesServiceResponse data) {
        // With a null context the current rows are kept and no change is notified.
        if (context == null) {
            return;
        }
        _data = new ArrayList<>();
        _data.add(context.getResources().getString(R.string.wp_todo_changes_header));
        if (data != null && data.getChanges() != null) {
            // Headers are added per consecutive run, so the response must already be grouped by
            // day. For changes at 9:00 and 15:00 on one day and 8:00 the next, the rows are [info,
            // day 1 header, change 1, change 2, day 2 header, change 3]. A day that shows up again
            // after another day gets a second header.
            Date currentHeaderChange = null;
            for (int i = 0; i < data.getChanges().size(); i++) {
                if (currentHeaderChange == null || !DateUtil.isSameDay(currentHeaderChange, data.getChanges().get(i).getChangeInstant())) {
                    // Stores the start of the day, and isSameDay compares each following change
                    // against it.
                    currentHeaderChange = DateUtil.getBeginningOfDay(data.getChanges().get(i).getChangeInstant());
                    String headerText = ToDoListHeaderCell.getHeaderCellText(context, currentHeaderChange);
                    _data.add(headerText);
                }
                _data.add(data.getChanges().get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ToDoChangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (ToDoChangeViewType.fromInt(viewType)) {
            case INFORMATION_HEADER:
                View infoHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_changes_info_header, parent, false);
                return new ToDoChangeInfoHeaderViewHolder(infoHeader);
            case HEADER:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_day_header, parent, false);
                return new ToDoChangeHeaderViewHolder(header, _patientContext);
            case TO_DO_CHANGE_ITEM:
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_change_item, parent, false);
                return new ToDoChangeItemViewHolder(item, _patientContext);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(ToDoChangeViewHolder holder, final int position) {
        // The click listener reads _data at the captured position when the click happens, not when
        // the row was bound.
        holder.bindView(_data.get(position));
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_data.get(position) instanceof ToDoChange && _toDoChangeClickListener != null) {
                    ToDoChange change = (ToDoChange) _data.get(position);
                    _toDoChangeClickListener.onToDoChangeSelected(change);

                    // Rebinds the clicked row so it redraws after the listener has acted.
                    notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first because the information header is also a String and would
        // otherwise be typed as a day header.
        if (position == 0) {
            return ToDoChangeViewType.INFORMATION_HEADER.getValue();
        } else if (_data.get(position) instanceof String) {
            return ToDoChangeViewType.HEADER.getValue();
        } else if (_data.get(position) instanceof ToDoChange) {
            return ToDoChangeViewType.TO_DO_CHANGE_ITEM.getValue();
        }

        // shouldn't get here
        return super.getItemViewType(position);
    }

    /**
     * The count is at least 1 because the information header is always in the list.
     */
    @Override
    public int getItemCount() {
        // need to add something to return, otherwise there will be nothing to display
        return _data == null ? 1 : _data.size();
    }

}
