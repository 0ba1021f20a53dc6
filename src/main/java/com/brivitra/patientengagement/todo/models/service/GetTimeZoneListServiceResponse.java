package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A class that represents the Service response to a time zone list request.
 */
public class GetTimeZoneListServiceResponse {
    /**
     * The server sends plain time zone keys. They are wrapped into TimeZoneInfo objects only when
     * read.
     */
    @SerializedName("TimeZones")
    private ArrayList<String> _timeZones = new ArrayList<>();

    /**
     * @return A list of {@link TimeZoneInfo} built from the time zone keys in the response.
     */
    public ArrayList<TimeZoneInfo> getTimeZones() {
        // A new list is built on each call, so adding to or removing from it leaves the stored
        // keys unchanged.
        ArrayList<TimeZoneInfo> timeZones = new ArrayList<>();
        for (String item : _timeZones) {
            TimeZoneInfo timeZone = new TimeZoneInfo(item);
            timeZones.add(timeZone);
        }
        return timeZones;
    }
}
