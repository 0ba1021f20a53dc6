package com.brivitra.patientengagement.todo.bottomsheet;

import android.view.View;

/**
 * ViewHolder for the "Link" version of a ToDoBottomSheetItem.
 */
public class ToDoBottomSheetLinkViewHolder extends ToDoBottomSheetViewHolder {
    private View _view;

    public ToDoBottomSheetLinkViewHolder(View view) {
        super(view);
        _view = view;
    }

    @Override
    public void bindView(ToDoBottomSheetItem item) {
        super.bindView(item);

        // Safe only because the adapter binds LINK items, and only those, to this holder.
        ToDoBottomSheetLinkItem linkItem = (ToDoBottomSheetLinkItem) item;

        // Set the OnClickListener that the link specifies
        _view.setOnClickListener(linkItem.getOnClickListener());
    }
}
