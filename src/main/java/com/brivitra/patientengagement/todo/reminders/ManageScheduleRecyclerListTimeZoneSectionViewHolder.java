/*
 * Binds the time zone section of the schedule list, which has a row naming the notification time
 * zone and a row with a switch that alerts when time zones differ. setupForDisplay fills both rows
 * from a TimeZoneSetting, words the switch texts for a proxy, and turns each row on or off under
 * its own edit permission. Clicks go to the shared data provider: the switch row sends the flipped
 * value and shows a spinner, and the zone row opens the time zone list. updateAlertSwitchDisplay
 * and updateNotificationTimeZoneDisplay end those loading states, and
 * setNotificationTimeZoneCellLoading starts the zone row's one.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

public class ManageScheduleRecyclerListTimeZoneSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View _sectionView;
    private ManageScheduleDataFragment.IDataProvider _dataProvider;
    private PatientContext _patientContext;

    private LinearLayout _notificationTimeZoneRow;
    private TextView _notificationTimeZone;
    private ProgressBar _notificationTimeZoneLoading;

    private LinearLayout _alertWhenTimeZoneDiffersRow;
    private Switch _alertWhenTimeZoneDiffersSwitch;
    private TextView _alertWhenTimeZoneDiffersSwitchLabel;
    private TextView _alertWhenTimeZoneDiffersSwitchFooter;
    private ProgressBar _alertWhenTimeZoneDiffersLoading;
    private ImageView _alertWhenTiimeZoneDiffersIcon;


    public ManageScheduleRecyclerListTimeZoneSectionViewHolder(View itemView, ManageScheduleDataFragment.IDataProvider dataProvider, PatientContext patientContext){
        super(itemView);
        _sectionView = itemView;
        _dataProvider = dataProvider;
        _patientContext = patientContext;

        _notificationTimeZoneRow = (LinearLayout) itemView.findViewById(R.id.wp_notification_time_zone_row);
        _notificationTimeZone = (TextView) itemView.findViewById(R.id.wp_notification_time_zone_textview);
        _notificationTimeZoneLoading = (ProgressBar) itemView.findViewById(R.id.wp_notification_time_zone_loading_icon);

        _alertWhenTimeZoneDiffersRow = (LinearLayout) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_row);
        _alertWhenTimeZoneDiffersSwitch = (Switch) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_switch);
        _alertWhenTimeZoneDiffersSwitchLabel = (TextView) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_label);
        _alertWhenTimeZoneDiffersSwitchFooter = (TextView) itemView.findViewById(R.id.wp_todo_toggle_alertwhentimezonediffers_footer);
        _alertWhenTimeZoneDiffersLoading = (ProgressBar) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_switch_loading_icon);
        _alertWhenTiimeZoneDiffersIcon = (ImageView) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_switch_icon);

    }

    public void setupForDisplay(TimeZoneSetting timeZoneSetting, boolean timeZoneSettingRequestInProgress) {
        IPETheme theme = null;
        if (ContextProvider.get().getContext()!= null && ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }
        // The label is the zone's city name followed by its short name in parentheses;
        // updateNotificationTimeZoneDisplay builds it the same way.
        TimeZoneInfo timeZoneInfo = new TimeZoneInfo(timeZoneSetting.getNotificationTimeZoneTitle());
        String timeZoneText = timeZoneInfo.getCityName()+ " (" + timeZoneInfo.getShortName() + ")";
        _notificationTimeZone.setText(timeZoneText);

        _alertWhenTimeZoneDiffersSwitch.setChecked(timeZoneSetting.isAlertWhenTimeZoneDiffers());

        // For a proxy, the label and footer are formatted with the patient's nickname; otherwise
        // the layout's own texts stay.
        if (_patientContext.isPatientProxy()){
            String footerText = String.format(getContext().getString(R.string.wp_todo_toggle_alertwhentimezonediffers_footer_subject), _patientContext.getPatient().getNickname());
            _alertWhenTimeZoneDiffersSwitchFooter.setText(footerText);

            String labelText = String.format(getContext().getString(R.string.wp_todo_toggle_alertwhentimezonediffers_subject), _patientContext.getPatient().getNickname());
            _alertWhenTimeZoneDiffersSwitchLabel.setText(labelText);
        }

        // Editing the zone needs both the edit permission and a theme; without either, the name
        // turns grey and the row stops taking clicks.
        if (ToDoUtil.hasSecurityToEditReminderSettings(_patientContext) && theme != null) {
            _notificationTimeZone.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            _notificationTimeZoneRow.setOnClickListener(this);
            _notificationTimeZoneRow.setEnabled(true);
        }
        else {
            _notificationTimeZone.setTextColor(getContext().getResources().getColor(R.color.wp_Grey));
            _notificationTimeZoneRow.setClickable(false);
            _notificationTimeZone.setEnabled(false);
        }

        // The alert row is gated by the own-settings permission, separate from the one for the
        // zone row, and also needs a theme.
        if (ToDoUtil.hasSecurityToEditOwnReminderSettings(_patientContext) && theme != null) {
            _alertWhenTimeZoneDiffersRow.setEnabled(true);
            _alertWhenTimeZoneDiffersRow.setOnClickListener(this);
        }
        else {
            _alertWhenTimeZoneDiffersSwitchLabel.setEnabled(false);
            _alertWhenTimeZoneDiffersRow.setClickable(false);
        }

        // Each bind clears the alert row's spinner so the switch icon shows again.
        _alertWhenTimeZoneDiffersLoading.setVisibility(View.INVISIBLE);
        _alertWhenTiimeZoneDiffersIcon.setVisibility(View.VISIBLE);

        // The zone row's spinner follows the caller's flag, so a pending time zone request still
        // shows after a rebind.
        if (!timeZoneSettingRequestInProgress) {
            _notificationTimeZoneLoading.setVisibility(View.INVISIBLE);
            _notificationTimeZone.setVisibility(View.VISIBLE);
        }
        else {
            _notificationTimeZoneLoading.setVisibility(View.VISIBLE);
            _notificationTimeZone.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        // All clicks are ignored while the provider reports a web request in progress.
        if (_dataProvider.isWebRequestInProgress()) {
            return;
        }
        if (v.getId() == R.id.wp_alert_when_time_zone_differs_row) {
            // Permissions are checked again at click time, because a listener set in an earlier
            // bind stays attached after setClickable(false).
            if (!ToDoUtil.hasSecurityToEditOwnReminderSettings(_patientContext)) {
                return;
            }
            _alertWhenTimeZoneDiffersLoading.setVisibility(View.VISIBLE);
            _alertWhenTiimeZoneDiffersIcon.setVisibility(View.INVISIBLE);
            // The switch flips before the request is sent, and its new state is the value saved;
            // the spinner stays until updateAlertSwitchDisplay sets the final value.
            _alertWhenTimeZoneDiffersSwitch.setChecked(!_alertWhenTimeZoneDiffersSwitch.isChecked());
            _dataProvider.updateTimeZoneAlertSetting(_alertWhenTimeZoneDiffersSwitch.isChecked());
        } else if (v.getId() == R.id.wp_notification_time_zone_row) {
            if (!ToDoUtil.hasSecurityToEditReminderSettings(_patientContext)) {
                return;
            }
            // Opens the zone list through the provider, passing the current notification zone
            // title.
            _dataProvider.openTimeZoneListActivity(_dataProvider.getTimeZoneSetting().getNotificationTimeZoneTitle());
        }

    }
    /**
     * Sets the switch to the given value and ends the alert row's loading state begun in onClick.
     */
    public void updateAlertSwitchDisplay(boolean isChecked){
        _alertWhenTimeZoneDiffersSwitch.setChecked(isChecked);
        _alertWhenTimeZoneDiffersLoading.setVisibility(View.INVISIBLE);
        _alertWhenTiimeZoneDiffersIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the new zone label and ends the zone row's loading state set by
     * setNotificationTimeZoneCellLoading or by setupForDisplay.
     */
    public void updateNotificationTimeZoneDisplay(String notificationTimeZoneTitle){
        TimeZoneInfo timeZoneInfo = new TimeZoneInfo(notificationTimeZoneTitle);
        String timeZoneText = timeZoneInfo.getCityName()+ " (" + timeZoneInfo.getShortName() + ")";
        _notificationTimeZone.setText(timeZoneText);
        _notificationTimeZoneLoading.setVisibility(View.INVISIBLE);
        _notificationTimeZone.setVisibility(View.VISIBLE);
    }

    public void setNotificationTimeZoneCellLoading(){
        _notificationTimeZoneLoading.setVisibility(View.VISIBLE);
        _notificationTimeZone.setVisibility(View.INVISIBLE);
    }

    private Context getContext(){
        return itemView.getContext();
    }
}
