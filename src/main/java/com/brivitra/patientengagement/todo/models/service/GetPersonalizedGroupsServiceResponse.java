package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that represents the response to the get personalized groups service call.
 */
public class GetPersonalizedGroupsServiceResponse {
    @SerializedName("PersonalizedGroups")
    private List<NotificationGroup> groupList = new ArrayList<>();

    /**
     * These three fields are combined by getUserTimeZoneSetting into one TimeZoneSetting.
     */
    @SerializedName("NotificationTimeZoneTitle")
    String _notificationTimeZone = "";
    @SerializedName("ServerTimeZoneTitle")
    String _serverTimeZoneTitle = "";
    @SerializedName("AlertWhenTimeZoneDiffers")
    boolean _alertWhenTimeZoneDiffers = false;

    /**
     * @return A list of {@link NotificationGroup}
     */
    public List<NotificationGroup> getGroupList() {
        return groupList;
    }

    /**
     * @return The current {@link TimeZoneSetting}
     */
    public TimeZoneSetting getUserTimeZoneSetting() {
        // Builds a new object on every call, so changes made to the returned setting are not
        // stored back here.
        return new TimeZoneSetting(_notificationTimeZone, _serverTimeZoneTitle, _alertWhenTimeZoneDiffers);
    }

    /**
     * Replaces the list reference as given. A null argument is stored and later returned by
     * getGroupList.
     */
    public void setGroupList(List<NotificationGroup> groupList) {
        this.groupList = groupList;
    }
}
