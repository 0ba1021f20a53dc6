package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the time zone settings from the API
 */
public class TimeZoneSetting {

    @SerializedName("AlertWhenTimeZoneDiffers")
    private boolean _alertWhenTimeZoneDiffers = false;
    @SerializedName("AvailableTimeZones")
    private List<String> _availableTimeZoneTitles = new ArrayList<>();
    @SerializedName("NotificationTimeZoneTitle")
    private String _notificationTimeZoneTitle;
    @SerializedName("ServerTimeZoneTitle")
    private String _serverTimeZoneTitle;

    /**
     * Gson calls this constructor, so a title missing from the JSON keeps the device time zone
     * title set here. The alert flag stays false.
     */
    public TimeZoneSetting() {
        _notificationTimeZoneTitle = ToDoUtil.getCurrentTimeZone().getTitle();
        _serverTimeZoneTitle = ToDoUtil.getCurrentTimeZone().getTitle();
    }
    /**
     * Neither argument may be null, because getTitle is called on each. The alert flag stays
     * false.
     */
    public TimeZoneSetting(TimeZoneInfo notificationTimeZone, TimeZoneInfo serverTimeZone) {
        _notificationTimeZoneTitle = notificationTimeZone.getTitle();
        _serverTimeZoneTitle = serverTimeZone.getTitle();
    }
    public TimeZoneSetting(String notificationTimeZoneTitle, String serverTimeZoneTitle, boolean alertWhenTimeZoneDiffers) {
        _notificationTimeZoneTitle = notificationTimeZoneTitle;
        _serverTimeZoneTitle = serverTimeZoneTitle;
        _alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }
    /**
     * Updates the local copy of the current notification time zone title.
     * 
     *      This does not upload an updated time zone setting to the server
     */
    public void setNewNotificationTimeZone(TimeZoneInfo newTimeZone) {
        _notificationTimeZoneTitle = newTimeZone.getTitle();
    }
    /**
     * Gets the current notification time zone, or the device time zone if there is no value on file
     */
    public TimeZoneInfo getNotificationTimeZone() {
        // A null, empty or whitespace-only title falls back to the device time zone. Each call
        // builds a new TimeZoneInfo.
        if (StringUtils.isNullOrWhiteSpace(_notificationTimeZoneTitle)) {
            return ToDoUtil.getCurrentTimeZone();
        }
        return new TimeZoneInfo(_notificationTimeZoneTitle);
    }
    /**
     * Gets the server time zone, or the device time zone if there is no value on file
     */
    public TimeZoneInfo getServerTimeZone() {
        // Same fallback rule as getNotificationTimeZone. A blank server title yields the device
        // zone, so the two zones then compare equal.
        if (StringUtils.isNullOrWhiteSpace(_serverTimeZoneTitle)) {
            return ToDoUtil.getCurrentTimeZone();
        }
        return new TimeZoneInfo(_serverTimeZoneTitle);
    }
    /**
     * Gets a boolean value representing whether to alert the user when their time zone differs from their server's time zone
     */
    public boolean isAlertWhenTimeZoneDiffers() {
        return _alertWhenTimeZoneDiffers;
    }
    /**
     * Sets whether or not to alert the user when their current time zone is different than their server's time zone
     */
    public void setAlertWhenTimeZoneDiffers(boolean alertWhenTimeZoneDiffers) {
        _alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }
    /**
     * Gets a list of string time zone titles representing the time zones that are available to the user to choose from
     */
    public List<String> getAvailableTimeZoneTitles() {
        // Returns the stored list itself, so changes made by the caller alter this setting.
        return _availableTimeZoneTitles;
    }
    /**
     * Manually sets the notification time zone title.
     */
    public void setNotificationTimeZoneTitle(String title) {
        _notificationTimeZoneTitle = title;
    }

    /**
     * Gets a local copy of the notification time zone title, falling back to the device time zone if none is on file.
     * 
     *      This value is not a real-time value
     */
    public String getNotificationTimeZoneTitle() {
        // Unlike getNotificationTimeZone, this stores the fallback title. Later calls keep
        // returning it even if the device time zone changes.
        if(StringUtils.isNullOrWhiteSpace(_notificationTimeZoneTitle)) {
            _notificationTimeZoneTitle = ToDoUtil.getCurrentTimeZone().getTitle();
        }
        return _notificationTimeZoneTitle;
    }
}
