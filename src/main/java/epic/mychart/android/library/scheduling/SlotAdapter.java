/*
 * Binds a list of Slot objects to rows of the wp_sch_slot layout, showing each slot's time, a
 * department name and a provider name, and highlighting one selected row. ListItemAdapter drives
 * the two hooks: getHolder finds a row's child views and setViewFromHolder fills them for position
 * i. The selected position is adapter state set from outside and read on every bind.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DateUtil.DateFormatType;

import java.util.ArrayList;
import java.util.List;

public class SlotAdapter extends ListItemAdapter<Slot> {
    /**
     * -1 matches no position, since list positions start at 0, so at first no row is highlighted.
     */
    private int _selectedPosition = -1;

    public SlotAdapter(Context context, List<Slot> slots) {
        super(context, R.layout.wp_sch_slot, slots);
    }

    @Override
    protected Object getHolder(View view) {
        // Reuses a ViewHolder stored as the view's tag when there is one; otherwise looks up the
        // four child views by id.
        ViewHolder vh = (ViewHolder)view.getTag();
        if (vh == null) {
            vh = new ViewHolder();
            vh._slotCell = view.findViewById(R.id.Slot_Cell);
            vh._slotDepartment = (TextView) view.findViewById(R.id.Slot_Department);
            vh._slotProvider = (TextView) view.findViewById(R.id.Slot_Provider);
            vh._slotTime = (TextView) view.findViewById(R.id.Slot_Time);
        }
        return vh;
    }

    @Override
    protected void setViewFromHolder(int i, Slot dataObject, Object holder, Context context) {
        ViewHolder vh = (ViewHolder)holder;

        vh._slotTime.setText(DateUtil.dateToString(null, dataObject.getTime(), DateFormatType.TIME));

        ArrayList<SlotAppointment> appointments = dataObject.getAppointments();
        ArrayList<SlotAppointmentPool> pools;
        SlotAppointment appointment;
        SlotAppointmentPool pool;
        ArrayList<SlotAppointmentPoolOption> options;
        SlotAppointmentPoolOption option;
        // Both strings stay empty unless the chain below reaches a first option; && stops at the
        // first null or empty list, so each get(0) runs only after its list has passed the checks.
        String departmentString = "";
        String providerString = "";

        // Department and provider come from the first option of the first pool of the first appointment
        if (appointments != null && !appointments.isEmpty() && (appointment = dataObject.getAppointments().get(0)) != null &&
            (pools = appointment.getPools()) != null && !pools.isEmpty() && (pool = appointment.getPools().get(0)) != null &&
            (options = pool.getOptions()) != null && !options.isEmpty() && (option = pool.getOptions().get(0)) != null) {
            Resource r = option.getResource();
            departmentString = r.getDepartment().getName();
            providerString = r.getProvider().getName();
        }

        vh._slotDepartment.setText(departmentString);
        vh._slotProvider.setText(providerString);

        // Only the row whose position equals the stored selection gets the highlight color; every
        // other row is set to clear, which also resets a reused view that was highlighted before.
        if (_selectedPosition == i) {
            vh._slotCell.setBackgroundColor(AndroidApi.getColor(getContext(), R.color.wp_schedule_selected_time));
        }
        else {
            vh._slotCell.setBackgroundColor(AndroidApi.getColor(getContext(), R.color.wp_Clear));
        }
    }

    /**
     * Only stores the index; a row's color changes when setViewFromHolder next binds it.
     */
    public void set_selectedPosition(int _selectedPosition) {
        this._selectedPosition = _selectedPosition;
    }

    private class ViewHolder {
        public TextView _slotDepartment;
        public TextView _slotProvider;
        public TextView _slotTime;
        public View _slotCell;
    }
}
