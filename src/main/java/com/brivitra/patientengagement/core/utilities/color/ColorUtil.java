package com.brivitra.patientengagement.core.utilities.color;

import android.graphics.Color;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing of CSS color values.
 */
public final class ColorUtil {

    private static final Pattern RGBA = Pattern.compile(
            "rgba?\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*(?:,\\s*([0-9]*\\.?[0-9]+)\\s*)?\\)");

    private ColorUtil() {
    }

    /**
     * Parses "rgba(r, g, b, a)" (alpha 0-1), "rgb(r, g, b)" or a hex color such as "#336699".
     *
     * @return the ARGB color, or null if the value is not a color.
     */
    public static Integer parseRGBAString(String value) {
        if (value == null) {
            return null;
        }
        String css = value.trim().toLowerCase(Locale.US);
        Matcher matcher = RGBA.matcher(css);
        if (matcher.matches()) {
            int red = Math.min(255, Integer.parseInt(matcher.group(1)));
            int green = Math.min(255, Integer.parseInt(matcher.group(2)));
            int blue = Math.min(255, Integer.parseInt(matcher.group(3)));
            float alpha = matcher.group(4) == null ? 1f : Math.min(1f, Float.parseFloat(matcher.group(4)));
            return Color.argb(Math.round(alpha * 255), red, green, blue);
        }
        if (css.startsWith("#")) {
            try {
                return Color.parseColor(css);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
