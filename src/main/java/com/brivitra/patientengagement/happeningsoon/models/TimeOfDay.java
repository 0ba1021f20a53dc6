package com.brivitra.patientengagement.happeningsoon.models;

import android.content.Context;

import com.brivitra.patientengagement.happeningsoon.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Buckets by hour of day: 0–11 MORNING, 12–15 AFTERNOON, 16–19 EVENING, 20–23 NIGHT.
 */
public enum TimeOfDay {
    MORNING,
    AFTERNOON,
    EVENING,
    NIGHT;

    /**
     * Returns the display name of the specified time of day as a localized value.
     *
     * @param timeOfDay represents the time of day
     * @param context   the context
     * @return display name of specified time of day
     */
    public static String getDisplayName(TimeOfDay timeOfDay, Context context) {
        // A null timeOfDay throws a NullPointerException from this switch.
        switch (timeOfDay) {
            case MORNING:
                return context.getString(R.string.wp_happening_soon_time_morning);
            case AFTERNOON:
                return context.getString(R.string.wp_happening_soon_time_afternoon);
            case EVENING:
                return context.getString(R.string.wp_happening_soon_time_evening);
            case NIGHT:
                return context.getString(R.string.wp_happening_soon_time_night);
            default:
                // Any constant without a case yields an empty string.
                return "";
        }
    }

    /**
     * Determines the time of day for a given date.
     *
     * @param date the date and time to use when determining the time of day
     * @return the time of day based on the specified date and time
     */
    public static TimeOfDay fromDate(Date date) {
        // The default time zone is used, so the bucket follows the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The bounds are exclusive. For example, 15:59 is AFTERNOON and 16:00 is EVENING.
        if (hour < 12) {
            return MORNING;
        }
        if (hour < 16) {
            return AFTERNOON;
        }
        if (hour < 20) {
            return EVENING;
        }
        return NIGHT;
    }
}
