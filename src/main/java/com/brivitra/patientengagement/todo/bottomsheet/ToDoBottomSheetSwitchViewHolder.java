package com.brivitra.patientengagement.todo.bottomsheet;

import android.view.View;
import android.widget.Switch;

import com.brivitra.patientengagement.todo.R;

/**
 * ViewHolder for the "Switch" version of a ToDoBottomSheetItem.
 */
public class ToDoBottomSheetSwitchViewHolder extends ToDoBottomSheetViewHolder {

    private Switch _switch;

    public ToDoBottomSheetSwitchViewHolder(View view) {
        super(view);

        _switch = (Switch) view.findViewById(R.id.wp_todo_bottomsheet_switch);
    }

    /**
     * @param isChecked The state to set the switch.
     */
    public void setSwitchState(boolean isChecked) {
        // Fires the attached change listener when the state differs.
        _switch.setChecked(isChecked);
    }

    @Override
    public void bindView(ToDoBottomSheetItem item) {
        super.bindView(item);

        final ToDoBottomSheetSwitchItem switchItem = (ToDoBottomSheetSwitchItem) item;

        // The state is applied before this item's listener is attached, so binding does not call
        // it. A listener left from an earlier bind is detached first.
        _switch.setOnCheckedChangeListener(null);
        _switch.setChecked(switchItem.isOn());
        _switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchItem.getListener().onToggle(isChecked);
        });
    }
}
