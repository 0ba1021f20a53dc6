package com.brivitra.patientengagement.todo.bottomsheet;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A ToDoBottomSheetItem that can be clicked.
 */
public class ToDoBottomSheetLinkItem extends ToDoBottomSheetItem {
    private View.OnClickListener _listener;

    /**
     * @param id The id that identifies this item.
     * @param icon The drawable icon for this item.
     * @param headerText The header text that describes this item.
     * @param helperText The helper text that enhances the description for this item.
     * @param listener The listener for this item when it is clicked.
     */
    public ToDoBottomSheetLinkItem(final Identifier id, final Drawable icon, final String headerText, final String helperText, final View.OnClickListener listener) {
        super(id, icon, headerText, helperText, ToDoBottomSheetAdapter.ToDoBottomSheetViewType.LINK);
        _listener = listener;
    }

    public View.OnClickListener getOnClickListener() { return _listener; }
}
