/*
 * Holds a feature and two color ints for a quick-link button. QuickLinkButton tints its circle
 * with the background color and its icon with the icon color. The values are set only in the
 * constructor.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.menu.IFeature;

/**
 * View model representation for the FeatureList Models
 */

public class QuickLinkViewModel {
    private IFeature _feature;
    private int _backgroundColor;
    private int _iconColor;

    public QuickLinkViewModel(IFeature feature, int backgroundColor, int iconColor) {
        _feature = feature;
        _backgroundColor = backgroundColor;
        _iconColor = iconColor;
    }

    public IFeature getFeature() {
        return _feature;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public int getIconColor() {
        return _iconColor;
    }
}
