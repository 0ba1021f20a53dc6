package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers of the engagement modules. Day arithmetic is the library's DateUtil; display
 * formats follow {@link LocaleUtil#getFormatterLocale()}.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public enum DateFormatStyle {
        SHORT_HOURS_MINUTES,
        SHORT_MONTH_DATE_YEAR,
        MEDIUM_MONTH_DATE,
        MEDIUM_MONTH_DATE_YEAR,
        LONG_MONTH_DATE,
        LONG_MONTH_DATE_YEAR,
        SERVER_DATE
    }

    /**
     * Formats a server date and time ("2020-03-04T10:00:00-05:00") or server date ("2020-03-04").
     *
     * @return the formatted date, or "" when the value cannot be read
     */
    public static String getDateString(String serverDate, DateFormatStyle style) {
        Date date = getDateTimeWithTimeZoneFromServerDateFormat(serverDate);
        if (date == null) {
            date = parse(serverDate, "yyyy-MM-dd");
        }
        return getDateString(date, style);
    }

    public static String getDateString(Date date, DateFormatStyle style) {
        return getDateString(date, style, TimeZone.getDefault());
    }

    /**
     * @return the date formatted in the style, in the time zone (the default one when null), or
     * "" for a null date.
     */
    public static String getDateString(Date date, DateFormatStyle style, TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        DateFormat format = getDateFormat(style);
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(date);
    }

    private static DateFormat getDateFormat(DateFormatStyle style) {
        Locale locale = LocaleUtil.getFormatterLocale();
        switch (style) {
            case SHORT_HOURS_MINUTES:
                return DateFormat.getTimeInstance(DateFormat.SHORT, locale);
            case SHORT_MONTH_DATE_YEAR:
                return DateFormat.getDateInstance(DateFormat.SHORT, locale);
            case MEDIUM_MONTH_DATE:
                return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMd"), locale);
            case LONG_MONTH_DATE:
                return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMMd"), locale);
            case LONG_MONTH_DATE_YEAR:
                return DateFormat.getDateInstance(DateFormat.LONG, locale);
            case SERVER_DATE:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            case MEDIUM_MONTH_DATE_YEAR:
            default:
                return DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        }
    }

    /**
     * @return the hour alone, such as "3 PM", or "15" when the device uses a 24-hour clock.
     */
    public static String getDateStringShortHour(Date date, Context context) {
        Locale locale = LocaleUtil.getFormatterLocale();
        boolean is24Hour = context != null && android.text.format.DateFormat.is24HourFormat(context);
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, is24Hour ? "H" : "ha");
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Parses a server date ("yyyy-MM-dd"); the host library's parser is used when it is registered.
     */
    public static Date getDateFromServerDateFormat(String value) {
        IMyChartRefComponentAPI host = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (host != null) {
            return host.getDateFromServerDateFormat(value);
        }
        return parse(value, "yyyy-MM-dd");
    }

    /**
     * Parses a server date and time with its UTC offset ("2020-03-04T10:00:00-05:00", or "Z" for
     * UTC). A value without an offset is read in the default time zone.
     */
    public static Date getDateTimeWithTimeZoneFromServerDateFormat(String value) {
        Date date = parse(value, "yyyy-MM-dd'T'HH:mm:ssXXX");
        if (date == null) {
            date = parse(value, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        }
        if (date == null) {
            date = parse(value, "yyyy-MM-dd'T'HH:mm:ss");
        }
        return date;
    }

    private static Date parse(String value, String pattern) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date getBeginningOfDay(Date date) {
        return epic.mychart.android.library.utilities.DateUtil.getBeginningOfDay(date);
    }

    public static void stripTimeFromCalendar(Calendar calendar) {
        epic.mychart.android.library.utilities.DateUtil.stripTimeFromCalendar(calendar);
    }

    public static boolean isSameDay(Date first, Date second) {
        return epic.mychart.android.library.utilities.DateUtil.isSameDay(first, second);
    }

    public static boolean isToday(Date date) {
        return epic.mychart.android.library.utilities.DateUtil.isToday(date);
    }

    public static boolean isTomorrow(Date date) {
        return epic.mychart.android.library.utilities.DateUtil.isTomorrow(date);
    }

    public static boolean isDateToday(Date date) {
        return date != null && isToday(date);
    }

    public static boolean isDateTomorrow(Date date) {
        return date != null && isTomorrow(date);
    }

    public static boolean isDateYesterday(Date date) {
        return date != null && epic.mychart.android.library.utilities.DateUtil.isDateYesterday(date);
    }

    /**
     * @return true if the date is before the start of today.
     */
    public static boolean isDateInPast(Date date) {
        return date != null && epic.mychart.android.library.utilities.DateUtil.isDateInPast(date);
    }

    public static boolean isDateBeforeTomorrow(Date date) {
        return date != null && epic.mychart.android.library.utilities.DateUtil.isDateBeforeTomorrow(date);
    }

    /**
     * @return the number of whole calendar days from the date to today (0 for today or a null date).
     */
    public static int getDaysSinceDate(Date date) {
        if (date == null) {
            return 0;
        }
        long today = getBeginningOfDay(new Date()).getTime();
        long day = getBeginningOfDay(date).getTime();
        return (int) Math.round((today - day) / (double) TimeUnit.DAYS.toMillis(1));
    }
}
