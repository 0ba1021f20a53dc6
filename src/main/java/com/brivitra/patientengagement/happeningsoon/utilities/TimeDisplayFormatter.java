package com.brivitra.patientengagement.happeningsoon.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.models.TimeOfDay;
import com.brivitra.patientengagement.happeningsoon.models.TimePrecision;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Formatter for generating appropriate display strings for events happening soon.
 */
public class TimeDisplayFormatter {
    /**
     * Formats the time for an event, taking the time of the event and the supported precision of times for this type of event.
     *
     * @param displayTime       The time to format
     * @param supportedPrecision The supported precision for the type of event this is called from.
     * @param context           Context to get strings from
     * @return A formatted string to be displayed on the event's time in Happening Soon.
     */
    public static String formatEventTime(Date displayTime, TimePrecision supportedPrecision, Context context) {
        // A null precision throws here. Any precision without a case falls through to the empty
        // string.
        switch (supportedPrecision) {
            case EXACT:
                String rawTimeString = DateUtil.getDateString(displayTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                return context.getString(R.string.wp_happening_soon_time_exact, rawTimeString);
            case NEARBY:
                // The start is rounded to the hour. For example, 2:31 becomes 3:00 and 2:30
                // becomes 2:00.
                String vagueTimeString = formatVagueTime(displayTime, context);
                return context.getString(R.string.wp_happening_soon_time_nearby, vagueTimeString);
            case TIME_OF_DAY:
                // Only the bucket name is shown, with no clock time.
                TimeOfDay timeOfDay = TimeOfDay.fromDate(displayTime);
                return TimeOfDay.getDisplayName(timeOfDay, context);
            case DAY_ONLY:
                return TimeDisplayFormatter.formatDayDisplayString(displayTime, context);
        }
        return "";
    }

    /**
     * Formats the time for an event that has a time and duration, taking the start and end
     * time of the event and the supported precision of times for this type of event.
     *
     * @param startDisplayTime  The time the displayed event starts at
     * @param endDisplayTime    The time the displayed event ends at
     * @param supportedPrecision The supported precision for the type of event this is called from.
     * @param context           Context to get strings from
     * @return A formatted string representation of the time and duration of the event
     */
    public static String formatEventTimeAndDuration(Date startDisplayTime, Date endDisplayTime, TimePrecision supportedPrecision, Context context) {
        String formattedEventString;

        // Computed once and truncated to whole minutes. It is negative if end precedes start.
        int durationMinutes = durationInMinutes(startDisplayTime, endDisplayTime);

        switch (supportedPrecision) {
            case EXACT:
                String formattedStartTimeString = DateUtil.getDateString(startDisplayTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                String formattedEndTimeString = DateUtil.getDateString(endDisplayTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                formattedEventString = context.getString(R.string.wp_happening_soon_timespan_exact, formattedStartTimeString, formattedEndTimeString);
                break;
            case NEARBY:
                String vagueTimeString = formatVagueTime(startDisplayTime, context);
                // Durations up to and including 90 minutes are shown in minutes, and longer ones
                // in rounded hours. For example, 90 min shows "90 minutes" and 91 min shows "2
                // hours".
                if (durationMinutes > 90) {
                    int durationHours = approximateDurationInHours(startDisplayTime, endDisplayTime);
                    // The count is passed twice, once to choose the plural form and once as a
                    // format argument.
                    formattedEventString = context.getResources().getQuantityString(
                            R.plurals.wp_happening_soon_timespan_nearby_hours,
                            durationHours,
                            vagueTimeString,
                            durationHours);
                } else {
                    formattedEventString = context.getResources().getQuantityString(
                            R.plurals.wp_happening_soon_timespan_nearby_minutes,
                            durationMinutes,
                            vagueTimeString,
                            durationMinutes);
                }
                break;
            case TIME_OF_DAY:
                // The bucket comes from the start time only, even if the event runs into a later
                // bucket.
                TimeOfDay timeOfDay = TimeOfDay.fromDate(startDisplayTime);
                if (durationMinutes > 90) {
                    int durationHours = approximateDurationInHours(startDisplayTime, endDisplayTime);

                    switch (timeOfDay) {
                        case MORNING:
                            formattedEventString = context.getResources().getQuantityString(
                                    R.plurals.wp_happening_soon_timespan_timeofday_morning_hours,
                                    durationHours, durationHours);
                            break;
                        case AFTERNOON:
                            formattedEventString = context.getResources().getQuantityString(
                                    R.plurals.wp_happening_soon_timespan_timeofday_afternoon_hours,
                                    durationHours, durationHours);
                            break;
                        case EVENING:
                            formattedEventString = context.getResources().getQuantityString(
                                    R.plurals.wp_happening_soon_timespan_timeofday_evening_hours,
                                    durationHours, durationHours);
                            break;
                        case NIGHT:
                            formattedEventString = context.getResources().getQuantityString(
                                    R.plurals.wp_happening_soon_timespan_timeofday_night_hours,
                                    durationHours, durationHours);
                            break;
                        default:
                            formattedEventString = "";
                    }
                } else {
                    switch (timeOfDay) {
                        case MORNING:
                            formattedEventString = context.getResources().getQuantityString(
                                    R.plurals.wp_happening_soon_timespan_timeofday_morning_minutes,
                                    durationMinutes, durationMinutes);
                            break;
                        case AFTERNOON:
                            formattedEventString = context.getResources().getQuantityString(
                                    R.plurals.wp_happening_soon_timespan_timeofday_afternoon_minutes,
                                    durationMinutes, durationMinutes);
                            break;
                        case EVENING:
                            formattedEventString = context.getResources().getQuantityString(
                                    R.plurals.wp_happening_soon_timespan_timeofday_evening_minutes,
                                    durationMinutes, durationMinutes);
                            break;
                        case NIGHT:
                            formattedEventString = context.getResources().getQuantityString(
                                    R.plurals.wp_happening_soon_timespan_timeofday_night_minutes,
                                    durationMinutes, durationMinutes);
                            break;
                        default:
                            formattedEventString = "";
                    }
                }
                break;
            case DAY_ONLY:
                // DAY_ONLY shows the duration alone, with no start time.
                if (durationMinutes > 90) {
                    int durationHours = approximateDurationInHours(startDisplayTime, endDisplayTime);
                    formattedEventString = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_durationonly_hours, durationHours, durationHours);
                } else {
                    formattedEventString = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_durationonly_minutes, durationMinutes, durationMinutes);
                }
                break;
            default:
                formattedEventString = "";
        }
        return formattedEventString;
    }

    /**
     * Gets the duration of the time span (start to end)
     *
     * @param startDate the start of the time span
     * @param endDate   the end of the time span
     * @return the duration in total minutes
     */
    private static int durationInMinutes(Date startDate, Date endDate) {
        // TimeUnit.convert truncates toward zero. For example, 89 min 59 s counts as 89.
        long differenceInMilliSeconds = endDate.getTime() - startDate.getTime();
        return (int) TimeUnit.MINUTES.convert(differenceInMilliSeconds, TimeUnit.MILLISECONDS);
    }

    /**
     * Approximates the duration in hours between the startDate and endDate. If the remaining
     * minutes are greater than 30 minutes, then it will round up, otherwise, it will round down.
     *
     * @param startDate Start of the time span
     * @param endDate   End of the time span
     * @return the approximate duration in hours
     * @precondition Must only be called for durations that are greater than 90 minutes
     */
    private static int approximateDurationInHours(Date startDate, Date endDate) {
        // Under the >90 precondition the result is at least 2. For example, 91 min is 1 h 31 and
        // becomes 2.
        int totalMinutes = durationInMinutes(startDate, endDate);

        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        // Exactly 30 leftover minutes rounds down. For example, 150 min gives 2 and 151 min gives
        // 3.
        if (minutes > 30) {
            hours++;
        }

        return hours;
    }

    /**
     * Formats a day display string for an event.
     *
     * @param date The date to format
     * @return Yesterday, today or tomorrow as text, otherwise the date in the medium month and date style
     */
    public static String formatDayDisplayString(Date date, Context context) {
        // Yesterday, today and tomorrow are tested first. Any other date falls back to the medium
        // month-and-date form.
        if (DateUtil.isDateYesterday(date)) {
            return context.getString(R.string.wp_happening_soon_time_yesterday);
        } else if (DateUtil.isDateToday(date)) {
            return context.getString(R.string.wp_happening_soon_time_today);
        } else if (DateUtil.isDateTomorrow(date)) {
            return context.getString(R.string.wp_happening_soon_time_tomorrow);
        } else {
            return DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE);
        }
    }

    private static String formatVagueTime(Date date, Context context) {
        Date vagueTime = roundToNearestHour(date);
        return DateUtil.getDateStringShortHour(vagueTime, context);
    }

    /**
     * Minute 30 rounds down and 31 or more rounds up. Adding the hour can move into the next day,
     * so 23:45 becomes 00:00 the following day.
     */
    private static Date roundToNearestHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.MINUTE) > 30) {
            calendar.add(Calendar.HOUR, 1);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }
}
