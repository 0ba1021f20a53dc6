package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;

/**
 * Implemented by items that can be displayed within a menu screen.
 */
public interface IFeature {
    /**
     * Gets the unique id for this IFeature.
     */
    String getId();

    /**
     * Gets the text to be displayed for this IFeature.
     */
    CharSequence getDisplayText();

    /**
     * Gets an arrays of terms that map to this IFeature that can be searched upon.
     */
    String[] getSynonyms();

    /**
     * Gets the icon descriptor that can be loaded to display for this IFeature.
     */
    IImageDataSource getIcon(Context context);

    /**
     * Gets the URI associated this Feature
     */
    String getLaunchUri();
}
