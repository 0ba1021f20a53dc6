/*
 * Binds one reminder time bucket row in a schedule list: its name, its notification time, an icon,
 * and a summary of the to-do tasks in it that can be expanded. setupForDisplay reads the bucket's
 * tasks and the notification time zone from the shared data provider. It shifts the stored time by
 * the gap between the device zone and the notification zone before showing it. Tapping the row
 * opens a time picker through the picker provider, starting at that shown time. The picked time is
 * shifted back, wrapped into one day and sent to the data provider as seconds, with a spinner in
 * place of the time until the row is bound again.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class ManageScheduleRecyclerListBucketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TimePickerFragment.ITimePickerListener {

    private NotificationGroup _group;
    private final TextView _groupNameView;
    private final TextView _notificationTimeView;
    private final TextView _description;
    private ProgressBar _loadIcon;
    private ImageView _bucketIcon;
    private ManageScheduleDataFragment.IDataProvider _dataProvider;
    private ManageScheduleDisplayFragment.ITimePickerProvider _timePickerProvider;
    /**
     * Number of distinct task display names in the bucket; zero hides the description and stops it
     * from toggling.
     */
    private int _taskCount;
    private String _taskNames;
    private boolean _isDescriptionExpanded;
    /**
     * Seconds in one day (24 * 3600), used to wrap a shifted picked time toward the range 0 to
     * 86399.
     */
    private final int SECOND_OF_DAY = 86400;
    private PatientContext _patientContext;

    public ManageScheduleRecyclerListBucketViewHolder(View itemView, ManageScheduleDataFragment.IDataProvider dataProvider, ManageScheduleDisplayFragment.ITimePickerProvider timePickerProvider, PatientContext patientContext) {
        super(itemView);
        _groupNameView = (TextView)itemView.findViewById(R.id.wp_reminder_schedule_bucket_name);
        _notificationTimeView = (TextView) itemView.findViewById(R.id.wp_reminder_schedule_bucket_time);
        _description = (TextView)itemView.findViewById(R.id.wp_reminder_schedule_bucket_description);
        _loadIcon = (ProgressBar)itemView.findViewById(R.id.wp_reminder_schedule_bucket_loading_icon);
        _bucketIcon = (ImageView)itemView.findViewById(R.id.wp_reminder_schedule_bucket_icon);
        itemView.setOnClickListener(this);
        _description.setOnClickListener(this);
        _dataProvider = dataProvider;
        _timePickerProvider = timePickerProvider;
        _taskCount = 0;
        _taskNames = "";
        _isDescriptionExpanded = false;
        _patientContext = patientContext;
    }

    public void setupForDisplay(NotificationGroup notificationGroup){
        IPETheme theme = null;
        if (ContextProvider.get().getContext()!= null && ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }
        _groupNameView.setText(ToDoUtil.getDisplayNameForGroup(notificationGroup, getContext()));
        // The shifted date is formatted as hours and minutes in GMT, so the stored value acts as a
        // time of day counted from midnight GMT, not as a moment in the device zone.
        String displayTime = DateUtil.getDateString(getDisplayTimeForGroup(notificationGroup), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES, TimeZone.getTimeZone("GMT"));
        _notificationTimeView.setText(displayTime);
        // The branded tint marks the time as editable; it is used only when the patient context
        // allows editing and a theme exists, otherwise the time is black.
        if (ToDoUtil.hasSecurityToEditReminderSettings(_patientContext) && theme != null) {
            _notificationTimeView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        } else {
            _notificationTimeView.setTextColor(getContext().getResources().getColor(R.color.wp_Black));
        }

        _group = notificationGroup;

        // Task names are gathered only while _taskNames is empty. Each bind clears the stored
        // names and count first, so they are gathered again for the bound group.
        _taskNames = "";
        _taskCount = 0;
        if (_dataProvider != null && _taskNames.equals("")) {
            List<ToDoTasks.ToDoTaskItem> toDoTaskItems = _dataProvider.getCurrentToDoItemsForBucket(Long.toString(_group.getNumber()));
            // A set drops tasks that share a display name, so the count and the joined list hold
            // each name once, in the set's iteration order rather than item order.
            HashSet<String> taskNameHashset = new HashSet<String>();

            for (ToDoTasks.ToDoTaskItem taskItem : toDoTaskItems) {
                taskNameHashset.add(ToDoUtil.getTaskDisplayName(taskItem, getContext(), _patientContext));
            }
            _taskCount = taskNameHashset.size();
            _taskNames = ToDoUtil.StringUtil.combine(taskNameHashset, ", ");
        }
        // Each bind starts collapsed, so a recycled row does not keep the expanded state of the
        // bucket it showed before.
        _isDescriptionExpanded = false;
        _description.setText(getDescription());
        _description.setVisibility(_taskCount == 0 ? View.GONE : View.VISIBLE);
        // Clears the loading state left by onTimePicked; the saved time appears once the list
        // binds this row again.
        _loadIcon.setVisibility(View.INVISIBLE);
        _notificationTimeView.setVisibility(View.VISIBLE);
        setupBucketIcon();

    }

    private Context getContext() {
        return itemView.getContext();
    }


    @Override
    public void onClick(View view) {
        // Taps on the description only toggle it when there are tasks; any other tap opens the
        // picker, and only when editing is allowed and no web request is running.
        if (view.getId() == _description.getId() && _taskCount > 0) {
            toggleDescription();
        }
        else if (ToDoUtil.hasSecurityToEditReminderSettings(_patientContext) && !_dataProvider.isWebRequestInProgress()) {

            Calendar notificationTime = Calendar.getInstance();
            Date date = getDisplayTimeForGroup(_group);
            // The calendar reads hour and minute in GMT, matching the GMT formatting in
            // setupForDisplay, so the picker opens at the time shown in the row.
            notificationTime.setTimeZone(TimeZone.getTimeZone("GMT"));
            notificationTime.setTime(date);
            int hour = notificationTime.get(Calendar.HOUR_OF_DAY);
            int min = notificationTime.get(Calendar.MINUTE);
            if (_timePickerProvider != null) {
                _timePickerProvider.showTimePicker(hour, min, this);
            }
        }
    }

    @Override
    public void onTimeDismissed(boolean timeCanceled) {
        //no-op
    }

    @Override
    public boolean onTimePicked(TimePickerFragment pickerFragment, int hour, int minute) {
        boolean onTimePickedResult = false;
        // Negative values are rejected and the method returns false without saving.
        if (hour >=0 && minute >= 0){
            TimeZoneInfo notificationTimeZoneInfo = new TimeZoneInfo(_dataProvider.getTimeZoneSetting().getNotificationTimeZoneTitle());
            //Get number of seconds since GMT00. Subtract any offset from the current timezone.
            int timeOfDaySeconds = (hour*3600) + (minute*60) - ((ToDoUtil.getCurrentTimeZone().getMillisecondOffsetFromGMT()) - (notificationTimeZoneInfo.getMillisecondOffsetFromGMT()))/1000;
            // A result below zero gets one day added and one of a full day or more gets one day
            // taken off, so -3600 becomes 82800 and 90000 becomes 3600.
            if (timeOfDaySeconds < 0) {
                timeOfDaySeconds += SECOND_OF_DAY;
            }
            if (timeOfDaySeconds >= SECOND_OF_DAY){
                timeOfDaySeconds = timeOfDaySeconds - SECOND_OF_DAY;
            }
            // The spinner replaces the time while the save is pending; setupForDisplay swaps them
            // back.
            _loadIcon.setVisibility(View.VISIBLE);
            _notificationTimeView.setVisibility(View.INVISIBLE);
            if (_dataProvider != null) {
                _dataProvider.saveNotificationBucket(Long.toString(_group.getNumber()), timeOfDaySeconds);
            }
            onTimePickedResult = true;
        }
        return onTimePickedResult;
    }

    private void toggleDescription() {
        // Switches between the plural count summary and the comma-joined names, then announces the
        // new text so screen reader users hear the change.
        _isDescriptionExpanded = !_isDescriptionExpanded;
        _description.setText(getDescription());
        _description.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        _description.announceForAccessibility(_description.getText());
    }

    private String getDescription() {
        // The collapsed text fills the plural resource chosen by _taskCount with that count as a
        // string, for example "3" for three distinct names.
        return _isDescriptionExpanded ? _taskNames : String.format(getContext().getResources().getQuantityString(R.plurals.wp_todo_personalize_schedule_bucket_description, _taskCount), String.valueOf(_taskCount));
    }

    private Date getDisplayTimeForGroup(NotificationGroup group){
        // The personalized time wins over the default whenever it is set.
        Date time = getTime(group);
        TimeZoneInfo notificationTimeZoneInfo = new TimeZoneInfo(_dataProvider.getTimeZoneSetting().getNotificationTimeZoneTitle());
        TimeZoneInfo currentTimeZoneInfo = new TimeZoneInfo(TimeZone.getDefault().getID());
        // Adds the device-zone offset minus the notification-zone offset; with the device at GMT-5
        // and notifications at GMT-8 this adds three hours, so a stored 5:00 shows as 8:00.
        time = new Date(time.getTime()+(currentTimeZoneInfo.getMillisecondOffsetFromGMT()-notificationTimeZoneInfo.getMillisecondOffsetFromGMT()));
        return time;
    }

    private Date getTime(NotificationGroup group) {
        Date personalizedTime = group.getPersonalizedTime();
        return personalizedTime == null ? group.getDefaultTime() : personalizedTime;
    }

    /**
     * Picks the icon for the five released bucket ids; any other number leaves the image the view
     * already holds.
     */
    private void setupBucketIcon() {
        if (_group.getNumber() == NotificationGroup.ReleasedGroups.MORNING.getId()) {
            _bucketIcon.setImageResource(R.drawable.wp_icon_time_morning);
        }
        else if (_group.getNumber() == NotificationGroup.ReleasedGroups.MIDDAY.getId()) {
            _bucketIcon.setImageResource(R.drawable.wp_icon_time_midday);
        }
        else if (_group.getNumber() == NotificationGroup.ReleasedGroups.EVENING.getId()) {
            _bucketIcon.setImageResource(R.drawable.wp_icon_time_evening);
        }
        else if (_group.getNumber() == NotificationGroup.ReleasedGroups.BEDTIME.getId()) {
            _bucketIcon.setImageResource(R.drawable.wp_icon_time_bedtime);
        }
        else if (_group.getNumber() == NotificationGroup.ReleasedGroups.ANYTIME.getId()) {
            _bucketIcon.setImageResource(R.drawable.wp_icon_time_byendofday);
        }
    }
}
