/*
 * Immutable holder of an HSLuv hue, saturation and lightness, stored as given with no range
 * checks.
 */
package com.brivitra.patientengagement.core.utilities.color;

/**
 * A color in the HSLuv (HUSL) space: hue 0-360, saturation 0-100, lightness 0-100.
 */
public class HuslColor {

    /**
     * Values may lie outside the documented ranges; ColorConverter clamps them when converting.
     */
    private final double _hue;
    private final double _saturation;
    private final double _lightness;

    public HuslColor(double hue, double saturation, double lightness) {
        _hue = hue;
        _saturation = saturation;
        _lightness = lightness;
    }

    public double getHue() {
        return _hue;
    }

    public double getSaturation() {
        return _saturation;
    }

    public double getLightness() {
        return _lightness;
    }
}
