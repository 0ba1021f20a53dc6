/*
 * Adapts the reminder schedule into a RecyclerView list: one header row, one row per notification
 * bucket and, when the organization has the time zone customization feature, a final time zone
 * row. Rows are read live from the data provider set after construction, so counts and positions
 * follow its current bucket list. Position 0 is the header, positions 1 to n are buckets at index
 * position minus 1, and position n+1 is the time zone row. Payload binds let the time zone row
 * update one part without a full rebind.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.ArrayList;
import java.util.List;

public class ManageScheduleRecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ManageScheduleDataFragment.IDataProvider _dataProvider;
    private ManageScheduleDisplayFragment.ITimePickerProvider _timePickerProvider;
    private PatientContext _patientContext;
    private Fragment _fragment;
    /**
     * Read once in the constructor; when true, it adds the time zone row to the item count.
     */
    private boolean _hasAccessToTimeZoneFeatures;
    /**
     * Passed to the time zone row on a full bind so the row can show that an update is in
     * progress.
     */
    public boolean _isTimeZoneUpdating;

    public ManageScheduleRecyclerListAdapter(PatientContext patientContext, Fragment fragment) {
        _patientContext = patientContext;
        _fragment = fragment;
        // patientContext must be non-null and have an organization, or construction fails.
        _hasAccessToTimeZoneFeatures = patientContext
                .getOrganization()
                .isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
    }

    public void setDataProvider(ManageScheduleDataFragment.IDataProvider dataProvider) {
        _dataProvider = dataProvider;
    }

    public void setTimePickerProvider(ManageScheduleDisplayFragment.ITimePickerProvider timePickerProvider) {
        _timePickerProvider = timePickerProvider;
    }

    /**
     * Maps a bucket number to its row, one past its list index because of the header. Example:
     * buckets numbered [1, 4, 7] and "4" give index 1, so row 2. Returns -1 without a provider or
     * a match, and bucketNumber must parse as a long.
     */
    public int getAdapterPositionForBucketNumber(String bucketNumber) {
        if (_dataProvider != null) {
            long b = Long.valueOf(bucketNumber);
            List<NotificationGroup> buckets = _dataProvider.getNotificationBuckets();
            for (int i = 0; i < buckets.size(); i++)
            {
                if (buckets.get(i).getNumber() == b) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * This is the time zone row only when the feature is available; otherwise it is the last
     * bucket row.
     */
    public int getAdapterPositionForTimeZoneSection() {
        return getItemCount() - 1;
    }

    /**
     * Requires the data provider to be set; for three buckets this returns [1, 2, 3].
     */
    public List<Integer> getBucketCellPositions()
    {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < _dataProvider.getNotificationBuckets().size(); i++) {
            positions.add(i + 1); // NOTE: Taking header cell into account
        }
        return positions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Matches the enum values returned by getItemViewType; an unknown type yields null.
        if (viewType == ManageScheduleRecyclerListViewType.Header.value) {
            View view = inflater.inflate(R.layout.wp_cpn_manage_reminders_header_fragment, parent, false);
            return new ManageScheduleRecyclerListHeaderViewHolder(view);
        } else if (viewType == ManageScheduleRecyclerListViewType.ScheduleList.value) {
            View view = inflater.inflate(R.layout.wp_cpn_manage_reminders_group_cell, parent, false);
            return new ManageScheduleRecyclerListBucketViewHolder(view,
                                                                  _dataProvider,
                                                                  _timePickerProvider,
                                                                  _patientContext);
        } else if (viewType == ManageScheduleRecyclerListViewType.TimeZoneSection.value) {
            View view = inflater.inflate(R.layout.wp_cpn_time_zone_settings_fragment, parent, false);
            return new ManageScheduleRecyclerListTimeZoneSectionViewHolder(view, _dataProvider, _patientContext);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with three buckets: row 0 is the header, rows 1 to 3 are buckets, and row 4 is
        // the time zone section.
        if (position == 0) {
            return ManageScheduleRecyclerListViewType.Header.value;
        }
        else if(position > _dataProvider.getNotificationBuckets().size()) {
            return ManageScheduleRecyclerListViewType.TimeZoneSection.value;
        }
        return ManageScheduleRecyclerListViewType.ScheduleList.value;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Without a provider, rows are left unbound.
        if (_dataProvider != null) {
            if (position == 0) {
                SetupReminderGroupHeaderRow(holder);
            }
            else if(position > _dataProvider.getNotificationBuckets().size()) {
                TimeZoneSetting setting = _dataProvider.getTimeZoneSetting();
                ((ManageScheduleRecyclerListTimeZoneSectionViewHolder)holder).setupForDisplay(setting, _isTimeZoneUpdating);
            }
            else {
                NotificationGroup notificationGroup = _dataProvider.getNotificationBuckets().get(position - 1); // NOTE: Taking header cell into account
                ((ManageScheduleRecyclerListBucketViewHolder) holder).setupForDisplay(notificationGroup);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list falls back to a full bind. Payloads for rows other than the time
        // zone row are ignored, so partial updates must target that position.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        }
        else if (position > _dataProvider.getNotificationBuckets().size()){
            for (Object payload : payloads){
                // Each payload must be a PartialUpdatePayload. Its value must be a Boolean for an
                // alert change and a String for a time zone change, and it is not read for the
                // changing state.
                PartialUpdatePayload p = (PartialUpdatePayload) payload;
                if (p.getPartialUpdateType() == PartialUpdateType.AlertWhenTimeZoneDifferDidChange) {
                    ((ManageScheduleRecyclerListTimeZoneSectionViewHolder)holder).updateAlertSwitchDisplay((Boolean)p.getPartialUpdateValue());
                }
                else if(p.getPartialUpdateType() == PartialUpdateType.NotificationTimeZoneDidChange) {
                    ((ManageScheduleRecyclerListTimeZoneSectionViewHolder)holder).updateNotificationTimeZoneDisplay((String)p.getPartialUpdateValue());
                }
                else if(p.getPartialUpdateType() == PartialUpdateType.NotificationTimeZoneIsChanging) {
                    ((ManageScheduleRecyclerListTimeZoneSectionViewHolder)holder).setNotificationTimeZoneCellLoading();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: three buckets with the feature gives 3 + 1 + 1 = 5. With no provider, the count
        // is 1 when the feature is on and 0 when it is off.
        int rtnNum = 0;
        if (_dataProvider != null) {
            rtnNum = _dataProvider.getNotificationBuckets().size() + 1;
        }
        if(_hasAccessToTimeZoneFeatures) {
            rtnNum += 1;
        }
        return rtnNum;
    }

    private void SetupReminderGroupHeaderRow(RecyclerView.ViewHolder holder) {
        String helpText;
        // Users without edit security get the no-security text; a proxy user gets text formatted
        // with the patient's nickname; anyone else gets the generic help text.
        if (ToDoUtil.hasSecurityToEditReminderSettings(_patientContext)) {
           if (_patientContext.isPatientProxy()) {
                helpText = String.format(_fragment
                                .getContext()
                                .getString(R.string.wp_todo_personalize_schedule_helptext_patient),
                        _patientContext.getPatient().getNickname());
            } else {
                helpText = _fragment.getContext().getString(R.string.wp_todo_personalize_schedule_helptext);
            }
        } else {
            helpText = _fragment.getContext().getString(R.string.wp_todo_personalize_onoff_no_security);
        }

        ((ManageScheduleRecyclerListHeaderViewHolder)holder).setupForDisplay(helpText);
    }

    /**
     * Builds the payload objects read by the three-argument onBindViewHolder.
     */
    public PartialUpdatePayload buildPartialUpdatePayload(PartialUpdateType partialUpdateType, Object partialUpdateValue){
        return new PartialUpdatePayload(partialUpdateType, partialUpdateValue);
    }

    /**
     * Numeric view types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private enum ManageScheduleRecyclerListViewType {
        Header(1),
        ScheduleList(2),
        TimeZoneSection(3);

        private int value;
        ManageScheduleRecyclerListViewType(int value) {
            this.value = value;
        }
    }

    /**
     * Non-static inner class, so each payload holds a reference to its adapter; the type tells the
     * time zone row which part to change.
     */
    public class PartialUpdatePayload {
        private PartialUpdateType _partialUpdateType;
        private Object _partialUpdateValue;

        public PartialUpdatePayload(PartialUpdateType partialUpdateType, Object partialUpdateValue) {
            _partialUpdateType = partialUpdateType;
            _partialUpdateValue = partialUpdateValue;
        }

        public PartialUpdateType getPartialUpdateType() {
            return _partialUpdateType;
        }

        public Object getPartialUpdateValue() {
            return _partialUpdateValue;
        }
    }

    /**
     * Names which part of the time zone row a payload updates.
     */
    public enum PartialUpdateType {
        AlertWhenTimeZoneDifferDidChange,
        NotificationTimeZoneIsChanging,
        NotificationTimeZoneDidChange,
    }
}
