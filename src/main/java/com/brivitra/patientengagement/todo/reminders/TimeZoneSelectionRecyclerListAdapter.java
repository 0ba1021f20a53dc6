/*
 * Feeds time zone rows to the host fragment's RecyclerView and gives each view holder the
 * fragment, so a tapped row can report back to it. The fragment hands in whole lists through
 * updateData and then calls notifyDataSetChanged itself. The fragment also reads the list back
 * through getData when it filters. When a row is bound, the adapter counts the rows flagged
 * selected or current. That count is the position that gets the "other" header.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.util.ArrayList;

public class TimeZoneSelectionRecyclerListAdapter extends RecyclerView.Adapter<TimeZoneSelectionRecyclerListViewHolder> {
    private ArrayList<TimeZoneInfo> _timeZones = new ArrayList<>();
    private TimeZoneSelectionHostFragment _fragment;

    public TimeZoneSelectionRecyclerListAdapter(TimeZoneSelectionHostFragment fragment) {
        _fragment = fragment;
    }

    public ArrayList<TimeZoneInfo> getData() {
        return _timeZones;
    }

    public void updateData(ArrayList<TimeZoneInfo> timeZones) {
        // Keeps the caller's list itself, not a copy, and sends no notification.
        _timeZones = timeZones;
    }

    @Override
    public TimeZoneSelectionRecyclerListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_cpn_time_zone_selection_row, parent, false);
        return new TimeZoneSelectionRecyclerListViewHolder(view, _fragment);
    }

    @Override
    public void onBindViewHolder(TimeZoneSelectionRecyclerListViewHolder holder, int position) {
        TimeZoneInfo timeZone = _timeZones.get(position);

        // This is the index just past the flagged rows. For example, if the selected zone differs
        // from the current zone and both are in the list, the count is 2, so position 2 is
        // flagged. If selected equals current and both flags appear, one row covers both and the
        // count is 1. In any other case where selected equals current, it stays 0.
        int expectedCurrentOrSelectedRow = 0;

        //when the selected time zone is the device's time zone, the current and selected rows count as 1 item, and only if both are in the list
        if (isCurrentTimeZoneSelected()) {
            if (isSelectedInList() && isCurrentInList()) {
                expectedCurrentOrSelectedRow = 1;
            }
        } else {
            if(isSelectedInList()){
                expectedCurrentOrSelectedRow++;
            }
            if(isCurrentInList()){
                expectedCurrentOrSelectedRow++;
            }
        }

        boolean isCurrentOrSelectedRow = position == expectedCurrentOrSelectedRow;

        holder.setupForDisplay(timeZone, isCurrentOrSelectedRow);
    }

    @Override
    public int getItemCount() {
        return _timeZones.size();
    }

    private boolean isCurrentTimeZoneSelected() {
        // This compares with TimeZoneInfo.equals, not with the isSelected or isCurrent flags.
        return _fragment.getSelectedTimeZone().equals(_fragment.getCurrentTimeZone());
    }

    private boolean isSelectedInList() {
        // Scans the whole list on every bind, so each bind costs time in proportion to the list
        // length.
        for (TimeZoneInfo timeZoneInfo : _timeZones) {
            if (timeZoneInfo.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private boolean isCurrentInList() {
        for (TimeZoneInfo timeZoneInfo : _timeZones) {
            if (timeZoneInfo.isCurrent()) {
                return true;
            }
        }
        return false;
    }
}
