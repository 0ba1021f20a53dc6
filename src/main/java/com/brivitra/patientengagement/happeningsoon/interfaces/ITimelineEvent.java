package com.brivitra.patientengagement.happeningsoon.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

/**
 * Defines timeline events data
 */
public interface ITimelineEvent extends Parcelable {
    /**
     * Get icon to be displayed for selected event
     *
     * @param context context
     * @return icon
     */
    Drawable getIcon(Context context);

    /**
     * get name to be displayed
     *
     * @param context context
     * @return name
     */
    String getName(Context context);

    /**
     * Get the expanded time string for a event.
     *
     * @return a string for the time that goes in a full view similar to this: [activity_title] starts [short_display_time] [day_display]
     */
    String getLongDisplayTime(Context context);

    /**
     * Get the condensed time string for a event.
     *
     * @return a string for the time that goes in a condensed view similar to this: at [short_display_time]
     */
    String getShortDisplayTime(Context context);

    /**
     * Display day of the event
     * @param context context
     * @return display day
     */
    String getDisplayDay(Context context);
}
