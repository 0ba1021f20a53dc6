/*
 * Shows each monitored-for-arrival appointment as one row of a debug RecyclerView list.
 * onCreateViewHolder inflates the row layout and the ViewHolder looks up every child view once.
 * onBindViewHolder then fills those views for one list position. It picks beacon labels and values
 * (UUID, major, minor) or geofence labels and values (latitude, longitude, radius) from the
 * LocationUtil checks, then adds the arrival window times, the CSN and the org ID. The adapter
 * keeps the list passed to its constructor, not a copy, so counting and binding both read whatever
 * that list holds at the moment they run.
 */
package epic.mychart.android.library.location;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.List;

/**
 * Provides an adapter for supplying monitored appointment data to the debug fragment
 */
public class AppointmentMonitoringDebugAdapter extends RecyclerView.Adapter<AppointmentMonitoringDebugAdapter.ViewHolder> {
    /**
     * The caller's list, read directly on every count and bind. It must not be null, because
     * getItemCount and onBindViewHolder call size() on it; null entries are allowed and bind as
     * untouched rows.
     */
    private List<MonitoredForArrivalAppointment> _monitoredForArrivalAppointments;
    /**
     * This is a simple ViewHolder. It's only job is to hold the view items that will be programmatically populated later
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView regionTypeIcon;
        TextView firstIdentifierLabel;
        TextView firstIdentifierValue;
        TextView secondIdentifierLabel;
        TextView secondIdentifierValue;
        TextView thirdIdentifierLabel;
        TextView thirdIdentifierValue;
        TextView windowStartTime;
        TextView windowEndTime;
        TextView CSN;
        TextView orgId;

        /**
         * Looks up every child view by id once, so binding never searches the view tree again. The
         * inflated layout must contain all of these ids; a missing one leaves its field null, and
         * the first bind that writes to it throws.
         */
        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            regionTypeIcon = itemView.findViewById(R.id.wp_regionmonitor_regiontypeicon);
            firstIdentifierLabel = itemView.findViewById(R.id.wp_regionmonitor_firstidentifier_label);
            firstIdentifierValue = itemView.findViewById(R.id.wp_regionmonitor_firstidentifier_value);
            secondIdentifierLabel = itemView.findViewById(R.id.wp_regionmonitor_secondidentifier_label);
            secondIdentifierValue = itemView.findViewById(R.id.wp_regionmonitor_secondidentifier_value);
            thirdIdentifierLabel = itemView.findViewById(R.id.wp_regionmonitor_thirdidentifier_label);
            thirdIdentifierValue = itemView.findViewById(R.id.wp_regionmonitor_thirdidentifier_value);
            windowStartTime = itemView.findViewById(R.id.wp_regionmonitor_windowstarttime_value);
            windowEndTime = itemView.findViewById(R.id.wp_regionmonitor_windowendime_value);
            CSN = itemView.findViewById(R.id.wp_regionmonitor_CSN_value);
            orgId = itemView.findViewById(R.id.wp_regionmonitor_orgid_value);
        }
    }
    /**
     * Stores the list by reference, so later changes the caller makes to it show up here.
     */
    public AppointmentMonitoringDebugAdapter(List<MonitoredForArrivalAppointment> appointments) {
        _monitoredForArrivalAppointments = appointments;
    }

    @Override
    public AppointmentMonitoringDebugAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot set to false: the parent supplies layout params, but the
        // RecyclerView attaches the row itself. The cast needs the layout's root to be a
        // ViewGroup, because the ViewHolder constructor takes one.
        ViewGroup lItemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wp_apt_monitoring_debug_list_item, parent, false);
        return new ViewHolder(lItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //guard against mismatches in sizes that could happen
        if(position >= _monitoredForArrivalAppointments.size()) {
            // Holders are recycled, so returning here or on a null entry leaves the row showing
            // whatever an earlier binding put there.
            return;
        }
        // The size check above keeps this get inside the list's bounds, even if the list shrank
        // after the last getItemCount call.
        MonitoredForArrivalAppointment lCurrent = _monitoredForArrivalAppointments.get(position);
        if(lCurrent == null) {
            return;
        }

        //set up data for regions monitored directly via bluetooth beacon regions
        if(LocationUtil.willUseBluetoothBeaconAppointmentArrival(lCurrent)) {
            // Beacon rows get the bluetooth icon and beacon labels, which overwrite whatever a
            // recycled holder last showed.
            holder.regionTypeIcon.setImageResource(R.drawable.wp_icon_bluetooth);

            holder.firstIdentifierLabel.setText("UUID");
            holder.secondIdentifierLabel.setText("Major Value");
            holder.thirdIdentifierLabel.setText("Minor Value");

            // Any beacon identifier that is null or empty shows as "None", through getValueOrNone.
            holder.firstIdentifierValue.setText(getValueOrNone(lCurrent.getIBeaconUUID()));
            holder.secondIdentifierValue.setText(getValueOrNone(lCurrent.getIBeaconMajorValue()));
            holder.thirdIdentifierValue.setText(getValueOrNone(lCurrent.getIBeaconMinorValue()));
        }
        //set up data for regions monitored directly via geolocation regions
        else {
            // Rows that use neither beacons nor a geofence are cleared, with no icon and no text.
            if(!LocationUtil.willUseGeolocationAppointmentArrival(lCurrent) || lCurrent.getMyChartGeofence() == null) {
                // This branch must blank the time, CSN and org ID fields as well, because the
                // return below skips the shared section at the end of the method; otherwise a
                // recycled row would keep another appointment's values.
                holder.regionTypeIcon.setImageDrawable(null);
                holder.firstIdentifierLabel.setText("");
                holder.secondIdentifierLabel.setText("");
                holder.thirdIdentifierLabel.setText("");
                holder.firstIdentifierValue.setText("");
                holder.secondIdentifierValue.setText("");
                holder.thirdIdentifierValue.setText("");
                holder.windowStartTime.setText("");
                holder.windowEndTime.setText("");
                holder.CSN.setText("");
                holder.orgId.setText("");
                return;
            }
            // A geofence row is reached only when geolocation arrival applies and the geofence is
            // non-null, so the getMyChartGeofence calls below cannot hit a null geofence.
            holder.regionTypeIcon.setImageResource(R.drawable.wp_icon_location);

            holder.firstIdentifierLabel.setText("Latitude");
            holder.secondIdentifierLabel.setText("Longitude");
            holder.thirdIdentifierLabel.setText("Radius");

            // String.valueOf turns each coordinate into text first, so getValueOrNone substitutes
            // "None" only if that text is empty.
            holder.firstIdentifierValue.setText(getValueOrNone(String.valueOf(lCurrent.getMyChartGeofence().getLat())));
            holder.secondIdentifierValue.setText(getValueOrNone(String.valueOf(lCurrent.getMyChartGeofence().getLong())));
            holder.thirdIdentifierValue.setText(getValueOrNone(String.valueOf(lCurrent.getMyChartGeofence().getRadius())));
        }

        //set up values common to both types of arrival region
        holder.windowStartTime.setText(getValueOrNone(lCurrent.getArrivalWindowStartTime().toString()));
        // The second time field shows the appointment start time, so the displayed window runs
        // from the arrival window start to the appointment start. Both times must be non-null,
        // because toString runs before the "None" check.
        holder.windowEndTime.setText(getValueOrNone(lCurrent.getAppointmentStartTime().toString()));
        // Beacon and geofence rows both reach this point, so their CSN and org ID are always
        // rewritten here.
        holder.CSN.setText(getValueOrNone(lCurrent.getCsn()));
        holder.orgId.setText(getValueOrNone(lCurrent.getOrgID()));

    }

    /**
     * Replaces a missing value with visible text, using StringUtil.isNullOrEmpty: null or "" gives
     * "None", and "abc" gives "abc".
     */
    private String getValueOrNone(String value)  {
        if(StringUtil.isNullOrEmpty(value)) {
            return "None";
        }
        else {
            return value;
        }
    }
    @Override
    public int getItemCount() {
        // Reports the live size of the shared list; the position check in onBindViewHolder covers
        // a list that shrinks after this count is taken.
        return _monitoredForArrivalAppointments.size();
    }


}
