package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import androidx.annotation.StringRes;

import epic.mychart.android.library.utilities.StringUtil;

/**
 * String helpers of the engagement modules. The bidi, lowercase and HTML helpers are the
 * library's {@link StringUtil} ones.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true if the value is null, empty or only white space.
     */
    public static boolean isNullOrWhiteSpace(CharSequence value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null-safe comparison: two nulls are equal.
     */
    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String getBidiStringFromResources(Context context, @StringRes int resId, Object... formatArgs) {
        return StringUtil.getBidiStringFromResources(context, resId, formatArgs);
    }

    public static String usLowerCase(String value) {
        return StringUtil.usLowerCase(value);
    }

    public static String removeHtml(String htmlString) {
        return htmlString == null ? null : StringUtil.removeHtml(htmlString);
    }

    /**
     * @return "numerator/denominator", for example "3/5".
     */
    public static String getFractionString(Object numerator, Object denominator) {
        return numerator + "/" + denominator;
    }
}
