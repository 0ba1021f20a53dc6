/*
 * Shows the bottom sheet's item list in a RecyclerView, choosing each row's layout and view holder
 * from the item's view type. getItemViewType turns an item's view type into its int,
 * onCreateViewHolder turns that int back into the enum through fromInt and inflates the link or
 * switch layout, and onBindViewHolder hands the item to the holder's bindView. The constructor
 * keeps the caller's list itself, so a caller that changes it must notify the adapter.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

import java.util.List;

/**
 * Defines the views that are displayed in the to-do bottom sheet.
 */
public class ToDoBottomSheetAdapter extends RecyclerView.Adapter<ToDoBottomSheetViewHolder> {
    /**
     * The view types where each type defines a different look of the view.
     */
    public enum ToDoBottomSheetViewType  {
        /**
         * The ints must stay distinct, because fromInt returns the first type whose value matches.
         */
        UNKNOWN(0), LINK(1), SWITCH(2);

        private final int _value;

        ToDoBottomSheetViewType(int value) {
            _value = value;
        }

        public int getValue() { return _value; }

        /**
         * Scans the values in order, so an int with no match, such as 7, yields UNKNOWN.
         */
        public static ToDoBottomSheetViewType fromInt(int value) {
            for(ToDoBottomSheetViewType type : ToDoBottomSheetViewType.values()) {
                if(type.getValue() == value) return type;
            }
            return UNKNOWN;
        }
    }

    private List<ToDoBottomSheetItem> _items;

    public ToDoBottomSheetAdapter(final List<ToDoBottomSheetItem> items) {
        _items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView passes this int back as viewType to onCreateViewHolder, so a link item
        // gives 1 and gets a link holder.
        return _items.get(position).getViewType().getValue();
    }

    @NonNull
    @Override
    public ToDoBottomSheetViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        ToDoBottomSheetViewHolder viewHolder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ToDoBottomSheetViewType type = ToDoBottomSheetViewType.fromInt(viewType);

        switch (type) {
            case LINK:
                // attachToRoot is false because RecyclerView attaches each row itself.
                view = inflater.inflate(R.layout.wp_todo_bottom_sheet_link_item_view, viewGroup, false);
                viewHolder = new ToDoBottomSheetLinkViewHolder(view);
                break;
            case SWITCH:
                view = inflater.inflate(R.layout.wp_todo_bottom_sheet_switch_item_view, viewGroup, false);
                viewHolder = new ToDoBottomSheetSwitchViewHolder(view);
                break;
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ToDoBottomSheetViewHolder viewHolder, final int position) {
        ToDoBottomSheetItem item = _items.get(position);
        // Each holder's bindView casts the item to its own item class, so an item's view type must
        // match its class.
        viewHolder.bindView(item);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }
}
