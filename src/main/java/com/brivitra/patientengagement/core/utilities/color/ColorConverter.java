package com.brivitra.patientengagement.core.utilities.color;

import android.graphics.Color;

import org.hsluv.HUSLColorConverter;

/**
 * Conversions between ARGB colors and the HSLuv / HPLuv spaces (through the hsluv library).
 * Colors made from HSLuv values are opaque.
 */
public final class ColorConverter {

    private ColorConverter() {
    }

    public static HuslColor convertColorToHUSLColor(int color) {
        double[] hsl = HUSLColorConverter.rgbToHsluv(toRgb(color));
        return new HuslColor(hsl[0], hsl[1], hsl[2]);
    }

    public static int convertHUSLColorToColor(HuslColor huslColor) {
        return fromRgb(HUSLColorConverter.hsluvToRgb(clamp(huslColor)));
    }

    /**
     * Reads the color's values as HPLuv (pastel HSLuv, where every saturation stays in gamut).
     */
    public static int convertHUSLpColorToColor(HuslColor huslColor) {
        return fromRgb(HUSLColorConverter.hpluvToRgb(clamp(huslColor)));
    }

    /**
     * @return the color with its HSLuv lightness multiplied by the factor (capped at 100), keeping
     * its alpha.
     */
    public static int colorWithLightnessMultiplied(int color, float multiplier) {
        HuslColor husl = convertColorToHUSLColor(color);
        int result = convertHUSLColorToColor(new HuslColor(husl.getHue(), husl.getSaturation(), husl.getLightness() * multiplier));
        return Color.argb(Color.alpha(color), Color.red(result), Color.green(result), Color.blue(result));
    }

    private static double[] toRgb(int color) {
        return new double[]{Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
    }

    private static int fromRgb(double[] rgb) {
        return Color.rgb(channel(rgb[0]), channel(rgb[1]), channel(rgb[2]));
    }

    private static int channel(double value) {
        return (int) Math.round(Math.max(0.0, Math.min(1.0, value)) * 255.0);
    }

    private static double[] clamp(HuslColor color) {
        double hue = color.getHue() % 360.0;
        return new double[]{hue < 0 ? hue + 360.0 : hue,
                Math.max(0.0, Math.min(100.0, color.getSaturation())),
                Math.max(0.0, Math.min(100.0, color.getLightness()))};
    }
}
