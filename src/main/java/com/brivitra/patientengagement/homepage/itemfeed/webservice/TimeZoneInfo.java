package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 *  Represents the time zone info which contains the time zone marker, the offset and whether the device prefers the 24 hour time setting.
 */

class TimeZoneInfo
{
    @SerializedName("TimeZoneMarker")
    private String _timeZoneMarker;
    @SerializedName("OffsetFromUTC")
    private int _timeZoneOffsetFromUTC;
    @SerializedName("Use24HourFormat")
    private boolean _use24HourFormat;

    /**
     * The offset, the short name and the daylight flag are all read at the same instant, so they
     * stay consistent with each other.
     */
    TimeZoneInfo(Context context)
    {
        Date date = new Date();
        long epoch = date.getTime();
        TimeZone timeZone = TimeZone.getDefault();
        boolean isDaylightTime = timeZone.inDaylightTime(date);

        // The offset at this instant includes daylight saving. For example, UTC-4 in summer is
        // -14400000 ms, stored as -14400 seconds.
        long offsetMilli = timeZone.getOffset(epoch);
        _timeZoneOffsetFromUTC = (int)TimeUnit.MILLISECONDS.toSeconds(offsetMilli);

        // Passing the daylight flag makes the short name match the offset, for example "EDT"
        // rather than "EST".
        _timeZoneMarker = timeZone.getDisplayName(isDaylightTime, TimeZone.SHORT);

        _use24HourFormat = DateFormat.is24HourFormat(context);
    }
}
