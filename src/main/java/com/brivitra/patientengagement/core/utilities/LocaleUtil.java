package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.util.Locale;

/**
 * Locale answers for the engagement modules. The host library answers them through its
 * registered {@link IMyChartRefComponentAPI}; without one the device locale is used.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    private static IMyChartRefComponentAPI getHost() {
        return ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
    }

    /**
     * @return true if the app's resources are laid out right to left.
     */
    public static boolean isRightToLeft(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.wp_is_right_to_left);
    }

    /**
     * @return the locale to format dates and numbers with.
     */
    public static Locale getFormatterLocale() {
        IMyChartRefComponentAPI host = getHost();
        return host != null ? host.getFormatterLocale() : Locale.getDefault();
    }

    /**
     * @return the locale of the app's language.
     */
    public static Locale getLanguageLocale() {
        IMyChartRefComponentAPI host = getHost();
        return host != null ? host.getLanguageLocale() : Locale.getDefault();
    }

    public static boolean isArabicLocale() {
        IMyChartRefComponentAPI host = getHost();
        return host != null ? host.isArabicLocale() : "ar".equals(Locale.getDefault().getLanguage());
    }

    /**
     * @return true if short dates put the month before the day.
     */
    public static boolean isOrderMonthWeekday() {
        IMyChartRefComponentAPI host = getHost();
        if (host != null) {
            return host.isOrderMonthWeekday();
        }
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd");
        return pattern.indexOf('M') < pattern.indexOf('d');
    }
}
