package com.brivitra.patientengagement.todo.bottomsheet;

import android.graphics.drawable.Drawable;

/**
 * A ToDoBottomSheetItem that has a two-sided switch for setting a value.
 */
public class ToDoBottomSheetSwitchItem extends ToDoBottomSheetItem {
    /**
     * Only the initial state. Toggling the switch calls the listener but never updates this field.
     */
    private boolean _isOn;
    private IOnToggleListener _listener;

    /**
     * @param id The id that identifies this item.
     * @param icon The drawable icon for this item.
     * @param headerText The header text that describes this item.
     * @param helperText The helper text that enhances the description for this item.
     * @param isOn The starting state for the switch.
     * @param listener The listener for when the switch is toggled.
     */
    public ToDoBottomSheetSwitchItem(final Identifier id, final Drawable icon, final String headerText, final String helperText, final boolean isOn, final IOnToggleListener listener) {
        super(id, icon, headerText, helperText, ToDoBottomSheetAdapter.ToDoBottomSheetViewType.SWITCH);

        _isOn = isOn;
        _listener = listener;
    }

    public boolean isOn() { return _isOn; }
    public IOnToggleListener getListener() { return _listener; }

    public interface IOnToggleListener {
        void onToggle(boolean isChecked);
    }
}
