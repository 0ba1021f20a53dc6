package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

/**
 * Colours and art of the to-do screens, which follow the time of day. An organization whose theme
 * turns the to-do theme off gets its own branded colours and no art instead.
 */
public class ToDoThemeUtil {

    /**
     * The parts of the day the to-do screens are themed for.
     */
    public enum TimeOfDay {
        MORNING,    // 5:00 to 11:59
        AFTERNOON,  // 12:00 to 16:59
        EVENING,    // 17:00 to 20:59
        NIGHT       // 21:00 to 4:59
    }

    private static IPETheme _organizationTheme;
    private static boolean _isThemeTurnedOff;

    private ToDoThemeUtil() {
    }

    /**
     * Remembers the organization's theme, which decides whether the time-of-day theme is used.
     */
    public static void updateTheme(Context context, IPETheme theme) {
        _organizationTheme = theme;
        _isThemeTurnedOff = theme != null && theme.shouldTurnOffToDoTheme(context);
    }

    /**
     * @return The part of the day the device's clock is in now.
     */
    public static TimeOfDay getTimeOfDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return TimeOfDay.MORNING;
        } else if (hour >= 12 && hour < 17) {
            return TimeOfDay.AFTERNOON;
        } else if (hour >= 17 && hour < 21) {
            return TimeOfDay.EVENING;
        }
        return TimeOfDay.NIGHT;
    }

    /**
     * @return The screen background colour.
     */
    public static int getBackgroundColor(Context context, TimeOfDay timeOfDay) {
        if (_isThemeTurnedOff) {
            return _organizationTheme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
        }
        switch (timeOfDay) {
            case MORNING:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_morning_background);
            case AFTERNOON:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_afternoon_background);
            case EVENING:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_evening_background);
            case NIGHT:
            default:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_night_background);
        }
    }

    /**
     * @return The colour of headings, progress and icons drawn over the background.
     */
    public static int getBoldColor(Context context, TimeOfDay timeOfDay) {
        if (_isThemeTurnedOff) {
            return _organizationTheme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        }
        switch (timeOfDay) {
            case MORNING:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_morning_bold);
            case AFTERNOON:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_afternoon_bold);
            case EVENING:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_evening_bold);
            case NIGHT:
            default:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_night_bold);
        }
    }

    /**
     * @return A light shade of the bold colour, e.g. for the unfinished part of a progress arc.
     */
    public static int getSoftColor(Context context, TimeOfDay timeOfDay) {
        if (_isThemeTurnedOff) {
            int tint = _organizationTheme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            return Color.argb(64, Color.red(tint), Color.green(tint), Color.blue(tint));
        }
        switch (timeOfDay) {
            case MORNING:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_morning_soft);
            case AFTERNOON:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_afternoon_soft);
            case EVENING:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_evening_soft);
            case NIGHT:
            default:
                return ContextCompat.getColor(context, R.color.wp_todo_theme_night_soft);
        }
    }

    /**
     * @return The GIF behind the top of the task list, or 0 for none.
     */
    public static int getHeaderBaseAnimation(TimeOfDay timeOfDay) {
        if (_isThemeTurnedOff) {
            return 0;
        }
        switch (timeOfDay) {
            case MORNING:
                return R.raw.wp_todo_header_morning;
            case AFTERNOON:
                return R.raw.wp_todo_header_afternoon;
            case EVENING:
                return R.raw.wp_todo_header_evening;
            case NIGHT:
            default:
                return R.raw.wp_todo_header_night;
        }
    }

    /**
     * @return The GIF played over the header when all of today's tasks are done, or 0 for none.
     */
    public static int getHeaderFeatureAnimation(TimeOfDay timeOfDay) {
        return _isThemeTurnedOff ? 0 : R.raw.wp_todo_firework_header;
    }

    /**
     * @return The GIF played over the footer when all of today's tasks are done, or 0 for none.
     */
    public static int getFooterFeatureAnimation(TimeOfDay timeOfDay) {
        return _isThemeTurnedOff ? 0 : R.raw.wp_todo_firework_footer;
    }

    /**
     * @return The image at the bottom of the task list, or 0 for none.
     */
    public static int getFooterBasicImage(TimeOfDay timeOfDay) {
        if (_isThemeTurnedOff) {
            return 0;
        }
        switch (timeOfDay) {
            case MORNING:
                return R.drawable.wp_todo_footer_morning;
            case AFTERNOON:
                return R.drawable.wp_todo_footer_afternoon;
            case EVENING:
                return R.drawable.wp_todo_footer_evening;
            case NIGHT:
            default:
                return R.drawable.wp_todo_footer_night;
        }
    }
}
